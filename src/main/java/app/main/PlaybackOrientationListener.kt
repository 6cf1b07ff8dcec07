/*
 * Turns each orientation sensor reading into a playback layout for one of three cases: reverse
 * landscape, landscape or portrait. For the two landscape bands the listener first writes
 * currentOrientation. It then does the layout work only when screenRotation differs from that
 * band's target: it rotates the player container and swaps its width and height from the main
 * layout, moves the time bar, labels, audio meter and volume controls, and swaps which headset
 * hint views are shown. Portrait readings go to PlayBackActivity.switchToPortraitLayout on every
 * reading. All shared state lives on the activity, and each call ends by handing the stored
 * orientation to the audio meter view.
 */
package app.main

import android.util.TypedValue
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar
import com.google.android.exoplayer2.ui.PlayerView

import jp.co.galsalin.handyshare.PlayBackActivity
import jp.co.galsalin.handyshare.R
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio

/**
 * Maps raw sensor degrees from OrientationEventListener to a layout. currentOrientation keeps the
 * sensor band (0, 90 or 270) and screenRotation keeps the view rotation that cancels it out, so
 * 90 pairs with 270f and 270 pairs with 90f.
 */
class PlaybackOrientationListener(val activity: PlayBackActivity) :
    OrientationEventListener(activity) {
    /**
     * Bands are 45..134 reverse landscape, 135..224, 315..360 and 0..44 portrait, and 225..314
     * landscape. ORIENTATION_UNKNOWN (-1) takes no branch, so currentOrientation keeps its last
     * value.
     */
    override fun onOrientationChanged(orientation: Int) {
        // Reverse landscape
        if (orientation in 45..134) {
            // Set before the screenRotation guard, so it follows every reading in this band even
            // when the layout work below is skipped.
            activity.currentOrientation = 90
            // The layout below runs once per entry into this band. Later readings in the same band
            // change nothing until screenRotation holds some other value.
            if (activity.screenRotation != 270.0f) {
                // Written before the layout work, so later readings in this band skip it; in this
                // listener only the landscape branch sets it to another value (90f).
                activity.screenRotation = 270.0f
                // Turns the audio meter upside down; the landscape branch passes the same view to
                // resetRotation.
                arrayOf<View>(activity.findViewById(R.id.audiometer_potrait_playBack)).asList()
                    .forEach {
                        it.rotation = 180f
                    }
                // Hides the landscape headset hint trio and shows the portrait trio, the opposite
                // of what the landscape branch does.
                activity.hideViews(
                    arrayOf<View>(
                        activity.findViewById(R.id.view_headsetPlayBack_landscape),
                        activity.findViewById(R.id.ImgHeadsetPlayBack_landscape),
                        activity.findViewById(R.id.tvUpperArrowPlayBack_landscape)
                    ).asList()
                )
                activity.showViews(
                    arrayOf<View>(
                        activity.findViewById(R.id.view_headsetPlayBack),
                        activity.findViewById(R.id.ImgHeadsetPlayBack),
                        activity.findViewById(R.id.tvUpperArrowPlayBack)
                    ).asList()
                )

                // Only the portrait headset image is turned here, to 270f; the landscape branch
                // turns both headset images to 90f.
                arrayOf<View>(
                    activity.findViewById(R.id.ImgHeadsetPlayBack)
                ).asList()
                    .forEach {
                        it.rotation = 270f
                    }


                // The cast requires the audio meter to carry ConstraintLayout params, otherwise it
                // throws ClassCastException.
                val audiometerLayoutParams = activity.findViewById<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams as ConstraintLayout.LayoutParams
                // The current left margin is reused for left, top and right, so with a left margin
                // of 16 px those three all become 16 and only the bottom takes the dimension.
                val margin = audiometerLayoutParams.leftMargin
                audiometerLayoutParams.setMargins(
                    margin,
                    margin,
                    margin,
                    activity.resources.getDimension(R.dimen.audiometer_margin_top_playback).toInt()
                )
                // Assigning the params back goes through View.setLayoutParams, which requests a
                // new layout; editing the object alone does not.
                activity.findViewById<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams = audiometerLayoutParams

                // Width takes the main layout's height and height takes its width, so a 1080 by
                // 2340 px main layout gives a 2340 by 1080 player; both reads return 0 before the
                // first layout pass.
                activity.findViewById<PlayerView>(R.id.exoplayer_view).layoutParams.width =
                    activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).height
                activity.findViewById<PlayerView>(R.id.exoplayer_view).layoutParams.height =
                    activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).width

                // Each value passes the raw dimension through ViewHelper.applyDimension as dp.
                val seekBarTopmargin = ViewHelper.applyDimension(
                    activity,
                    TypedValue.COMPLEX_UNIT_DIP,
                    activity.resources.getDimension(R.dimen.seekbarTopMargin)
                ).toInt()
                // Reverse-landscape side margins for the time bar; the landscape branch reads
                // matching keys without Reverse in the name.
                val seekbarRightReverseLandscapeMargin = ViewHelper.applyDimension(
                    activity,
                    TypedValue.COMPLEX_UNIT_DIP,
                    activity.resources.getDimension(R.dimen.seekbarRightReverseLandscapeMargin)
                ).toInt()
                val seekbarLeftReverseLandscapeMargin = ViewHelper.applyDimension(
                    activity,
                    TypedValue.COMPLEX_UNIT_DIP,
                    activity.resources.getDimension(R.dimen.seekbarLeftReverseLandscapeMargin)
                ).toInt()
                // Inset for the start-time label; only its left margin is set below.
                val startDurationReverseLandscapeMargin = ViewHelper.applyDimension(
                    activity,
                    TypedValue.COMPLEX_UNIT_DIP,
                    activity.resources.getDimension(R.dimen.startDurationReverseLandscapeMargin)
                ).toInt()
                val endDurationReverseLandscapeMargin = ViewHelper.applyDimension(
                    activity,
                    TypedValue.COMPLEX_UNIT_DIP,
                    activity.resources.getDimension(R.dimen.endDurationReverseLandscapeMargin)
                ).toInt()

                // Cast to MarginLayoutParams so setMargins is available; the cast throws if the
                // params are of another type.
                val mTimeBarLayoutParams = activity.findViewById<PreviewTimeBar>(R.id.exo_progress).layoutParams as ViewGroup.MarginLayoutParams
                // Order is left, top, right, bottom; the bottom margin is reset to 0.
                mTimeBarLayoutParams.setMargins(
                    seekbarLeftReverseLandscapeMargin, seekBarTopmargin,
                    seekbarRightReverseLandscapeMargin, 0
                )
                activity.findViewById<PreviewTimeBar>(R.id.exo_progress).layoutParams = mTimeBarLayoutParams


                // Both landscape branches clear every margin of the seekbar container.
                val mContainerSeekBarLayoutParams = activity.findViewById<ConstraintLayout>(R.id.container_seelbar).layoutParams as ViewGroup.MarginLayoutParams
                mContainerSeekBarLayoutParams.setMargins(
                    0, 0, 0, 0
                )
                activity.findViewById<ConstraintLayout>(R.id.container_seelbar).layoutParams =
                    mContainerSeekBarLayoutParams

                // The start-time label gets only a left inset, which also clears any top, right or
                // bottom margin it had.
                val mStartTimeLayoutParams = activity.findViewById<TextView>(R.id.startTime).layoutParams as ViewGroup.MarginLayoutParams
                mStartTimeLayoutParams.setMargins(
                    startDurationReverseLandscapeMargin, 0, 0, 0
                )
                activity.findViewById<TextView>(R.id.startTime).layoutParams =
                    mStartTimeLayoutParams

                // The duration label gets only a right inset, mirroring the start-time label.
                val mDurationLayoutParams = activity.findViewById<TextView>(R.id.mDuration).layoutParams as ViewGroup.MarginLayoutParams
                mDurationLayoutParams.setMargins(
                    0, 0, endDurationReverseLandscapeMargin, 0
                )
                activity.findViewById<TextView>(R.id.mDuration).layoutParams =
                    mDurationLayoutParams

                // Reverse landscape passes the meter height dimension, while the landscape branch
                // passes 0.
                activity.setAudioMeterHeight(
                    activity.resources.getDimension(R.dimen.audioMeterPlayBack_viewHeight).toInt()
                )
                // Same swapped width and height as the player view, applied to the container that
                // is rotated next.
                activity.findViewById<RelativeLayout>(R.id.player_container).layoutParams.width =
                    activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).height
                activity.findViewById<RelativeLayout>(R.id.player_container).layoutParams.height =
                    activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).width

                // 270 degrees here against 90 in landscape, the same pairing kept in
                // screenRotation.
                activity.findViewById<RelativeLayout>(R.id.player_container).rotation = 270.0f
                // The portrait volume seekbar, its background and its text are hidden in both
                // landscape branches.
                activity.hideViews(
                    arrayOf<View>(
                        activity.findViewById(R.id.sb_audio_portraitPlayBack),
                        activity.findViewById(R.id.viewSeekBarBgPlayBack),
                        activity.findViewById(R.id.tvSeekbarTextPlayBack)
                    ).asList()
                )


                // When landscape volume is disabled, these three views keep whatever visibility
                // they already had. When enabled, all three follow portraitSeekBarVisible
                // together.
                if (activity.headsetBarShown) {
                    // GONE when portraitSeekBarVisible is false and VISIBLE when true; the next
                    // two views use the same test.
                    activity.findViewById<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).visibility =
                        if (!activity.portraitSeekBarVisible) View.GONE else View.VISIBLE
                    activity.findViewById<View>(R.id.sb_audio_landscape_back_playBack).visibility =
                        if (!activity.portraitSeekBarVisible) View.GONE else View.VISIBLE
                    activity.findViewById<AppCompatTextView>(R.id.tv_sb_vol_landscape_playBack).visibility =
                        if (!activity.portraitSeekBarVisible) View.GONE else View.VISIBLE
                }

                // Top and bottom margins are carried over from the current params; only the side
                // margins change.
                val containerSbAdjustAudioPlayBackLandscapeLayoutParams = activity.findViewById<ConstraintLayout>(R.id.container_sb_audio_landscape_playBack).layoutParams as ConstraintLayout.LayoutParams

                val playbackContainerSbAudioLandscapeMarginEnd = activity.resources.getDimension(R.dimen.playback_container_sb_audio_landscape_marginEnd).toInt()
                val playbackContainerSbAudioLandscapeMarginStart = activity.resources.getDimension(R.dimen.playback_container_sb_audio_landscape_marginStart).toInt()
                // The end dimension goes on the left and the start dimension on the right, the
                // reverse of the landscape branch, and it pairs with the 180f rotation set just
                // after.
                containerSbAdjustAudioPlayBackLandscapeLayoutParams.setMargins(
                    playbackContainerSbAudioLandscapeMarginEnd, containerSbAdjustAudioPlayBackLandscapeLayoutParams.topMargin, playbackContainerSbAudioLandscapeMarginStart, containerSbAdjustAudioPlayBackLandscapeLayoutParams.bottomMargin
                )
                activity.findViewById<ConstraintLayout>(R.id.container_sb_audio_landscape_playBack).layoutParams =
                    containerSbAdjustAudioPlayBackLandscapeLayoutParams

                // Upside down in reverse landscape; the landscape branch sets 0f.
                activity.findViewById<ConstraintLayout>(R.id.container_sb_audio_landscape_playBack).rotation =
                    180f

                // The volume label takes 90f in both landscape branches.
                activity.findViewById<AppCompatTextView>(R.id.tv_sb_vol_landscape_playBack).rotation =
                    90f

            }
        } else {
            // 135..224 is the upside-down band; it is treated as portrait, with currentOrientation
            // 0.
            if (orientation >= 135 && orientation <= 224) {
                activity.currentOrientation = 0
                // No screenRotation guard here, so this call runs on every reading in the band.
                PlayBackActivity.switchToPortraitLayout(activity)
            } else {
                // Landscape
                if (orientation in 225..314) {
                    // Sensor band 270 pairs with the 90f view rotation stored below.
                    activity.currentOrientation = 270
                    // Same once-per-entry guard as reverse landscape but keyed on 90f; moving
                    // straight from reverse landscape reruns the block because screenRotation
                    // still holds 270f.
                    if (activity.screenRotation != 90.0f) {
                        activity.screenRotation = 90.0f
                        // Both headset images take 90f, which also replaces the 270f that the
                        // reverse branch gave ImgHeadsetPlayBack.
                        arrayOf<View>(
                            activity.findViewById(R.id.ImgHeadsetPlayBack),
                            activity.findViewById(R.id.ImgHeadsetPlayBack_landscape)
                        ).asList()
                            .forEach {
                                it.rotation = 90f
                            }

                        // Hides the portrait headset hint trio and shows the landscape trio.
                        activity.hideViews(
                            arrayOf<View>(
                                activity.findViewById(R.id.view_headsetPlayBack),
                                activity.findViewById(R.id.ImgHeadsetPlayBack),
                                activity.findViewById(R.id.tvUpperArrowPlayBack)
                            ).asList()
                        )
                        activity.showViews(
                            arrayOf<View>(
                                activity.findViewById(R.id.view_headsetPlayBack_landscape),
                                activity.findViewById(R.id.ImgHeadsetPlayBack_landscape),
                                activity.findViewById(R.id.tvUpperArrowPlayBack_landscape)
                            ).asList()
                        )

                        // Counterpart to the 180f that the reverse branch sets on this same audio
                        // meter view.
                        activity.resetRotation(
                            arrayOf<View>(
                                activity.findViewById(R.id.audiometer_potrait_playBack)
                            ).asList()
                        )

                        val audiometerLayoutParams = activity.findViewById<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams as ConstraintLayout.LayoutParams
                        // Left and right keep the current left margin while top and bottom both
                        // take audioMeterPlayBack_mTop, unlike reverse landscape, which copies the
                        // left margin to the top and uses another dimension at the bottom.
                        audiometerLayoutParams.setMargins(
                            audiometerLayoutParams.leftMargin,
                            activity.resources.getDimension(R.dimen.audioMeterPlayBack_mTop)
                                .toInt(),
                            audiometerLayoutParams.leftMargin,
                            activity.resources.getDimension(R.dimen.audioMeterPlayBack_mTop).toInt()
                        )
                        activity.findViewById<CustomCameraAudio>(R.id.audiometer_potrait_playBack).layoutParams = audiometerLayoutParams

                        // Same width-for-height swap as reverse landscape, taken from the main
                        // layout's current size.
                        activity.findViewById<PlayerView>(R.id.exoplayer_view).layoutParams.width =
                            activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).height
                        activity.findViewById<PlayerView>(R.id.exoplayer_view).layoutParams.height =
                            activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).width

                        // Same values as reverse landscape except for the seekbar side margins and
                        // the label margins.
                        val seekBarTopmargin = ViewHelper.applyDimension(
                            activity,
                            TypedValue.COMPLEX_UNIT_DIP,
                            activity.resources.getDimension(R.dimen.seekbarTopMargin)
                        ).toInt()
                        // Side margins for the time bar in this orientation, read from the same
                        // resources as the other insets.
                        val seekbarRightLandscapeMargin = ViewHelper.applyDimension(
                            activity,
                            TypedValue.COMPLEX_UNIT_DIP,
                            activity.resources.getDimension(R.dimen.seekbarRightLandscapeMargin)
                        ).toInt()
                        val seekbarLeftLandscapeMargin = ViewHelper.applyDimension(
                            activity,
                            TypedValue.COMPLEX_UNIT_DIP,
                            activity.resources.getDimension(R.dimen.seekbarLeftLandscapeMargin)
                        ).toInt()
                        val startDurationLandscapeMargin = ViewHelper.applyDimension(
                            activity,
                            TypedValue.COMPLEX_UNIT_DIP,
                            activity.resources.getDimension(R.dimen.startDurationLandscapeMargin)
                        ).toInt()
                        val endDurationLandscapeMargin = ViewHelper.applyDimension(
                            activity,
                            TypedValue.COMPLEX_UNIT_DIP,
                            activity.resources.getDimension(R.dimen.endtDurationLandscapeMargin)
                        ).toInt()

                        val mTimeBarLayoutParams =
                            activity.findViewById<PreviewTimeBar>(R.id.exo_progress).layoutParams as ViewGroup.MarginLayoutParams
                        // Left, top, right, bottom, with the bottom fixed at 0 as in reverse
                        // landscape.
                        mTimeBarLayoutParams.setMargins(
                            seekbarLeftLandscapeMargin, seekBarTopmargin, seekbarRightLandscapeMargin, 0
                        )
                        activity.findViewById<PreviewTimeBar>(R.id.exo_progress).layoutParams =
                            mTimeBarLayoutParams


                        // Cleared to zero here as well, so the seekbar container ends with no
                        // margins in either landscape branch.
                        val mContainerSeekBarLayoutParams = activity.findViewById<ConstraintLayout>(R.id.container_seelbar).layoutParams as ViewGroup.MarginLayoutParams
                        mContainerSeekBarLayoutParams.setMargins(
                            0, 0, 0, 0
                        )
                        activity.findViewById<ConstraintLayout>(R.id.container_seelbar).layoutParams =
                            mContainerSeekBarLayoutParams

                        val mStartTimeLayoutParams = activity.findViewById<TextView>(R.id.startTime).layoutParams as ViewGroup.MarginLayoutParams
                        mStartTimeLayoutParams.setMargins(
                            startDurationLandscapeMargin, 0, 0, 0
                        )
                        activity.findViewById<TextView>(R.id.startTime).layoutParams =
                            mStartTimeLayoutParams

                        val mDurationLayoutParams = activity.findViewById<TextView>(R.id.mDuration).layoutParams as ViewGroup.MarginLayoutParams
                        mDurationLayoutParams.setMargins(
                            0, 0, endDurationLandscapeMargin, 0
                        )
                        activity.findViewById<TextView>(R.id.mDuration).layoutParams =
                            mDurationLayoutParams

                        // 0 here against the meter height dimension in reverse landscape.
                        activity.setAudioMeterHeight(0)
                        activity.findViewById<RelativeLayout>(R.id.player_container).layoutParams.width =
                            activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).height
                        activity.findViewById<RelativeLayout>(R.id.player_container).layoutParams.height =
                            activity.findViewById<ConstraintLayout>(R.id.mPlayBackMainLayout).width
                        // 90 degrees, the screenRotation value stored above.
                        activity.findViewById<RelativeLayout>(R.id.player_container).rotation =
                            90.0f
                        // Same three portrait volume views hidden as in reverse landscape.
                        activity.hideViews(
                            arrayOf<View>(
                                activity.findViewById(R.id.sb_audio_portraitPlayBack),
                                activity.findViewById(R.id.viewSeekBarBgPlayBack),
                                activity.findViewById(R.id.tvSeekbarTextPlayBack)
                            ).asList()
                        )

                        // Same visibility rule as reverse landscape; when headsetBarShown is false
                        // the three views keep their visibility.
                        if (activity.headsetBarShown) {
                            activity.findViewById<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).visibility =
                                if (!activity.portraitSeekBarVisible) View.GONE else View.VISIBLE
                            activity.findViewById<View>(R.id.sb_audio_landscape_back_playBack).visibility =
                                if (!activity.portraitSeekBarVisible) View.GONE else View.VISIBLE
                            activity.findViewById<AppCompatTextView>(R.id.tv_sb_vol_landscape_playBack).visibility =
                                if (!activity.portraitSeekBarVisible) View.GONE else View.VISIBLE
                        }

                        // Set back to 0f because reverse landscape may have left this container at
                        // 180f.
                        activity.findViewById<ConstraintLayout>(R.id.container_sb_audio_landscape_playBack).rotation =
                            0f

                        val containerSbAdjustAudioPlayBackLandscapeLayoutParams = activity.findViewById<ConstraintLayout>(R.id.container_sb_audio_landscape_playBack).layoutParams as ConstraintLayout.LayoutParams

                        val playbackContainerSbAudioLandscapeMarginEnd = activity.resources.getDimension(R.dimen.playback_container_sb_audio_landscape_marginEnd).toInt()
                        val playbackContainerSbAudioLandscapeMarginStart = activity.resources.getDimension(R.dimen.playback_container_sb_audio_landscape_marginStart).toInt()
                        // Start dimension on the left and end on the right, swapped relative to
                        // reverse landscape.
                        containerSbAdjustAudioPlayBackLandscapeLayoutParams.setMargins(
                            playbackContainerSbAudioLandscapeMarginStart, containerSbAdjustAudioPlayBackLandscapeLayoutParams.topMargin, playbackContainerSbAudioLandscapeMarginEnd, containerSbAdjustAudioPlayBackLandscapeLayoutParams.bottomMargin
                        )
                        activity.findViewById<ConstraintLayout>(R.id.container_sb_audio_landscape_playBack).layoutParams =
                            containerSbAdjustAudioPlayBackLandscapeLayoutParams

                        // The volume label keeps 90f in both landscape branches.
                        activity.findViewById<AppCompatTextView>(R.id.tv_sb_vol_landscape_playBack).rotation =
                            90f

                    }
                } else if (orientation in 315..360 || orientation in 0..44) {
                    // Together with the 135..224 branch, any reading outside 45..134 and 225..314,
                    // apart from -1, ends in the portrait layout.
                    activity.currentOrientation = 0
                    PlayBackActivity.switchToPortraitLayout(activity)
                }
            }
        }
        // Runs on every reading, including skipped and unmatched ones, so the meter always gets
        // the last stored orientation. Both calls do nothing when audioMeterView is null.
        activity.audioMeterView?.setOrientation(activity.currentOrientation)
        // Requests a redraw so the meter draws with the orientation just passed to it.
        activity.audioMeterView?.invalidate()
    }
}
