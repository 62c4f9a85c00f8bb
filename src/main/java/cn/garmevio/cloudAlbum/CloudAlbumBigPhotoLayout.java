/*
 * Full-screen viewer that pages through an album's photos, merging its photo groups into one list
 * and opening on the chosen photo. A caller constructs it and then calls setPhotoData, which
 * stores the background, groups and selected photo before building the views through initViews.
 * Subclasses supply the abstract callbacks for back, action, choosing photos or group keys, bar
 * visibility and view readiness. The pager's scroll listener keeps currentPosition and the page
 * indicator in step, and the select and secondary buttons read currentPosition to choose what they
 * report.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumBigPhotoLayout extends RelativeLayout {
    public Context context;
    /**
     * Index in photoList of the selected photo, used as the pager's first page; it keeps its old
     * value if no photo matches.
     */
    public int currentIndex;
    /**
     * Flattened photos of every group, in groupKeys order; the pager adapter is built over this
     * same list.
     */
    public List<PhotoInfo> photoList = new ArrayList<>();
    protected PhotoInfo selectedPhoto;
    protected ImageLoader imageLoader;
    protected Drawable backgroundDrawable;
    /**
     * Refilled from the key set of photoGroups in setPhotoData, so that map's iteration order sets
     * the order of photoList.
     */
    protected List<String> groupKeys = new ArrayList<>();
    public String currentGroup = null;
    public String currentKey = null;

    protected RelativeLayout rootLayout;
    protected RelativeLayout topPanel;
    protected RelativeLayout bottomPanel;
    protected PressedButton backButton;
    protected PressedButton primaryButton;
    protected PressedButton selectButton;
    protected PressedButton secondaryButton;


    /************图片浏览相关数据********************/
    public Handler handler;
    public String albumId;

    /**
     * Written only in onPageScrolled, so it holds the default 0 until the pager reports a scroll.
     */
    public int currentPosition;
    public ProgressDialog progressDialog;
    public TextView pageIndicator;
    public ViewPager viewPager;
    public AlbumPhotoPagerAdapter pagerAdapter;
    protected Map<String, List<PhotoInfo>> photoGroups;

    // 创建一个仅用于展示文字的加载进度框
    public ProgressDialog createProgressDialog(String msg) {
        // The dialog is kept in progressDialog as well as returned, replacing any earlier one; it
        // is not shown here, so the caller must call show().
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        return progressDialog;
    }

    protected abstract void onBackClicked();

    protected abstract void onActionClicked();

    protected abstract void onGroupKeysChosen(List<String> groupIds);

    protected abstract void onPhotosChosen(List<PhotoInfo> photos);

    protected abstract void onBarsHidden();

    protected abstract void onBarsShown();

    /**
     * 在所有的view初始化完成之后回调的方法
     */
    protected abstract void onViewsReady();

    /**
     * 初始化视图
     */
    protected void initViews() {
        // Inflated with no parent, so its size comes from rootLayoutParams; -1 is MATCH_PARENT,
        // making the root fill this layout.
        rootLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(CloudAlbumConfig.C, null);
        LayoutParams rootLayoutParams = new LayoutParams(-1, -1);
        this.addView(rootLayout, rootLayoutParams);
        viewPager = (ViewPager) rootLayout.findViewById(CloudAlbumConfig.D);
        if (this.photoList != null) {
            // Appends each group's photos in key order; for example, groups A=[p1,p2] and B=[p3]
            // give [p1,p2,p3].
            for (int i = 0; i < this.groupKeys.size(); i++) {
                this.photoList.addAll(this.photoGroups.get(this.groupKeys.get(i)));
            }
        }

        if (photoList.size() > 0) {
            // Linear search with equals keeps the first match; with [p1,p2,p3] and p3 selected,
            // currentIndex becomes 2 and the pager opens on the third page. selectedPhoto must be
            // non-null whenever the list is non-empty.
            for (int i = 0; i < photoList.size(); i++) {
                if (this.selectedPhoto.equals(photoList.get(i))) {
                    currentIndex = i;
                    break;
                }
            }
        }
        pagerAdapter = new AlbumPhotoPagerAdapter(context, photoList, imageLoader
                , new AlbumPhotoPagerAdapter.PagerAdpterCallback() {
            @Override
            public void onFullScreenToggled(boolean isOn) {
                // The adapter's full-screen toggle maps true to onBarsShown and false to
                // onBarsHidden.
                if (isOn) {
                    onBarsShown();
                } else {
                    onBarsHidden();
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);

        topPanel = (RelativeLayout) rootLayout.findViewById(CloudAlbumConfig.F);
        backButton = (PressedButton) rootLayout.findViewById(CloudAlbumConfig.b);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        pageIndicator = (TextView) rootLayout.findViewById(CloudAlbumConfig.E);
        // The indicator is 1-based: index 2 of three photos shows "3/3".
        pageIndicator.setText(currentIndex + 1 + "/" + this.photoList.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void b(int value) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled passes the first page currently shown, so during a drag both the
                // indicator and currentPosition follow that page.
                pageIndicator.setText(position + 1 + "/" + photoList.size());
                currentPosition = position;
            }

            @Override
            public void a(int value) {

            }
        });
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBars();
            }
        });

        bottomPanel = (RelativeLayout) rootLayout.findViewById(CloudAlbumConfig.G);
        primaryButton = (PressedButton) rootLayout.findViewById(CloudAlbumConfig.H);
        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
        selectButton = (PressedButton) rootLayout.findViewById(CloudAlbumConfig.J);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check stops currentPosition from reading past the list; the subclass
                // receives a one-element list holding the current photo.
                if (photoList != null && currentPosition < photoList.size()) {
                    List<PhotoInfo> photos = new ArrayList<>();
                    photos.add(photoList.get(currentPosition));
                    onPhotosChosen(photos);
                }
            }
        });

        secondaryButton = (PressedButton) rootLayout.findViewById(CloudAlbumConfig.K);
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoList != null && currentPosition < photoList.size()) {
                    List<String> keys = new ArrayList<>();
                    // Field f of the current photo is wrapped in a one-element list for
                    // onGroupKeysChosen.
                    keys.add(photoList.get(currentPosition).f);
                    onGroupKeysChosen(keys);
                }
            }
        });
        // 按住其中一个按钮时禁用另一个按钮
        secondaryButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    primaryButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    primaryButton.setEnabled(true);
                }
                // Returning false leaves the event unconsumed, so the button's own press handling
                // and click listener still run.
                return false;
            }
        });

        primaryButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    secondaryButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    secondaryButton.setEnabled(true);
                }
                return false;
            }
        });
        // Called last, after every view is found and every listener is set, so subclasses can use
        // any of these fields.
        this.onViewsReady();
    }

    private void hideBars() {
        // Each panel slides by its own height over 256 ms: the top one up and the bottom one down.
        // Before layout getHeight returns 0, so the panels would not move.
        this.translateView(topPanel, 256, 0, 0, 0, -topPanel.getHeight());
        this.translateView(bottomPanel, 256, 0, 0, 0, bottomPanel.getHeight());
    }

    /**
     * 设定选择图片之后的参数值
     */
    public void setPhotoData(Drawable background, String albumId
            , PhotoInfo photo, Map<String, List<PhotoInfo>> groups) {
        backgroundDrawable = background;
        // Uses the given drawable, or a fixed color when it is null.
        if (backgroundDrawable != null)
            this.setBackgroundDrawable(backgroundDrawable);
        else
            this.setBackgroundColor(0xfff7afb2);
        this.albumId = albumId;
        this.photoGroups = groups;
        this.groupKeys.clear();
        // groups must be non-null, since its keySet is read directly.
        this.groupKeys.addAll(photoGroups.keySet());
        selectedPhoto = photo;
        currentIndex = currentIndex;
        imageLoader = ImageLoader.getInstance();
        // Takes the shared ImageLoader and resumes it, so loading continues if the loader was
        // paused elsewhere.
        imageLoader.resume();
        // Must follow the assignments above, because initViews reads photoGroups, groupKeys and
        // selectedPhoto.
        this.initViews();
    }

    public CloudAlbumBigPhotoLayout(Context context) {
        super(context);
        this.context = context;
        // The no-argument Handler binds to the Looper of the thread running the constructor.
        handler = new Handler();
    }

    /**
     * 对View的平移动画
     */
    public void translateView(final View view, long duration, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // Deltas are in pixels relative to the view's current position; setFillAfter keeps the
        // final offset drawn, but the view's layout bounds and touch area stay where they were.
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
}
