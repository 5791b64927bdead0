/*
 * Builds a tabbed ranking screen from the view type, period, vote id, code and name given to open,
 * with one list fragment per tab in a ViewPager. initActivity reads those six values and must run
 * before initLayout, which picks the fragments and tab titles, ties the pager to the tab bar and
 * may jump to the monthly tab. selectMenu tracks the visible page, and the pager's page listener
 * calls it on every swipe. onSaveInstanceState writes the same six keys back, so a recreated
 * screen builds the same tabs.
 */
package com.dalnolin.mmt._frame.vote

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.base.AnimatedActivity
import app.constants.AppConstants
import app.constants.ExtraKeys
import app.constants.RequestCodes
import app.fragment.BaseListFragment
import app.home.TabPagerAdapter
import app.model.VoteRankType
import app.rank.RankPeriod
import app.ranking.UserRankFragment
import app.ranking.VoteRankFragment
import app.ranking.VoteRankFragment2
import app.ranking.VoteRankUserFragment
import app.util2.BundleUtils
import app.util2.StringUtil
import com.dalnolin.mmt.R
import com.dalnolin.mmt.R.id.btn_close
import com.dalnolin.mmt.R.id.pager
import com.dalnolin.mmt.R.id.tabLayout
import com.dalnolin.mmt.R.id.tv_title
import com.dalnolin.mmt.defined.TYPE_RANGE
import com.google.android.material.tabs.TabLayout

/**
 * The vote rankings, one tab per ranking fragment. A vote's ranking (MONTHLY, DAILY) shows its
 * artists (daily and monthly tabs while the vote runs, DAILY_MONTHLY) and its fans; the artist page
 * opens the total artist ranking with its fans (ARTIST_TOTAL) or one artist's fans
 * (ARTIST_USER_TOTAL).
 */
class VoteRankActivity : AnimatedActivity(R.layout.activity_tab_list) {
    companion object {
        /**
         * Null strings are stored as null, and initActivity turns a missing vId or code into an
         * empty string. The screen is started for a result with RequestCodes.REQUEST.
         */
        fun open(context: AppCompatActivity, view: TypeView, type: RankPeriod, vId: String? = null, title: String? = null, code: String? = null, name: String? = null) {
            val bundle = Bundle().apply {
                putSerializable(ExtraKeys.TYPE_VIEW, view)
                putSerializable(ExtraKeys.TYPE, type)
                putString(ExtraKeys.VID, vId)
                putString(ExtraKeys.TITLE, title)
                putString(ExtraKeys.CODE, code)
                putString(ExtraKeys.NAME, name)
            }
            val intent = Intent(context, VoteRankActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    /** DAILY and MONTHLY pick the first tab of a running vote's ranking. */
    enum class TypeView {
        MONTHLY,
        DAILY,
        ARTIST_TOTAL,
        ARTIST_USER_TOTAL
    }

    /**
     * Both are set in initActivity before initLayout reads them; reading either one earlier
     * throws.
     */
    lateinit var mTypeView: TypeView
    lateinit var mType: RankPeriod

    lateinit var mPagerAdapter: TabPagerAdapter
    /**
     * Position i in this list is page i of the pager and tab i of the tab bar, and selectMenu and
     * the title loop both rely on that.
     */
    val mFragments: ArrayList<BaseListFragment> = ArrayList()

    /**
     * This starts at 0, so selectMenu(0, …) returns at once until another page has been shown.
     */
    var mFragmentVisibleIndex = 0

    var mVID = ""
    var mTitle: String? = null
    var mCode = ""
    var mName: String? = null

    /** The fan lists load when their page is shown, so the page shown is told so. */
    fun selectMenu(index: Int, move: Boolean) {
        // When selectMenu(1, true) moves the pager, onPageSelected calls selectMenu(1, false).
        // This check ends that second call, so the fragment is told only once.
        if (mFragmentVisibleIndex == index) {
            return
        }

        mFragmentVisibleIndex = index
        mFragments[index].visibleFragment(true)

        // The page listener passes false because the pager is already on that page.
        if (move) {
            findViewById<ViewPager>(pager).setCurrentItem(index)
        }
    }

    override fun initActivity(bundle: Bundle?) {
        // The casts throw if either serializable is missing, so open must be given both.
        mTypeView = BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE_VIEW) as TypeView
        mType = BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE) as RankPeriod
        mVID = BundleUtils.getString(this, bundle, ExtraKeys.VID) ?: ""
        mTitle = BundleUtils.getString(this, bundle, ExtraKeys.TITLE)
        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""
        mName = BundleUtils.getString(this, bundle, ExtraKeys.NAME)

        initLayout()
    }

    fun initLayout() {
        findViewById<TextView>(tv_title).text = mTitle
        findViewById<ImageView>(btn_close).setOnClickListener { finish() }

        val tabTitles: ArrayList<String> = ArrayList()
        // Only MONTHLY gives the monthly user range. Every other period, DAILY_MONTHLY included,
        // gives TOTAL.
        val range = if (mType == RankPeriod.MONTHLY) TYPE_RANGE.MONTHLY else TYPE_RANGE.TOTAL

        // For example, a running vote (DAILY_MONTHLY) that has a code gets four tabs: daily,
        // monthly, fans and the artist's fans. Without a code it gets three.
        when (mTypeView) {
            TypeView.ARTIST_TOTAL -> {
                mFragments.add(VoteRankFragment2.newInstance())
                mFragments.add(UserRankFragment.newInstance(range))
                tabTitles.add(getString(R.string.tab_vote_artist))
                tabTitles.add(getString(R.string.tab_vote_supporter))
            }
            TypeView.ARTIST_USER_TOTAL -> {
                mFragments.add(UserRankFragment.newInstance(range, mCode))
                tabTitles.add(getString(R.string.tab_vote_artist_supporter, mName))
            }
            else -> {
                if (mType == RankPeriod.DAILY_MONTHLY) {
                    mFragments.add(VoteRankFragment.newInstance(mVID, VoteRankType.DAILY))
                    mFragments.add(VoteRankFragment.newInstance(mVID, VoteRankType.MONTH))
                    tabTitles.add(getString(R.string.tab_vote_daily))
                    tabTitles.add(getString(R.string.tab_vote_monthly))
                } else {
                    mFragments.add(VoteRankFragment.newInstance(mVID, VoteRankType.TOTAL))
                    tabTitles.add(getString(R.string.tab_vote_artist))
                }
                mFragments.add(VoteRankUserFragment.newInstance(mVID, null))
                tabTitles.add(getString(R.string.tab_vote_supporter))
                if (StringUtil.isNotEmpty(mCode)) {
                    mFragments.add(VoteRankUserFragment.newInstance(mVID, mCode))
                    tabTitles.add(getString(R.string.tab_vote_artist_supporter, mName))
                }
            }
        }

        mPagerAdapter = TabPagerAdapter(mContext, mFragments)

        findViewById<ViewPager>(pager)?.apply {
            // A limit as large as the page count keeps every fragment alive while the user swipes,
            // so a loaded list is not rebuilt.
            offscreenPageLimit = mFragments.size
            adapter = mPagerAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    selectMenu(position, false)
                }
            })
        }

        findViewById<TabLayout>(tabLayout).setupWithViewPager(findViewById<ViewPager>(pager))

        // Only ARTIST_USER_TOTAL yields a single tab, and in that case the tab bar is hidden.
        if (tabTitles.size < 2) {
            findViewById<TabLayout>(tabLayout)?.visibility = View.GONE
        }

        // setupWithViewPager has already made one tab per page, so getTabAt finds each index and
        // its text is replaced here.
        tabTitles.forEachIndexed { index, title ->
            findViewById<TabLayout>(tabLayout).getTabAt(index)?.text = title
        }

        AppConstants.changeTabsFont(findViewById(tabLayout))

        // A running vote opens on the tab (daily or monthly) that the lounge shows.
        if (mType == RankPeriod.DAILY_MONTHLY && mTypeView == TypeView.MONTHLY) {
            // Daily is added before monthly, so index 1 is the monthly tab. The visible index is
            // still 0, so the call is not stopped by the guard.
            selectMenu(1, true)
        }
    }

    /**
     * mVID and mCode are written as empty strings, not null, when they were absent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {
            putSerializable(ExtraKeys.TYPE_VIEW, mTypeView)
            putSerializable(ExtraKeys.TYPE, mType)
            putString(ExtraKeys.VID, mVID)
            putString(ExtraKeys.TITLE, mTitle)
            putString(ExtraKeys.CODE, mCode)
            putString(ExtraKeys.NAME, mName)
        }
    }
}
