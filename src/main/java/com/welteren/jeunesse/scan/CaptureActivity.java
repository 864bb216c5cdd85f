/*
 * QR scanner screen that passes frames one at a time between the main thread and a background
 * decode thread. The camera opens only once the preview surface exists and camera permission is
 * granted, whichever of onResume, surfaceCreated or onRequestPermissionsResult comes last. Each
 * preview frame is posted to the decode thread, and its outcome comes back to the main handler,
 * which either shows the text and stops or asks for the next frame. The scanning flag is the
 * shared stop signal checked at every hop; onPause clears it before releasing the camera, the
 * decode thread and the beep player.
 */
package com.welteren.jeunesse.scan;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.utils.ToastUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：打开摄像头预览，逐帧（每次只要一帧）在解码线程里用 zxing 识别二维码。
 * 识别成功后在 txtResult 显示内容，响一声，停止扫描；没有识别出来就再要下一帧。
 * 摄像头在 onPause 里释放。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final int REQUEST_CAMERA = 1;
	/**
	 * Beep volume as a fraction of the stream volume, so 0.10 is ten percent.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Delay in milliseconds between the end of one autofocus and the next request.
	 */
	private static final long AUTO_FOCUS_INTERVAL = 2000L;

	private SurfaceView preview_view;
	private TextView txtResult;

	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
	 * camera at once.
	 */
	private boolean hasSurface;
	/** 正在等待下一帧（识别成功后为 false） */
	private boolean scanning;
	private boolean useAutoFocus;
	/**
	 * Ensures the permission dialog is requested at most once per activity instance, so a denial
	 * does not prompt again on every resume.
	 */
	private boolean permissionAsked;
	/**
	 * Preview size read from the camera; DecodeTask uses it to read the luminance plane.
	 */
	private int previewWidth;
	private int previewHeight;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Main-thread handler through which decode results and autofocus retries come back.
	 */
	private final Handler handler = new Handler();
	/**
	 * Reused by every DecodeTask; the tasks run one after another on the decode thread.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	private MediaPlayer mediaPlayer;
	private boolean playBeep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		txtResult = (TextView) findViewById(R.id.txtResult);
		hasSurface = false;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting formats to QR_CODE keeps the reader from trying other barcode types on every
		// frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new decode thread is created on each resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		initBeepSound();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			startCamera(holder);
		} else {
			// 等 surfaceCreated 再打开摄像头
			holder.addCallback(this);
			// Push-buffers type is what older platforms need for camera preview; newer ones set it
			// themselves.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared first so any frame or decode result still in flight is dropped by its scanning
		// check.
		scanning = false;
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		// While the surface exists, the callback stays registered so surfaceDestroyed can still
		// clear hasSurface; otherwise it is removed because onResume adds it again.
		if (!hasSurface) {
			preview_view.getHolder().removeCallback(this);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void startCamera(SurfaceHolder holder) {
		// Guards against opening twice when surfaceCreated and a permission grant both call in.
		if (camera != null) {
			return;
		}
		// Android 6.0 以上需要运行时申请摄像头权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Only the first missing-permission check asks; later calls return quietly, and
			// onRequestPermissionsResult retries if permission is granted.
			if (!permissionAsked) {
				permissionAsked = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			}
			return;
		}
		try {
			// 没有后置摄像头时返回 null
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back-facing camera");
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(getDisplayOrientation());
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Autofocus is used only when FOCUS_MODE_AUTO is supported; otherwise frames are
			// scanned at the camera's default focus.
			useAutoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
			if (useAutoFocus) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
			}
			// Parameters are read again so the size reflects what the camera uses after any
			// setParameters call.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.startPreview();
		} catch (IOException e) {
			cameraFailed(e);
			return;
		} catch (RuntimeException e) {
			cameraFailed(e);
			return;
		}
		// Scanning starts only after the preview begins; both the frame loop and the focus loop
		// check this flag.
		scanning = true;
		requestFrame();
		requestAutoFocus();
	}

	private void cameraFailed(Exception e) {
		e.printStackTrace();
		// Releases a camera that opened but then failed, so a later startCamera can open it again.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		txtResult.setText("无法打开摄像头");
		ToastUtil.showToast(this, "无法打开摄像头，请检查摄像头权限");
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 后置摄像头在当前屏幕方向下应转的角度 */
	private int getDisplayOrientation() {
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// 大多数后置摄像头的传感器方向是 90 度，找到它的 CameraInfo 时用实际值
		int orientation = 90;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				orientation = info.orientation;
				break;
			}
		}
		// Example: a sensor at 90 degrees with the screen at ROTATION_90 gives (90 - 90 + 360) %
		// 360 = 0; in the natural position (0) the result is 90. Adding 360 keeps the value
		// non-negative before the modulo.
		return (orientation - degrees + 360) % 360;
	}

	/** 要一帧预览数据，到了交给 previewCallback */
	private void requestFrame() {
		if (camera != null && scanning) {
			// A one-shot callback delivers a single frame, so the next frame is requested only
			// after the previous one has been decoded and frames never pile up on the decode
			// thread.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// Read into a local because onPause can null the field; a frame arriving after onPause
			// is dropped.
			Handler decoder = decodeHandler;
			if (decoder == null || !scanning) {
				return;
			}
			// The current preview size travels with the frame into the task.
			decoder.post(new DecodeTask(data, previewWidth, previewHeight));
		}
	};

	/** 在解码线程里识别一帧 NV21 数据（前 width*height 字节是亮度） */
	class DecodeTask implements Runnable {
		private final byte[] data;
		private final int width;
		private final int height;

		DecodeTask(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			Result rawResult = null;
			// Skips short or empty buffers. At 640x480 the luminance plane is 307200 bytes, and
			// anything smaller skips decoding and simply asks for another frame.
			if (data != null && width > 0 && height > 0 && data.length >= width * height) {
				// Uses the whole frame as the crop without mirroring, reading only the luminance
				// bytes.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
						width, height, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					rawResult = reader.decodeWithState(bitmap);
				} catch (ReaderException re) {
					// 这一帧里没有二维码
				} finally {
					// Reset after every attempt, found or not, so state from this frame does not
					// carry into the next decodeWithState call.
					reader.reset();
				}
			}
			final Result result = rawResult;
			// The result goes back to the main thread, so the camera request and text update
			// happen there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Drops the result if the activity paused, or a code was already found, while
					// this frame was being decoded.
					if (camera == null || !scanning) {
						return;
					}
					if (result != null) {
						handleDecode(result);
					} else {
						requestFrame();
					}
				}
			});
		}
	}

	private void handleDecode(Result result) {
		// Stops the frame loop and cancels a pending focus retry. Nothing restarts scanning here,
		// so the result stays on screen until the camera is opened again on a later resume.
		scanning = false;
		handler.removeCallbacks(autoFocusTask);
		txtResult.setText(result.getText());
		playBeepSound();
	}

	private void requestAutoFocus() {
		if (useAutoFocus && camera != null && scanning) {
			try {
				// Each completed focus schedules the next one after AUTO_FOCUS_INTERVAL through
				// autoFocusCallback, forming a repeating loop that ends once scanning is false.
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 对焦失败不影响扫描，过一会再试
				handler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL);
			}
		}
	}

	private final Runnable autoFocusTask = new Runnable() {
		@Override
		public void run() {
			requestAutoFocus();
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			// Runs whether or not focus succeeded, so the loop keeps going.
			handler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL);
		}
	};

	private void initBeepSound() {
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 静音或振动模式下不响
		playBeep = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The player is created once and kept until onPause releases it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Rewinds after each play so the next start() plays the beep from the
					// beginning.
					mp.seekTo(0);
				}
			});
			try {
				// Loads the raw resource by URI; on failure the player is released and set to
				// null, and playBeepSound stays silent.
				mediaPlayer.setDataSource(this,
						Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beep));
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSound() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// An empty grantResults array, as when the request is interrupted, counts as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Without a surface yet, surfaceCreated opens the camera instead.
			if (hasSurface) {
				startCamera(preview_view.getHolder());
			}
		} else {
			txtResult.setText("没有摄像头权限，无法扫描");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 预览尺寸取自摄像头参数，与 surface 的大小无关
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes here; releasing the camera is left to onPause.
		hasSurface = false;
	}
}
