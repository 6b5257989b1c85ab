/*
 * Inserts a new MediaStore image row and streams a JPEG file's bytes into it, reporting success as
 * a Boolean.
 */
package cn.rw.familylab.ui

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** 把实验记录里的照片复制一份到系统相册（MediaStore · Pictures）。 */
object GallerySave {
    /** 成功返回 true；任何失败（无权限、写入出错）返回 false。 */
    fun saveJpeg(context: Context, file: File, displayName: String): Boolean = runCatching {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "$displayName.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH exists only from Android Q. Older versions leave the folder to
            // MediaStore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = context.contentResolver
        // These returns leave saveJpeg itself with false when the resolver gives no row or no
        // stream.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        val out = resolver.openOutputStream(uri) ?: return false
        // Both streams are closed even if the copy throws, and runCatching turns that exception
        // into false.
        out.use { file.inputStream().use { input -> input.copyTo(it) } }
        true
    }.getOrDefault(false)
}
