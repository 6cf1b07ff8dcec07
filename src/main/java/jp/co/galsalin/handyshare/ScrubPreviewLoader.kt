/*
 * Shows the video frame at a scrub position in the scrubbingPreview image view. It first picks a
 * LoadManager for that view, reads the frame on the IO dispatcher, then hands the bitmap to a
 * LoadBuilder that loads it into the same view. On a background thread, or when no activity is
 * found, it uses the application-level manager. Otherwise it uses the manager of the nearest
 * enclosing support or framework fragment, found by walking up the view's parents, and falls back
 * to the activity's manager. The function suspends, so it must run inside a coroutine.
 */
package jp.co.galsalin.handyshare

import android.app.Fragment
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.ImageView
import imageloader.ImageLoader
import imageloader.LoadBuilder
import imageloader.LoadManager
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loadcache.CacheStrategy
import loadmanagers.LoadManagerLookup
import loadoptions.LoadOptions
import loadutil.ThreadChecks

suspend fun PlayBackActivity.ScrubPreviewLoader(position: Long) {
    var targetView: View = findViewById<ImageView>(R.id.scrubbingPreview)
    val viewContext = targetView.context
    // If the view has no context, this throws a NullPointerException carrying the given message
    // before any manager lookup starts.
    Objects.requireNonNull(viewContext, "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).")
    val glideReq = ImageLoader.get(viewContext).managerLookup
    val thumbRequest: LoadManager = if (ThreadChecks.isOnBackgroundThread()) glideReq.getApplicationManager(targetView.context.applicationContext) else {
        Objects.requireNonNull(targetView.context, "Unable to obtain a request manager for a view without a Context")
        val activity = glideReq.findActivity(targetView.context)
        if (activity != null) {
            if (activity is androidx.fragment.app.FragmentActivity) {
                // The fragment-by-view map is shared state on the lookup object, so it is cleared
                // before filling and again after the walk; otherwise views from an earlier lookup
                // could still match.
                glideReq.supportFragmentsByView.clear()
                LoadManagerLookup.collectSupportFragmentViews(activity.supportFragmentManager.fragments, glideReq.supportFragmentsByView)
                val root = activity.findViewById<View>(android.R.id.content)
                var fragment: androidx.fragment.app.Fragment? = null
                // Starting at the preview view, the loop climbs parents until it reaches the
                // content root, finds a view that is a key in the map, or meets a parent that is
                // not a View. Because targetView is reassigned here, the final load looks the
                // preview view up again by id.
                while (targetView != root) {
                    fragment = glideReq.supportFragmentsByView.getOrDefault(targetView, null)
                    if (fragment != null || targetView.parent !is View) break
                    targetView = targetView.parent as View
                }
                glideReq.supportFragmentsByView.clear()
                if (fragment != null) {
                    Objects.requireNonNull(fragment.context, "You cannot start a load on a fragment before it is attached or after it is destroyed")
                    // If we are on a background thread, the application-level manager is used even
                    // though a fragment was found.
                    if (ThreadChecks.isOnBackgroundThread()) glideReq.getApplicationManager(fragment.context!!.applicationContext)
                    else {
                        val fm = fragment.childFragmentManager
                        glideReq.getForSupportFragment(fragment.context, fm, fragment, fragment.isVisible)
                    }
                } else {
                    glideReq.getForActivity(activity)
                }
            } else {
                glideReq.fragmentsByView.clear()
                glideReq.collectFragmentViews(activity.fragmentManager, glideReq.fragmentsByView)
                val root = activity.findViewById<View>(android.R.id.content)
                var fragment: Fragment? = null
                while (targetView != root) {
                    fragment = glideReq.fragmentsByView.getOrDefault(targetView, null)
                    if (fragment != null || targetView.parent !is View) break
                    targetView = targetView.parent as View
                }
                glideReq.fragmentsByView.clear()
                if (fragment == null) {
                    glideReq.getForActivity(activity)
                } else if (fragment.activity == null) {
                    throw IllegalArgumentException("You cannot start a load on a fragment before it is attached")
                } else {
                    if (!ThreadChecks.isOnBackgroundThread()) {
                        val fm = fragment.childFragmentManager
                        glideReq.getForFragment(fragment.activity, fm, fragment, fragment.isVisible)
                    } else glideReq.getApplicationManager(fragment.activity.applicationContext)
                }
            }
        } else glideReq.getApplicationManager(targetView.context.applicationContext)
    }
    // The path is read once, before switching threads, so the IO block uses this value.
    val currentPath = actualVideoPath
    val thumbFrame = LoadBuilder(thumbRequest.imageLoader, thumbRequest, Bitmap::class.java, thumbRequest.context)
        .applyOptions(LoadManager.BITMAP_OPTIONS)
    // Grab the video frame at the scrub position, off the UI thread
    val frame = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(currentPath)
            retriever.getFrameAtTime(position)
        } finally {
            // The retriever is released in finally, so it is freed even if setDataSource or
            // getFrameAtTime throws.
            retriever.release()
        }
    }
    // The retrieved bitmap, which may be null, becomes the load model directly, and isModelSet
    // marks that a model was given.
    thumbFrame.model = frame
    thumbFrame.isModelSet = true
    // Disk caching is turned off, so no scrub frame is written to the disk cache.
    thumbFrame.applyOptions(LoadOptions.diskCacheStrategyOf(CacheStrategy.NONE)).override(Int.MIN_VALUE, Int.MIN_VALUE)
        .into(findViewById<ImageView>(R.id.scrubbingPreview))
}
