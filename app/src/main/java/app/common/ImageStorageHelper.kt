package app.common

import android.content.Context
import java.io.File

/**
 * The app's folder for the pictures it takes or saves (inside its own external files).
 */
object ImageStorageHelper {
    fun getImagesPath(context: Context): File {
        return File(context.getExternalFilesDir(null) ?: context.filesDir, "images")
    }

    fun createProjectDirectory(context: Context) {
        getImagesPath(context).mkdirs()
    }
}
