package com.jallevan.H264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallevan.sdk.AVStreamData;
import com.jallevan.sdk.Camera;
import com.jallevan.sdk.FSApi;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The H.264 camera's stream decoded as MySurfaceView decodes it. */
@RunWith(RobolectricTestRunner.class)
public class H264DecoderTest {
	private final AVStreamData frame = new AVStreamData();

	@After
	public void logOut() {
		FSApi.usrLogOut(3);
	}

	private void next() throws InterruptedException {
		// Waits in 20 ms steps until the SDK hands over a whole frame. If no frame ever comes,
		// this loop does not return.
		while (FSApi.getVideoStreamData(frame, 3) <= 0)
			Thread.sleep(20);
	}

	/** {r, g, b} of pixel x, y of an RGB_565 buffer w wide (low byte first). */
	private static int[] rgb(ByteBuffer b, int w, int x, int y) {
		// Each pixel takes two bytes, so pixel (160, 120) of a 320-wide buffer starts at byte
		// (120×320+160)×2 = 77120.
		int i = (y * w + x) * 2, px = (b.get(i) & 255) | (b.get(i + 1) & 255) << 8;
		// Each 5- or 6-bit field is shifted up to the 0 to 255 range, so a red field of 31 becomes
		// 248.
		return new int[] { (px >> 11) << 3, (px >> 5 & 63) << 2, (px & 31) << 3 };
	}

	@Test
	public void keyFrameDecodesToTheCameraPictureAndAPFrameAloneToNothing() throws Exception {
		Camera.resetAll();
		assertEquals(0, FSApi.usrLogIn(1, "127.0.0.2", "admin", "hd1234", 0, 18090, 18091, "", 3));
		FSApi.startVideoStream(3);
		next();
		assertEquals(1, frame.isKeyFrame);
		H264Decoder dec = new H264Decoder();
		dec.DecoderInit(1, 3);
		dec.consumeNalUnitsFromDirectBuffer(frame.data, frame.dataLen, 0, 3);
		assertTrue(dec.isFrameReady(3));
		int w = dec.getWidth(3), h = dec.getHeight(3);
		assertEquals(320, w);
		assertEquals(240, h);
		ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 2);
		dec.decodeFrameToDirectBuffer(buf, 3);
		// written in place, ready for Bitmap.copyPixelsFromBuffer
		assertEquals(0, buf.position());
		// the camera's yellow square in the middle of a green scene
		int[] mid = rgb(buf, w, 160, 120), corner = rgb(buf, w, 2, 2);
		assertTrue(mid[0] > 200 && mid[1] > 190 && mid[2] < 110);
		assertTrue(corner[0] < 90 && corner[1] > 140 && corner[2] > 50 && corner[2] < 140);

		next();
		assertEquals(0, frame.isKeyFrame);
		dec.Destory(3);
		assertFalse(dec.IsCreate(3));
		// The new decoder has no key frame to build on, so the P frame alone gives no picture and
		// the width stays 0.
		dec.DecoderInit(1, 3);
		dec.consumeNalUnitsFromDirectBuffer(frame.data, frame.dataLen, 0, 3);
		assertFalse(dec.isFrameReady(3));
		assertEquals(0, dec.getWidth(3));
	}
}
