/*
 * Hosts three point history lists in a ViewPager with a matching TabLayout whose tabs use a custom
 * icon-and-text view. initLayout builds the fragments, attaches the adapter and links the tabs to
 * the pager, then replaces each tab's view through setupTabView. Page swipes and tab taps both
 * call selectMenu, which restyles every tab and records the visible index; only the initial call
 * asks it to move the pager. The close button finishes the activity and the help button opens a
 * notice page through BoardDetailNoticeActivity.help.
 */
package com.dalnolin.mmt._frame.history

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.base.AnimatedActivity
import app.home.TabPagerAdapter
import app.point.history.PointHistoryFragment
import app.fragment.BaseListFragment
import com.dalnolin.mmt.R
import com.dalnolin.mmt._frame.board.BoardDetailNoticeActivity
import com.google.android.material.tabs.TabLayout
import app.point.PointType
import app.constants.RequestCodes
import app.constants.AppConstants

class HistoryPointActivity : AnimatedActivity(R.layout.activity_tab_list) {
    companion object {
        fun open(context: AppCompatActivity) {
            val bundle = Bundle()
            val intent = Intent(context, HistoryPointActivity::class.java)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, RequestCodes.REQUEST)
        }
    }

    lateinit var mPagerAdapter: TabPagerAdapter
    var mFragmentVisibleIndex = 0

    /**
     * TAB_ICON and TAB_TEXT are indexed by tab position and must stay in the same order as the
     * fragments added in initLayout.
     */
    val TAB_ICON = intArrayOf(R.mipmap.img_clap_coin, R.mipmap.img_heart_coin, R.mipmap.img_star_coin)
    val TAB_TEXT = intArrayOf(R.string.point_history_1, R.string.point_history_2, R.string.point_history_3)

    override fun initActivity(bundle: Bundle?) {
        initLayout()
    }

    fun initLayout() {
        findViewById<ImageView>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.btn_help).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.btn_help).setOnClickListener {
            BoardDetailNoticeActivity.help(mContext, "5f8db03b306deb26dfa035b8")
        }
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_menu2)

        val fragments = ArrayList<BaseListFragment>().apply {
            add(PointHistoryFragment.newInstance(PointType.POINT1))
            add(PointHistoryFragment.newInstance(PointType.POINT2))
            add(PointHistoryFragment.newInstance(PointType.CASH))
        }
        mPagerAdapter = TabPagerAdapter(mContext, fragments)
        // The offscreen limit equals the page count, so the pager keeps every history fragment
        // alive instead of recreating them on swipe.
        findViewById<ViewPager>(R.id.pager).setOffscreenPageLimit(fragments.size)
        findViewById<ViewPager>(R.id.pager).setAdapter(mPagerAdapter)
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Passes false because the pager has already changed page, so only the tab styling and
            // the index need updating.
            override fun onPageSelected(position: Int) {
                selectMenu(position, false)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.pager))
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                selectMenu(tab.position, false)

            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.setText(getString(R.string.point_history_1))
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)?.setText(getString(R.string.point_history_2))
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)?.setText(getString(R.string.point_history_3))

        //각 탭의 동일한 헤더를 가지고 있도록 설정
        setupTabView(0)
        // Custom views are set only after setupWithViewPager has created the tabs; before that,
        // getTabAt would return null and the safe call would silently skip the tab.
        setupTabView(1)
        setupTabView(2)

        AppConstants.changeTabsFont(findViewById<TabLayout>(R.id.tabLayout))

        // Styles tab 0 as selected; mFragmentVisibleIndex already starts at 0, so selectMenu
        // returns before touching the pager, which opens on page 0 anyway.
        selectMenu(0, true)
    }

    fun setupTabView(i: Int) {
        // Inflates a fresh tab view on each call; an i outside 0..2 would throw when reading
        // TAB_TEXT.
        val view = LayoutInflater.from(this@HistoryPointActivity).inflate(R.layout.layout_tab, null) as LinearLayout
        val tabImage = view.findViewById<ImageView>(R.id.tabImage)
        val tabContent = view.findViewById<TextView>(R.id.tabContent)

        tabContent.setText(getString(TAB_TEXT[i]))
        tabImage.setImageResource(TAB_ICON[i])

        tabContent.setSingleLine(true)
        tabContent.ellipsize = TextUtils.TruncateAt.END

        findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.setCustomView(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Finds each tab's custom tabContent and tabImage views; the chosen tab gets white text and a
     * full-alpha icon, and the others get the translucent colour and a half-alpha icon.
     */
    fun selectMenu(menu: Int, isMoveViewPager: Boolean) {
        val count = findViewById<TabLayout>(R.id.tabLayout).tabCount
        for (i in 0 until count) {
            val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)
            val text = tab?.view?.findViewById<TextView>(R.id.tabContent)
            val image = tab?.view?.findViewById<ImageView>(R.id.tabImage)
            text?.setTextColor(Color.parseColor(if (i == menu) "#ffffff" else "#44ffffff")) // 텍스트 색상 변경
            image?.alpha = if (i == menu) 1.0f else 0.5f
        }

        // Styling runs on every call, but the index and the pager are updated only when the menu
        // differs from the recorded index.
        if (mFragmentVisibleIndex == menu) return
        mFragmentVisibleIndex = menu

        if (isMoveViewPager) findViewById<ViewPager>(R.id.pager).currentItem = menu
    }
}
