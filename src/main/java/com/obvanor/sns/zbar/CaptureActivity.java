package com.obvanor.sns.zbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravobex.studio.photos.PhotoBean;
import com.bravobex.studio.ui.photos.PhotoSingleActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

import java.util.ArrayList;

/**
 * 扫一扫：从相机预览或相册图片中识别二维码，以 RESULT_OK 返回 extra "result"（二维码文本）。
 */
public class CaptureActivity extends SNavigationActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_capture);
		registerHeadComponent();
		setHeadTitle("扫一扫");
		getRightLabel().setText("相册");
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onRightAction() {
		startActivityForResult(PhotoSingleActivity.class, 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
		if (text != null) {
			onResult(text);
		} else {
			cam.setOneShotPreviewCallback(this);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
			Bitmap bitmap = BitmapFactory.decodeFile(list.get(0).path);
			String text = null;
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				text = decode(new RGBLuminanceSource(width, height, pixels));
			}
			if (text != null) {
				onResult(text);
			} else {
				showToast("未发现二维码");
			}
		}
	}

	/**
	 * 识别二维码，没有识别到时返回 null
	 */
	private String decode(LuminanceSource source) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void onResult(String text) {
		releaseCamera();
		Intent data = new Intent();
		data.putExtra("result", text);
		onBackAction(RESULT_OK, data);
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}
}
