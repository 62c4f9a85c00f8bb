/*
 * Shows a list of image records as ViewPager pages, building one FrameViewPage per position when
 * asked and tearing it down when the pager drops it. setData must come before the pager asks for
 * pages; until then getCount returns zero. Each removal also sends an analytics click event.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private String className = getClass().getName();

    private Context context;
    private List<ImageStore.ImageInfo> imageInfos;
    private FrameViewPage.Listener listener;

    public MyViewPagerAdapter(Context iContext) {
        this.context = iContext;
    }

    public void setData(List<ImageStore.ImageInfo> imageInfos, FrameViewPage.Listener listener, boolean isHistory) {
        this.imageInfos = imageInfos;
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int index, Object obj) {
        // A page below the current index gets the left-swipe event and any other the right-swipe
        // one. For example, with current item 5, dropping page 3 sends left-swipe.
        if (index < ((ViewPager) viewPager).getCurrentItem()) {
            TongJi.SensorsData.trackClick(R.string.选图页_查看大图_放大图_左滑浏览, context);
        } else {
            TongJi.SensorsData.trackClick(R.string.选图页_查看大图_放大图_右滑浏览, context);
        }
        FrameViewPage onePage = (FrameViewPage) obj;
        viewPager.removeView(onePage);
        // The page's bitmaps are freed only after it is detached from the pager.
        onePage.recycleImages();
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int index) {
        ImageStore.ImageInfo imageInfo = imageInfos.get(index);
        FrameViewPage view = new FrameViewPage(context);
        view.bindImage(imageInfo, listener);

        viewPager.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return (imageInfos == null ? 0 : imageInfos.size());
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return (v == o);
    }

}
