package com.dalnolin.mmt._frame.entry

import app.dialog2.MessageBox
import app.util2.StoreUpdater

/**
 * 최신 버전 업데이트 다이얼로그 창에서 이동을 누를 때 처리
 */
internal class UpdateDialogListener(private val activity: IntroActivity) : MessageBox.YesNoListener {

    override fun OnYes() {
        // The app closes only if the store could be opened. Otherwise it stays on this screen.
        if (StoreUpdater.update(activity.mContext)) {
            activity.finishAndRemoveTask()
        }
    }

    /**
     * Declining a forced update closes the whole task.
     */
    override fun OnNo() {
        activity.finishAndRemoveTask()
    }
}
