package com.dalnolin.mmt._frame._main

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
import app.util2.BundleUtils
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

        mTabs.add(R.string.tab_vote to app.lounge.VoteFragment())
        mTabs.add(R.string.tab_board to BoardFragment())
        mTabs.add(R.string.tab_clap to ClapFragment())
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
