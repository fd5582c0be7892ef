/*
 * Stand-in for the QR-scan Activity (com.zxing.activity.CaptureActivity): the phone's camera is a
 * device, so instead of scanning a live preview it decodes the QR code in a picture file with
 * zxing core and returns the text in the extra "result" (RESULT_OK), else RESULT_CANCELED.
 * The picture file: the path in the intent extra "path" if given, else "qr.png" in the app's
 * files folder (Context.getFilesDir()).
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		if (path == null) {
			path = new File(getFilesDir(), "qr.png").getPath();
		}
		String text = null;
		Bitmap bit = BitmapFactory.decodeFile(path);
		if (bit != null) {
			int w = bit.getWidth(), h = bit.getHeight();
			int[] pixels = new int[w * h];
			bit.getPixels(pixels, 0, w, 0, 0, w, h);
			try {
				text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(w, h, pixels)))).getText();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
