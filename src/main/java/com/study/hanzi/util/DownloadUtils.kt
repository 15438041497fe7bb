package com.study.hanzi.util

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/**
 * Downloads files into the app's own folder, off the main thread. A download is written to a
 * temporary file first, so a failed one leaves no file at its path.
 */
object DownloadUtils {
    interface DownloadListener {
        fun onDownloadSuccess()
        fun onDownloadFailed()
    }

    private lateinit var directory: File

    fun init(context: Context) {
        directory = File(context.filesDir, "download")
    }

    /**
     * Ends in "/", so callers append only a file name.
     */
    fun getDirectory() = directory.path + "/"

    fun download(url: String, path: String, listener: DownloadListener) {
        thread {
            // "a.png" downloads into "a.png.part" first.
            val part = File("$path.part")
            val done = try {
                directory.mkdirs()
                URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                // A false rename reports failure; only the rename makes the file appear at path.
                part.renameTo(File(path))
            } catch (e: IOException) {
                part.delete()
                false
            }
            // The listener runs on the download thread, not the main thread.
            if (done) listener.onDownloadSuccess() else listener.onDownloadFailed()
        }
    }
}
