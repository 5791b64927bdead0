/*
 * Refreshes one vote row's countdown text through VoteAdapter.updateEndDate each time it is run.
 */
package app.vote.ui

import android.view.View
import com.dalnolin.mmt.network.model.VoteData

class CountdownTask(
    private val view: View,
    private val vote: VoteData,
    private val adapter: VoteAdapter,
) : Runnable {

    override fun run() {
        VoteAdapter.updateEndDate(view, vote, adapter)
    }
}
