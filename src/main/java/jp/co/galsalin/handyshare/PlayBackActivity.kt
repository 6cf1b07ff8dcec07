/*
 * Plays one recorded video at a time in an ExoPlayer view and lets the user step through, share
 * and inspect the recordings found in the app's DCIM folder. The lifecycle drives the player:
 * onStart and onResume build it through initializePlayer, and onPause and onStop tear it down
 * through releasePlayer, which saves the window, position and play flag for the next build. The
 * player callbacks and the scrub listener share the flags buffering, resumeOnPlay, playbackEnded
 * and pendingSeek, which decide when the progress runnable and the 48 ms level timer restart.
 * loadVideoList and updateCurrentPosition rebuild videoList and currentPlayingVideoPos, which then
 * drive playVideo, deleteCurrentVideo and slideToAdjacentVideo. Most view lookups go through
 * findViewCached, and the companion functions take the activity as a parameter so helper classes
 * can call them.
 */
package jp.co.galsalin.handyshare

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import android.app.Application
import app.capture.CaptureViewModel
import app.capture.control.AppBaseActivity
import app.dialogs.DialogHelper
import app.dialogs.DialogHelper.logDebug
import app.dialogs.DialogHelper.showCustomToast
import app.dialogs.MediaPathResolver
import app.main.ActionClickListener
import app.main.ActivityObserver
import app.main.AudioLevelTimerTask
import app.main.ConnectionObserver
import app.main.DeleteClickListener
import app.main.FileMissingRunnable
import app.main.HideStatusBarRunnable
import app.main.PlayBackGestureListener
import app.main.PlaybackOrientationListener
import app.main.PortraitLevelListener
import app.main.UpdateProgressRunnable
import app.settings.AppPreferences
import app.ui.sheet.VideoDetailSheet
import app.usb.ContentItem
import app.usb.VideoDetails
import app.usb.UsbConnectionLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio
import jp.co.galsalin.handyshare.widgets.VerticalSeekBar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * The activity registers itself on each new player through addListener, so the state and isPlaying
 * callbacks below arrive here and must be re-added whenever initializePlayer builds a fresh
 * player.
 */
class PlayBackActivity : AppBaseActivity(), Player.EventListener {

    /**
     * windowIndex and position are filled by releasePlayer and passed to seekTo in
     * initializePlayer and onResume, so a rebuilt player starts where the released one stopped.
     */
    var windowIndex = 0
    var position: Long = 0
    /**
     * paused is set in onPause and stopped in onStop. At STATE_READY, onPlaybackStateChanged reads
     * both to tell a restart after onStop from a return after onPause only.
     */
    var paused = false
    var stopped = false
    var mediaUri: String? = null
    var mediaName: String? = null
    var fileName: String? = null
    var mediaTitle: String? = null
    var currentPlayingVideoPos = 0
    /**
     * Worked example: a scrub that stops at 4800 ms stores 4800 / 48 = 100. STATE_ENDED, playVideo
     * and STATE_READY after a plain pause all reset it to 0.
     */
    var pendingSeek = 0 // seek position in steps of 48 ms, set when scrubbing stops
    var headsetConnected = false
    /**
     * Both flags are toggled by showHeadsetAudioProgressBarPlayBack. switchToPortraitLayout reads
     * them to decide whether the portrait level bar comes back after rotating.
     */
    var portraitSeekBarVisible = false
    var headsetBarShown = false
    var currentOrientation = 0
    /**
     * Only the values 0, 90, 180 and 270 are compared below. switchToPortraitLayout is the only
     * shown writer and sets it back to 0.
     */
    var screenRotation = 0F
    var defaultLevelDb = -48F
    var defaultLevelDbRight = -48F
    /**
     * Set by initializePlayer from the URI path or a rebuilt DCIM path, then overwritten in
     * onResume with the path that was checked on disk.
     */
    var localFilePath: String? = null
    /**
     * resumeOnPlay and buffering together choose what onIsPlayingChanged(true) does. With
     * resumeOnPlay true it restarts progress and the level timer. With buffering false it starts
     * bufferingTask on a new thread. A pause sets both true, and playVideo clears both.
     */
    var resumeOnPlay = false
    var buffering = false
    var playbackEnded = false   // flag set when playback reaches STATE_ENDED
    /**
     * Copied from the player by releasePlayer and applied again by initializePlayer, so a paused
     * video stays paused across a rebuild.
     */
    var playWhenReady = true
    var player : SimpleExoPlayer? = null
    var audioMeterView: CustomCameraAudio? = null
    var scrubListener: TimeBar.OnScrubListener? = null
    lateinit var orientationEventListener: PlaybackOrientationListener
    /**
     * A cancelled Timer cannot schedule again, so onIsPlayingChanged creates a new one each time
     * it starts the level task. Every cancel here is followed by purge to drop the cancelled
     * tasks.
     */
    var progressTimer : Timer?= null
    var playlistJson: JSONArray?=null
    lateinit var connectionLiveData : UsbConnectionLiveData
    lateinit var captureScreenViewModel : CaptureViewModel
    /**
     * Each task below is a separate instance of one of two runnable classes, told apart by its
     * integer argument. Because they are distinct objects, removeCallbacks on one never cancels
     * another that is posted to the same main Looper.
     */
    var statusBarHandler = Handler(Looper.getMainLooper())
    var hideStatusBarTask = HideStatusBarRunnable(this, 0)
    var progressHandler: Handler? = Handler(Looper.getMainLooper())
    val progressTask = UpdateProgressRunnable(this, 0)
    val levelHandler = Handler(Looper.getMainLooper())
    val levelTask = HideStatusBarRunnable(this, 1)
    val seekHandler = Handler(Looper.getMainLooper())
    val seekTask = UpdateProgressRunnable(this, 1)
    /**
     * Replaced as a whole by loadVideoList. On versions above Q it is newest first, because the
     * MediaStore query sorts by DATE_ADDED descending. currentPlayingVideoPos indexes into it.
     */
    var videoList: ArrayList<ContentItem> = ArrayList()
    val previewHandler = Handler(Looper.getMainLooper())
    val previewTask = HideStatusBarRunnable(this, 2)
    val bufferingTask = UpdateProgressRunnable(this, 2)

    /**
     * Runs on the main thread for each player state change. Only BUFFERING, ENDED and READY change
     * any state; IDLE is ignored.
     */
    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_IDLE -> {
            }
            Player.STATE_BUFFERING -> {
                buffering = true
            }
            // Keeps the status bar on screen at the end: the pending hide is cancelled, and
            // playbackEnded makes scheduleStatusBarHide keep the bar visible until play starts
            // again.
            Player.STATE_ENDED -> {
                logDebug("PlayBackActivity", "ZOOJ STATE_ENDED")
                playbackEnded = true        // mark playback finished
                pendingSeek = 0
                resetAudioMeter()
                statusBarHandler.removeCallbacks(hideStatusBarTask)
                findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).visibility = View.VISIBLE
            }
            Player.STATE_READY -> {
                // After onStop the next play goes through the resume branch of onIsPlayingChanged.
                // After onPause alone, with stopped still false, the resume flags and the scrub
                // step are cleared instead.
                if (stopped) {
                    buffering = true
                    resumeOnPlay = true
                }
                if (paused && !stopped) {
                    buffering = false
                    resumeOnPlay = false
                    pendingSeek = 0
                }
                // The task is removed before it is posted, so only one progressTask stays queued
                // however often READY is reached.
                progressHandler?.removeCallbacks(progressTask)
                progressHandler?.postDelayed(progressTask, 1L)
            }
            else -> logDebug("PlayBackActivity", "ZOOJ, STATE_INVALID")
        }
    }

    /**
     * Acts only when the bar is VISIBLE. Then any earlier hide is cancelled and a new one is
     * posted after delay, except after STATE_ENDED, when the bar stays up. A bar that is not
     * visible is set to INVISIBLE, which turns GONE into INVISIBLE.
     */
    fun scheduleStatusBarHide(delay: Long) {
        val statusBar = findViewCached<RelativeLayout>(R.id.rl_playerStatusBar)
        if (statusBar.visibility == View.VISIBLE) {
            statusBarHandler.removeCallbacks(hideStatusBarTask)
            if (playbackEnded) {
                statusBar.visibility = View.VISIBLE
            } else {
                statusBarHandler.postDelayed(hideStatusBarTask, delay)
            }
        } else {
            statusBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Both the portrait and the landscape headset views are updated together, so the indicator is
     * right whichever set the current orientation shows.
     */
    fun updateHeadsetIndicator(connected: Boolean) {
        if (connected) {
            findViewCached<ImageView>(R.id.ImgHeadsetPlayBack).setImageResource(R.drawable.ic_headset_enabled_green)
            findViewCached<AppCompatTextView>(R.id.tvUpperArrowPlayBack).setTextColor(resources.getColor(R.color.tv_micEnabledColor))
            findViewCached<ImageView>(R.id.ImgHeadsetPlayBack_landscape).setImageResource(R.drawable.ic_headset_enabled_green)
            findViewCached<AppCompatTextView>(R.id.tvUpperArrowPlayBack_landscape).setTextColor(resources.getColor(R.color.tv_micEnabledColor))
        } else {
            findViewCached<ImageView>(R.id.ImgHeadsetPlayBack).setImageResource(R.drawable.ic_headset_enabled)
            findViewCached<AppCompatTextView>(R.id.tvUpperArrowPlayBack).setTextColor(resources.getColor(R.color.color_dropdown))
            findViewCached<ImageView>(R.id.ImgHeadsetPlayBack_landscape).setImageResource(R.drawable.ic_headset_enabled)
            findViewCached<AppCompatTextView>(R.id.tvUpperArrowPlayBack_landscape).setTextColor(resources.getColor(R.color.color_dropdown))
        }
    }


    /**
     * Builds the playable list in two ways. On Q and below it asks the view model for the
     * recording files and sorts them. Above Q it queries MediaStore and keeps rows in the
     * edition's folder. The result replaces videoList at the end.
     */
    fun loadVideoList() {
        val totalVideoList: ArrayList<ContentItem> = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            var list = ArrayList<ContentItem>()
            val storageType = AppPreferences.INSTANCE.storageType
            // On the SD card setting, index 1 of getExternalFilesDirs is the second storage
            // volume; the path is only used after hasSecondExternalStorage confirms that volume
            // exists.
            list = if (storageType == "SD Card" && DialogHelper.hasSecondExternalStorage(this)) {
                val sd = getExternalFilesDirs("/")
                val sdcardPath = sd[1].toString()
                captureScreenViewModel.listRecordingFiles(sdcardPath, true)
            } else {
                captureScreenViewModel.listRecordingFiles("", false)
            }
            //sort the video list
            list.sortWith(CaptureViewModel::compareByModifiedDate)
            list.reverse()
            list
        }else{
            val storageType = AppPreferences.INSTANCE.storageType
            // For a standard app-specific directory (volume/Android/data/package/files), the four
            // parentFile steps climb back to the root of the removable volume.
            val scopedStorageFilePath = if (storageType == "SD Card" && DialogHelper.hasSecondExternalStorage(this)) {
                val sd = getExternalFilesDirs(null)
                // The percent signs make this a LIKE pattern that matches any DATA path under the
                // storage root that contains the DCIM subfolder text. The longer Pro folder name
                // also matches, so the RELATIVE_PATH check below does the final filtering.
                sd[1].parentFile.parentFile.parentFile.parentFile.absolutePath + File.separator + "%DCIM/ZOOMHandyShare%"
            } else {
                Environment.getExternalStorageDirectory().path + File.separator + "%DCIM/ZOOMHandyShare%"
            }
            // This local list shadows the field of the same name until the assignment after the
            // if.
            val videoList = ArrayList<ContentItem>()
            logDebug("PlayBackActivity", "video fetching path : $scopedStorageFilePath")
            val selection = MediaStore.Video.Media.DATA + " like?"
            val selectionArgs = arrayOf(scopedStorageFilePath)
            val projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.RELATIVE_PATH,
                MediaStore.Video.Media.DATA
            )
            // The query runs through the application's content resolver and returns only the four
            // projected columns, newest first by DATE_ADDED.
            val videoCursor: Cursor? = captureScreenViewModel.getApplication<Application>().contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Video.Media.DATE_ADDED + " desc"
            )
            // A null cursor skips the loop, so this branch then yields an empty list.
            videoCursor?.let {
                while (it.moveToNext()) {
                    val videoId = it.getLong(it.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                    val videoName =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))
                    val videoUri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoId
                    )
                    val relPath =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH))
                    logDebug("PlayBackActivity", "relPath from cursor : $relPath")
                    // isFreeVersion() picks which of the two relative folders counts. The match is exact,
                    // trailing slash included.
                    if (DialogHelper.isFreeVersion()) {
                        if (relPath.equals("DCIM/ZOOMHandyShare/")) {
                            videoList.add(ContentItem(videoUri, videoName))
                        }
                    } else {
                        if (relPath.equals("DCIM/ZOOMHandyShare Pro/")) {
                            videoList.add(ContentItem(videoUri, videoName))
                        }
                    }
                }
                it.close()
            }
            videoList
        }
        // The field is replaced rather than appended to, so indexes held from before this call can
        // point to different items now.
        videoList=totalVideoList

        logDebug("PlayBackActivity", "totalVideoList size : ${videoList.size} currentPlayingVideoPos $currentPlayingVideoPos")
    }

    /**
     * Reloads the list and moves currentPlayingVideoPos to the first item whose display name
     * equals mediaName. If none matches, the old index is kept. Example: with names a, b, c and
     * mediaName b, the index becomes 1.
     */
    fun updateCurrentPosition(){
        loadVideoList()
        var index = 0
        for (item in videoList) {
            logDebug("PlayBackActivity", "getCurrentItemPos it.name ${item.name} mediaName $mediaName index $index")
            if (item.name == mediaName) {
                currentPlayingVideoPos=index
                break
            }
            index++
        }
    }

    /**
     * Always builds a new SimpleExoPlayer and binds it to the PlayerView. The caller adds this
     * activity as listener afterwards; onStart, onResume, onCreate and playVideo each do so.
     */
    fun initializePlayer() {
        player = SimpleExoPlayer.Builder(this).build()
        findViewCached<PlayerView>(R.id.exoplayer_view).setPlayer(player)
        // The saved play flag and seek target from releasePlayer are applied before the media item
        // is set. On a first run they are true, window 0 and position 0.
        player!!.setPlayWhenReady(playWhenReady)
        player!!.seekTo(windowIndex, position)
        player!!.prepare()
        mediaUri?.let { uri ->
            logDebug("PlayBackActivity", "initializePlayer")
            val mediaItem = MediaItem.Builder().setUri(Uri.parse(uri)).build()
            player!!.setMediaItem(mediaItem)
            val filename = mediaName
            // localFilePath becomes empty for a null or empty mediaName. Otherwise it is built
            // from the URI or from the fixed DCIM folder.
            val temp: String? = if (filename==null || filename.isEmpty()) {
                ""
            } else {
                // On Q and below, the content or file URI's path part is taken as the file path as
                // it stands.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    val videoUri = mediaUri?.toUri()
                    val scopedStorageFilePath = videoUri?.path
                    val file = File(scopedStorageFilePath)
                    file.path
                } else {
                    // Above Q the path always uses the non-Pro DCIM folder name. onResume later
                    // overwrites localFilePath with the path for the current edition.
                    val scopedStorageFilePath =
                        Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DCIM + File.separator + "ZOOMHandyShare" + File.separator + filename
                    val file = File(scopedStorageFilePath)
                    file.path
                }
            }
            localFilePath = temp
        } ?: run {
            logDebug("PlayBackActivity", "mediaUrl is null in initializePlayer()")
        }
    }

    /**
     * Reports whether the text file named by fileName, which is the video name with .txt, exists
     * in the Documents subfolder on primary storage or on the second volume. A null or empty
     * mediaName counts as missing.
     */
    fun checkMediaFileExists() : Boolean {
       val(onPrimary,onRemovable) =
                    if (mediaName==null || mediaName!!.isEmpty()) {
                        Pair(false,false)
                    } else {
                        // Both branches look in the same two folders. They differ only in how the
                        // removable volume root is found: getExternalFilesDirs("/") on Q and
                        // below, and four parents above the app files directory later.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            val documentPath = File(
                                Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS+File.separator+ "ZOOMHandyShare"
                            )
                            val primaryFile =
                                File(documentPath.path + File.separator + fileName)
                            val doc1 = primaryFile.isFile
                            val doc2 = if (DialogHelper.hasSecondExternalStorage(this)){
                                val sd: Array<out File?> = (getExternalFilesDirs("/"))
                                val sdCardPath = File(
                                    sd[1].toString() + File.separator + Environment.DIRECTORY_DOCUMENTS+File.separator+ "ZOOMHandyShare"
                                )
                                val removableFile =
                                    File(sdCardPath.path + File.separator + fileName)
                                removableFile.isFile
                            }else false
                            Pair(doc1,doc2)
                        } else {
                            val documentPath = File(
                                Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DOCUMENTS+File.separator+ "ZOOMHandyShare"
                            )
                            val primaryFile =
                                File(documentPath.path + File.separator + fileName)
                            val doc1 = primaryFile.isFile
                            val doc2 = if (DialogHelper.hasSecondExternalStorage(this)) {
                                val sd = getExternalFilesDirs(null)
                                val scopedStorageFilePath =
                                    sd[1].parentFile.parentFile.parentFile.parentFile.absolutePath + File.separator + Environment.DIRECTORY_DOCUMENTS+File.separator+ "ZOOMHandyShare"
                                val file = File(scopedStorageFilePath)
                                val removableFile =
                                    File(file.path + File.separator + fileName)
                                removableFile.isFile
                            }else false
                            Pair(doc1, doc2)
                        }
                    }
       // When the file is missing, FileMissingRunnable is posted to the UI thread before false is
       // returned. Callers in onIsPlayingChanged then reset the meter rather than start the level
       // task.
       return if (onPrimary || onRemovable){
           true
        } else {
           runOnUiThread(FileMissingRunnable(this))
           false
       }
    }

    /**
     * Switches to another item in order. It updates the media fields and text file name, stops the
     * level timer, clears the flags, releases the old player and blanks the meter, then builds a
     * new player and shows the name bar for 5 s. The caller must update currentPlayingVideoPos
     * itself.
     */
    fun playVideo(newVideo : ContentItem){
        logDebug("PlayBackActivity", " Passing Value to Next video uri: ${newVideo.uri} name: ${newVideo.name} currentPlayingVideoPos $currentPlayingVideoPos")
        mediaUri = newVideo.uri.toString()
        mediaName = newVideo.name
        fileName = toTextFileName(newVideo.name)
        pendingSeek=0
        // The level timer is stopped and the flags are cleared before the old player is released.
        // With both flags false, the next onIsPlayingChanged(true) takes the !buffering branch, not the
        // resumeOnPlay one.
        progressTimer?.cancel()
        progressTimer?.purge()
        buffering = false
        resumeOnPlay = false
        releasePlayer()
        resetAudioMeter()
        // An item with an empty URI leaves no player at all, because releasePlayer already nulled
        // it. Only a toast is shown.
        if (newVideo.uri.toString().isNotEmpty()) {
            initializePlayer()
            player?.addListener(this)
            findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).findViewById<AppCompatTextView>(R.id.tvVideoName).text = newVideo.name
            findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).visibility = View.VISIBLE
            // The bar is made visible first, so scheduleStatusBarHide takes its posting path,
            // unless playback had ended.
            scheduleStatusBarHide(5000)
        } else {
            logDebug("PlayBackActivity", "No video available")
            val toastMsg = resources.getString(R.string.no_video_available)
            showCustomToast(toastMsg)
        }
    }

    /**
     * Called from onPause, onStop, onBackPressed and playVideo. A second call without a new player
     * does nothing.
     */
    fun releasePlayer() {
        if (player != null) {
            logDebug("PlayBackActivity", "releasePlayer")
            // State is read before release() and the field is nulled afterwards. Later null checks then
            // create a fresh player.
            playWhenReady = player!!.playWhenReady
            position = player!!.currentPosition
            windowIndex = player!!.currentWindowIndex
            player!!.release()
            player = null
        }
    }

    /**
     * Sets the level and peak values at indexes 0 and 1 to the same value and raises resetPeaks.
     * invalidate then makes the meter redraw.
     */
    fun resetAudioMeter() {
        audioMeterView?.levels?.set(0, -47.9F)
        audioMeterView?.levels?.set(1, -47.9F)
        audioMeterView?.peaks?.set(0, -47.9F)
        audioMeterView?.peaks?.set(1, -47.9F)
        audioMeterView!!.resetPeaks = true
        audioMeterView?.invalidate()
    }

    /**
     * Reassigning layoutParams, not only editing the height field, makes the view request a new
     * layout.
     */
    fun setAudioMeterHeight(height: Int) {
        findViewCached<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams =
            findViewCached<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams.apply { this.height = height }
    }

    /**
     * Handles changes on the horizontal landscape level bar. It mirrors each value onto the
     * vertical portrait bar and sends the level when it differs from the stored monitorLevel.
     */
    fun setLandscapeLevelListener() {
        logDebug("PlayBackActivity", "setLandscapeLevelSeekbarListener")
        val playBackActivity = this
        findViewCached<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Setting progress from code fires the portrait bar's own listener. Detaching
                    // it first keeps a landscape change from going through the portrait handler
                    // and back. A fresh PortraitLevelListener is attached afterwards.
                    findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).setOnSeekBarChangeListener(null)
                    findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).progress = progress
                    findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).setOnSeekBarChangeListener(PortraitLevelListener(playBackActivity))
                    logDebug("PlayBackActivity", "monitor level progress $progress ")
                    // The level is sent and stored only when the value changes. The send runs in
                    // lifecycleScope, so it is cancelled with the activity.
                    if (AppPreferences.INSTANCE.monitorLevel != progress) {
                        playBackActivity.lifecycleScope.launch {
                            playBackActivity.sendLandscapeLevel(progress)
                        }
                    }
                }
                override fun onStartTrackingTouch(seekbar: SeekBar?) {}
                override fun onStopTrackingTouch(seekbar: SeekBar?) {}
            }
        )
    }

    /**
     * Runs when play starts or stops. Starting clears playbackEnded and schedules the bar hide
     * after 4.5 s. Stopping shows the bar and halts the level timer and the progress runnable.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        logDebug("PlayBackActivity", "ZOOM, isPlaying: $isPlaying")
        if (isPlaying){
            logDebug("PlayBackActivity", "ZOOM, stateEnded: $playbackEnded")
            playbackEnded = false   // clear the ended flag on play
            scheduleStatusBarHide(4500)
            logDebug("PlayBackActivity", "ZOOM, Video is Playing")
            // Taken after a pause or after onStop. Progress updates restart, and the level task
            // runs on a new Timer at once and then every 48 ms, but only when the text file
            // exists. The flag is cleared so later play events skip this.
            if (resumeOnPlay) {
                startProgressUpdates()
                if (checkMediaFileExists()) {
                    progressTimer = Timer()
                    progressTimer!!.schedule(AudioLevelTimerTask(this), 0, 48)
                } else {
                    resetAudioMeter()
                }
                resumeOnPlay = false
            }
            logDebug("PlayBackActivity", "StateBuffering: $buffering")
            // Example trace: after playVideo both flags are false, so only this block runs. After
            // a pause both are true, so only the resume block above runs and this one is skipped.
            if (!buffering) {
                if (checkMediaFileExists()) {
                    Thread(bufferingTask).start()
                } else {
                    resetAudioMeter()
                }
            }
        } else {
            logDebug("PlayBackActivity", " video paused")
            // Any pending hide is cancelled so the bar stays visible while paused.
            statusBarHandler.removeCallbacks(hideStatusBarTask)
            findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).visibility = View.VISIBLE
            // Setting both flags makes the next start take the resume branch, not the
            // bufferingTask branch.
            resumeOnPlay = true
            buffering = true
            progressTimer?.cancel()
            progressTimer?.purge()
            cancelProgressUpdates()
            // A separate runnable instance with selector 3 is posted once after 100 ms. It is not
            // tied to any field, so it cannot be removed later.
            Handler(Looper.getMainLooper()).postDelayed(UpdateProgressRunnable(this,3),100L)
        }
    }

    /**
     * The leftMargin parameter only offsets the status bar. The player container's margins are
     * always reset to zero.
     */
    fun setPlayerContainerMargin(leftMargin: Int){
        val containerParams: ConstraintLayout.LayoutParams =
            findViewCached<RelativeLayout>(R.id.player_container).layoutParams as ConstraintLayout.LayoutParams
        containerParams.setMargins(0, 0, 0, 0)
        findViewCached<RelativeLayout>(R.id.player_container).layoutParams = containerParams

        val statusBarParams: RelativeLayout.LayoutParams =
            findViewCached < RelativeLayout>(R.id.rl_playerStatusBar).layoutParams as RelativeLayout.LayoutParams
        statusBarParams.setMargins(leftMargin, 0, 0, 0)
        findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).layoutParams = statusBarParams
    }
    /**
     * Each dimension is read, converted as a dp value with the display density and rounded to
     * whole pixels. It then sets the time bar's side margins, the two time labels' outer margins
     * and the seek container's bottom margin, the last of which equals the meter height.
     */
    fun applySeekBarMargins(){
        val seekbarHeadLeftRight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getDimension(R.dimen.seekbarLeftRightInPortrait), getResources().displayMetrics))
        val seekbarTextHeadLeftRight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getDimension(R.dimen.seekbarDurationInPortrait), getResources().displayMetrics))
        // when Screen Orientation is Portrait

        val timeBarParams: ViewGroup.MarginLayoutParams =
            findViewCached<PreviewTimeBar>(R.id.exo_progress).layoutParams as ViewGroup.MarginLayoutParams
        timeBarParams.setMargins(seekbarHeadLeftRight, 0, seekbarHeadLeftRight, 0)
        findViewCached<PreviewTimeBar>(R.id.exo_progress).layoutParams = timeBarParams

        val containerParams: ViewGroup.MarginLayoutParams =
            findViewCached<ConstraintLayout>(R.id.container_seelbar).layoutParams as ViewGroup.MarginLayoutParams
        // The bottom margin of the seek container equals the playback meter height, so the time
        // bar sits above the meter.
        containerParams.setMargins(0, 0, 0, resources.getDimension(R.dimen.audioMeterPlayBack_viewHeight).toInt())
        findViewCached<ConstraintLayout>(R.id.container_seelbar).layoutParams = containerParams

        val startTimeParams: ViewGroup.MarginLayoutParams =
            findViewCached<TextView>(R.id.startTime).layoutParams as ViewGroup.MarginLayoutParams
        startTimeParams.setMargins(seekbarTextHeadLeftRight, 0, 0, 0)
        findViewCached<TextView>(R.id.startTime).layoutParams = startTimeParams

        val durationParams: ViewGroup.MarginLayoutParams =
            findViewCached<TextView>(R.id.mDuration).layoutParams as ViewGroup.MarginLayoutParams
        durationParams.setMargins(0, 0, seekbarTextHeadLeftRight, 0)
        findViewCached<TextView>(R.id.mDuration).layoutParams = durationParams
    }

    /**
     * These three helpers apply one change to every view in the list. An empty list leaves
     * everything as it is.
     */
    fun resetRotation(listViews: List<View>) {
        listViews.forEach {
            it.rotation = 0f
        }
    }

    fun hideViews(listViews: List<View>) {
        listViews.forEach {
            it.visibility = View.GONE
        }
    }

    fun showViews(listViews: List<View>) {
        listViews.forEach {
            it.visibility = View.VISIBLE
        }
    }
    /**
     * Moves away from the current item. A single-item list shows a toast and finishes. The last
     * item plays its predecessor, and any other item plays its successor. The list is reloaded
     * afterwards in every case.
     */
    fun deleteCurrentVideo(){
        logDebug("PlayBackActivity", "video deleting pos $currentPlayingVideoPos")
        val listSize = videoList.size
        if (listSize==1){
            val toastMsg = resources.getString(R.string.no_video_available)
            showCustomToast(toastMsg)
            finish()
        }else{
            // When the current item is last, the index steps back by one so it still points at the
            // item now playing.
            if (listSize == (currentPlayingVideoPos + 1)) {
                val previousVideo = videoList[currentPlayingVideoPos - 1]
                currentPlayingVideoPos--
                playVideo(previousVideo)
            } else {
                // The index is left unchanged here, so it points at the item that follows only
                // until loadVideoList reorders or shrinks the list.
                playVideo(videoList[currentPlayingVideoPos + 1])
            }
        }
        loadVideoList()
    }
    /**
     * Keeps the text before the first dot and adds .txt. Examples: clip.mp4 gives clip.txt,
     * a.b.mp4 gives a.txt, and a name without a dot gets .txt appended.
     */
    fun toTextFileName(name : String): String {
        var temp = ""
        val chars = name.split(".")
        for (i in chars.indices){
            if (i==0){
                temp="${chars[i]}.txt"
            }
        }
        return temp
    }
    /**
     * The first call removes messages whose token is progressTask, and the second removes posts of
     * it as a runnable, so neither kind of queued entry survives.
     */
    fun cancelProgressUpdates() {
        progressHandler!!.removeCallbacksAndMessages(progressTask)
        progressHandler?.removeCallbacks(progressTask)
    }

    /**
     * The saved player state is captured by releasePlayer even though the activity is finishing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (player!=null){
            releasePlayer()
        }
        finish()
    }

    /**
     * Sets up USB observation, the view model, the toolbar, the first player, the level bars,
     * orientation tracking and the touch gestures. The player part is skipped when no media name
     * or URI came with the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The keep-screen-on flag is added to the window before super.onCreate and setContentView.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)
        connectionLiveData = UsbConnectionLiveData(this)
        logDebug("PlayBackActivity", "checkAttachedDevice called")
        connectionLiveData.requestPermission()
        connectionLiveData.observe(this, ConnectionObserver(this, 0))
        connectionLiveData.usbConnectionState.observe(this, ActivityObserver(this, 2))
        // create() on the factory builds a new view model each time and does not store it in the
        // activity's ViewModelStore.
        captureScreenViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(CaptureViewModel::class.java)
        setSupportActionBar(findViewCached<Toolbar>(R.id.toolbar))
        supportActionBar?.hide()
        findViewCached<Toolbar>(R.id.toolbar).inflateMenu(R.menu.video_detail_menu)
        // toString() on a missing extra returns the text null, so both fields are non-null from
        // here on and the emptiness checks below treat that text as a value.
        mediaUri = intent.getStringExtra("uri").toString()
        mediaName = intent.getStringExtra("name").toString()
        if (mediaName!!.isNotEmpty()){
            fileName = toTextFileName(mediaName!!)
            if (mediaUri!!.isNotEmpty()) {
                initializePlayer()
                player?.addListener(this)

                // The click listeners for Back, Delete and Share are only attached when a player
                // was created.
                findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).findViewById<AppCompatTextView>(R.id.tvBack).setOnClickListener(ActionClickListener(this,0))  // Back
                findViewCached<AppCompatImageView>(R.id.tvDelete).setOnClickListener(DeleteClickListener(this,0))  // Delete
                findViewCached<AppCompatImageView>(R.id.tvShare).setOnClickListener(ActionClickListener(this,1))  // Share
                findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).findViewById<AppCompatTextView>(R.id.tvVideoName).text = mediaName
            }
        }else{
            logDebug("PlayBackActivity", getString(R.string.no_audioFile_available))
            val toastMsg = resources.getString(R.string.no_audioFile_available)
            showCustomToast(toastMsg)
        }

        // The meter is found with findViewById directly, so a later findViewCached call for the
        // same id does its own lookup.
        audioMeterView=findViewById<CustomCameraAudio>(R.id.audiometer_potrait_playBack)

        // Both level bars are set from the stored monitorLevel before their listeners are
        // attached, so these two assignments send nothing.
        findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).progress = AppPreferences.INSTANCE.monitorLevel
        findViewCached<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).progress = AppPreferences.INSTANCE.monitorLevel


        (findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack))
            .setOnSeekBarChangeListener(
                PortraitLevelListener(
                    this
                )
            )
        // startProgressUpdates posts the progress task here, and onResume posts it again shortly
        // after.
        setLandscapeLevelListener()
        startProgressUpdates()
        orientationEventListener = PlaybackOrientationListener(this)
        orientationEventListener.enable()
        applySeekBarMargins()
        loadVideoList()
        // Gestures on the player view are handed to PlayBackGestureListener, which receives the
        // activity.
        findViewCached<PlayerView>(R.id.exoplayer_view).setOnTouchListener(PlayBackGestureListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.video_detail_menu, menu)
        return true
    }

    /**
     * Only menu_details is handled. It gathers name, duration, size, path and modified date into a
     * VideoDetails and shows it in a bottom sheet. Other items return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_details -> {
                logDebug("PlayBackActivity", "showVideoDetailsBottomSheet")
                val videoDetails = VideoDetails()
                videoDetails.name = mediaName
                val uri = Uri.parse(mediaUri)
                val mediaMetadata = MediaMetadataRetriever()
                mediaMetadata.setDataSource(this, uri)
                //retrieving the value of certain metadata.
                val duration =
                    mediaMetadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

                //closing
                mediaMetadata.release()

                // A missing or non-numeric duration counts as 0. Example: 3725000 ms gives hours
                // 1, minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, formatted as 01:02:05.
                val time = duration?.toLongOrNull() ?: 0
                val seconds: Long = TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
                val minutes = TimeUnit.MILLISECONDS.toMinutes(time) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time))
                val hours: Long = TimeUnit.MILLISECONDS.toHours(time)
                val videoDuration = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                videoDetails.duration = videoDuration

                val videoUri = Uri.parse(mediaUri)

                var videoSize: Long = 0

                // The size comes from the file descriptor's statSize. If the open fails, the
                // exception is printed and the size stays 0.
                try {
                    val cursor = contentResolver.openFileDescriptor(videoUri, "r")
                    val size = cursor!!.statSize
                    videoSize = size
                    cursor.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                logDebug("PlayBackActivity", "videoSize $videoSize")
                val sizeBytes = java.lang.Long.parseLong(videoSize.toString()).toDouble()
                val kilobyte = 1024.toDouble()
                val megabyte = kilobyte * 1024
                val gigabyte = megabyte * 1024
                val terabyte = gigabyte * 1024

                val decimalFormat: NumberFormat = DecimalFormat("0.00")
                // Each comparison is strict, so a value exactly on a boundary drops to the smaller
                // unit. Examples: 1536 bytes gives 1.50 KB, and exactly 1024 bytes gives 1024.00
                // Bytes.
                videoDetails.size = if (sizeBytes > terabyte) {
                    decimalFormat.format(sizeBytes / terabyte) + " TB"
                } else if (sizeBytes > gigabyte) {
                    decimalFormat.format(sizeBytes / gigabyte) + " GB"
                } else if (sizeBytes > megabyte) {
                    decimalFormat.format(sizeBytes / megabyte) + " MB"
                } else if (sizeBytes > kilobyte) {
                    decimalFormat.format(sizeBytes / kilobyte) + " KB"
                } else {
                    decimalFormat.format(sizeBytes) + " Bytes"
                }


                var path: String? = null

                // Turns the URI into a file path by its provider: document URIs by authority,
                // other content URIs through MediaPathResolver, and file URIs by their path.
                // Anything else leaves path null.
                if (DocumentsContract.isDocumentUri(this, uri)) {
                    when {
                        "com.android.externalstorage.documents" == uri.authority -> {
                            val docId = DocumentsContract.getDocumentId(uri)
                            // A document id such as primary:DCIM/x.mp4 splits into the volume type
                            // and the relative path. Only the primary volume is mapped, onto the
                            // external storage root.
                            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val type = split[0]
                            if ("primary".equals(
                                    @Suppress("ReplaceWithOrCheck")
                                    type, ignoreCase = true
                                )
                            ) {
                                path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                            }
                        }
                        "com.android.providers.downloads.documents" == uri.authority -> {
                            val id = DocumentsContract.getDocumentId(uri)
                            // A downloads document id is read as a number and appended to the
                            // public downloads URI before the data column is looked up.
                            val contentUri: Uri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                            )
                            path = MediaPathResolver.getDataColumn(
                                this, contentUri, null, null
                            )
                        }
                        "com.android.providers.media.documents" == uri.authority -> {
                            val docId = DocumentsContract.getDocumentId(uri)
                            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val type = split[0]
                            var contentUri: Uri? = null
                            // A type other than image, video or audio leaves contentUri null.
                            when (type) {
                                "image" -> {
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                }
                                "video" -> {
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                }
                                "audio" -> {
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                }
                            }
                            val selection = "_id=?"
                            val selectionArgs = arrayOf(
                                split[1]
                            )
                            path = MediaPathResolver.getDataColumn(
                                this, contentUri, selection, selectionArgs
                            )
                        }
                    }
                } else if ("content".equals(
                    @Suppress("ReplaceWithOrCheck")
                    uri.scheme!!, ignoreCase = true
                )
                ) {
                    // For this authority the last path segment is used as the path. Every other
                    // content URI goes through the data-column lookup.
                    path = if ("com.google.android.apps.photos.content" == uri.authority) uri.lastPathSegment else MediaPathResolver.getDataColumn(
                        this, uri, null, null
                    )
                } else if ("file".equals(
                        @Suppress("ReplaceWithOrCheck")
                        uri.scheme!!, ignoreCase = true
                    )
                ) {
                    path = uri.path
                }

                videoDetails.location = path
                // When path is null or names no existing file, lastModified() returns 0, so the
                // date shown is the epoch in local time.
                val file = File(videoDetails.location ?: "")
                val lastModDate = Date(file.lastModified())
                logDebug("PlayBackActivity", "last modified date : $lastModDate videoLocation ${videoDetails.location}")
                // kk writes hours from 1 to 24, so midnight prints as 24.
                videoDetails.dateModified = SimpleDateFormat("dd MMMM yyyy, kk:mm").format(lastModDate)

                val videoDetailsSheet = VideoDetailSheet(videoDetails)
                videoDetailsSheet.show(
                    supportFragmentManager,
                    videoDetailsSheet.tag
                )
                return true
            }
            else -> {}
        }
        return false
    }


    /**
     * Releases the player and stops the level timer, the progress runnable and the call receiver.
     * It then sets paused and blanks the meter, so nothing keeps updating while the activity is in
     * the background.
     */
    override fun onPause() {
        super.onPause()
        if (player!=null){
            releasePlayer()
        }
        progressTimer?.cancel()
        progressTimer?.purge()
        progressTimer = null
        paused = true
        // This unregisters the receiver that onResume registers, so the two calls stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEventReceiver)
        cancelProgressUpdates()
        resetAudioMeter()
    }

    /**
     * Re-enables Share and listens for the call-event broadcast. It makes sure a player exists,
     * attaches a new scrub listener, checks that the current file is still on disk and restarts
     * progress updates.
     */
    override fun onResume() {
        super.onResume()
        findViewCached<AppCompatImageView>(R.id.tvShare).isEnabled = true
        LocalBroadcastManager.getInstance(this).registerReceiver(
            callEventReceiver,
            IntentFilter(this.resources.getString(R.string.local_broadcast_callReceiveEvent))
        )
        // onStart normally builds the player before this, so the else branch that re-seeks and
        // re-prepares is the usual path.
        if (player == null) {
            initializePlayer()
            player!!.addListener(this)
        } else {
            player!!.seekTo(windowIndex, position)
            player!!.prepare()
        }
        if (findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).visibility==View.INVISIBLE){
            findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).visibility = View.VISIBLE
        }
        // The listener added by the last resume is taken off first, so each scrub is handled once.
        scrubListener?.let { findViewCached<PreviewTimeBar>(R.id.exo_progress).removeListener(it) }
        // The listener is rebuilt on each resume and stored in scrubListener so the next resume
        // can remove it.
        findViewCached<PreviewTimeBar>(R.id.exo_progress).addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                findViewCached<FrameLayout>(R.id.previewFrameLayout).visibility = View.VISIBLE
                // Each scrub event seeks and holds playback paused. Only onScrubStop turns
                // playback back on.
                player!!.seekTo(position)
                player!!.setPlayWhenReady(false)
                statusBarHandler.removeCallbacks(hideStatusBarTask)
                findViewCached<RelativeLayout>(R.id.rl_playerStatusBar).visibility = View.VISIBLE
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                player!!.seekTo(position)
                player!!.setPlayWhenReady(false)
                player?.let {
                    val duration = it.duration
                    val curTime = player!!.currentPosition
                    // subtractExact throws on overflow rather than wrapping. Example: duration
                    // 65000 and position 20000 leave 45000, shown as 00:00:45.
                    val timeLeft = Math.subtractExact(duration, curTime)
                    if (timeLeft > 0L) {
                        // Set the desired time zone
                        val utcTimeZone = TimeZone.getTimeZone("UTC")
                        // Create a SimpleDateFormat object with the desired format
                        val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
                        // Set the time zone for the date format
                        dateFormat.timeZone = utcTimeZone

                        // Create a Date object with the specified time in milliseconds
                        val time = timeLeft
                        val date = Date(time)
                        // Format the date according to the specified format
                        val formattedDate = dateFormat.format(date)

                        findViewCached<TextView>(R.id.mDuration).text = (formattedDate)
                        findViewCached<TextView>(R.id.startTime).text = (dateFormat.format(Date(curTime)))
                    }
                }

                findViewCached<FrameLayout>(R.id.previewFrameLayout).visibility = View.INVISIBLE
                findViewCached<FrameLayout>(R.id.previewFrameLayout).visibility = View.VISIBLE

                // Times are narrowed to Int milliseconds for the ratio below.
                val positionMillis = position.toInt()
                val durationMillis = player!!.duration.toInt()
                val previewContainer = findViewCached<FrameLayout>(R.id.previewFrameLayout)
                val timeBar = findViewCached<PreviewTimeBar>(R.id.exo_progress)
                // Worked example: at density 2 the margin is 32 px and the offset 16. A bar from 0
                // to 1000 spans 16 to 984. At the halfway point 16 + 968 * 0.5 = 500, and a 200 px
                // frame then starts at x = 400.
                previewContainer.x = if (durationMillis == 0) {
                    0F
                } else {
                    val parent = previewContainer.parent as ViewGroup
                    val params = previewContainer.layoutParams as ViewGroup.MarginLayoutParams
                    val parentLeft = previewContainer.left
                    val parentRight = parent.width - parent.paddingRight - params.rightMargin
                    /** Compute where to position the frame so its center is aligned with the correct
                     * position in the time bar.
                     */
                    val margin = (16 * previewContainer.context.resources.displayMetrics.density).toInt()
                    val extraOffset = margin / 2 // 8dp offset on each side of the time bar
                    val barLeft = timeBar.left + extraOffset
                    val barRight = timeBar.right - extraOffset
                    val left =  barLeft + (barRight - barLeft) * (positionMillis.toFloat() / durationMillis) -
                            previewContainer.width / 2f
                    val right = left + previewContainer.width
                    // A frame that would cross the container's left edge or the parent's padded
                    // right edge is pinned against that edge instead.
                    if (left < parentLeft || right > parentRight) {
                        if (left < parentLeft) parentLeft.toFloat() else (parentRight - previewContainer.width).toFloat()
                    } else {
                        left.toInt().toFloat()
                    }
                }
                // Frames are fetched only while the scrub position is in an even second. Example:
                // 2500 ms gives 2 and fetches, while 3500 ms gives 3 and skips.
                if ((position / 1000 % 2).toInt()==0) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // shows the frame at the scrubbed position in the preview
                        val frame = withContext(Dispatchers.IO) {
                            val retriever = MediaMetadataRetriever()
                            try {
                                // The retriever runs on the IO dispatcher and is released in
                                // finally even when decoding throws. getFrameAtTime takes
                                // microseconds, hence the factor of 1000.
                                retriever.setDataSource(this@PlayBackActivity, Uri.parse(mediaUri))
                                retriever.getFrameAtTime(position * 1000)
                            } finally {
                                retriever.release()
                            }
                        }
                        (findViewCached<FrameLayout>(R.id.previewFrameLayout).getChildAt(0) as? ImageView)?.setImageBitmap(frame)
                    }
                }
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                findViewCached<FrameLayout>(R.id.previewFrameLayout).visibility = View.INVISIBLE
                player!!.seekTo(position)
                player!!.setPlayWhenReady(true)
                // Example: a stop at 4800 ms stores 100 steps.
                val steps = position/48L
                pendingSeek=steps.toInt()
                statusBarHandler.postDelayed(hideStatusBarTask,4500)
            }
        }.also { scrubListener = it })
        // Checks that the current video still exists. If it does, the index is refreshed; if not,
        // deleteCurrentVideo moves to a neighbour or finishes.
        if (!mediaName.isNullOrEmpty()){
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
                val scopedStorageFilePath: String? = if (mediaUri==null) {
                    null
                } else {
                    val videoUri = mediaUri!!.toUri()
                    videoUri.path
                }
                // On Q and below, the URI's path part is treated as a file path on disk.
                val file = File(scopedStorageFilePath!!)
                logDebug("PlayBackActivity", "onresume fullFilePath : $file")
                localFilePath = file.path
                if (!file.exists()){
                    deleteCurrentVideo()
                }else{
                    updateCurrentPosition()
                }
            }else{
                // On Q and above the file path is rebuilt from the storage setting and the
                // edition's DCIM folder rather than taken from the URI.
                val folder = if (DialogHelper.isFreeVersion()) "ZOOMHandyShare" else "ZOOMHandyShare Pro"
                val sdcard: File? = if (AppPreferences.INSTANCE.storageType == "SD Card" && DialogHelper.hasSecondExternalStorage(
                        this
                    )) {
                            val sd = getExternalFilesDirs(null)
                            val scopedStorageFilePath =
                                sd[1].parentFile.parentFile.parentFile.parentFile.absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + mediaName
                            File(scopedStorageFilePath)
                        } else {
                    val scopedStorageFilePath =
                        Environment.getExternalStorageDirectory().path + File.separator + Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + mediaName
                    File(scopedStorageFilePath)
                }
                logDebug("PlayBackActivity", "mediaUrl uri $sdcard")
                // The SD card path is used only when the setting asks for it and a second volume
                // exists. Otherwise the file is looked for under primary storage.
                localFilePath = sdcard?.path
                if (sdcard?.isFile==true){
                    updateCurrentPosition()
                }else{
                    deleteCurrentVideo()
                }
            }
        }
        startProgressUpdates()
    }

    /**
     * Guarantees a player before onResume runs and attaches this activity as its listener.
     */
    override fun onStart() {
        super.onStart()
        if (player == null) {
            initializePlayer()
        }
        player!!.addListener(this)
    }


    /**
     * The orientation listener enabled in onCreate is disabled here, before the superclass
     * teardown.
     */
    override fun onDestroy() {
        orientationEventListener.disable()
        super.onDestroy()
    }

    /**
     * Releases the player and arms resumeOnPlay so the next play restarts the level timer. The
     * stopped flag makes the next STATE_READY take the restart path.
     */
    override fun onStop() {
        super.onStop()
        if (player!=null){
            progressTimer?.cancel()
            progressTimer?.purge()
            releasePlayer()
            resumeOnPlay = true
        }
        stopped = true
    }

    /**
     * Works only with a headset connected; without one it shows an error toast. A tap shows the
     * level controls when both bars are hidden and hides them otherwise. The lines after that keep
     * only the set that matches the current rotation.
     */
    fun showHeadsetAudioProgressBarPlayBack(view: View) {
        if (headsetConnected){
            headsetBarShown = true
            // All six level views are shown together first; the rotation checks below then hide
            // the set that does not belong.
            if ((findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).visibility != View.VISIBLE) && (findViewCached<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).visibility != View.VISIBLE)){
                var views = ArrayList<View>()
                views.add(findViewCached(R.id.tvSeekbarTextPlayBack))
                views.add(findViewCached(R.id.viewSeekBarBgPlayBack))
                views.add(findViewCached(R.id.sb_audio_portraitPlayBack))
                views.add(findViewCached(R.id.sb_audio_landscape_back_playBack))
                views.add(findViewCached(R.id.sb_audio_landscape_playBack))
                views.add(findViewCached(R.id.tv_sb_vol_landscape_playBack))
                showViews(views)
                portraitSeekBarVisible = true
                updateHeadsetIndicator(true)
            }else{
                val views = ArrayList<View>()
                views.add(findViewCached(R.id.tvSeekbarTextPlayBack))
                views.add(findViewCached(R.id.viewSeekBarBgPlayBack))
                views.add(findViewCached(R.id.sb_audio_portraitPlayBack))
                views.add(findViewCached(R.id.sb_audio_landscape_back_playBack))
                views.add(findViewCached(R.id.sb_audio_landscape_playBack))
                views.add(findViewCached(R.id.tv_sb_vol_landscape_playBack))
                hideViews(views)
                portraitSeekBarVisible = false
                headsetBarShown = false
                updateHeadsetIndicator(false)
            }

            // In landscape (90 or 270) the vertical bar and its label are hidden and the
            // horizontal set is shown.
            if ((screenRotation == 90F ||screenRotation == 270F) && portraitSeekBarVisible ){
                val views = ArrayList<View>()
                views.add(findViewCached(R.id.tvSeekbarTextPlayBack))
                views.add(findViewCached(R.id.viewSeekBarBgPlayBack))
                views.add(findViewCached(R.id.sb_audio_portraitPlayBack))
                hideViews(views)
                val landscapeViews = ArrayList<View>()
                landscapeViews.add(findViewCached(R.id.sb_audio_landscape_back_playBack))
                landscapeViews.add(findViewCached(R.id.sb_audio_landscape_playBack))
                landscapeViews.add(findViewCached(R.id.tv_sb_vol_landscape_playBack))
                showViews(landscapeViews)
            }

            // In portrait (0 or 180) the reverse holds: the vertical set is shown and the
            // horizontal set is hidden.
            if ((screenRotation == 0F || screenRotation == 180F) && portraitSeekBarVisible ){
                val views = ArrayList<View>()
                views.add(findViewCached(R.id.tvSeekbarTextPlayBack))
                views.add(findViewCached(R.id.viewSeekBarBgPlayBack))
                views.add(findViewCached(R.id.sb_audio_portraitPlayBack))
                showViews(views)
                val landscapeViews = ArrayList<View>()
                landscapeViews.add(findViewCached(R.id.tv_sb_vol_landscape_playBack))
                landscapeViews.add(findViewCached(R.id.sb_audio_landscape_back_playBack))
                landscapeViews.add(findViewCached(R.id.sb_audio_landscape_playBack))
                hideViews(landscapeViews)
            }
        }else{
            logDebug("PlayBackActivity", getString(R.string.no_mic_error))
            showCustomToast(getString(R.string.no_mic_error))
        }
    }

    // looks up a view once and keeps it for later calls
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        // Only non-null results are stored, so an id that is absent now is searched for again on
        // the next call. The cast is unchecked, so asking for the wrong type fails where the
        // caller uses the result.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * On the call-event broadcast the player is paused and then stopped. The receiver is only
     * registered between onResume and onPause.
     */
    val callEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (player!=null){
                player!!.setPlayWhenReady(false)
                player!!.stop()
            }
        }
    }

    /**
     * Posts progressTask after 1 ms without removing an earlier post first.
     */
    fun startProgressUpdates() {
        progressHandler?.postDelayed(progressTask, 1L)
    }


    /**
     * These functions take the activity as a parameter and are marked JvmStatic, so helper classes
     * can call them without holding a companion reference.
     */
    companion object {
        /**
         * The caller must make sure a neighbour exists in the chosen direction. The index changes
         * before playVideo runs, and the player view then slides in over 100 ms.
         */
        @JvmStatic
        fun slideToAdjacentVideo(activity: PlayBackActivity, forward: Boolean) {
            logDebug("PlayBackActivity", "playNextRecordedVideo $forward")
            // Going forward moves the view from its place to one width to the left. Going backward
            // moves it from one width to the left back into place.
            val animation: Animation = if (forward) {
                TranslateAnimation(
                    0f,
                    -activity.findViewCached<PlayerView>(R.id.exoplayer_view).width.toFloat(),
                    0f, 0f
                )
            } else {
                TranslateAnimation(
                    -activity.findViewCached<PlayerView>(R.id.exoplayer_view).width.toFloat(),
                    0f, 0f, 0f
                )
            }
            val nextVideoItem = if (forward) {
                activity.videoList[activity.currentPlayingVideoPos + 1].also { activity.currentPlayingVideoPos++ }
            } else {
                activity.videoList[activity.currentPlayingVideoPos - 1].also { activity.currentPlayingVideoPos-- }
            }
            activity.playVideo(nextVideoItem)
            animation.duration = 100
            animation.fillAfter = false
            activity.findViewCached<PlayerView>(R.id.exoplayer_view).startAnimation(animation)
        }

        /**
         * Returns the layout to portrait, and only when screenRotation is not already 0. It resets
         * rotations, switches the headset views, re-applies margins, sizes the player to the main
         * layout and hides the landscape level bar.
         */
        @JvmStatic
        fun switchToPortraitLayout(activity: PlayBackActivity): Unit = with(activity) {
            logDebug("PlayBackActivity", "setScreenInPortrait")
            if (screenRotation != 0f) {
                screenRotation = 0f
                resetRotation(ArrayList<View>().apply {
                    add(findViewCached(R.id.cl_sb_monitor_level_portrait_playback))
                })
                resetRotation(ArrayList<View>().apply {
                    add(findViewCached(R.id.ImgHeadsetPlayBack))
                    add(findViewCached(R.id.audiometer_potrait_playBack))
                })
                hideViews(ArrayList<View>().apply {
                    add(findViewCached(R.id.view_headsetPlayBack_landscape))
                    add(findViewCached(R.id.ImgHeadsetPlayBack_landscape))
                    add(findViewCached(R.id.tvUpperArrowPlayBack_landscape))
                })
                showViews(ArrayList<View>().apply {
                    add(findViewCached(R.id.view_headsetPlayBack))
                    add(findViewCached(R.id.ImgHeadsetPlayBack))
                    add(findViewCached(R.id.tvUpperArrowPlayBack))
                })
                // The meter keeps its left margin as both left and right and gets the top
                // dimension for both top and bottom. The params are then reassigned so the change
                // is laid out.
                findViewCached<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams.apply {
                    val meterParams = (this as ConstraintLayout.LayoutParams)
                    meterParams.setMargins(meterParams.leftMargin, resources.getDimension(R.dimen.audioMeterPlayBack_mTop).toInt(), meterParams.leftMargin, resources.getDimension(R.dimen.audioMeterPlayBack_mTop).toInt())
                }.also { findViewCached<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams = it }
                // The player view and its container take the main layout's current pixel size,
                // which is measured after the rotation.
                findViewCached<PlayerView>(R.id.exoplayer_view).layoutParams.width = findViewCached<ConstraintLayout>(R.id.mPlayBackMainLayout).width
                findViewCached<PlayerView>(R.id.exoplayer_view).layoutParams.height = findViewCached<ConstraintLayout>(R.id.mPlayBackMainLayout).height
                applySeekBarMargins()
                setPlayerContainerMargin(0)
                findViewCached<RelativeLayout>(R.id.player_container).layoutParams.width = findViewCached<ConstraintLayout>(R.id.mPlayBackMainLayout).width
                findViewCached<RelativeLayout>(R.id.player_container).layoutParams.height = findViewCached<ConstraintLayout>(R.id.mPlayBackMainLayout).height
                findViewCached<RelativeLayout>(R.id.player_container).rotation = 0f
                hideViews(ArrayList<View>().apply {
                    add(findViewCached(R.id.sb_audio_landscape_playBack))
                    add(findViewCached(R.id.sb_audio_landscape_back_playBack))
                    add(findViewCached(R.id.tv_sb_vol_landscape_playBack))
                })

                // The portrait level views are restored only when the headset bar was opened, and
                // they follow portraitSeekBarVisible.
                if (headsetBarShown) {
                    findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).visibility = if (portraitSeekBarVisible) View.VISIBLE else View.GONE
                    findViewCached<View>(R.id.viewSeekBarBgPlayBack).visibility = if (portraitSeekBarVisible) View.VISIBLE else View.GONE
                    findViewCached<TextView>(R.id.tvSeekbarTextPlayBack).visibility = if (portraitSeekBarVisible) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
