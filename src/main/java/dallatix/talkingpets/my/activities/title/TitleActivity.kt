/*
 * Shows a title screen with a logo and two buttons, one to take a camera photo and one to pick an
 * image from the gallery, and hands the resulting image URI to ImageCropActivity. A click hides
 * the three views and, 250 ms later, runs takePhoto or chooseFromGallery. Results come back
 * through the two activity-result launchers, which log analytics and start cropping. On camera
 * failure they show an error and bring the views back after 600 ms. takePhoto must pass two
 * permission gates, and onRequestPermissionsResult calls it again when a request is granted. A
 * one-shot layout listener sizes both button texts to one shared scale once the buttons have been
 * laid out.
 */
package dallatix.talkingpets.my.activities.title

import analytics.Analytics
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.firebase.analytics.FirebaseAnalytics
import constants.AnalyticsEvents
import dialogs.DialogHelper
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import dallatix.talkingpets.my.R
import dallatix.talkingpets.my.activities.crop.ImageCropActivity
import dallatix.talkingpets.my.activities.templates.TemplateSelectionActivity
import dallatix.talkingpets.my.activities.ui.TextAndImageButton
import utils.AppPreferences
import utils.ErrorReporter
import utils.PermissionHelper

class TitleActivity : AppCompatActivity() {

    lateinit var logoImageView: ImageView
        private set
    lateinit var takePhotoButton: TextAndImageButton
        private set
    lateinit var choosePhotoButton: TextAndImageButton
        private set

    private lateinit var container: ViewGroup
    /**
     * Content URI handed to the camera; it is kept in the saved state so it survives recreation
     * while the camera app is open.
     */
    private var photoUri: Uri? = null
    /**
     * File behind photoUri, used only for the media scan; it is not saved, so after recreation it
     * is null and the scan is skipped.
     */
    private var photoFile: File? = null
    /**
     * Set by hideViewsAndRun so onResume knows to make the views visible again.
     */
    private var viewsHidden = false

    private lateinit var analytics: FirebaseAnalytics
    /**
     * One bundle is reused for every event and cleared before each use.
     */
    private val analyticsParams = Bundle()

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * is started.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            onPhotoCaptured()
        } else {
            ErrorReporter.instance().report(RuntimeException("takePicture false"))
            DialogHelper.showErrorDialog(R.string.error_title_camera_unavailable, R.string.error_message_camera_unavailable, this, false)
            // Brings the hidden views back after 600 ms so the user can try again.
            scheduleCameraRetry()
        }
    }

    /**
     * The picker returns null when the user leaves it without choosing an image.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            onGalleryImageChosen(uri)
        } else {
            ErrorReporter.instance().report(RuntimeException("chooseFromGallery null"))
        }
    }

    /**
     * Undoes hideViewsAndRun for the logo and both buttons.
     */
    private class ShowViewsRunnable(private val activity: TitleActivity) : Runnable {
        override fun run() {
            activity.logoImageView.visibility = View.VISIBLE
            activity.takePhotoButton.visibility = View.VISIBLE
            activity.choosePhotoButton.visibility = View.VISIBLE
        }
    }

    /**
     * Runs after the first layout pass, when the buttons have real sizes to measure, then removes
     * itself so scaling happens once.
     */
    private class TitleLayoutListener(private val activity: TitleActivity) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            scaleButtons(activity)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.takePhotoButton.viewTreeObserver.removeOnGlobalLayoutListener(this)
            } else {
                // Older name of the same call, used below API 16.
                activity.takePhotoButton.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        }
    }

    private class FirstButtonClickListener(private val activity: TitleActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            hideViewsAndRun(activity, Runnable { activity.chooseFromGallery() })
        }
    }

    private class SecondButtonClickListener(private val activity: TitleActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            hideViewsAndRun(activity, Runnable { activity.takePhoto() })
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Gives a prefix such as "JPEG_<yyyyMMdd_HHmmss>_"; createTempFile adds generated
        // characters to keep the name unique.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // createTempFile throws IOException if the directory does not exist.
        storageDir.mkdirs()
        val image = File.createTempFile(imageFileName, ".jpg", storageDir)
        return image
    }

    private fun startCropActivity(uri: Uri?) {
        val cropIntent = Intent(this, ImageCropActivity::class.java)
        // The crop activity reads the URI as text under this key; a null uri is sent as the string
        // "null".
        cropIntent.putExtra("input_image_uri", uri.toString())
        startActivity(cropIntent)
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0)
    }

    private fun onPhotoCaptured() {
        val file = photoFile
        // The media scan broadcast is only sent up to API 29, so the new photo shows up in media
        // listings there.
        if (file != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also { mediaScanIntent ->
                val f = File(file.toString())
                val contentUri = Uri.fromFile(f)
                mediaScanIntent.data = contentUri
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                mediaScanIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                this.sendBroadcast(mediaScanIntent)
            }
        }
        Analytics.get(this).logEvent(AnalyticsEvents.PHOTO_SELECTED, "photo_type", "make_photo")
        // Passes the FileProvider content URI, not the file URI used for the scan.
        startCropActivity(photoUri)
    }

    private fun onGalleryImageChosen(uri: Uri) {
        Analytics.get(this).logEvent(AnalyticsEvents.PHOTO_SELECTED, "photo_type", "gallery")
        startCropActivity(uri)
    }

    private fun scheduleCameraRetry() {
        // Handler() binds to this thread's looper, the main thread here, so the runnable can touch
        // views.
        val handler = Handler()
        handler.postDelayed(ShowViewsRunnable(this), 600)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_title_old)
        analytics = FirebaseAnalytics.getInstance(this)
        analyticsParams.clear()
        analyticsParams.putString("item_name", "TitleActivity")
        analytics.logEvent(AnalyticsEvents.SCREEN_VIEW, analyticsParams)

        // within ten minutes of the stored time
        if (Math.abs(System.currentTimeMillis() - AppPreferences.get(this).lastOpenTime()) < 600000L) {
            analytics.logEvent(AnalyticsEvents.RECENT_OPEN, Bundle())
        }

        // The !! throws if the layout lacks one of these ids.
        container = findViewById(R.id.container)!!
        logoImageView = findViewById(R.id.logo_image_view)!!
        takePhotoButton = findViewById(R.id.take_photo_button)!!
        choosePhotoButton = findViewById(R.id.choose_photo_button)!!

        val weightTotal = 3f
        val firstColumnWeight = 1.5f
        takePhotoButton.setWeights(weightTotal, firstColumnWeight)
        choosePhotoButton.setWeights(weightTotal, firstColumnWeight)

        // The listener is registered before the first layout so scaleButtons sees measured sizes.
        takePhotoButton.viewTreeObserver.addOnGlobalLayoutListener(TitleLayoutListener(this))

        takePhotoButton.setOnClickListener(SecondButtonClickListener(this))
        choosePhotoButton.setOnClickListener(FirstButtonClickListener(this))
    }

    override fun onResume() {
        super.onResume()
        // Views hidden before launching the camera, the picker or the crop screen are shown again
        // on return.
        if (viewsHidden) {
            logoImageView.visibility = View.VISIBLE
            takePhotoButton.visibility = View.VISIBLE
            choosePhotoButton.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val backToStartIntent = Intent(this, TemplateSelectionActivity::class.java)
        // NEW_TASK with CLEAR_TASK clears the current task, so TemplateSelectionActivity becomes
        // its only activity.
        backToStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(backToStartIntent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved because onPhotoCaptured needs it after the camera returns, even if this activity
        // was recreated meanwhile.
        photoUri?.let { outState.putParcelable("photoUri", it) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey("photoUri")) {
            photoUri = savedInstanceState.getParcelable("photoUri")
        }
    }

    fun chooseFromGallery() {
        analyticsParams.clear()
        analyticsParams.putString("item_name", "FromGallery")
        analytics.logEvent(AnalyticsEvents.BUTTON_CLICK, analyticsParams)
        // ImageOnly limits the picker to images.
        galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    fun takePhoto() {
        analyticsParams.clear()
        analyticsParams.putString("item_name", "FromCamera")
        analytics.logEvent(AnalyticsEvents.BUTTON_CLICK, analyticsParams)
        // First gate, using request code 199; a false result stops here and the flow resumes from
        // onRequestPermissionsResult.
        if (!PermissionHelper.checkPermission(this, 199, true)) {
            return
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d("TitleActivity", "requestPermissions(new String[]{Manifest.permission.CAMERA}")
            // Request code 99; a grant reruns takePhoto, which checks both gates again.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 99)
            return
        }
        try {
            photoFile = createImageFile()
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            photoUri = FileProvider.getUriForFile(applicationContext, applicationContext.packageName + ".fileprovider", photoFile!!)
            takePictureLauncher.launch(photoUri!!)
        } catch (ex: IOException) {
            ex.printStackTrace()
            DialogHelper.showErrorDialog(getString(R.string.error_title_camera_unavailable), getString(R.string.error_message_camera_failed), this, false)
            scheduleCameraRetry()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is read, since each request here asks for one permission.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            Log.d("TitleActivity", "permission not granted $grantResults")
        }
        // request codes used by takePhoto()
        when (requestCode) {
            99, 199 -> {
                if (granted) {
                    takePhoto()
                } else {
                    // On denial for either code, an explanation is shown and no photo is taken.
                    DialogHelper.showPermissionExplanation(R.string.perm_needed_explanation_camera, this)
                }
            }
        }
    }

    companion object {
        /**
         * Measures both buttons at 30 dip and applies the smaller fit to both, so they end with
         * equal text size. Example: textWidth 200 and measured width 250 give 200 / (250 × 1.4) ≈
         * 0.571, and textHeight 60 with height 40 gives 60 / 56 ≈ 1.071, so this button scales by
         * 0.571. If the other button scales by 0.8, both get 30 × 0.571 ≈ 17.1 dip. A scale above
         * 1 enlarges the text.
         */
        fun scaleButtons(titleActivity: TitleActivity) {
            val buttons = arrayOf(titleActivity.takePhotoButton, titleActivity.choosePhotoButton)
            var minScale = Float.MAX_VALUE
            val neededTextSize = 30f
            // The measured text is padded by 40% before comparing, so it takes up at most about
            // 71% of the available width and height.
            val textPadding = 1.4f

            for (button in buttons) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, neededTextSize)
                val b = button.measureText()
                val scaleW = button.textWidth / (b.width() * textPadding)
                val scaleH = button.textHeight / (b.height() * textPadding)

                val scale = Math.min(scaleW, scaleH)
                minScale = Math.min(minScale, scale)
            }

            val newSize = neededTextSize * minScale
            for (button in buttons) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize)
            }
        }

        /**
         * The action runs 250 ms after the views are hidden. The !! throws if runnable is null.
         * viewsHidden lets onResume restore the views.
         */
        fun hideViewsAndRun(titleActivity: TitleActivity, runnable: Runnable?) {
            titleActivity.logoImageView.visibility = ImageView.INVISIBLE
            titleActivity.takePhotoButton.visibility = View.INVISIBLE
            titleActivity.choosePhotoButton.visibility = View.INVISIBLE
            val handler = Handler()
            handler.postDelayed(runnable!!, 250)
            titleActivity.viewsHidden = true
        }
    }
}
