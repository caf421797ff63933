/*
 * Lets a WebView page upload files through a system chooser that offers the gallery, an image
 * content picker and, where possible, photo and video capture. onShowFileChooser first needs
 * storage and camera permission; while asking, it parks the WebView callback and params in fields,
 * and onPermissionResult then cancels or re-enters it. It creates empty capture files, keeps their
 * file: paths and starts the chooser. onActivityResult turns what comes back into URIs, answers
 * the saved callback and clears it.
 */
package com.dorveza.webViewHelper

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class WebViewFileUploadHelper(private val activity: Activity) {

    /**
     * Kept so a permission round trip can rebuild the chooser with the same accept types.
     */
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * The file: URI of the empty photo file given to the camera; the result falls back to it when
     * the camera returns no data.
     */
    private var cameraFilePath: String? = null
    private var videoFilePath: String? = null
    /**
     * The WebView's callback for the pending upload; it is answered with URIs or null, then
     * cleared.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    @Throws(IOException::class)
    fun createImageFile(): File {
        val timestamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_" + timestamp + "_"
        val storageDir: File? =
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds random characters between prefix and suffix, so two calls in the
        // same second get different names. A null directory, as when external storage is
        // unavailable, puts the file in the default temporary directory.
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    @Throws(IOException::class)
    fun createVideoFile(): File {
        val timestamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val videoFileName: String = "file_" + timestamp + "_"

        val storageDir: File? =
            activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Uses the same naming as createImageFile, also under the pictures directory, with a .3gp
        // suffix.
        return File.createTempFile(videoFileName, ".3gp", storageDir)
    }

    /**
     * requestCode is not checked, so any result passed here is treated as the chooser's.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, results: Intent?) {
        val result: Array<Uri?>? = when {
            resultCode == Activity.RESULT_CANCELED -> {
                // Null tells the WebView the choice was cancelled.
                filePathCallback?.onReceiveValue(null)
                return
            }
            resultCode == Activity.RESULT_OK -> {
                if (this.filePathCallback == null) {
                    return
                }

                var clipData: ClipData?
                var stringData: String? = null
                try {
                    // A null intent throws here and is caught, leaving both values null, so the
                    // saved capture paths decide the result.
                    clipData = results!!.clipData
                    stringData = results.dataString
                } catch (e: Exception) {
                    clipData = null
                }

                when {
                    // A capture written to EXTRA_OUTPUT returns no data, so the path saved before
                    // launching becomes the result: the photo's, or the video's when only it was
                    // written.
                    clipData == null
                            && stringData == null
                            && (cameraFilePath != null || videoFilePath != null) -> {
                        val uris: Array<Uri?> = arrayOfNulls(1)
                        val taken = listOfNotNull(cameraFilePath, videoFilePath)
                        // The capture files start empty, so their length shows which one the
                        // camera wrote. With both paths set, an empty photo file and a 2 MB video
                        // file give the video. If neither file has data, the photo path is used.
                        uris[0] = Uri.parse(taken.firstOrNull { File(Uri.parse(it).path!!).length() > 0 } ?: taken[0])
                        uris
                    }
                    clipData != null -> {
                        // A multiple selection arrives here, with one URI per item.
                        val uris: Array<Uri?> = arrayOfNulls<Uri>(clipData.getItemCount())
                        for (i in 0 until clipData.getItemCount()) {
                            val item: ClipData.Item = clipData.getItemAt(i)
                            uris[i] = item.uri
                        }
                        uris
                    }
                    else -> {
                        val uris: Array<Uri?> = arrayOfNulls(1)
                        // Falls back to the returned data string when no bitmap came back
                        uris[0] = Uri.parse(try {
                            val extras = results!!.extras
                            val imageBitmap = extras!!["data"] as Bitmap?
                            val bytes = ByteArrayOutputStream()
                            imageBitmap!!.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                bytes
                            )
                            // Stores the returned thumbnail bitmap in the shared image collection
                            // and uses the content URI string that comes back. A missing intent,
                            // extra or bitmap throws, and the data string is used instead.
                            MediaStore.Images.Media.insertImage(
                                activity.getContentResolver(),
                                imageBitmap,
                                null,
                                null
                            )
                        } catch (e: Exception) {
                            stringData
                        })
                        uris
                    }
                }
            }
            else -> null
        }

        // Null item URIs are dropped, and a result code other than OK or CANCELED sends null.
        this.filePathCallback?.onReceiveValue(result?.filterNotNull()?.toTypedArray())

        // Cleared so a later result cannot answer the same upload twice.
        this.filePathCallback = null
    }

    fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            134 -> {
                // An empty grantResults, as when the request is interrupted, holds no denial and
                // so counts as granted here.
                if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                    fileChooserParams = null
                    return
                }
            }
        }

        // Any other request code also re-enters the chooser with the saved callback and params,
        // without a WebView.
        onShowFileChooser(null, filePathCallback, fileChooserParams)
    }

    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        // Check permissions
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        activity,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED)
        ) {

            // Below Android M both permissions are granted at install, so only M and above asks.
            // Returning true keeps the WebView waiting for the callback saved below.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                134
            )
            this.filePathCallback = filePathCallback
            this.fileChooserParams = fileChooserParams
            return true
        }

        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams

        var captureIntent: Intent? = null
        var captureVideoIntent: Intent? = null

        val acceptsVideo: Boolean = fileChooserParams.let { params ->
            params?.acceptTypes?.any { accept ->
                accept.split(""", ?+""".toRegex())
                    .any { t ->
                        when (t) {
                            "video/*", "*/*" -> true
                            else -> false
                        }
                    }
            }
        } ?: false

        // An empty acceptTypes array also offers video, while null params do not.
        val doVideo: Boolean = acceptsVideo || fileChooserParams.let { fp ->
            fp?.acceptTypes?.size == 0
        }

        // Run file pickers if exists
        captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (captureIntent!!.resolveActivity(activity.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
                captureIntent.putExtra("PhotoPath", cameraFilePath)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Log.e(TAG, "Image file creation failed", ex)
            }

            if (photoFile != null) {
                // The camera writes through the FileProvider content URI. The file: form is kept
                // because onActivityResult parses it to read the file's length.
                cameraFilePath = "file:" + photoFile.absolutePath
                captureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(
                        activity,
                        "com.dorveza.provider",
                        photoFile
                    )
                )
            } else {
                // Without a file, the photo option is left out of the chooser and no path is kept.
                captureIntent = null
                cameraFilePath = null
            }
        }

        // The video keeps its own path, so when both captures are offered, an empty result resolves
        // to whichever file the camera wrote.
        videoFilePath = null
        if (doVideo) {
            captureVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            if (captureVideoIntent!!.resolveActivity(activity.packageManager) != null) {
                // Create the File where the video should go
                var videoFile: File? = null
                try {
                    videoFile = createVideoFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e(TAG, "Video file creation failed", ex)
                }

                if (videoFile == null) {
                    captureVideoIntent = null
                } else {
                    videoFilePath = "file:" + videoFile.absolutePath
                    captureVideoIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, "com.dorveza.provider", videoFile)
                    )
                }
            }
        }

        // ACTION_PICK opens the image gallery. GET_CONTENT with CATEGORY_OPENABLE lists only
        // images that can be opened as a stream.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "image/*"

        val chooserIntents: Array<Intent?> = arrayOfNulls(3)
        chooserIntents[0] = captureIntent
        chooserIntents[1] = captureVideoIntent
        chooserIntents[2] = galleryIntent


        val chooserIntent: Intent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser")
        // The capture and gallery intents appear as extra entries beside the main content picker.
        // Null ones are filtered out, so a missing camera app or file just shortens the list.
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            chooserIntents.filterNotNull().toTypedArray()
        )

        // onActivityResult does not check this request code, 150.
        activity.startActivityForResult(chooserIntent, 150)

        return true
    }

    companion object {
        private const val TAG: String = "WebViewFileUploadHelper"
    }
}
