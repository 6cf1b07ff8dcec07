/*
 * Stores and reads camera, audio and device settings in one private SharedPreferences file through
 * a single shared holder. Each setting is a Pair: the first element is the storage key and the
 * second is the default returned while that key has never been written. Getters read the key with
 * its default. Setters open an editor, put one value and call apply, so the in-memory value
 * changes at once and the disk write follows in the background. All state lives in the static
 * preferences field, which initPreferences must fill before any getter or setter runs; until then
 * each of them throws.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every accessor is an instance method but touches only static state, so INSTANCE and any other
 * instance of this class read and write the same file.
 */
public final class AppPreferences {

    // Assigned by initPreferences; every accessor fails until then.
    public static SharedPreferences preferences;
    /**
     * Holds no fields of its own; it only gives callers an object on which to call the accessors.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();
    /**
     * For every Pair below, the first element is the key written to the file and the second is the
     * default. Renaming a key string leaves values saved under the old key unreachable. Changing a
     * default affects only devices where that key was never written.
     */
    public static final Pair<String, String> videoResolution = new Pair<>("key_video_resolution", "1080p");
    /**
     * Kept under its own key, so setVideoResolution never changes what
     * getFrontCameraVideoResolution returns.
     */
    public static final Pair<String, String> frontCameraVideoResolution = new Pair<>("key_front_camera_video_resolution", "1080p");
    /**
     * getVideoFrameRate returns 30 on a file where this key is absent, and the stored int once
     * setVideoFrameRate has run.
     */
    public static final Pair<String, Integer> videoFrameRate = new Pair<>("key_video_frame_rate", 30);
    public static final Pair<String, Integer> frontCameraVideoFrameRate = new Pair<>("key_front_camera_video_frame_rate", 30);
    /**
     * Read and written as an int. If a value of another type were ever stored under this key,
     * SharedPreferences.getInt would throw ClassCastException instead of falling back to the
     * default.
     */
    public static final Pair<String, Integer> audioFormatRate = new Pair<>("key_audio_format_rate", 128000);
    public static final Pair<String, Integer> audioSampleRate = new Pair<>("key_audio_sample_rate", 48000);
    /**
     * Stored as a plain int with default 2; nothing in this class limits its range.
     */
    public static final Pair<String, Integer> directMonitor = new Pair<>("key_direct_monitor", 2);
    /**
     * An int rather than a boolean, so any int written by setLrChannelSwap is kept as given, not
     * only 0 or 1.
     */
    public static final Pair<String, Integer> lrChannelSwap = new Pair<>("key_lr_channel_swap", 0);
    /**
     * These boolean flags, and those that follow, default to false, so a key that was never
     * written reads as false.
     */
    public static final Pair<String, Boolean> isBackCamFirstTimeExecuted = new Pair<>("key_is_back_cam_first_time_executed", false);
    public static final Pair<String, Boolean> backCamHas720pAvailable = new Pair<>("key_back_cam_has_720p_available", false);
    public static final Pair<String, Boolean> backCamHas1080pAvailable = new Pair<>("key_back_cam_has_1080p_available", false);
    public static final Pair<String, Boolean> backCamHas4KAvailable = new Pair<>("key_back_cam_has_4K_available", false);
    public static final Pair<String, Boolean> isFrontCamFirstTimeExecuted = new Pair<>("key_is_front_cam_first_time_executed", false);
    public static final Pair<String, Boolean> frontCamHas720pAvailable = new Pair<>("key_front_cam_has_720p_available", false);
    public static final Pair<String, Boolean> frontCamHas1080pAvailable = new Pair<>("key_front_cam_has_1080p_available", false);
    public static final Pair<String, Boolean> frontCamHas4KAvailable = new Pair<>("key_front_cam_has_4K_available", false);
    /**
     * With height 1920 and width 1080 as defaults, the front camera starts out with height greater
     * than width until real sizes are stored.
     */
    public static final Pair<String, Integer> frontCamHeight = new Pair<>("key_front_cam_height", 1920);
    public static final Pair<String, Integer> frontCamWidth = new Pair<>("key_front_cam_width", 1080);
    /**
     * Same defaults as the front camera, but stored under separate keys, so the two cameras' sizes
     * are tracked independently.
     */
    public static final Pair<String, Integer> backCamHeight = new Pair<>("key_back_cam_height", 1920);
    public static final Pair<String, Integer> backCamWidth = new Pair<>("key_back_cam_width", 1080);
    /**
     * These keys and monitor_level lack the key_ prefix that most entries use; they must still
     * stay exactly as written for saved values to be found.
     */
    public static final Pair<String, Boolean> back30Fps = new Pair<>("back_30_fps", false);
    public static final Pair<String, Boolean> back60Fps = new Pair<>("back_60_fps", false);
    public static final Pair<String, Boolean> back24Fps = new Pair<>("back_24_fps", false);
    public static final Pair<String, Boolean> front30Fps = new Pair<>("front_30_fps", false);
    public static final Pair<String, Boolean> front60Fps = new Pair<>("front_60_fps", false);
    public static final Pair<String, Boolean> front24Fps = new Pair<>("front_24_fps", false);
    /**
     * Default 15. setMonitorLevel writes any int unchanged, so the stored level can fall outside
     * whatever range callers expect.
     */
    public static final Pair<String, Integer> monitorLevel = new Pair<>("monitor_level", 15);
    public static final Pair<String, Boolean> silenceMode = new Pair<>("key_silence_mode", false);
    public static final Pair<String, Boolean> safeMode = new Pair<>("key_safe_mode", false);
    /**
     * Text setting whose default is the literal "auto", returned verbatim by getAudioRouting until
     * something else is stored.
     */
    public static final Pair<String, String> audioRouting = new Pair<>("key_audio_routing", "auto");
    /**
     * The default is a display-style phrase with spaces. getStorageType hands it back exactly, so
     * any comparison against it must match that text.
     */
    public static final Pair<String, String> storageType = new Pair<>("key_storage_type", "Internal Storage");
    public static final Pair<String, Boolean> videogridMode = new Pair<>("key_videogrid_mode", false);
    /**
     * Kept as a String, so a value such as 2.01 keeps its exact text and is never parsed as a
     * number.
     */
    public static final Pair<String, String> fwVersion = new Pair<>("key_fw_version", "2.01");
    /**
     * Read by isFrontCamOpened and written by setFrontCamOpened; the accessor names differ from
     * the field name.
     */
    public static final Pair<String, Boolean> isFrontCamOpened = new Pair<>("key_is_front_cam_opened", false);
    public static final Pair<String, Boolean> airplaneModeStatus = new Pair<>("key_airplane_mode_status", false);

    /**
     * Returns the stored int, or 128000 when the key is absent. intValue unboxes the Integer
     * default for getInt.
     */
    public final int getAudioFormatRate() {
        // Copies the static field into a local so the null check and the read use the same
        // reference, even if preferences is reassigned in between.
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(audioFormatRate.getFirst(), audioFormatRate.getSecond().intValue());
        }
        else {
            // Throws Kotlin's UninitializedPropertyAccessException naming preferences. This is the
            // path taken whenever initPreferences has not yet run.
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            // The helper call above always throws, so this statement is not reached. It only lets
            // the method end without a return; if it were reached, it would throw
            // NullPointerException.
            throw null;
        }
    }

    /**
     * Returns the stored text, or "auto" when absent. setAudioRouting(null) removes the key under
     * the SharedPreferences contract, so this getter then returns "auto" again.
     */
    public final String getAudioRouting() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getString(audioRouting.getFirst(), audioRouting.getSecond());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 48000 until setAudioSampleRate stores another value.
     */
    public final int getAudioSampleRate() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getInt(audioSampleRate.getFirst(), audioSampleRate.getSecond().intValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns false until a true value has been stored under back_24_fps.
     */
    public final boolean getBack24Fps() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(back24Fps.getFirst(), back24Fps.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Reads back_60_fps. It is independent of the 24 and 30 fps flags, so all three can be true at
     * once.
     */
    public final boolean getBack60Fps() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(back60Fps.getFirst(), back60Fps.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Example: on a fresh file this returns 1920; after setBackCamHeight(2160) it returns 2160.
     */
    public final int getBackCamHeight() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getInt(backCamHeight.getFirst(), backCamHeight.getSecond().intValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns false while the key is absent, so a missing entry reads the same as 1080p being
     * unavailable.
     */
    public final boolean getBackCamHas1080pAvailable() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(backCamHas1080pAvailable.getFirst(), backCamHas1080pAvailable.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Reads its own key, separate from the 720p and 1080p flags; no combination of the three is
     * enforced here.
     */
    public final boolean getBackCamHas4KAvailable() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(backCamHas4KAvailable.getFirst(), backCamHas4KAvailable.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    public final boolean getBackCamHas720pAvailable() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(backCamHas720pAvailable.getFirst(), backCamHas720pAvailable.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Paired with getBackCamHeight; the two values are stored separately, so one can be updated
     * without the other.
     */
    public final int getBackCamWidth() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getInt(backCamWidth.getFirst(), backCamWidth.getSecond().intValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 2 while the key is absent, and otherwise whatever int setDirectMonitor last stored.
     */
    public final int getDirectMonitor() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(directMonitor.getFirst(), directMonitor.getSecond().intValue());
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Reads front_24_fps, a key distinct from back_24_fps, so front and back flags never affect
     * each other.
     */
    public final boolean getFront24Fps() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(front24Fps.getFirst(), front24Fps.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    public final boolean getFront60Fps() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(front60Fps.getFirst(), front60Fps.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns false on a file where this key has never been written.
     */
    public final boolean getFrontCamHas1080pAvailable() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(frontCamHas1080pAvailable.getFirst(), frontCamHas1080pAvailable.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    public final boolean getFrontCamHas4KAvailable() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(frontCamHas4KAvailable.getFirst(), frontCamHas4KAvailable.getSecond().booleanValue());
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Same default of false as the other availability flags.
     */
    public final boolean getFrontCamHas720pAvailable() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(frontCamHas720pAvailable.getFirst(), frontCamHas720pAvailable.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 1920 until setFrontCamHeight stores a value.
     */
    public final int getFrontCamHeight() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(frontCamHeight.getFirst(), frontCamHeight.getSecond().intValue());
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 1080 until setFrontCamWidth stores a value.
     */
    public final int getFrontCamWidth() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getInt(frontCamWidth.getFirst(), frontCamWidth.getSecond().intValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns false until setVideogridMode(true) is called.
     */
    public final boolean getVideogridMode() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(videogridMode.getFirst(), videogridMode.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Boolean reader without the get prefix; it returns false on a fresh file.
     */
    public final boolean isFrontCamOpened() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(isFrontCamOpened.getFirst(), isFrontCamOpened.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns "1080p" until setFrontCameraVideoResolution stores another string. A null argument
     * to that setter removes the key, so this getter then returns "1080p" again.
     */
    public final String getFrontCameraVideoResolution() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getString(frontCameraVideoResolution.getFirst(), frontCameraVideoResolution.getSecond());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 30 by default. Independent of getVideoFrameRate, which uses its own key.
     */
    public final int getFrontCameraVideoFrameRate() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getInt(frontCameraVideoFrameRate.getFirst(), frontCameraVideoFrameRate.getSecond().intValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Reads front_30_fps, defaulting to false.
     */
    public final boolean getFront30Fps() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(front30Fps.getFirst(), front30Fps.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Reads back_30_fps, defaulting to false.
     */
    public final boolean getBack30Fps() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(back30Fps.getFirst(), back30Fps.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 0 until an int is stored, and then that exact int.
     */
    public final int getLrChannelSwap() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(lrChannelSwap.getFirst(), lrChannelSwap.getSecond().intValue());
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns the stored text, or "2.01" when the key is absent.
     */
    public final String getFwVersion() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getString(fwVersion.getFirst(), fwVersion.getSecond());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns 15 until setMonitorLevel stores another int.
     */
    public final int getMonitorLevel() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getInt(monitorLevel.getFirst(), monitorLevel.getSecond().intValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns false on a fresh file.
     */
    public final boolean getSafeMode() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(safeMode.getFirst(), safeMode.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns false on a fresh file, and otherwise the last value passed to setSilenceMode.
     */
    public final boolean getSilenceMode() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getBoolean(silenceMode.getFirst(), silenceMode.getSecond().booleanValue());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns "Internal Storage" verbatim until another string is stored.
     */
    public final String getStorageType() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getString(storageType.getFirst(), storageType.getSecond());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Example: returns 30 at first; after setVideoFrameRate(60) it returns 60 straight away, even
     * before the background disk write finishes.
     */
    public final int getVideoFrameRate() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(videoFrameRate.getFirst(), videoFrameRate.getSecond().intValue());
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Returns "1080p" while absent. Since putString with null removes the key,
     * setVideoResolution(null) brings back that default.
     */
    public final String getVideoResolution() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null)
            return sharedPreferences.getString(videoResolution.getFirst(), videoResolution.getSecond());
        else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Must run before any getter or setter, because it is the only place in this class that
     * assigns preferences.
     */
    public final void initPreferences(Context context) {
        // Throws NullPointerException naming context when given null, before the platform is
        // touched.
        Intrinsics.checkNotNullParameter(context, "context");
        // Only this app can read the file. Within one process the platform returns the same
        // instance for the same name, so a repeated call stores the same object again.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZOOJ_SHMP", Context.MODE_PRIVATE);
        // Throws NullPointerException with this message if the platform ever returned null, so
        // preferences is never set to null here.
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPreferences(NAME, MODE)");
        // From this point on, every accessor reads this file. Values already stored are available
        // immediately, and absent keys return their Pair defaults.
        preferences = sharedPreferences;
    }

    /**
     * The in-memory map is updated before apply returns, so getAudioFormatRate sees the new value
     * at once. The disk write happens later and reports no failure to the caller.
     */
    public final void setAudioFormatRate(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            // Each setter opens a fresh editor and applies it at once, so two setters called back
            // to back produce two separate commits rather than one combined change.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(audioFormatRate.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Passing null removes the key under the SharedPreferences contract instead of storing null.
     */
    public final void setAudioRouting(String value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putString(audioRouting.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Stores any int unchanged; no check ties it to the default 48000 or to any set of accepted
     * rates.
     */
    public final void setAudioSampleRate(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(audioSampleRate.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Example: setBackCamHeight(2160) makes getBackCamHeight return 2160 instead of the default
     * 1920. Width is untouched.
     */
    public final void setBackCamHeight(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(backCamHeight.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Writes only the width key, so setting one dimension leaves the stored height as it was.
     */
    public final void setBackCamWidth(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(backCamWidth.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Stores any int; there is no range check against the default 2.
     */
    public final void setDirectMonitor(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(directMonitor.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Updates only the front height; the back camera's height uses a different key.
     */
    public final void setFrontCamHeight(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(frontCamHeight.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Writes the key read by isFrontCamOpened, so the next call to that method returns this value.
     */
    public final void setFrontCamOpened(boolean value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putBoolean(isFrontCamOpened.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Updates only the front width; callers that set both dimensions issue two separate applies.
     */
    public final void setFrontCamWidth(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(frontCamWidth.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Writes only the front camera frame-rate key; getVideoFrameRate keeps its own value.
     */
    public final void setFrontCameraVideoFrameRate(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(frontCameraVideoFrameRate.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * A null value removes the key, so getFrontCameraVideoResolution falls back to "1080p".
     */
    public final void setFrontCameraVideoResolution(String value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putString(frontCameraVideoResolution.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * After this call, getVideogridMode returns value without waiting for the disk write.
     */
    public final void setVideogridMode(boolean value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putBoolean(videogridMode.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Any int is kept; 0 is the default returned when nothing has been stored.
     */
    public final void setLrChannelSwap(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(lrChannelSwap.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * No clamping is applied: setMonitorLevel(-5) stores -5, and getMonitorLevel returns -5.
     */
    public final void setMonitorLevel(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(monitorLevel.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Writes the key read by getSafeMode, which returns false again only if false is stored.
     */
    public final void setSafeMode(boolean value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putBoolean(safeMode.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Writes the key read by getSilenceMode; the in-memory value changes before apply returns.
     */
    public final void setSilenceMode(boolean value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putBoolean(silenceMode.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Stores the string exactly as given; null removes the key, which brings back "Internal
     * Storage".
     */
    public final void setStorageType(String value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putString(storageType.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Example: setVideoFrameRate(24) makes getVideoFrameRate return 24; the front camera rate is
     * unchanged.
     */
    public final void setVideoFrameRate(int value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putInt(videoFrameRate.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }

    /**
     * Stores the text unchanged. A null value deletes the key, so getVideoResolution returns
     * "1080p" again.
     */
    public final void setVideoResolution(String value) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            Intrinsics.checkNotNullExpressionValue(edit, "editor");
            edit.putString(videoResolution.getFirst(), value);
            edit.apply();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("preferences");
            throw null;
        }
    }
}
