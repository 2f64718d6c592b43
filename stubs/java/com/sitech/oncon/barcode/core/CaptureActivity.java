// Stand-in for the camera barcode scanner's CaptureActivity: reads the picture from a file (extra "picture" or system property "scan.picture") and decodes it with zxing.
package com.sitech.oncon.barcode.core;

import java.io.File;
import java.io.IOException;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String picture = getIntent().getStringExtra("picture");
		if (picture == null) {
			picture = System.getProperty("scan.picture");
		}
		String text = decode(picture);
		if (text == null) {
			Toast.makeText(this, "未识别到条码", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra("DisplayContents", text);
			setResult(RESULT_OK, data);
			// 通知正在等扫描结果的弹窗
			Intent intent = new Intent("num");
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			intent.putExtra("bundle", bundle);
			sendBroadcast(intent);
		}
		finish();
	}

	/**
	 * 识别图片中的条码，没有图片或没有条码时返回null
	 */
	private String decode(String path) {
		if (path == null) {
			return null;
		}
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image == null) {
				return null;
			}
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					new BufferedImageLuminanceSource(image)));
			return new MultiFormatReader().decode(bitmap).getText();
		} catch (IOException e) {
			return null;
		} catch (NotFoundException e) {
			return null;
		}
	}
}
