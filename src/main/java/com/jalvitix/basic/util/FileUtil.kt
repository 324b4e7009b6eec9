/*
 * Handles photo files: it registers an image with the media store, copies a file and picks a
 * capture directory. Registration and getPath both split at API 29. From API 29 up, getPath is
 * app-private and insertImage copies the file into the media library. Below API 29, the
 * DCIM/Camera file is registered where it lies.
 */
package com.jalvitix.basic.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtil {

    fun insertMediaPic(context: Context, filePath: String) : Boolean{
        if (TextUtils.isEmpty(filePath)){
            return false
        }
        val file = File(filePath)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android 10 及以上 拍照存储在应用私有目录，只需将图片插入媒体库即可。
            // Missing file returns false; a null insertImage result or its errors also return false.
            if (!file.exists()){
                return false
            }
            try {
                return MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, file.name, null) != null
            }catch (e: Exception){
                e.printStackTrace()
                false
            }

        }else {
            // This branch registers the file by its path in the _data column and returns true
            // without reading the insert result.
            val values = ContentValues()
            values.put("_data", file.absolutePath)
            values.put("mime_type","image/jpeg")
            values.put("datetaken", "" + System.currentTimeMillis())
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
            true
        }
    }

    /**
     * Returns false on an empty path, a missing, unreadable or non-regular source, or any I/O
     * error. The destination is created or overwritten, but its parent directory must already
     * exist, since a missing one throws inside the try.
     */
    fun copyFile(oldPathName : String? , newPathName : String?) : Boolean{
        if (oldPathName.isNullOrEmpty() || newPathName.isNullOrEmpty()){
            return false
        }
        return try {
            val oldFile = File(oldPathName)
            if (!oldFile.exists() || !oldFile.isFile || !oldFile.canRead()){
                return false
            }
            FileInputStream(oldPathName).use { input ->
                FileOutputStream(newPathName).use { output ->
                    input.copyTo(output)
                }
            }
            true
        }catch (e : Exception){
            e.printStackTrace()
            false
        }
    }

    fun getPath(context: Context): String {
        val path: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //android 10 及以上 拍照存储的目录 ： 应用私有目录 files/current/
            // The !! throws when getExternalFilesDir returns null, which it does while external
            // storage is unavailable.
            path = context.getExternalFilesDir("")!!.absolutePath + "/current/"
        } else {
            path = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/"
        }
        val file = File(path)
        // The returned path always ends with a slash, so a name is appended directly, e.g.
        // getPath(ctx) + "a.jpg". The mkdirs result is ignored.
        file.mkdirs()
        return path
    }
}
