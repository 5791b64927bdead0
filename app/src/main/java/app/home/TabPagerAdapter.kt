/*
 * Hands a fixed list of list fragments to a ViewPager by position, and the page count follows the
 * list's size. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed.
 */
package app.home

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter

import app.fragment.BaseListFragment

import java.util.ArrayList

class TabPagerAdapter(
  val mContext: AppCompatActivity,
  val mFragmensts: ArrayList<BaseListFragment>,
) :
    FragmentPagerAdapter(mContext.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  override fun getItem(position: Int): BaseListFragment {
    return mFragmensts[position]
  }

  override fun getCount(): Int {
    return mFragmensts.size
  }
}
