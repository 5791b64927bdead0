/*
 * Opens the app's store listing through a market: view intent and reports whether it could be
 * launched. If starting the activity throws, for example because no store app handles the intent,
 * it shows a single-button message box whose confirmation ends the process. With no activity at
 * all, that failure path exits at once.
 */
package app.util2

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.MessageBox
import com.dalnolin.mmt.R

class StoreUpdater {

    companion object {
        internal val PLAY_SERVICES_RESOLUTION_REQUEST = 10099
        fun update(activity: AppCompatActivity?): Boolean {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.dalnolin.mmt")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity?.startActivity(intent)
                return true
            } catch (e: Exception) {
                activity?.let {
                    MessageBox.openSingle(it, it.getString(R.string.error_not_install_store),
                            object : MessageBox.YesListener {
                                override fun OnYes() {
                                    System.exit(0)
                                }
                            })
                }

                if (activity == null) System.exit(0)
                return false
            }
        }
    }
}
