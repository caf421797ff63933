package com.dorveza.util

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

object HttpDownloadUtility {
    @Throws(Exception::class)
    fun downloadFile(fileURL: String, saveDir: String): File? {
        val url = URL(fileURL)
        val httpConn = url.openConnection() as HttpURLConnection
        httpConn.connectTimeout = 5 * 1000
        // Reading responseCode sends the request.
        val responseCode = httpConn.responseCode
        var saveFilePath: String? = null

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            val disposition = httpConn.getHeaderField("Content-Disposition")
            val contentType = httpConn.contentType
            val contentLength = httpConn.contentLength
            val fileName = extractFilenameFromUrl(fileURL)
            println("Content-Type = $contentType")
            println("Content-Disposition = $disposition")
            println("Content-Length = $contentLength")
            println("fileName = $fileName")

            // opens input stream from the HTTP connection
            val inputStream = httpConn.inputStream

            // opens an output stream to save into file
            saveFilePath = "$saveDir${File.separator}$fileName"
            // mkdir creates only the last directory level, and its result is ignored.
            File(saveDir).mkdir()
            // Overwrites any existing file with the same name. A failed copy closes the streams and
            // the connection and removes the partial file, which would pass for a cached one.
            try {
                inputStream.use { FileOutputStream(saveFilePath).use { outputStream ->
                    Timber.e("$saveFilePath saved")
                    var bytesRead = -1
                    val buffer = ByteArray(4096)
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    bytesRead = inputStream.read(buffer)
                    while (bytesRead != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        bytesRead = inputStream.read(buffer)
                    }
                } }
            } catch (e: Exception) {
                File(saveFilePath).delete()
                httpConn.disconnect()
                throw e
            }
            println("File downloaded")
        } else {
            println("No file to download. Server replied HTTP code: $responseCode")
        }
        httpConn.disconnect()
        return if (saveFilePath != null) File(saveFilePath) else null
    }

    fun extractFilenameFromUrl(fileURL: String): String {
        return try {
            // The name is the last path segment: the query starts at the first "?" and may hold
            // slashes of its own.
            val queryChar = fileURL.indexOf("?")
            val slashChar = fileURL.lastIndexOf("/", if (queryChar < 0) fileURL.length else queryChar)
            fileURL.substring(slashChar + 1, if (queryChar < 0) fileURL.length else queryChar)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }
}
