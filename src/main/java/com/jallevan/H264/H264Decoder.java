package com.jallevan.H264;

import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

/**
 * Per-channel H.264 decoding for MySurfaceView (channels 0 to 3), handing on to jcodec. Each
 * consumed buffer is one access unit in Annex B form; the size comes from the last SPS seen and
 * the last decoded picture is kept until the next one. decodeFrameToDirectBuffer writes it as
 * RGB_565 pixels without moving the buffer's position, ready for Bitmap.copyPixelsFromBuffer.
 */
public class H264Decoder {
	private org.jcodec.codecs.h264.H264Decoder[] mDecoder = new org.jcodec.codecs.h264.H264Decoder[4];
	private Picture[] mPicture = new Picture[4];
	private int[] mWidth = new int[4];
	private int[] mHeight = new int[4];
	private byte[][][] mBuf = new byte[4][][];

	/** type is the codec the SDK reports (1 = H.264); a new decoder replaces the channel's old one. */
	public synchronized void DecoderInit(int type, int ch) {
		mDecoder[ch] = new org.jcodec.codecs.h264.H264Decoder();
		mPicture[ch] = null;
		mWidth[ch] = 0;
		mHeight[ch] = 0;
		mBuf[ch] = null;
	}

	public synchronized boolean IsCreate(int ch) {
		return mDecoder[ch] != null;
	}

	public synchronized void Destory(int ch) {
		mDecoder[ch] = null;
		mPicture[ch] = null;
		mBuf[ch] = null;
	}

	/** True once a picture has been decoded on the channel. */
	public synchronized boolean isFrameReady(int ch) {
		return mPicture[ch] != null;
	}

	public synchronized int getWidth(int ch) {
		return mWidth[ch];
	}

	public synchronized int getHeight(int ch) {
		return mHeight[ch];
	}

	/** Decodes len bytes of data from offset (NAL units with start codes). */
	public synchronized void consumeNalUnitsFromDirectBuffer(byte[] data, int len, long offset, int ch) {
		if (mDecoder[ch] == null || data == null || len <= 0)
			return;
		try {
			ByteBuffer nals = ByteBuffer.wrap(data, (int) offset, len);
			ByteBuffer nal;
			ByteBuffer scan = nals.duplicate();
			while ((nal = H264Utils.nextNALUnit(scan)) != null) {
				if (nal.remaining() > 0 && (nal.get(nal.position()) & 0x1f) == 7) {
					// a copy: unescaping works in place
					nal = ByteBuffer.allocate(nal.remaining()).put(nal);
					nal.flip();
					nal.get();
					H264Utils.unescapeNAL(nal);
					SeqParameterSet sps = SeqParameterSet.read(nal);
					int w = (sps.picWidthInMbsMinus1 + 1) << 4;
					int h = SeqParameterSet.getPicHeightInMbs(sps) << 4;
					if (sps.frameCroppingFlag) {
						mWidth[ch] = w - 2 * (sps.frameCropLeftOffset + sps.frameCropRightOffset);
						mHeight[ch] = h - 2 * (sps.frameCropTopOffset + sps.frameCropBottomOffset);
					} else {
						mWidth[ch] = w;
						mHeight[ch] = h;
					}
					if (mBuf[ch] == null || mBuf[ch][0].length != w * h)
						mBuf[ch] = new byte[][] { new byte[w * h], new byte[w * h / 4], new byte[w * h / 4] };
				}
			}
			if (mBuf[ch] == null)
				return;
			Picture p = mDecoder[ch].decodeFrame(nals, mBuf[ch]);
			if (p != null)
				mPicture[ch] = p;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes the last picture into buffer as RGB_565, two bytes a pixel, low byte first. */
	public synchronized void decodeFrameToDirectBuffer(ByteBuffer buffer, int ch) {
		Picture p = mPicture[ch];
		if (p == null)
			return;
		int w = mWidth[ch], h = mHeight[ch], stride = p.getPlaneWidth(0), cstride = p.getPlaneWidth(1);
		byte[] Y = p.getPlaneData(0), U = p.getPlaneData(1), V = p.getPlaneData(2);
		int base = buffer.position();
		if (buffer.limit() - base < w * h * 2)
			return;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// jcodec keeps samples as value - 128 (full-range YUV)
				int l = Y[y * stride + x] + 128;
				int u = U[(y >> 1) * cstride + (x >> 1)];
				int v = V[(y >> 1) * cstride + (x >> 1)];
				int r = clip(l + (1402 * v) / 1000);
				int g = clip(l - (344 * u + 714 * v) / 1000);
				int b = clip(l + (1772 * u) / 1000);
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int i = base + (y * w + x) * 2;
				buffer.put(i, (byte) px);
				buffer.put(i + 1, (byte) (px >> 8));
			}
		}
	}

	private static int clip(int c) {
		return c < 0 ? 0 : c > 255 ? 255 : c;
	}
}
