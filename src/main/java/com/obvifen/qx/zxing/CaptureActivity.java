package com.obvifen.qx.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obvifen.qx.activities.R;
import com.obvifen.qx.activities.ScanResultActivity;

import java.io.IOException;

// 扫一扫：相机预览帧交给zxing解码，解出的文字打开扫描结果页
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	SurfaceView surfaceView;// 相机预览
	View viewfinderView;// 取景框
	Button btnCancelScan;// 取消
	private boolean hasSurface;
	private boolean resumed;// 页面在前台时才继续取帧和处理结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		CameraManager.init(getApplication());
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		viewfinderView = findViewById(R.id.viewfinder_view);
		btnCancelScan = (Button) findViewById(R.id.btn_cancel_scan);
		btnCancelScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaptureActivity.this.finish();
			}
		});
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// 预览界面创建好后在surfaceCreated里打开相机
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		CameraManager.get().stopPreview();
		CameraManager.get().closeDriver();
	}

	/**
	 * 打开相机，开始预览并取第一帧
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 相机的一帧预览数据
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeFrame(data, size.width, size.height);
	}

	/**
	 * 在子线程中解码一帧NV21预览数据(宽width高height)，结果通过handler回到主线程
	 */
	public void decodeFrame(final byte[] data, final int width, final int height) {
		new Thread() {
			@Override
			public void run() {
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
						data, width, height, 0, 0, width, height, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				Message msg = new Message();
				try {
					Result result = new MultiFormatReader().decode(bitmap);
					msg.what = R.id.decode_succeeded;
					msg.obj = result.getText();
				} catch (NotFoundException e) {
					msg.what = R.id.decode_failed;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!resumed) {
				return;
			}
			switch (msg.what) {
			case R.id.decode_succeeded:
				// 解码成功，打开扫描结果页
				resumed = false;
				Intent intent = new Intent(CaptureActivity.this, ScanResultActivity.class);
				intent.putExtra("result", (String) msg.obj);
				startActivity(intent);
				CaptureActivity.this.finish();
				break;
			case R.id.decode_failed:
				// 没有识别出来，继续取下一帧
				CameraManager.get().requestPreviewFrame(CaptureActivity.this);
				break;
			}
		}
	};
}
