/*
 * When the deletion message is confirmed, deletes stored keys, finishes every activity in the task
 * and restarts at the intro screen, just as logout does.
 */
package app.settings

import android.content.Intent

import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt.application.Keys

import app.dialog2.MessageBox

class UnregisterCompleteListener(private val adapter: SettingsAdapter) : MessageBox.YesListener {

    override fun OnYes() {
        Keys.removeAllKeys()
        adapter.mContext.finishAffinity()
        adapter.mContext.startActivity(Intent(adapter.mContext, IntroActivity::class.java))

    }

}
