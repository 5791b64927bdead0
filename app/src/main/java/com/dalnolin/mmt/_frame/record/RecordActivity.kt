/*
 * Shows a menu of four cards, each opening another screen: the current user's own record, vote
 * history, clap history and the event list. initActivity sets the title and close button, gives
 * titles and subtitles two different fonts, fills in the text of the first three cards, attaches
 * animated click handlers and finally calls focusWord on every title. Callers enter through open,
 * which starts the screen for a result with the shared request code.
 */
package com.dalnolin.mmt._frame.record

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.base.AnimatedActivity
import app.constants.RequestCodes
import app.session.UserSession
import app.util.FontUtils
import app.util.setClickAnimationListener
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.clap.ClapHisotryActivity
import com.dalnolin.mmt._frame.event.EventListActivity
import com.dalnolin.mmt._frame.user.UserActivity
import com.dalnolin.mmt._frame.vote.VoteHisotryActivity

class RecordActivity : AnimatedActivity(R.layout.activity_recoard) {

    companion object {
        /**
         * Starts the screen for a result under RequestCodes.REQUEST with an empty extras bundle,
         * so nothing is passed in, and the caller must be an AnimatedActivity.
         */
        fun open(context: AnimatedActivity) {
            val bundle = Bundle()

            val request = RequestCodes.REQUEST
            val intent = Intent(context, RecordActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    /**
     * Close only finishes; no result is set before finishing.
     */
    private fun onCloseClicked(view: View?) {
        finish()
    }

    /**
     * The user screen is opened for the logged-in user, with seq read from UserSession at click
     * time rather than cached.
     */
    private fun onMyRecordClicked(view: View) {
        UserActivity.open(mContext, UserSession.get().seq)
    }

    private fun onVoteHistoryClicked(view: View) {
        VoteHisotryActivity.open(mContext)
    }

    private fun onClapHistoryClicked(view: View) {
        ClapHisotryActivity.open(mContext)
    }

    private fun onEventListClicked(view: View) {
        EventListActivity.open(mContext)
    }

    override fun initActivity(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.recoard)
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(::onCloseClicked)

        // The first font goes to every title and the second to every subtitle, alternating down
        // the four cards.
        val fontDoHyeon = "DoHyeon-Regular.ttf"
        val fontHestia = "NotoSansKR-Regular-Hestia.otf"

        FontUtils.font(findViewById<TextView>(R.id.tv_title1), fontDoHyeon)
        FontUtils.font(findViewById<TextView>(R.id.tv_sub1), fontHestia)
        FontUtils.font(findViewById<TextView>(R.id.tv_title2), fontDoHyeon)
        FontUtils.font(findViewById<TextView>(R.id.tv_sub2), fontHestia)
        FontUtils.font(findViewById<TextView>(R.id.tv_title3), fontDoHyeon)
        FontUtils.font(findViewById<TextView>(R.id.tv_sub3), fontHestia)
        FontUtils.font(findViewById<TextView>(R.id.tv_title4), fontDoHyeon)
        FontUtils.font(findViewById<TextView>(R.id.tv_sub4), fontHestia)

        // Only the first three cards get their text here; the fourth keeps whatever its layout
        // defines.
        findViewById<TextView>(R.id.tv_title1).text = mContext.getString(R.string.my_menu1)
        findViewById<TextView>(R.id.tv_sub1).text = mContext.getString(R.string.title_my_recoard_sub)
        findViewById<TextView>(R.id.tv_title2).text = mContext.getString(R.string.title_vote_history)
        findViewById<TextView>(R.id.tv_sub2).text = mContext.getString(R.string.title_vote_previous_sub)
        findViewById<TextView>(R.id.tv_title3).text = mContext.getString(R.string.title_clap_history)
        findViewById<TextView>(R.id.tv_sub3).text = mContext.getString(R.string.title_clap_previous_sub)

        // Each card goes through setClickAnimationListener with a method reference wrapped in
        // View.OnClickListener, one handler per card from btn_1 to btn_4.
        setClickAnimationListener(findViewById<CardView>(R.id.btn_1), View.OnClickListener(::onMyRecordClicked))
        setClickAnimationListener(findViewById<CardView>(R.id.btn_2), View.OnClickListener(::onVoteHistoryClicked))
        setClickAnimationListener(findViewById<CardView>(R.id.btn_3), View.OnClickListener(::onClapHistoryClicked))
        setClickAnimationListener(findViewById<CardView>(R.id.btn_4), View.OnClickListener(::onEventListClicked))

        // focusWord runs last, after fonts and text are in place, with the same underline_white
        // color on all four titles.
        FontUtils.focusWord(findViewById(R.id.tv_title1), color = R.color.underline_white)
        FontUtils.focusWord(findViewById(R.id.tv_title2), color = R.color.underline_white)
        FontUtils.focusWord(findViewById(R.id.tv_title3), color = R.color.underline_white)
        FontUtils.focusWord(findViewById(R.id.tv_title4), color = R.color.underline_white)
    }
}
