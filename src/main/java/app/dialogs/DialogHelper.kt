/*
 * Collects app-wide helpers in one singleton: building and showing dialogs and toasts, finding a
 * document path on primary or secondary storage, saving a shared JSON object to that path, and
 * small checks for network, version and storage. Button clicks come back through the object. The
 * airplane-mode dialog writes a preference and then dismisses itself. The exit dialog is kept in
 * currentDialog and passes clicks on to a GestureActions instance. Methods that read appContext or
 * AppPreferences.preferences need those set beforehand; showAeroplaneModeDialog initialises
 * preferences itself before it wires its buttons.
 */
package app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.settings.AppPreferences
import ui.gesture.GestureActions

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import jp.co.galsalin.handyshare.R

import org.json.JSONArray
import org.json.JSONObject

object DialogHelper {
    /**
     * Dereferenced with !! by saveJsonToFile and by getFilePath whenever a second volume is
     * checked, so it must be assigned before either runs, or they throw.
     */
    private var appContext: Context? = null
    /**
     * The object that saveJsonToFile serialises; callers fill it before the save runs.
     */
    val jsonObject = JSONObject()
    var jsonArray = JSONArray()
    /**
     * Wraps the private save so it can be posted to a Handler or executor; this Runnable is the
     * only route to saveJsonToFile outside the object.
     */
    val saveTask = Runnable {
        saveJsonToFile()
    }
    private fun saveJsonToFile() {
        // Fails fast with a NullPointerException when no context has been stored, before any file
        // is opened.
        appContext!!
        val filePath = getFilePath("")
        val jsonData = jsonObject.toString()
        try {
            // FileOutputStream truncates an existing file, so every save replaces the whole
            // previous contents with the current jsonObject; use closes the stream even when a
            // write throws.
            FileOutputStream(filePath).use { fos ->
                fos.write("".toByteArray())
                fos.write(jsonData.toByteArray())
            }

        } catch (e: FileNotFoundException) {
            // Errors are only printed, so a failed save leaves the caller unaware and the file as
            // it was, or truncated.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * OK handler of the airplane-mode dialog; view is unused and only matches the click-listener
     * shape.
     */
    fun onDontShowAgainClicked(
        checkBoxDonotshowAgain: CheckBox,
        dialog: Dialog,
        view: View?
    ) {
        // The flag is written only when the box is ticked and never reset here. apply commits it
        // in the background, so a read straight afterwards on another thread may not see it yet.
        if(checkBoxDonotshowAgain.isChecked){
            val editor = AppPreferences.preferences.edit()
            editor.putBoolean(AppPreferences.airplaneModeStatus.first, true)
            editor.apply()
        }
        // Dismisses whether or not the box was ticked.
        dialog.dismiss()
    }

    @JvmStatic
    fun showAlertDialog(dialogTitle: String, dialogMessage: String, context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(dialogTitle)
        builder.setMessage(dialogMessage)

        // Set the positive button click listener
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            // Handle positive button click if needed
        }

        val dialog = builder.create()
        // With cancelling off, back press and outside taps do nothing, so the only exit is the OK
        // button, which AlertDialog dismisses by default even with an empty listener.
        dialog.setCancelable(false)
        dialog.show()
    }
    @JvmStatic
    fun hasSecondExternalStorage(context: Context): Boolean {
        val files = context.getExternalFilesDirs(null)
        // getExternalFilesDirs returns one entry per storage volume and puts null for a volume
        // that is not mounted, so both of the first two entries must be present to count as a
        // second volume.
        return files.size > 1 && files[0] != null && files[1] != null
    }


    fun bytesToHex(data: ByteArray): String {
        val hexString = StringBuilder()
        for (byte in data) {
            // Each byte gets a leading space and two uppercase hex digits; a negative Byte prints
            // as its unsigned value, so [10, -1] gives " 0A FF", with a leading space.
            hexString.append(" ").append(String.format("%02X", byte))
        }
        return hexString.toString()
    }
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getAppVersionName(context: Context): String {
        var versionName = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Returns an empty string when the package lookup fails.
        return versionName
    }
    @JvmStatic
    fun Context.showCustomToast(message: String) {
        // Create a Toast object
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        // Inflate the custom layout
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the view's layout params come from its own parent in
        // custom_toast, which the cast below requires to be a LinearLayout.
        val layout = inflater.inflate(R.layout.custom_toast, null)
        // Find and customize the text view within the layout
        val textView = layout.findViewById<TextView>(R.id.custom_toast_text)
        textView.text = message
        // Set the custom layout for the toast
        toast.view = layout
        // Sets the right margin equal to the left one and replaces the bottom margin with the
        // dimension resource, while the top margin is left as it is.
        val params = textView.layoutParams as LinearLayout.LayoutParams
        params.setMargins(
            params.leftMargin,
            params.topMargin,
            params.leftMargin,
            resources.getDimension(R.dimen.tv_toastMsgMarginBottom).toInt()
        )
        layout.layoutParams = params

        toast.show()
        // Cancels the toast 3000 ms after it is shown, on the main looper, whatever its own
        // duration has reached by then.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(
            { cancelToast(toast) }, 3000.toLong()
        )
    }
    private fun cancelToast(toast: Toast) {
        toast.cancel()
    }
    // Uses the primary storage copy if it exists there, otherwise the secondary storage path
    fun getFilePath(receivedFileName:String):String{
        var internalPath:File? = null
        var externalPath:File? = null

        var isFileOnInternalPath: Boolean = false
        var isFileOnExternalPath: Boolean = false

        // An empty name skips every lookup, so both flags stay false and both directories stay
        // null.
        if(receivedFileName.isNotEmpty()){
            // Up to Q, the secondary folder is built under the app-specific files directory of the
            // second volume.
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.Q){
                val tempPath = StringBuilder().append(Environment.getExternalStorageDirectory().toString())
                    .append(File.separator).append(Environment.DIRECTORY_DOCUMENTS)
                val fullPath = tempPath.append(File.separator).append("ZOOMHandyShare Pro").toString()
                internalPath = File(fullPath)
                isFileOnInternalPath = File(StringBuilder().append(internalPath.path).append(File.separator).append(receivedFileName).toString()).isFile
                // The second volume is checked only when one is mounted; otherwise externalPath
                // stays null.
                if (hasSecondExternalStorage(appContext!!)) {
                    val externalPathTEMP = StringBuilder().append(
                            ContextCompat.getExternalFilesDirs(appContext!!, "/")[1].toString()
                        ).append(File.separator).append(Environment.DIRECTORY_DOCUMENTS)
                        .append(File.separator)
                        .append("ZOOMHandyShare Pro")
                        .toString()

                    externalPath = File(externalPathTEMP)
                    isFileOnExternalPath =
                        File(StringBuilder().append(externalPath.path).append(File.separator).append(receivedFileName).toString()).isFile

                }
            }else{
                // Above Q the primary path is built the same way, but the secondary folder is
                // placed at the volume root instead of inside the app's own directory.
                val tempPath = StringBuilder().append(Environment.getExternalStorageDirectory().path)
                    .append(File.separator).append(Environment.DIRECTORY_DOCUMENTS)
                val fullPath = tempPath.append(File.separator).append("ZOOMHandyShare Pro").toString()
                internalPath = File(fullPath)
                isFileOnInternalPath = File(StringBuilder().append(internalPath.path).append(File.separator).append(receivedFileName).toString()).isFile
                // Index 1 is the second volume, matching the two-entry check in
                // hasSecondExternalStorage.
                if (hasSecondExternalStorage(appContext!!)) {
                    val storageAll = ContextCompat.getExternalFilesDirs(appContext!!, "")
                    val dataDir = storageAll[1]
                    // Walk up from Android/data/<package>/files to the root of the secondary volume
                    val finalDataDir = dataDir.parentFile!!.parentFile!!.parentFile!!.parentFile!!.absolutePath
                    val externalPathTEMP = StringBuilder().append(finalDataDir).append(File.separator).append(Environment.DIRECTORY_DOCUMENTS)
                        .append(File.separator).append("ZOOMHandyShare Pro")
                        .toString()
                    externalPath = File(externalPathTEMP)
                    isFileOnExternalPath =
                        File(StringBuilder().append(externalPath.path).append(File.separator).append(receivedFileName).toString()).isFile

                }
            }
        }

        // The primary copy wins only if it exists as a file. Otherwise the secondary path is
        // returned without checking that the file is there, so a name found on neither volume
        // still resolves to the secondary location.
        var fileToSync:String = if(isFileOnInternalPath){
            StringBuilder().append(internalPath?.path).append(File.separator).append(receivedFileName).toString()
        }else{
            StringBuilder().append(externalPath?.path).append(File.separator).append(receivedFileName).toString()
        }
        return File(fileToSync).toString()
    }

    /**
     * Holds the dialog most recently created by showExitDialog so that dismissCurrentDialog can
     * close it from anywhere.
     */
    var currentDialog: Dialog? = null

    @JvmStatic
    fun dismissCurrentDialog() {
        try {
            if (currentDialog != null) {
                if(currentDialog?.isShowing == true){
                    currentDialog?.dismiss()
                }
            }
            // Cleared even when the dialog was not showing, so a second call does nothing.
            currentDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun isFreeVersion(): Boolean {
        val buildFlavor = "freeVersion"
        return "freeVersion" == buildFlavor
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // Returns false when there is no active network, which gives null capabilities, or when
        // the network runs over none of the three transports listed.
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                )
    }

    @JvmStatic
    fun showAeroplaneModeDialog(context: Context){
        val dialog = Dialog(context)
        // Preferences are initialised first because the OK handler writes through
        // AppPreferences.preferences.
        AppPreferences.INSTANCE.initPreferences(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Neither outside taps nor back close it, so one of the two buttons must be used.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Set dialog content view
        dialog.setContentView(R.layout.aeroplane_mode_popup)
        // Initialize dialog views and set click listeners
        val btnOk = dialog.findViewById<TextView>(R.id.dialog_ok)
        val btnSettings = dialog.findViewById<TextView>(R.id.dialog_settings)
        val checkBoxDonotshowAgain = dialog.findViewById<CheckBox>(R.id.custom_checkbox_existing)
        // Both handlers dismiss the dialog; only OK can record the checkbox state.
        btnOk.setOnClickListener{ onDontShowAgainClicked(checkBoxDonotshowAgain, dialog, it) }
        btnSettings.setOnClickListener { onAirplaneSettingsClicked(context, dialog, it) }
        // Set dialog layout parameters
        val layoutParams = WindowManager.LayoutParams()
        // Copies the current window attributes so that only width and height change. Set after
        // setContentView so the dialog spans the screen width and wraps its height.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = layoutParams
        // Show the dialog
        dialog.show()
    }

    fun onAirplaneSettingsClicked(context: Context, dialog: Dialog, view: View?) {
        // The dialog closes right after the settings screen is launched, without saving the
        // checkbox.
        context.startActivity(Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS))
        dialog.dismiss()
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }
    fun showExitDialog( mActivity: Activity, actions: GestureActions?, deviceOptionsAlertHeading: String,
                        deviceOptionsAlertHeadingTop: String, positiveButtonText: String, negativeButtonText: String,
                        showNegativeButton: Boolean) {
        val currentScreenOrientation = mActivity.resources.configuration.orientation
        logDebug("HandShareItlis", "currentScreenOrientation$currentScreenOrientation")
        // The style is picked from the orientation at creation time and is not updated if the
        // screen rotates while the dialog is open.
        currentDialog = if(currentScreenOrientation == Configuration.ORIENTATION_PORTRAIT){
            Dialog(mActivity, R.style.Custom_Dialog_Portrait)
        }else{
            Dialog(mActivity, R.style.Custom_Dialog_Landscape)
        }

        currentDialog?.setContentView(R.layout.exit_popup)
        currentDialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        currentDialog?.setCanceledOnTouchOutside(false)
        currentDialog?.setCancelable(false)
        val tvAlertHeading = currentDialog?.findViewById<AppCompatTextView>(R.id.textAlertHeading)
        val tvAlertHeadingTop = currentDialog?.findViewById<AppCompatTextView>(R.id.textAlertHeading_top)
        val tvNegativeButton = currentDialog?.findViewById<AppCompatTextView>(R.id.txt_no)
        // The negative label is set even when the button is hidden, so it is ready if the same
        // view is shown later.
        if(showNegativeButton){
            tvNegativeButton?.visibility = View.VISIBLE
        }else{
            tvNegativeButton?.visibility = View.GONE
        }
        tvNegativeButton?.text = negativeButtonText
        val tvPositiveButton = currentDialog?.findViewById<AppCompatTextView>(R.id.txt_yes)
        tvPositiveButton?.visibility = View.VISIBLE
        tvPositiveButton?.text = positiveButtonText
        // An empty heading hides its view, while the top heading and the positive button are
        // always filled in and shown.
        if(deviceOptionsAlertHeading.isEmpty()){
            tvAlertHeading?.visibility = View.GONE
        }else{
            tvAlertHeading?.visibility = View.VISIBLE
            tvAlertHeading?.text = deviceOptionsAlertHeading
        }
        tvAlertHeadingTop?.text = deviceOptionsAlertHeadingTop
        // Neither handler dismisses the dialog, so closing it is left to other code, such as
        // dismissCurrentDialog.
        tvNegativeButton?.setOnClickListener { onNegativeClicked(actions, it) }
        tvPositiveButton?.setOnClickListener { onPositiveClicked(actions, it) }
        try {
            // Showing a dialog on a finishing or destroyed activity fails because its window is
            // gone; the check skips show, and the catch covers the activity ending between the
            // check and the call.
            if (!mActivity.isFinishing && !mActivity.isDestroyed) {
                // Show the dialog
                currentDialog!!.show()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
    /**
     * With a null actions the click is ignored and the dialog stays open.
     */
    private fun onNegativeClicked(actions: GestureActions?, view: View?) {
        actions?.onNegative()
    }

    private fun onPositiveClicked(actions: GestureActions?, view: View?) {
        actions?.onPositive()
    }
}
