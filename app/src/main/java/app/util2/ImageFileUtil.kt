/*
 * Holds file and image-storage helpers for copying streams into files, deleting, renaming and
 * creating files, and saving a bitmap as a JPEG into shared picture storage. saveBitmapFile drives
 * the main path. It fills MediaStore values with buildImageValues and writes through
 * compressBitmap. It then registers or publishes the image, using a pending MediaStore insert on
 * Android Q and later and a plain file in the public Pictures directory below that. copyFile
 * relies on the writeStream extension to move bytes. No state is kept, and every method works only
 * on its arguments.
 */
package app.util2

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object ImageFileUtil {

    /**
     * The timestamps use different units: DATE_ADDED is in seconds (5,250 ms gives 5), while
     * DATE_TAKEN, set only from Q on, is in milliseconds.
     */
    internal fun buildImageValues(): ContentValues {
        val values = ContentValues()
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
        }
        return values
    }

    /**
     * Copies the receiver in 4096-byte chunks until read returns -1. The output is closed in
     * finally, but the receiver stream is left open for the caller. Any IOException, including one
     * from opening the file, gives false.
     */
    fun InputStream.writeStream(file: File): Boolean {
        return try {
            val out = FileOutputStream(file)
            try {
                val buf = ByteArray(4096)
                while (true) {
                    val len = read(buf)
                    if (len < 0) break
                    out.write(buf, 0, len)
                }
            } finally {
                out.close()
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * A null stream is skipped. Quality 100 is the highest JPEG quality. The stream is closed here.
     * Exceptions are printed and not rethrown. Returns whether the image was written.
     */
    fun compressBitmap(bitmap: Bitmap, out: OutputStream?): Boolean {
        return out != null && try {
            out.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * use closes the input stream after writeStream returns, and an IOException from opening the
     * source gives false.
     */
    fun copyFile(file: File?, destFile: File): Boolean {
        return try {
            FileInputStream(file).use { stream -> stream.writeStream(destFile) }
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Recurses depth-first, so each subdirectory's contents are removed before that subdirectory,
     * and finally this directory, is deleted.
     */
    fun deleteDirectory(path: String?): Boolean {
        val dir = File(path)
        var ok = false
        try {
            if (dir.exists()) {
                // listFiles returns null when the path is not a readable directory; iterating it
                // then throws, and the catch turns that into false.
                val files = dir.listFiles()
                for (f in files) {
                    if (f.isDirectory) {
                        deleteDirectory(f.absolutePath)
                    } else {
                        f.delete()
                    }
                }
            }
            dir.delete()
            ok = true
        } catch (e: Exception) {
            ok = false
        }

        return ok
    }

    /**
     * A missing file counts as success, because ok starts true and only a failed delete or an
     * exception makes it false.
     */
    fun deleteFile(path: String?): Boolean {
        var ok = true
        val file = File(path)
        try {
            if (file.exists()) ok = file.delete()
        } catch (e: Exception) {
            ok = false
        }

        return ok
    }

    fun exsitFile(path: String?): Boolean {
        val file = File(path)
        return file.exists()
    }

    /**
     * Returns the File whether or not creation worked, because an IOException is only printed;
     * callers cannot assume the file exists.
     */
    fun getFile(parentFile: File?, path: String?): File {
        val file = File(parentFile, path)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return file
    }

    fun getRootPath(context: Context?): String {
        val path: String
        path = Environment.getExternalStorageDirectory().toString()
        return path
    }

    fun renameFile(oldPath: String?, newPath: String?): Boolean {
        return try {
            val ok = File(oldPath).renameTo(File(newPath))
            if (ok) true else false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the saved image's URI as a string, or null when writing fails. On Q and later it is
     * a MediaStore content URI, and below Q it is a FileProvider URI for the written file.
     */
    fun saveBitmapFile(context: Context, bitmap: Bitmap): String? {
        var savedUri: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = buildImageValues()
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/")
            // The pending flag hides the row from other apps until the bytes are written and the
            // flag is cleared below.
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, true)
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            if (uri != null) {
                if (!compressBitmap(bitmap, context.contentResolver.openOutputStream(uri))) {
                    // Removes the half-created row so that a failed write leaves no empty entry
                    // behind.
                    context.contentResolver.delete(uri, null, null)
                    return null
                }
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, false)
                // Reuses the same values with IS_PENDING now false, which publishes the finished
                // image.
                context.contentResolver.update(uri, values, null, null)
                savedUri = uri.toString()
            }
        } else {
            val directory = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            // Names the file after the current millisecond, so a clock reading of 1234 gives
            // 1234.jpg.
            val fileName = System.currentTimeMillis().toString() + ".jpg"
            val file = File(directory, fileName)
            if (!compressBitmap(bitmap, FileOutputStream(file))) {
                file.delete()
                return null
            }
            val values = buildImageValues()
            // Below Q the row points at the already written file through the DATA column instead
            // of being written through the resolver.
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // getUriForFile throws if the file's directory is not among the paths configured for
            // that provider authority.
            savedUri = FileProvider.getUriForFile(context, "com.dalnolin.mmt.provider", file).toString()
        }

        return savedUri
    }
}
