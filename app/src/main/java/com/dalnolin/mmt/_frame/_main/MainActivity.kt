package com.dalnolin.mmt._frame._main

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.base.AnimatedActivity
import app.board.BoardFragment
import app.clap.ClapFragment
import app.constants.ExtraKeys
import app.event.ClapTutorialEvent
import app.event.EventMessage
import app.fragment.BaseListFragment
import app.home.TabPagerAdapter
import app.lounge.VoteFragment
import app.constants.RequestCodes
import app.dialog2.NoticePopup
import app.model.NoticeIgnoreList
import app.point.lounge.PointLoungeFragment
import app.session.UserSession
import app.util2.BundleUtils
import app.util2.SharedPrefsHelper
import com.dalnolin.mmt._frame._main.board.ArtistBoardType
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.dalnolin.mmt._frame.entry.IntroActivity
import com.dalnolin.mmt._frame.inquiry.InquiryActivity
import com.dalnolin.mmt._frame.mission.MissionActivity
import com.dalnolin.mmt.network.model.NoticePopupData
import com.google.gson.Gson
import mypage.MyPageFragment
import com.dalnolin.mmt.R
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The main screen: one tab per lounge (vote, board, clap, points, my page). Screens ask it for a
 * tab with EventMessage: 0 the point lounge, 1 the vote lounge, 2 the clap lounge. It is started
 * with the TYPE and TID of a push message (0 and none otherwise).
 */
class MainActivity : AnimatedActivity(R.layout.activity_main) {

    /** The tabs: title and fragment. */
    val mTabs = arrayListOf<Pair<Int, BaseListFragment>>()

    lateinit var mPagerAdapter: TabPagerAdapter
    var mStartType = 0
    var mStartTID: String? = null

    override fun initActivity(savedInstanceState: Bundle?) {
        mStartType = BundleUtils.getInt(this, savedInstanceState, ExtraKeys.TYPE)
        mStartTID = BundleUtils.getString(this, savedInstanceState, ExtraKeys.TID)

        mTabs.add(R.string.tab_vote to VoteFragment())
        mTabs.add(R.string.tab_board to BoardFragment())
        mTabs.add(R.string.tab_clap to ClapFragment())
        mTabs.add(R.string.tab_point to PointLoungeFragment())
        mTabs.add(R.string.tab_my to MyPageFragment())
        mPagerAdapter = TabPagerAdapter(this, ArrayList(mTabs.map { it.second }))
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.adapter = mPagerAdapter
        pager.offscreenPageLimit = mTabs.size
        findViewById<TabLayout>(R.id.tabLayout).apply {
            setupWithViewPager(pager)
            mTabs.forEachIndexed { i, tab -> getTabAt(i)?.setText(tab.first) }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = onTabSelected(position)
        })

        EventBus.getDefault().register(this)
        // A new start (not a recreation) shows the login's popup notices and the push message's screen.
        if (savedInstanceState == null) {
            showNotices(UserSession.notice ?: arrayListOf())
            UserSession.notice = null
            openPushTarget()
        }
    }

    /**
     * The screen that a push message names (FCMListenerService): 2 the inquiry chat, 4 the missions
     * (both dismiss its notification when they open), 7 the notice post TID, 8 the popup notice TID.
     */
    fun openPushTarget() {
        when (mStartType) {
            2 -> InquiryActivity.open(this)
            4 -> MissionActivity.open(this)
            7 -> mStartTID?.let { BoardDetailNoticeActivity.open(this, ArtistBoardType.NOTICE, it, getString(R.string.title_board_notice)) }
            8 -> mStartTID?.let { NoticePopup.open(this, it) }
        }
    }

    /** Shows the popup notices one after another, but those marked "never show" (NoticePopup). */
    fun showNotices(notices: List<NoticePopupData>) {
        val stored = SharedPrefsHelper.readString(this, "IGNORE_NOTICE_POPUP")
        val ignored = (if (stored.isNullOrEmpty()) null else Gson().fromJson(stored, NoticeIgnoreList::class.java))?.ignore_list ?: arrayListOf()
        val shown = notices.filter { it.seq !in ignored }
        if (shown.isNotEmpty()) NoticePopup.open(this, shown[0]) { showNotices(shown.drop(1)) }
    }

    /**
     * APP_RESTART (a new text size from the settings) starts the app again from IntroActivity. The
     * tabs' pickers (the my page's photo) start their screens from here: their results go back to them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RequestCodes.ResultCodes.APP_RESTART) {
            finishAffinity()
            startActivity(Intent(this, IntroActivity::class.java))
            return
        }
        mTabs.forEach { it.second.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(ExtraKeys.TYPE, mStartType)
        outState.putString(ExtraKeys.TID, mStartTID)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onTabSelected(position: Int) {
        mTabs.forEachIndexed { i, tab -> tab.second.visibleFragment(i == position) }
        // The clap lounge shows its tutorial the first time that it is opened.
        if (mTabs[position].first == R.string.tab_clap) EventBus.getDefault().post(ClapTutorialEvent())
    }

    /** Shows the tab of the given title, when it is there. */
    fun showTab(title: Int) {
        val index = mTabs.indexOfFirst { it.first == title }
        if (index >= 0) findViewById<ViewPager>(R.id.pager).currentItem = index
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(event: EventMessage) {
        when (event.message) {
            0 -> showTab(R.string.tab_point)
            1 -> showTab(R.string.tab_vote)
            2 -> showTab(R.string.tab_clap)
        }
    }
}
