/*
 * Supplies the plaza ViewPager with one FrameGridViewPage per category. All pages are created and
 * loaded in the constructor and kept in pages for the adapter's lifetime. The pager only attaches
 * and detaches them, and releasePages destroys them. Tab titles come from each category's catName.
 * setCurrentPosition and instantiateItem call startRefreshDelayed on the selected page.
 */
package cn.garmevio.pageSquare;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.apiManage.Portfolio.entity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class PlazaViewPagerAdapter extends PagerAdapter {
    private Context context;

    /**
     * Indexed the same way as categories, one page per category. When the list passed in is null,
     * both stay empty and getCount returns 0.
     */
    private ArrayList<FrameGridViewPage> pages = new ArrayList<>();
    private List<CategoryInfo> categories = new ArrayList<>();

    private int currentPosition = -1;

    private int previousPosition = -1;

    public PlazaViewPagerAdapter(Context context, List<CategoryInfo> list) {
        this.context = context;
        if(list != null){
            categories = list;
            for(int i=0; i<categories.size(); i++){
                FrameGridViewPage gridViewPage = new FrameGridViewPage(context);
                gridViewPage.loadCategory(categories.get(i));
                pages.add(gridViewPage);
            }
        }

    }

    /**
     * startRefreshDelayed runs only when the position changes to a value other than -1, so repeated calls for
     * the same page do nothing. position must be below the page count.
     */
    public void setCurrentPosition(int position) {
        // Example: going from -1 to 2 refreshes page 2, and a second call with 2 finds
        // previousPosition equal to 2 and does nothing.
        previousPosition = currentPosition;
        currentPosition = position;
        if (currentPosition != -1 && currentPosition != previousPosition) {
            previousPosition = currentPosition;
            FrameGridViewPage frameGridViewPage = pages.get(currentPosition);
            if (frameGridViewPage != null) {
                frameGridViewPage.startRefreshDelayed();
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (pages != null) {
            count = pages.size();
        }
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is taken from the prebuilt list rather than created here, so position must be
        // below getCount.
        FrameGridViewPage view = pages.get(position);
        // The selected page gets startRefreshDelayed again each time the pager attaches it.
        if (currentPosition != -1 && (currentPosition == position)) {
            if (view != null) {
                view.startRefreshDelayed();
            }
        }

        if (view != null) {
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Only detaches the page; it stays in pages with its loaded content and is added again by
        // a later instantiateItem.
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (categories != null) {
            // position must be a valid category index, otherwise List.get throws; a null entry
            // yields an empty title.
            CategoryInfo selected = categories.get(position);
            if(selected != null){
                return selected.catName;
            }
        }
        return "";
    }

    /**
     * Calls onDestroy on each page but keeps the list, so the adapter should not be shown again
     * after this.
     */
    public void releasePages() {
        if (pages != null && pages.size() > 0) {
            for (int i = 0; i < pages.size(); i++) {
                FrameGridViewPage frameGridViewPage = pages.get(i);
                if (frameGridViewPage != null) {
                    frameGridViewPage.onDestroy();
                }
            }
        }
    }
}
