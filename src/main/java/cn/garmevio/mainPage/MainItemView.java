/*
 * Builds one tile view in code: a vertical column holding a stretched image above a thin page-line
 * strip, with a full-size loading overlay stacked on top in the same frame. The inner image view
 * owns an image-loading listener that records whether its image has loaded. For items whose info
 * type is TYPE_PAGE, that listener shows the page line only once a load completes. The listener
 * reads the outer view's itemInfo when each callback runs, so setItemInfo must be called before a
 * load finishes for the line to follow the item's type.
 */
package cn.garmevio.mainPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import cn.garmevio.widget.ImageViewX;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MainItemView extends FrameLayout {

    private final String TAG = MainItemView.class.getSimpleName();
    public LinearLayout container;
    public MyCustomImageView itemImage;
    public ImageView loadingIcon;
    public RelativeLayout loadingLayer;
    public ImageView pageLine;
    private MainItemInfo itemInfo;
    private int position = -1;

    public MainItemView(Context context) {
        super(context);
        initViews();
    }

    public MainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Children are added in stacking order: the container first and the loading layer last, so the
     * layer draws above the image and the line whenever it is made visible. Every constructor
     * calls this, so the public view fields are non-null once construction returns.
     */
    public void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        container = new LinearLayout(getContext());

        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, params);

        // 添加items
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT height and weight 1, the image takes whatever height the fixed line
        // leaves: if the container is 800 px and the line measures 6 px, the image gets 794 px.
        layoutParams.weight = 1;
        itemImage = new MyCustomImageView(getContext());
        itemImage.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(itemImage, layoutParams);

        // 添加滚动条
        LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.getRealPixel(5));
        // Weight 0 keeps the line at its fixed height. It starts INVISIBLE rather than GONE, so
        // its space stays reserved and the image does not resize when the line appears.
        pageLayoutParams.weight = 0;
        pageLine = new ImageView(getContext());
        pageLine.setScaleType(ImageView.ScaleType.FIT_XY);
        pageLine.setPadding(Utils.getRealPixel(2), 0, Utils.getRealPixel(2), 0);
        pageLine.setImageResource(R.drawable.pageline1);
        pageLine.setVisibility(View.INVISIBLE);
        container.addView(pageLine, pageLayoutParams);

        // loading layer
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        loadingLayer = new RelativeLayout(getContext());
        loadingLayer.setVisibility(View.INVISIBLE);
        // The empty click listener makes the overlay clickable, so while it is visible it consumes
        // taps instead of letting them reach the image beneath.
        loadingLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        addView(loadingLayer, params);

        // loading
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.business_loading);
        loadingLayer.addView(loadingIcon, lp);
    }

    public void setItemImageBitmap(Bitmap bm) {
        // A null bitmap clears the image and hides the whole column, page line included. INVISIBLE
        // keeps the column's size, so the frame does not need a new layout pass.
        if (bm == null) {
            itemImage.setImageBitmap((Bitmap)null);
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            itemImage.setImageBitmap(bm);
        }
    }

    /**
     * Only stores the values; nothing here starts a load or changes any visibility.
     */
    public void setItemInfo(MainItemInfo info, int position) {
        itemInfo = info;
        this.position = position;
    }

    public MainItemInfo getmItemInfo() {
        return itemInfo;
    }

    /**
     * Image view that carries its own URL and a single listener created at construction, so every
     * call to getLoadingListener returns the same object.
     */
    class MyCustomImageView extends ImageViewX {

        private String imageUrl;
        private boolean loaded = false;
        private ImageLoadingListener loadingListener;

        public MyCustomImageView(Context context) {
            super(context);
            initListener();
        }

        public boolean isLoaded() {
            return loaded;
        }

        private void initListener() {
            loadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // A new load always hides the line, whatever the item type, so a line left
                    // from the previous image does not show while loading.
                    loaded = false;
                    pageLine.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    loaded = false;
                    // The null check lets a load fail before setItemInfo has been called; for
                    // other types the line is left as it is.
                    if (itemInfo != null && itemInfo.type == MainItemInfo.TYPE_PAGE) {
                        pageLine.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    loaded = true;
                    if (itemInfo != null && itemInfo.type == MainItemInfo.TYPE_PAGE) {
                        pageLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // Cancellation only resets the flag and leaves the page line as it was.
                    loaded = false;
                }
            };
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String url) {
            imageUrl = url;
        }

        public ImageLoadingListener getLoadingListener() {
            return loadingListener;
        }


    }
}
