/*
 * Runs one debounced search, reloading the artist list from its first page on the UI thread unless
 * the query is null.
 */
package com.dalnolin.mmt._frame.selector

import java.util.TimerTask

class SearchDebounceTask(val newText: String?, val activity: MelviTixActivity): TimerTask() {

    override fun run() {
        cancel()
        if(newText != null) activity.mContext.runOnUiThread { activity.getArtistList(true) }
    }
}
