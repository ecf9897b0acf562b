package com.obvanor.sns.zbar;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvanor.sns.client.R;
import com.obvanor.sns.client.SNavigationActivity;

/**
 * 扫一扫：从相机预览中识别二维码，以 RESULT_OK 返回 extra "result"（二维码文本）。
 */
public class CaptureActivity extends SNavigationActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	// 预览的 surface，销毁后为 null
	private SurfaceHolder surface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_capture);
		registerHeadComponent();
		setHeadTitle("扫一扫");
		getRightPanel().setVisibility(View.GONE);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surface = holder;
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
		surface = null;
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			onResult(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText());
		} catch (ReaderException e) {
			// 没有识别到，等下一帧
			cam.setOneShotPreviewCallback(this);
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
	protected void onResume() {
		super.onResume();
		// surface 没有重建时（如锁屏再解锁）在这里重新打开相机
		if (surface != null && camera == null) {
			surfaceCreated(surface);
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}
}
