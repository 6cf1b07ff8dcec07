/*
 * Runs the camera screen. onPermissionsGranted starts a background handler thread and opens the
 * chosen lens, and cameraStateCallback then builds a preview session whose repeating request is
 * rebuilt from captureRequestBuilder on every zoom, exposure or focus change. Recording swaps that
 * session for one that also feeds a MediaRecorder and runs 48 ms and 500 ms timers; stopping saves
 * the dB history under the video's name and restores the preview. reverseLandscape and portrait
 * lay the views out once per change of lastRotation, while the static on* methods take microphone
 * and USB state and decide which audio views show.
 */
package jp.co.galsalin.handyshare.view.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import com.karumi.dexter.Dexter;

import de.hdodenhof.circleimageview.CircleImageView;

import app.capture.CaptureViewModel;
import app.capture.FileDownloadCallback;
import app.capture.FirmwareVersionCallback;
import app.capture.control.LandscapeLevelSeekListener;
import app.capture.control.PortraitLevelSeekListener;
import app.capture.control.AppBaseActivity;
import app.capture.control.CaptureOrientationListener;
import app.capture.control.FocusCaptureCallback;
import app.capture.control.PermissionsListener;
import app.capture.control.RecordSessionCallback;
import app.capture.control.RecordTimerTask;
import app.capture.control.SendMicSettingsJobKt;
import app.capture.control.UiRefreshTask;
import app.dialogs.DialogHelper;
import app.dialogs.FrameExtractor;
import app.main.MainApplication;
import app.main.ViewIds;
import app.settings.AppPreferences;
import app.ui.sheet.AppSettingsSheet;
import app.usb.ContentItem;
import app.usb.MicState;
import app.usb.UsbConnectionLiveData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import jp.co.galsalin.handyshare.PlayBackActivity;
import jp.co.galsalin.handyshare.R;
import jp.co.galsalin.handyshare.activities.GalleryActivity;
import jp.co.galsalin.handyshare.interfaces.FirmwareVersionUpdate;
import jp.co.galsalin.handyshare.util.AutoFitTextureView;
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio;
import jp.co.galsalin.handyshare.view.customview.RemainingRecTimeIcon;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;

/**
 * Camera screen: camera2 preview, recording with the USB microphone's level, and the controls that
 * lead to settings, playback and the gallery.
 */
public final class CaptureScreenActivity extends AppBaseActivity {
	/**
	 * Supplies the firmware api, the firmware version LiveData and the newest-recording lookups.
	 */
	public CaptureViewModel captureViewModel;
	public UsbConnectionLiveData connectionLiveData;
	public AppSettingsSheet permissionBottomSheet;
	public CaptureOrientationListener orientationListener;
	public CustomCameraAudio audioLevelView;
	public RemainingRecTimeIcon recTimeIcon;
	public RemainingRecTimeIcon recTimeIconLandscape;

	public boolean permissionsGranted;
	public boolean permissionsReady;
	/**
	 * Whether a microphone is attached, taken from the last MicState.
	 */
	public boolean hasAudio;
	/**
	 * Set by onUsbConnectionChanged; together with hasAudio it decides whether the meter and the
	 * monitor-level bars show.
	 */
	public boolean isAudioEnabled;
	/**
	 * Decides what imgRecord does and whether a turn swaps the chronometers; stopRecording clears
	 * it.
	 */
	public boolean isRecording;
	/**
	 * Toggled by tvZoomRange; while on, the zoom bar shows in place of the monitor-level bars.
	 */
	public boolean isZoomMode;

	/**
	 * Device angle of the current band (0, 90, 180, 270), set on every orientation callback.
	 */
	public int displayRotation;
	/**
	 * View angle the screen was last laid out for; the layout work runs only when it changes.
	 */
	public float lastRotation;

	/**
	 * Camera callbacks and capture results run on this thread; onPermissionsGranted makes a new
	 * one each call and closeCamera quits it and clears both fields.
	 */
	public HandlerThread backgroundThread;
	public Handler backgroundHandler;
	public CameraDevice cameraDevice;
	public CameraCharacteristics cameraCharacteristics;
	/**
	 * Null whenever no session is configured; applyToPreview and onPreviewTouched check it before
	 * touching the camera.
	 */
	public CameraCaptureSession captureSession;
	/**
	 * The one request builder in use, preview or record; every setting goes into it and the whole
	 * request is sent again.
	 */
	public CaptureRequest.Builder captureRequestBuilder;
	public Size previewSize;
	/**
	 * Kept so that a session configured later starts with the current zoom.
	 */
	public Rect cropRegion;
	/**
	 * Kept so that a session configured later starts with the current exposure compensation.
	 */
	public int exposureCompensation;

	public int touchCount;
	/**
	 * Pointers in the current touch; focus results of a touch with two or more are ignored.
	 */
	public int maxTouchCount = 2;
	/**
	 * Side of the square focus area, in active-array pixels.
	 */
	public int focusAreaSize = 200;
	/**
	 * touchX and previewWidth keep the last lifted finger's position and the preview's width at
	 * that moment.
	 */
	public float touchX;
	public int previewWidth;
	/**
	 * Each tap sets these to not locked and in progress.
	 */
	public boolean focusLocked;
	public boolean focusInProgress;
	/**
	 * Put on the tap's capture request, so its results can be told apart from other requests.
	 */
	public final Object focusRequestTag = "FOCUS_TAG";

	public MediaRecorder mediaRecorder;
	public int maxAmplitude;
	public boolean amplitudeHigh;
	public float dbLeft;
	public float dbRight;
	/**
	 * Readings of the current recording; startRecording replaces it and writeDbHistory saves it as
	 * the .txt the playback screen replays.
	 */
	public JSONArray dbHistory = new JSONArray();
	public float remainingMillis;
	public String storageTimerText = "";
	public float remainingSeconds;
	public float recordProgress;
	/**
	 * Path of the recording in progress or the last one; writeDbHistory and showNewestRecording
	 * both work from it.
	 */
	public String videoPath;
	/**
	 * Both timers are created by startRecording and cancelled by stopRecording.
	 */
	public Timer recordTimer;
	public Timer uiRefreshTimer;

	/**
	 * Opens the camera once the preview texture exists.
	 */
	public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// Fires only when the surface did not yet exist; onPermissionsGranted opens the camera
			// itself otherwise.
			openCamera();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}
	};

	/**
	 * Keeps cameraDevice in step with the device: set on open, null after a disconnection or
	 * error, so later checks see no device.
	 */
	public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			cameraDevice = camera;
			// previewSize was chosen in openCamera before the open was requested, so startPreview
			// can size the buffer.
			startPreview();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			camera.close();
			cameraDevice = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			DialogHelper.logDebug("CaptureScreenActivity", "camera error " + error);
			camera.close();
			cameraDevice = null;
		}
	};

	/**
	 * seekBarZoom sets the zoom between 1x and the camera's maximum; sbBrightness the exposure
	 * compensation from the bottom of the camera's range.
	 */
	public final SeekBar.OnSeekBarChangeListener cameraSliderListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar.getId() == ViewIds.seekBarZoom) {
				// Float arithmetic, so with a maximum zoom of 8 and a slider max of 100, progress
				// 50 gives 1 + 7 * 50 / 100 = 4.5x.
				setZoom(1 + (maxZoom() - 1) * progress / seekBar.getMax());
			} else {
				// Progress counts up from the bottom of the range: with a range of -12 to 12,
				// progress 12 gives compensation 0.
				setExposure(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower() + progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_capture_screen);
		// Preferences are set up before anything below reads AppPreferences.
		AppPreferences.INSTANCE.initPreferences(this);

		captureViewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(CaptureViewModel.class);
		connectionLiveData = new UsbConnectionLiveData(this, Dispatchers.getDefault());
		permissionBottomSheet = new AppSettingsSheet();
		audioLevelView = (CustomCameraAudio) this.findCachedViewById(ViewIds.audiometer_potrait);
		recTimeIcon = (RemainingRecTimeIcon) this.findCachedViewById(R.id.recTimeIcon);
		recTimeIconLandscape = (RemainingRecTimeIcon) this.findCachedViewById(R.id.recTimeIconLandscape);

		orientationListener = new CaptureOrientationListener(this);
		// Enabled here and disabled only in onDestroy, so orientation callbacks also arrive while
		// the screen is stopped.
		orientationListener.enable();

		this.findCachedViewById(ViewIds.tvSetting).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
		this.findCachedViewById(ViewIds.tvPreviousRecord).setOnClickListener(v -> openPreviousRecord());
		this.findCachedViewById(ViewIds.mTvGallery).setOnClickListener(v -> startActivity(new Intent(this, GalleryActivity.class)));
		this.findCachedViewById(R.id.textureView).setOnTouchListener(this::onPreviewTouched);
		// Flipping zoom mode swaps the zoom bar for the monitor-level bar of the current
		// orientation.
		this.findCachedViewById(ViewIds.tvZoomRange).setOnClickListener(v -> {
			isZoomMode = !isZoomMode;
			refreshZoomLayout();
			updateAudioLayout();
		});
		this.findCachedViewById(ViewIds.imgRotateCamera).setOnClickListener(v -> {
			// Flips the stored lens and reopens from scratch: closeCamera ends the old session,
			// device and thread, and onPermissionsGranted builds new ones.
			AppPreferences.INSTANCE.setFrontCamOpened(!AppPreferences.INSTANCE.isFrontCamOpened());
			closeCamera();
			onPermissionsGranted();
		});
		// Both monitor-level bars start at the stored monitor level.
		for (View bar : viewsOf(ViewIds.sb_audio_portrait, ViewIds.sb_audio_landscape)) {
			((SeekBar) bar).setProgress(AppPreferences.INSTANCE.getMonitorLevel());
		}
		((SeekBar) this.findCachedViewById(ViewIds.sb_audio_portrait)).setOnSeekBarChangeListener(new LandscapeLevelSeekListener(this));
		((SeekBar) this.findCachedViewById(ViewIds.sb_audio_landscape)).setOnSeekBarChangeListener(new PortraitLevelSeekListener(this));
		// The headset shows the monitor-level bar, or hides it when shown.
		this.findCachedViewById(ViewIds.ImgHeadset).setOnClickListener(v -> {
			if (findCachedViewById(ViewIds.sb_audio_portrait).isShown() || findCachedViewById(ViewIds.sb_audio_landscape).isShown()) {
				pauseAudioMonitor();
			} else {
				updateAudioLayout();
			}
		});
		this.findCachedViewById(R.id.imgRecord).setOnClickListener(v -> {
			if (isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
		});
		// Runs on every creation of the screen.
		checkFirmwareVersion();
	}

	/**
	 * With a network, asks the firmware server for the microphone's latest version and downloads
	 * it when it differs from the stored one; without, shows the aeroplane-mode dialog unless it
	 * was turned off.
	 */
	public void checkFirmwareVersion() {
		if (DialogHelper.isNetworkAvailable(this)) {
			// The api is built on the firmware_base_url string; both the version request and the
			// download go through it.
			FirmwareVersionUpdate api = captureViewModel.createApi(FirmwareVersionUpdate.class, getString(R.string.firmware_base_url));
			// Observed with this activity as owner, so it fires only while the screen is at least
			// started and is dropped on destroy.
			captureViewModel.firmwareVersion.observe(this, version -> {
				// A null version is ignored.
				if (version != null && !version.equals(AppPreferences.INSTANCE.getFwVersion())) {
					api.downloadFileByUrl().enqueue(new FileDownloadCallback(this, captureViewModel, version));
				}
			});
			// The request is sent only after the observer is in place.
			api.getVersion().enqueue(new FirmwareVersionCallback(this, captureViewModel));
		} else if (!AppPreferences.preferences.getBoolean(AppPreferences.airplaneModeStatus.getFirst(), AppPreferences.airplaneModeStatus.getSecond())) {
			DialogHelper.showAeroplaneModeDialog(this);
		}
	}

	/**
	 * Permissions are asked on every start, so a return from the app's settings page asks again;
	 * Dexter's own transparent screen only pauses this one.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dexter.withContext(this)
				.withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
				.withListener(new PermissionsListener(this))
				.check();
	}

	@Override
	public void onStop() {
		// Recording stops first because stopRecording still needs the session, recorder and camera
		// that closeCamera would end.
		if (isRecording) {
			stopRecording();
		}
		closeCamera();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Pairs with the enable in onCreate.
		orientationListener.disable();
		super.onDestroy();
	}

	/**
	 * Opens the preview on a background thread as soon as the texture view has its surface.
	 */
	public void onPermissionsGranted() {
		// A new thread on each call; the previous one has to be quit through closeCamera first, as
		// the rotate button does.
		backgroundThread = new HandlerThread("CameraBackground");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());
		AutoFitTextureView textureView = (AutoFitTextureView) this.findCachedViewById(R.id.textureView);
		// When the texture already has its surface, as on returning to this screen, no
		// availability callback would come, so the camera opens now.
		if (textureView.isAvailable()) {
			openCamera();
		} else {
			textureView.setSurfaceTextureListener(surfaceTextureListener);
		}
	}

	/**
	 * Opens the back camera, or the front one when AppPreferences.isFrontCamOpened, and sizes the
	 * texture view to its preview size.
	 */
	public void openCamera() {
		CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
		int facing = AppPreferences.INSTANCE.isFrontCamOpened() ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
		try {
			// The first camera with the wanted facing is used; with none, nothing opens and no
			// error shows.
			for (String cameraId : manager.getCameraIdList()) {
				CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
				Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
				if (lensFacing != null && lensFacing == facing) {
					cameraCharacteristics = characteristics;
					StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
					// The key and default of this lens's first-run flag; storeAvailability sets it
					// true, so the capabilities are measured once per lens.
					Pair<String, Boolean> firstTime = facing == CameraCharacteristics.LENS_FACING_FRONT ? AppPreferences.isFrontCamFirstTimeExecuted : AppPreferences.isBackCamFirstTimeExecuted;
					if (!AppPreferences.preferences.getBoolean(firstTime.getFirst(), firstTime.getSecond())) {
						storeAvailability(facing == CameraCharacteristics.LENS_FACING_FRONT, map);
					}
					// Runs before any session exists, so its zoom and exposure only land in
					// cropRegion and exposureCompensation.
					setUpCameraControls();
					previewSize = choosePreviewSize(map.getOutputSizes(SurfaceTexture.class));
					// The screen is portrait, so the preview's long side runs vertically.
					((AutoFitTextureView) this.findCachedViewById(R.id.textureView)).setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
					// The camera's callbacks run on backgroundHandler.
					manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
					return;
				}
			}
		} catch (CameraAccessException | SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The size of the stored video resolution when the camera offers it, else its largest size.
	 */
	public Size choosePreviewSize(Size[] sizes) {
		Size video = videoSize();
		// sizes must hold at least one size. An exact match with the video size returns at once;
		// otherwise the largest by area wins, e.g. 1280x720 and 3840x2160 without 1920x1080 give
		// 3840x2160.
		Size largest = sizes[0];
		for (Size size : sizes) {
			if (size.equals(video)) {
				return size;
			}
			if (size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
				largest = size;
			}
		}
		return largest;
	}

	public Size videoSize() {
		// Any stored value other than "720p" or "4K", null included, gives 1920x1080; all sizes
		// are landscape, width by height.
		String resolution = AppPreferences.INSTANCE.isFrontCamOpened() ? AppPreferences.INSTANCE.getFrontCameraVideoResolution() : AppPreferences.INSTANCE.getVideoResolution();
		if ("720p".equals(resolution)) {
			return new Size(1280, 720);
		}
		if ("4K".equals(resolution)) {
			return new Size(3840, 2160);
		}
		return new Size(1920, 1080);
	}

	/**
	 * Builds the preview request on the texture's surface and repeats it once the session is ready.
	 */
	public void startPreview() {
		// Needs cameraDevice and previewSize; the texture's buffer is sized to the preview so
		// frames are not scaled from a default size.
		SurfaceTexture texture = ((AutoFitTextureView) this.findCachedViewById(R.id.textureView)).getSurfaceTexture();
		texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
		Surface surface = new Surface(texture);
		try {
			// Replaces captureRequestBuilder, so after a recording the record request gives way to
			// a fresh preview one.
			captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			captureRequestBuilder.addTarget(surface);
			// Creating a session closes any session the device still has open.
			cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession session) {
					captureSession = session;
					captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
					// cropRegion and exposureCompensation carry the zoom and exposure set before
					// the session existed.
					captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
					captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureCompensation);
					applyCaptureRequest(CaptureScreenActivity.this);
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession session) {
					DialogHelper.logDebug("CaptureScreenActivity", "Failed to create the preview session");
				}
			}, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores which of 720p/1080p/4K and 24/30/60 fps the camera offers and its largest video
	 * size (portrait, as the defaults), once per camera.
	 */
	public void storeAvailability(boolean front, StreamConfigurationMap map) {
		// Sizes the encoder surface can take, which need not match the preview sizes.
		List<Size> sizes = Arrays.asList(map.getOutputSizes(MediaRecorder.class));
		Range<Integer>[] fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
		// All flags go in one apply, so the first-run flag is stored together with the
		// capabilities it stands for.
		AppPreferences.preferences.edit()
				.putBoolean((front ? AppPreferences.frontCamHas720pAvailable : AppPreferences.backCamHas720pAvailable).getFirst(), sizes.contains(new Size(1280, 720)))
				.putBoolean((front ? AppPreferences.frontCamHas1080pAvailable : AppPreferences.backCamHas1080pAvailable).getFirst(), sizes.contains(new Size(1920, 1080)))
				.putBoolean((front ? AppPreferences.frontCamHas4KAvailable : AppPreferences.backCamHas4KAvailable).getFirst(), sizes.contains(new Size(3840, 2160)))
				.putBoolean((front ? AppPreferences.front24Fps : AppPreferences.back24Fps).getFirst(), offersFrameRate(fpsRanges, 24))
				.putBoolean((front ? AppPreferences.front30Fps : AppPreferences.back30Fps).getFirst(), offersFrameRate(fpsRanges, 30))
				.putBoolean((front ? AppPreferences.front60Fps : AppPreferences.back60Fps).getFirst(), offersFrameRate(fpsRanges, 60))
				.putBoolean((front ? AppPreferences.isFrontCamFirstTimeExecuted : AppPreferences.isBackCamFirstTimeExecuted).getFirst(), true)
				.apply();
		// Largest by area, stored turned to portrait: 3840x2160 is saved as width 2160 and height
		// 3840.
		Size largest = Collections.max(sizes, Comparator.comparingInt(size -> size.getWidth() * size.getHeight()));
		if (front) {
			AppPreferences.INSTANCE.setFrontCamWidth(largest.getHeight());
			AppPreferences.INSTANCE.setFrontCamHeight(largest.getWidth());
		} else {
			AppPreferences.INSTANCE.setBackCamWidth(largest.getHeight());
			AppPreferences.INSTANCE.setBackCamHeight(largest.getWidth());
		}
	}

	public boolean offersFrameRate(Range<Integer>[] fpsRanges, int fps) {
		for (Range<Integer> range : fpsRanges) {
			// Only the upper bound counts: a range of 15 to 30 offers 30, a range of 30 to 60 does
			// not; an empty array gives false.
			if (range.getUpper() == fps) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Zoom labels and both sliders for the opened camera, starting at 1x and no compensation.
	 */
	public void setUpCameraControls() {
		((AppCompatTextView) findCachedViewById(ViewIds.txtMinZoomRatio)).setText("1.0x");
		((AppCompatTextView) findCachedViewById(ViewIds.txtMaxZoomRatio)).setText(String.format(Locale.US, "%.1fx", maxZoom()));
		Range<Integer> range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
		SeekBar brightness = (SeekBar) findCachedViewById(R.id.sbBrightness);
		SeekBar zoom = (SeekBar) findCachedViewById(ViewIds.seekBarZoom);
		// Listeners are set before the progress changes below, so those changes already reach
		// setZoom and setExposure.
		brightness.setOnSeekBarChangeListener(cameraSliderListener);
		zoom.setOnSeekBarChangeListener(cameraSliderListener);
		// Max is set before progress because the SeekBar clamps progress to max; a range of -12 to
		// 12 gives max 24 and progress 12, which means compensation 0.
		brightness.setMax(range.getUpper() - range.getLower());
		brightness.setProgress(-range.getLower());
		zoom.setProgress(0);
		// setProgress fires no callback when the value is unchanged, so zoom and exposure are also
		// set directly.
		setZoom(1f);
		setExposure(0);
	}

	public float maxZoom() {
		// The camera's maximum digital zoom ratio, unboxed from Float.
		return cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
	}

	/**
	 * Crops the centre of the active array by the zoom factor; the preview shows it at once and a
	 * recording started later gets it through RecordSessionCallback.
	 */
	public void setZoom(float zoom) {
		Rect sensor = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		// Sensor 4000x3000 at zoom 2 gives a 2000x1500 crop at left 1000 and top 750, i.e.
		// Rect(1000, 750, 3000, 2250); zoom 1 gives the whole array.
		int width = (int) (sensor.width() / zoom);
		int height = (int) (sensor.height() / zoom);
		int left = (sensor.width() - width) / 2;
		int top = (sensor.height() - height) / 2;
		cropRegion = new Rect(left, top, left + width, top + height);
		((AppCompatTextView) findCachedViewById(ViewIds.middleTxtZoomRange)).setText(String.format(Locale.US, "%.1fx", zoom));
		// Without a session this only updates cropRegion and the label.
		applyToPreview(CaptureRequest.SCALER_CROP_REGION, cropRegion);
	}

	public void setExposure(int compensation) {
		exposureCompensation = compensation;
		applyToPreview(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, compensation);
	}

	/**
	 * Sets a value on the running preview; before the preview runs, its session takes the value
	 * when it is configured.
	 */
	public <T> void applyToPreview(CaptureRequest.Key<T> key, T value) {
		if (captureSession != null) {
			// The builder keeps every earlier setting, so the whole request is sent again with the
			// new key.
			captureRequestBuilder.set(key, value);
			applyCaptureRequest(this);
		}
	}

	/**
	 * A lifted finger sends one autofocus-trigger capture for a focusAreaSize square around the
	 * tap, tagged focusRequestTag, to FocusCaptureCallback.
	 */
	public boolean onPreviewTouched(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new gesture restarts the pointer count, which only rises while more fingers go
			// down.
			touchCount = 1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			touchCount = Math.max(touchCount, event.getPointerCount());
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && captureSession != null) {
			touchX = event.getX();
			previewWidth = view.getWidth();
			Rect sensor = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			// The sensor lies sideways to the portrait screen: the view's height runs along its width.
			int x = (int) (event.getY() / view.getHeight() * sensor.width());
			// Example: a 1080x1920 view, a 4000x3000 sensor and a lift at (270, 960) give x = 960
			// / 1920 * 4000 = 2000 and y = (1 - 270 / 1080) * 3000 = 2250.
			int y = (int) ((1 - touchX / previewWidth) * sensor.height());
			// Left and top are clamped to 0 so a tap near the edge keeps a non-negative origin;
			// the example gives a 200-pixel square from (1900, 2150).
			MeteringRectangle area = new MeteringRectangle(Math.max(x - focusAreaSize / 2, 0), Math.max(y - focusAreaSize / 2, 0),
					focusAreaSize, focusAreaSize, MeteringRectangle.METERING_WEIGHT_MAX - 1);
			captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{area});
			// AUTO mode with a START trigger runs one focus scan over that area.
			captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
			captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
			captureRequestBuilder.setTag(focusRequestTag);
			// A new run starts unlocked and in progress.
			focusLocked = false;
			focusInProgress = true;
			try {
				// A single capture, not the repeating request; its results go to
				// FocusCaptureCallback on the background thread.
				captureSession.capture(captureRequestBuilder.build(), new FocusCaptureCallback(this), backgroundHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Makes captureRequestBuilder the session's repeating request.
	 */
	public static final void applyCaptureRequest(CaptureScreenActivity activity) {
		try {
			// Replaces the session's previous repeating request; its results are not observed
			// here.
			activity.captureSession.setRepeatingRequest(activity.captureRequestBuilder.build(), null, activity.backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	public void closeCamera() {
		// Session, then device, then thread; each step is skipped when already null, so a second
		// call does nothing, and quitSafely lets messages already queued run first.
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
		if (backgroundThread != null) {
			backgroundThread.quitSafely();
			backgroundThread = null;
			backgroundHandler = null;
		}
	}

	/**
	 * Records the preview and the microphone into a new file; RecordSessionCallback starts the
	 * recorder once the session on both surfaces is configured.
	 */
	public void startRecording() {
		try {
			// The preview session is closed before its replacement is built.
			captureSession.close();
			// The recorder has to be prepared before getSurface gives a usable surface.
			setUpMediaRecorder();
			SurfaceTexture texture = ((AutoFitTextureView) this.findCachedViewById(R.id.textureView)).getSurfaceTexture();
			texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
			Surface previewSurface = new Surface(texture);
			Surface recorderSurface = mediaRecorder.getSurface();
			// A record template with both targets, so the preview keeps showing while frames go to
			// the encoder.
			captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
			captureRequestBuilder.addTarget(previewSurface);
			captureRequestBuilder.addTarget(recorderSurface);
			// cropRegion is handed over so the recording keeps the preview's zoom.
			cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), new RecordSessionCallback(this, cropRegion), backgroundHandler);
		} catch (CameraAccessException | IOException e) {
			// On failure nothing below runs: the label, history, chronometers and timers stay as
			// they were.
			e.printStackTrace();
			return;
		}
		((AppCompatTextView) findCachedViewById(R.id.imgRecord)).setText(R.string.stop);
		dbHistory = new JSONArray();
		audioLevelView.peaks = new float[]{-48, -48};
		// Only the current orientation's chronometer group is shown; reverseLandscape and portrait
		// swap them while recording.
		boolean landscape = lastRotation == 90f || lastRotation == 270f;
		findCachedViewById(landscape ? ViewIds.constLayChronometerLand : ViewIds.cl_chronometer_storageTimer).setVisibility(View.VISIBLE);
		for (int id : new int[]{R.id.chronometer, R.id.chronometerLand}) {
			Chronometer chronometer = (Chronometer) findCachedViewById(id);
			// Both chronometers share one base, so either reads the same elapsed time after a
			// turn.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
		}
		recordTimer = new Timer();
		// The same 48 ms period UpdateProgressRunnable uses to replay the history on the playback
		// screen.
		recordTimer.schedule(new RecordTimerTask(this), 0, 48);
		uiRefreshTimer = new Timer();
		uiRefreshTimer.schedule(new UiRefreshTask(this), 0, 500);
	}

	/**
	 * Video from the camera surface and audio from the microphone, at the stored resolution, frame
	 * rate, audio bit rate and sample rate, into DCIM/ZOOMHandyShare on the chosen storage.
	 */
	public void setUpMediaRecorder() throws IOException {
		boolean front = AppPreferences.INSTANCE.isFrontCamOpened();
		// DCIM/ZOOMHandyShare under storageRoot; mkdirs does nothing when the folder already
		// exists.
		File folder = new File(storageRoot(), Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare");
		folder.mkdirs();
		// Named by the current time to the second, in the form yyyyMMdd_HHmmss.mp4.
		videoPath = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4").getPath();
		Size size = videoSize();
		mediaRecorder = new MediaRecorder(this);
		// MediaRecorder expects sources, then output format, then file, sizes and encoders, with
		// prepare last; calls out of that order throw IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setOutputFile(videoPath);
		mediaRecorder.setVideoEncodingBitRate(10000000);
		mediaRecorder.setVideoFrameRate(front ? AppPreferences.INSTANCE.getFrontCameraVideoFrameRate() : AppPreferences.INSTANCE.getVideoFrameRate());
		// The landscape size from videoSize, the same size the preview was chosen to match.
		mediaRecorder.setVideoSize(size.getWidth(), size.getHeight());
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setAudioEncodingBitRate(AppPreferences.INSTANCE.getAudioFormatRate());
		mediaRecorder.setAudioSamplingRate(AppPreferences.INSTANCE.getAudioSampleRate());
		mediaRecorder.prepare();
	}

	/**
	 * The root of the SD card when it is the chosen storage and present, else of primary storage.
	 */
	public File storageRoot() {
		// The SD card must be both chosen and present; a chosen but removed card falls back to
		// primary storage.
		if ("SD Card".equals(AppPreferences.INSTANCE.getStorageType()) && DialogHelper.hasSecondExternalStorage(this)) {
			// The same four-parents-up step from the removable volume's app files directory to its
			// root as AudioLevelTimerTask takes.
			return getExternalFilesDirs(null)[1].getParentFile().getParentFile().getParentFile().getParentFile();
		}
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * Stops and releases the recorder, writes the dB history, shows the new recording's frame on
	 * tvPreviousRecord and restores the preview.
	 */
	public void stopRecording() {
		isRecording = false;
		((AppCompatTextView) findCachedViewById(R.id.imgRecord)).setText(R.string.rec);
		recordTimer.cancel();
		uiRefreshTimer.cancel();
		// Camera frames stop before mediaRecorder.stop finishes the file.
		captureSession.close();
		mediaRecorder.stop();
		mediaRecorder.release();
		// Cleared so the next setUpMediaRecorder builds a new recorder.
		mediaRecorder = null;
		for (int id : new int[]{R.id.chronometer, R.id.chronometerLand}) {
			((Chronometer) findCachedViewById(id)).stop();
		}
		hideChronometerViews(viewsOf(ViewIds.cl_chronometer_storageTimer, ViewIds.constLayChronometerLand));
		// videoPath still names this recording, so the history and the frame match it.
		writeDbHistory();
		showNewestRecording();
		// Builds a new preview request and session in place of the record ones.
		startPreview();
	}

	/**
	 * The per-tick readings as a JSON array in Documents/ZOOMHandyShare/<video name>.txt, where
	 * the playback screen looks for them.
	 */
	public void writeDbHistory() {
		File folder = new File(storageRoot(), Environment.DIRECTORY_DOCUMENTS + File.separator + "ZOOMHandyShare");
		folder.mkdirs();
		String name = new File(videoPath).getName();
		// clip.mp4 gives clip.txt; try-with-resources closes the writer even when the write fails.
		try (FileWriter writer = new FileWriter(new File(folder, name.substring(0, name.lastIndexOf('.')) + ".txt"))) {
			writer.write(dbHistory.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the new recording's first frame off the main thread and puts it on tvPreviousRecord.
	 */
	public void showNewestRecording() {
		// FrameExtractor runs on the IO dispatcher in the lifecycle scope, so the work is
		// cancelled when the screen is destroyed.
		Deferred<Bitmap> frame = BuildersKt.async(LifecycleOwnerKt.getLifecycleScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT, new FrameExtractor(videoPath, 0, null));
		// The completion handler may run off the main thread, hence runOnUiThread for the image.
		frame.invokeOnCompletion(cause -> {
			// cause is non-null on failure or cancellation; getCompleted is read only after a
			// normal completion, and a null frame leaves the old image.
			if (cause == null && frame.getCompleted() != null) {
				runOnUiThread(() -> ((CircleImageView) findCachedViewById(ViewIds.tvPreviousRecord)).setImageBitmap(frame.getCompleted()));
			}
			return Unit.INSTANCE;
		});
	}

	/**
	 * Opens the newest recording in the playback screen, or says that there is none.
	 */
	public void openPreviousRecord() {
		String uri = "";
		String name = "";
		// Up to Android 10 the lookup goes by path; above it through queryVideoFiles, whose first
		// item is taken.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if ("SD Card".equals(AppPreferences.INSTANCE.getStorageType()) && DialogHelper.hasSecondExternalStorage(this)) {
				uri = captureViewModel.getLatestRecordingUri(getExternalFilesDirs("/")[1].toString(), true);
			} else {
				uri = captureViewModel.getLatestRecordingUri("", false);
			}
			// The name is the uri's last path segment, so ".../clip.mp4" gives "clip.mp4".
			name = uri.isEmpty() ? "" : Uri.parse(uri).getLastPathSegment();
		} else {
			ArrayList<ContentItem> items = captureViewModel.queryVideoFiles(this);
			if (!items.isEmpty()) {
				uri = items.get(0).uri.toString();
				name = items.get(0).name;
			}
		}
		// An empty uri means neither branch found a recording.
		if (uri.isEmpty()) {
			DialogHelper.INSTANCE.showCustomToast(this, getString(R.string.no_video_available));
			return;
		}
		Intent intent = new Intent(this, PlayBackActivity.class);
		// PlayBackActivity reads the recording from the "uri" and "name" extras.
		intent.putExtra("uri", uri);
		intent.putExtra("name", name);
		startActivity(intent);
	}

	/**
	 * Lays the screen out for a view angle of 90: the counterpart of the listener's 270 band.
	 */
	public void reverseLandscape() {
		// Repeated calls for the same angle return here, so the layout work runs once per turn.
		if (lastRotation == 90f) {
			return;
		}
		lastRotation = 90f;
		DialogHelper.logDebug("CaptureScreenActivity", "ZOOJ, Inside SCREEN_LANDSCAPE");
		hideViews(viewsOf(ViewIds.relLayoutZoomBarLand, ViewIds.audiometer_potrait));
		// While recording, the landscape chronometer takes over from the portrait one.
		if (isRecording) {
			hideChronometerViews(viewsOf(ViewIds.cl_chronometer_storageTimer));
			showChronometerViews(viewsOf(ViewIds.constLayChronometerLand));
		}
		// Zoom mode while recording hides the monitor-level bars and shows the zoom bar; the meter
		// stays up.
		if (isRecording && isZoomMode) {
			pauseAudioMonitor();
			refreshZoomLayout();
			updateAudioLayout();
		}
		hideFlashViews(viewsOf(ViewIds.alpha_layout_flash));
		// Turns the overlay controls a quarter turn so they read upright to the user.
		for (View view : overlayViews()) {
			view.setRotation(90f);
		}
		hideAudioViews(viewsOf(ViewIds.sb_audio_portrait, ViewIds.viewSeekBarbck, ViewIds.tvSeekbarText,
				ViewIds.relLayoutZoomBar, ViewIds.txtMaxZoomRatio, ViewIds.txtMinZoomRatio));
		// With a microphone and zoom off, the landscape bar follows isAudioEnabled: VISIBLE when
		// on, GONE when off.
		if (hasAudio && !isZoomMode) {
			int visibility = isAudioEnabled ? View.VISIBLE : View.GONE;
			for (View view : viewsOf(ViewIds.sb_audio_landscape, ViewIds.sb_audio_landscape_back, ViewIds.tv_sb_vol_landscape)) {
				view.setVisibility(visibility);
			}
		}
		// Zoom mode while not recording also hides the meter.
		if (isZoomMode && !isRecording) {
			pauseAudioMonitor();
			hideAudioBar();
			refreshZoomLayout();
			updateAudioLayout();
		}
		setTopMargins(R.dimen.tv_flash_marginTop, R.dimen.rl_flash_marginTop);
		findCachedViewById(ViewIds.container_sb_audio_landscape).setRotation(0f);
		findCachedViewById(ViewIds.tv_sb_vol_landscape).setRotation(90f);
		if (isAudioEnabled && hasAudio) {
			showAudioBar();
		}
		// Landscape adds tvFreqPadding around the sample-rate labels; portrait uses 0.
		showSampleRate(getResources().getDimensionPixelSize(R.dimen.tvFreqPadding));
		findCachedViewById(ViewIds.audioRecordView).setRotation(0f);
		// Sideways, so cl_waveform takes cl_waveform2's size with width and height swapped.
		layoutWaveform(90f, true);
	}

	/**
	 * Lays the screen out for a view angle of 0: the counterpart of the listener's 180 band.
	 */
	public void portrait() {
		// lastRotation starts at 0, so a first call before any landscape layout returns here and
		// the layout as inflated stands.
		if (lastRotation == 0f) {
			return;
		}
		lastRotation = 0f;
		DialogHelper.logDebug("CaptureScreenActivity", "ZOOJ, Inside SCREEN_PORTRAIT");
		hideViews(viewsOf(ViewIds.relLayoutZoomBarLand));
		if (isRecording) {
			showChronometerViews(viewsOf(ViewIds.cl_chronometer_storageTimer));
			hideChronometerViews(viewsOf(ViewIds.constLayChronometerLand));
		}
		resetOverlay();
		showFlashViews(viewsOf(ViewIds.alpha_layout_flash));
		hideAudioViews(viewsOf(ViewIds.sb_audio_landscape, ViewIds.sb_audio_landscape_back, ViewIds.tv_sb_vol_landscape));
		if (isZoomMode) {
			// In zoom mode the zoom bar and its labels show in portrait.
			showChronometerViews(viewsOf(ViewIds.seekBarZoom, ViewIds.relLayoutZoomBar, ViewIds.txtMaxZoomRatio, ViewIds.txtMinZoomRatio));
		}
		// With a microphone and zoom off, the portrait group follows isAudioEnabled: VISIBLE when
		// on, GONE when off.
		if (hasAudio && !isZoomMode) {
			int visibility = isAudioEnabled ? View.VISIBLE : View.GONE;
			for (View view : viewsOf(ViewIds.cl_sb_monitor_level_portrait, ViewIds.sb_audio_portrait, ViewIds.viewSeekBarbck, ViewIds.tvSeekbarText)) {
				view.setVisibility(visibility);
			}
		}
		setTopMargins(R.dimen.menu_button_margin_top, R.dimen.menu_button_margin_top);
		if (isAudioEnabled && hasAudio) {
			showAudioBar();
		}
		showSampleRate(0);
		findCachedViewById(ViewIds.audioRecordView).setRotation(0f);
		// Upright, so cl_waveform keeps cl_waveform2's size as it is.
		layoutWaveform(0f, false);
	}

	/**
	 * The controls that turn with the device (the list the listener rotates for 270).
	 */
	public List<View> overlayViews() {
		return viewsOf(ViewIds.imgRotateCamera, ViewIds.tvFlash, ViewIds.ImgHeadset, ViewIds.tvZoomRange,
				ViewIds.cl_micStatus_am7MsWidth, ViewIds.cl_resolutionFps, ViewIds.cl_audioTypeBitrate,
				ViewIds.tvAudioFrequency, ViewIds.tvAudioFrequencyUnit, ViewIds.middleTxtZoomRange,
				ViewIds.txtMinZoomRatio, ViewIds.txtMaxZoomRatio, ViewIds.tv_sb_vol_landscape, ViewIds.rlFlash,
				ViewIds.tvSetting, ViewIds.tvPreviousRecord, ViewIds.txtMaxZoomRatioLand, ViewIds.txtMinZoomRatioLand,
				ViewIds.tvBattery, ViewIds.ImgBattery, ViewIds.cl_videoBrightnessSlider, ViewIds.mTvGallery,
				ViewIds.ImgBatteryCharging);
	}

	public List<View> viewsOf(int... ids) {
		List<View> views = new ArrayList<>();
		for (int id : ids) {
			// Keeps the order of ids.
			views.add(findCachedViewById(id));
		}
		return views;
	}

	public void setVisibility(List<? extends View> views, int visibility) {
		for (View view : views) {
			view.setVisibility(visibility);
		}
	}

	public void hideViews(List<? extends View> views) {
		setVisibility(views, View.GONE);
	}

	/**
	 * Hides the other orientation's audio and zoom views, so that only this orientation's show.
	 */
	public void hideAudioViews(List<? extends View> views) {
		setVisibility(views, View.GONE);
	}

	public void showChronometerViews(List<? extends View> views) {
		setVisibility(views, View.VISIBLE);
	}

	public void hideChronometerViews(List<? extends View> views) {
		setVisibility(views, View.GONE);
	}

	public void showFlashViews(List<? extends View> views) {
		setVisibility(views, View.VISIBLE);
	}

	public void hideFlashViews(List<? extends View> views) {
		setVisibility(views, View.GONE);
	}

	/**
	 * Puts the turning controls back upright and shown; the microphone's views only while it is attached.
	 */
	public void resetOverlay() {
		for (View view : overlayViews()) {
			view.setRotation(0f);
			view.setVisibility(View.VISIBLE);
		}
		// Runs after the loop, so without a microphone its views end hidden even though the loop
		// showed them.
		setVisibility(viewsOf(ViewIds.ImgHeadset, ViewIds.cl_micStatus_am7MsWidth), hasAudio ? View.VISIBLE : View.GONE);
	}

	public void showAudioBar() {
		findCachedViewById(ViewIds.audiometer_potrait).setVisibility(View.VISIBLE);
	}

	public void hideAudioBar() {
		findCachedViewById(ViewIds.audiometer_potrait).setVisibility(View.GONE);
	}

	/**
	 * Hides the monitor-level bars of both orientations.
	 */
	public void pauseAudioMonitor() {
		hideViews(viewsOf(ViewIds.cl_sb_monitor_level_portrait, ViewIds.sb_audio_portrait, ViewIds.viewSeekBarbck,
				ViewIds.tvSeekbarText, ViewIds.sb_audio_landscape, ViewIds.sb_audio_landscape_back, ViewIds.tv_sb_vol_landscape));
	}

	/**
	 * Shows the zoom bar while zoom mode is on.
	 */
	public void refreshZoomLayout() {
		setVisibility(viewsOf(ViewIds.relLayoutZoomBar, ViewIds.seekBarZoom, ViewIds.txtMaxZoomRatio, ViewIds.txtMinZoomRatio), isZoomMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the monitor-level bar of the current orientation while the microphone is on and zoom
	 * mode is off.
	 */
	public void updateAudioLayout() {
		boolean landscape = lastRotation == 90f || lastRotation == 270f;
		boolean shown = hasAudio && isAudioEnabled && !isZoomMode;
		// With audio attached and on, zoom off and lastRotation 90, the landscape bar shows and
		// the portrait group hides; zoom mode hides both.
		setVisibility(viewsOf(ViewIds.sb_audio_landscape, ViewIds.sb_audio_landscape_back, ViewIds.tv_sb_vol_landscape), shown && landscape ? View.VISIBLE : View.GONE);
		setVisibility(viewsOf(ViewIds.cl_sb_monitor_level_portrait, ViewIds.sb_audio_portrait, ViewIds.viewSeekBarbck, ViewIds.tvSeekbarText), shown && !landscape ? View.VISIBLE : View.GONE);
	}

	public void setTopMargins(int tvFlashTop, int rlFlashTop) {
		for (View view : viewsOf(ViewIds.tvFlash, ViewIds.rlFlash)) {
			androidx.constraintlayout.widget.ConstraintLayout.LayoutParams params = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) view.getLayoutParams();
			// tvFlash takes the first dimension and rlFlash the second, truncated to whole pixels;
			// the other margins stay as they were.
			params.setMargins(params.leftMargin, (int) getResources().getDimension(view.getId() == ViewIds.tvFlash ? tvFlashTop : rlFlashTop), params.rightMargin, params.bottomMargin);
			// setLayoutParams requests a new layout, so the margin takes effect.
			view.setLayoutParams(params);
		}
	}

	/**
	 * The sample rate in kHz: 44100 shows as "44.1", other rates as whole kHz.
	 */
	public void showSampleRate(int padding) {
		AppCompatTextView unit = (AppCompatTextView) findCachedViewById(ViewIds.tvAudioFrequencyUnit);
		AppCompatTextView label = (AppCompatTextView) findCachedViewById(ViewIds.tvAudioFrequency);
		unit.setPadding(padding, padding, padding, padding);
		label.setPadding(padding, padding, padding, padding);
		int rate = AppPreferences.INSTANCE.getAudioSampleRate();
		// 48000 gives "48" through integer division, and 22050 gives "22".
		unit.setText(rate == 44100 ? String.valueOf(rate * 1.0 / 1000) : String.valueOf(rate / 1000));
		label.setText(getString(R.string.kHz));
	}

	/**
	 * Turns cl_waveform to the angle; turned sideways it takes cl_waveform2's size swapped.
	 */
	public void layoutWaveform(float angle, boolean sideways) {
		View waveform = findCachedViewById(ViewIds.cl_waveform);
		View frame = findCachedViewById(ViewIds.cl_waveform2);
		waveform.setRotation(angle);
		// Reads cl_waveform2's laid-out size, which is 0 by 0 before its first layout.
		waveform.getLayoutParams().width = sideways ? frame.getHeight() : frame.getWidth();
		waveform.getLayoutParams().height = sideways ? frame.getWidth() : frame.getHeight();
	}

	/**
	 * Puts a dB reading on both channels of the meter; the peaks keep the highest reading.
	 */
	public static final void updateAudioLevel(CaptureScreenActivity activity, Ref.DoubleRef db) {
		CustomCameraAudio meter = activity.audioLevelView;
		float level = (float) db.element;
		// The same reading goes to both channels.
		meter.levels[0] = level;
		meter.levels[1] = level;
		// Peaks only rise here; startRecording resets them to -48.
		meter.peaks[0] = Math.max(meter.peaks[0], level);
		meter.peaks[1] = Math.max(meter.peaks[1], level);
		meter.invalidate();
	}

	/**
	 * Milliseconds as hours, minutes and seconds, e.g. 1,000,000 gives "00:16:40".
	 */
	public static final String formatRemainingTime(CaptureScreenActivity activity, float millis) {
		// The cast drops fractions of a second.
		long seconds = (long) (millis / 1000);
		// Hours do not wrap, so 100 hours shows as 100:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * Shows the microphone's status views while it is attached; a detached one turns audio off.
	 */
	public static final void onMicStateChanged(CaptureScreenActivity activity, MicState micState) {
		activity.hasAudio = micState.isConnected();
		int visibility = activity.hasAudio ? View.VISIBLE : View.GONE;
		activity.findCachedViewById(ViewIds.cl_micStatus_am7MsWidth).setVisibility(visibility);
		activity.findCachedViewById(ViewIds.ImgHeadset).setVisibility(visibility);
		if (!activity.hasAudio) {
			// A detached microphone also goes through onUsbConnectionChanged(false), which hides
			// the meter and resets pendingIndex.
			onUsbConnectionChanged(activity, false);
		}
	}

	/**
	 * An open connection turns audio on and sends the microphone its settings (once a connection).
	 */
	public static final void onUsbConnectionChanged(CaptureScreenActivity activity, Boolean connected) {
		activity.isAudioEnabled = connected;
		((ImageView) activity.findCachedViewById(ViewIds.ImgHeadset)).setImageResource(connected ? R.drawable.ic_headset_enabled_green : R.drawable.ic_headset_enabled);
		if (connected) {
			// The settings job and the meter start only on a connection.
			SendMicSettingsJobKt.sendMicSettingsJob(activity);
			activity.showAudioBar();
		} else {
			// The next connection sends the settings again.
			MainApplication.pendingIndex = -1;
			activity.hideAudioBar();
		}
		// Runs in both cases, so the monitor-level bar follows the new state.
		activity.updateAudioLayout();
	}

	/**
	 * A refused permission leaves the microphone unused.
	 */
	public static final void onUsbPermissionChanged(CaptureScreenActivity activity, Boolean granted) {
		// A grant does nothing here; UsbPermissionReceiver opens the device after a grant.
		if (!granted) {
			onUsbConnectionChanged(activity, false);
		}
	}
}
