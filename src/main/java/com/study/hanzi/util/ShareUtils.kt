/*
 * Saves an image file into the gallery, shares it through a chooser, and opens WeChat. Each needs
 * an existing file or an installed app; otherwise it returns early or shows a toast.
 */
package com.study.hanzi.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.net.URLConnection

object ShareUtils {
    /** Copies the image at path into the device's gallery; false when there is no such file. */
    fun saveImage(context: Context, path: String): Boolean {
        val file = File(path)
        if (!file.isFile) {
            return false
        }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        // The type is guessed from the name, such as image/png for a .png file.
        values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(file.name))
        // A refused insert returns false without a toast.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
        return true
    }

    fun shareImage(context: Context, path: String, title: String, target: String?) {
        // getUriForFile throws unless a FileProvider with the authority packageName +
        // ".fileprovider" covers this file.
        val file = File(path)
        if (!file.isFile) {
            return
        }
        // A null target leaves the chooser open to every app that takes images; the read grant
        // lets the receiver open the FileProvider URI.
        val intent = Intent(Intent.ACTION_SEND).setType("image/*").setPackage(target)
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, title))
    }

    fun openWechat(context: Context) {
        // Null when the package is not installed or has no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
        if (intent == null) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show()
        } else {
            context.startActivity(intent)
        }
    }
}
