/*
 * Shows clap rankings in a tabbed pager, with the set of tabs chosen by ClapRankViewType and the
 * period by RankPeriod. open packs the view type, period, index, code, name and cut size into the
 * extras. initActivity reads them back from the extras or saved state, and initLayout builds the
 * title, the fragments and their tab titles, then binds them to the ViewPager and TabLayout. Page
 * swipes and tab taps both report to selectMenu, which tracks the visible index.
 * onSaveInstanceState writes the same keys back, so a recreated activity rebuilds the same tabs.
 */
package com.dalnolin.mmt._frame.clap

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.base.AnimatedActivity
import app.norlafen.ClapRankFragment
import app.norlafen.ClapRankListFragment
import app.home.TabPagerAdapter
import app.util2.BundleUtils
import app.util2.StringUtil
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.google.android.material.tabs.TabLayout
import app.constants.ExtraKeys
import app.rank.RankPeriod
import app.model.TargetUser as RankTarget
import app.constants.RequestCodes
import com.dalnolin.mmt.R.id.btn_close
import com.dalnolin.mmt.R.id.btn_help
import com.dalnolin.mmt.R.id.pager
import com.dalnolin.mmt.R.id.tabLayout
import com.dalnolin.mmt.R.id.tv_title
import app.constants.AppConstants

class ClapRankActivity : AnimatedActivity(R.layout.activity_tab_list) {
    companion object {
        /**
         * index, code and name default to empty strings and cutSize defaults to 0; view and type
         * have no default and must always be given.
         */
        fun open(context: AppCompatActivity, view: ClapRankViewType, type: RankPeriod, index: String? = "", code: String? = "", name: String? = "", cutSize: Int = 0) {
            val bundle = Bundle().apply {
                putSerializable(ExtraKeys.TYPE, type)
                putString(ExtraKeys.INDEX, index)
                putString(ExtraKeys.NAME, name)
                putString(ExtraKeys.CODE, code)
                putSerializable(ExtraKeys.TYPE_VIEW, view)
                putInt(ExtraKeys.CUT_SIZE, cutSize)
            }
            val request = RequestCodes.REQUEST
            val intent = Intent(context, ClapRankActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, request)
        }
    }

    /**
     * initLayout has branches for DEFAULT, ARTIST_TOTAL and ARTIST_USER_TOTAL; USER matches none
     * of them, so it adds no fragments or tab titles.
     */
    enum class ClapRankViewType {
        DEFAULT,
        ARTIST_TOTAL,
        ARTIST_USER_TOTAL,
        USER
        ;
    }

    lateinit var mTypeView: ClapRankViewType
    lateinit var mType: RankPeriod

    lateinit var mPagerAdapter: TabPagerAdapter

    /**
     * Starts at 0, which matches the setCurrentItem(0) call at the end of initLayout.
     */
    var mFragmentVisibleIndex = 0

    var mIndex = ""
    var mCode = ""
    var mName: String? = null
    var mCutSize = 0

    /**
     * Returns early when the index is unchanged. Both listeners pass move=false because the pager
     * or the tab already shows that page; only move=true pushes the index to the pager.
     */
    fun selectMenu(index: Int, move: Boolean) {
        if (mFragmentVisibleIndex == index) {
            return
        }

        mFragmentVisibleIndex = index

        if (move) {
            findViewById<ViewPager>(pager).setCurrentItem(index)
        }
    }

    override fun initActivity(bundle: Bundle?) {
        // These casts need TYPE and TYPE_VIEW to be present, and open and onSaveInstanceState
        // always put both.
        mType = BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE) as RankPeriod
        mIndex = BundleUtils.getString(this, bundle, ExtraKeys.INDEX) ?: ""
        mCode = BundleUtils.getString(this, bundle, ExtraKeys.CODE) ?: ""
        mName = BundleUtils.getString(this, bundle, ExtraKeys.NAME)
        mCutSize = BundleUtils.getInt(this, bundle, ExtraKeys.CUT_SIZE)
        mTypeView = BundleUtils.getSerializable(this, bundle, ExtraKeys.TYPE_VIEW) as ClapRankViewType

        initLayout()
    }

    fun initLayout() {
        // This period title can be replaced twice below: first by the index title, then by the
        // ARTIST_USER_TOTAL branch, which wins because it runs last.
        findViewById<TextView>(tv_title).text = getString(if (mType == RankPeriod.MONTHLY) R.string.title_clap_monthly else R.string.title_clap_total)

        findViewById<ImageView>(btn_close).setOnClickListener {
            onCloseClick(it)
        }

        findViewById<ImageView>(btn_help).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                onHelpClick(it)
            }
        }

        val tabTitles: ArrayList<String> = ArrayList()
        val fragments: ArrayList<BaseListFragment> = ArrayList()

        if (StringUtil.isNotEmpty(mIndex)) {
            // Show the index with a dot after its first four characters
            var title = StringBuilder(mIndex)
            title = title.insert(4, ".")
            findViewById<TextView>(tv_title)?.text = getString(R.string.title_clap_history_rank, title)
        }

        when {
            // With an empty code DEFAULT yields two tabs, and a non-empty code adds a third
            // artist-supporter tab titled with mName; only this branch passes true and the cut
            // size to the list fragment.
            mTypeView == ClapRankViewType.DEFAULT -> {
                fragments.add(ClapRankListFragment.newInstance(mType, mIndex, mCode, true, mCutSize))
                fragments.add(ClapRankFragment.newInstance(mType, RankTarget.TOTAL, mIndex, mCode))
                tabTitles.apply {
                    add(getString(R.string.artist))
                    add(getString(R.string.supporter))
                }
                if (StringUtil.isNotEmpty(mCode)) {
                    // Titles and fragments are appended in the same order, so the title at
                    // position i labels fragment i in the loop below.
                    tabTitles.add(String.format(getString(R.string.artist_supporter), mName))
                    fragments.add(ClapRankFragment.newInstance(mType, RankTarget.ARTIST, mIndex, mCode))
                }
            }
            mTypeView == ClapRankViewType.ARTIST_TOTAL -> {
                fragments.add(ClapRankListFragment.newInstance(mType, mIndex, mCode))
                fragments.add(ClapRankFragment.newInstance(mType, RankTarget.TOTAL, mIndex, mCode))
                tabTitles.apply {
                    add(getString(R.string.artist))
                    add(getString(R.string.supporter))
                }
            }
            // Gives a single tab, so the tab strip is hidden further down.
            mTypeView == ClapRankViewType.ARTIST_USER_TOTAL -> {
                findViewById<TextView>(tv_title).text = getString(R.string.title_clap_artist_supporter, mName)
                fragments.add(ClapRankFragment.newInstance(mType, RankTarget.ARTIST, mIndex, mCode))
                tabTitles.apply {
                    add(getString(R.string.title_clap_artist_supporter, mName))
                }
            }
        }

        mPagerAdapter = TabPagerAdapter(mContext, fragments)

        findViewById<ViewPager>(pager)?.apply {
            // Each side keeps up to this many pages, so every page stays created once it has been
            // built.
            offscreenPageLimit = fragments.size
            adapter = mPagerAdapter
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                override fun onPageSelected(p0: Int) {
                    selectMenu(p0, false)
                }
            })
        }

        findViewById<TabLayout>(tabLayout).apply {
            // Creates the tabs from the pager adapter; the title loop below must run after this
            // call, because it overwrites the text of those tabs.
            setupWithViewPager(this@ClapRankActivity.findViewById<ViewPager>(pager))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(p0: TabLayout.Tab) {
                }

                override fun onTabUnselected(p0: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    selectMenu(tab.position, false)
                }
            })
        }

        // A single page needs no tab strip; ARTIST_USER_TOTAL always ends up here.
        if (tabTitles.size < 2) {
            findViewById<TabLayout>(tabLayout)?.visibility = View.GONE
        }

        tabTitles.forEachIndexed { index, title ->
            findViewById<TabLayout>(tabLayout).getTabAt(index)?.text = title
        }

        // Runs after the titles are set, so it applies to the final tab texts.
        AppConstants.changeTabsFont(findViewById(tabLayout))
        findViewById<ViewPager>(pager).setCurrentItem(0)
    }

    /**
     * Writes all six keys that initActivity reads, which keeps the casts there valid after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {
            putSerializable(ExtraKeys.TYPE, mType)
            putString(ExtraKeys.INDEX, mIndex)
            putString(ExtraKeys.CODE, mCode)
            putString(ExtraKeys.NAME, mName)
            putInt(ExtraKeys.CUT_SIZE, mCutSize)
            putSerializable(ExtraKeys.TYPE_VIEW, mTypeView)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onHelpClick(view: View) {
        // Opens the help notice for a fixed id through BoardDetailNoticeActivity.help.
        BoardDetailNoticeActivity.help(mContext, "5f92dc51f414515b4961d3ac")
    }
}
