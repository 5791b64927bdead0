package app.loading

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dalnolin.mmt.R

/**
 * The one loading indicator over a screen. show() puts it up after the given wait (so quick
 * answers don't flash it), hide() takes it down; both may be called from any thread.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
    }

    companion object {
        private val handler = Handler(Looper.getMainLooper())
        private var dialog: LoadingDialog? = null

        fun show(context: Context, delay: Long = 300L) = onMain {
            hideNow()
            if ((context as? Activity)?.isFinishing != true) {
                val loading = LoadingDialog(context)
                dialog = loading
                handler.postDelayed({ if (dialog === loading) loading.show() }, delay)
            }
        }

        fun show(context: Context, delay: Int) = show(context, delay.toLong())

        fun hide() = onMain { hideNow() }

        private fun onMain(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
        }

        private fun hideNow() {
            dialog?.let { if (it.isShowing) it.dismiss() }
            dialog = null
        }
    }
}
