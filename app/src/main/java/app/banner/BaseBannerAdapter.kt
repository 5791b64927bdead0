package app.banner

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * The adapter of a banner pager (LoopingViewPager): createView makes a page's view and bindBanner
 * fills it from itemList. isAutoScroll says whether the pager turns the pages by itself.
 */
abstract class BaseBannerAdapter<T>(val itemList: List<T>, val isAutoScroll: Boolean) : PagerAdapter() {

    abstract fun createView(position: Int, container: ViewGroup, viewType: Int): View

    abstract fun bindBanner(convertView: View, position: Int, viewType: Int)

    override fun getCount(): Int = itemList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = createView(position, container, 0)
        bindBanner(view, position, 0)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
