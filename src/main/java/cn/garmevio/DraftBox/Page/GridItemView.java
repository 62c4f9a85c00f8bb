/*
 * Builds one grid cell in code: a placeholder image under a vertical column that holds the item
 * picture, a hidden overlay with copy and delete buttons, and a separator line. A long press on
 * the column decodes the item's file, runs it through filter.applyFakeGlass, shows the overlay
 * with that result as its background and sets the shared ItemInfo.filtered flag. Copy,
 * resetAfterDelete and clearOverlayIfUnselected hide the overlay again and recycle the filtered
 * bitmap. Hosts call bindItem before setItemImageBitmap, because the latter rebuilds the overlay
 * only when the bound item is already flagged. Events go out through ItemViewListener together
 * with the bound position.
 */
package cn.garmevio.DraftBox.Page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.image.filter;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;

import cn.garmevio.widget.ImageViewX;

public class GridItemView extends FrameLayout {
    private final String TAG = GridItemView.class.getSimpleName();

    public FrameLayout imageContainer;
    public MyCustomImageView itemImage;
    public RelativeLayout overlayLayout;
    public LinearLayout buttonLayout;
    public ImageView copyBtn;
    public ImageView deleteBtn;
    public TextView tipText;
    private Bitmap itemBitmap;
    /**
     * Filtered copy shown as the overlay background; recycled by copy, resetAfterDelete and
     * clearOverlayIfUnselected, and replaced in setItemImageBitmap.
     */
    private Bitmap filteredBitmap;
    public ImageView bgImage;
    public LinearLayout contentLayout;
    public ImageView itemImgLine;

    /**
     * Its filtered flag records that the overlay is showing and stays with the item object across
     * rebinding, which setItemImageBitmap relies on.
     */
    private ItemInfo itemInfo;

    /**
     * Stays -1 until bindItem runs; every listener callback passes whatever value is stored here.
     */
    private int position = -1;
    private ItemViewListener itemViewListener;

    /**
     * Each callback gets the bound position and item, and each call is skipped when no listener is
     * set.
     */
    public interface ItemViewListener {
        void onItemClick(int position, ItemInfo itemInfo);

        void onItemLongClick(int position, ItemInfo itemInfo);

        void onDeleteClick(int position, ItemInfo itemInfo);

        void onCopyClick(int position, ItemInfo itemInfo);

        void onOverlayClick(int position, ItemInfo itemInfo);
    }

    public GridItemView(Context context) {
        super(context);
        initViews();
    }

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Called from both constructors; the two listener fields are instance initializers, which Java
     * runs right after super() and before the constructor body, so they are already set when they
     * are attached below.
     */
    public void initViews() {
        FrameLayout.LayoutParams rootParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.LEFT | Gravity.TOP;

        bgImage = new ImageView(getContext());
        bgImage.setScaleType(ScaleType.CENTER_CROP);
        // Added first so it sits beneath the content; setItemImageBitmap shows it only while no
        // bitmap is set.
        this.addView(bgImage, rootParams);

        rootParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.LEFT | Gravity.TOP;
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setOnLongClickListener(longClickListener);
        contentLayout.setOnClickListener(clickListener);
        this.addView(contentLayout, rootParams);

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        imageContainer = new FrameLayout(getContext());
        contentLayout.addView(imageContainer, itemParams);

        rootParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.LEFT | Gravity.TOP;
        itemImage = new MyCustomImageView(getContext());
        itemImage.setScaleType(ScaleType.CENTER_CROP);
        // The FrameLayout converts these LinearLayout params when the view is added, so itemImage
        // ends up with FrameLayout.LayoutParams, which setImageSize casts to.
        imageContainer.addView(itemImage, itemParams);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        overlayLayout = new RelativeLayout(getContext());
        // While INVISIBLE it receives no touches, so taps fall through to contentLayout; once
        // VISIBLE it takes taps over the image and reports onOverlayClick.
        overlayLayout.setVisibility(View.INVISIBLE);
        overlayLayout.setOnClickListener(clickListener);
        imageContainer.addView(overlayLayout, containerParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayout = new LinearLayout(getContext());
        overlayLayout.addView(buttonLayout, layoutParams);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Equal weights make the copy and delete buttons share the row's spare width equally.
        params.weight = 1;
        copyBtn = new ImageView(getContext());
        copyBtn.setScaleType(ScaleType.CENTER_INSIDE);
        copyBtn.setImageResource(R.drawable.draft_copy);
        copyBtn.setOnClickListener(clickListener);
        buttonLayout.addView(copyBtn, params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params1.weight = 1;
        deleteBtn = new ImageView(getContext());
        deleteBtn.setScaleType(ScaleType.CENTER_INSIDE);
        deleteBtn.setImageResource(R.drawable.draft_del);
        deleteBtn.setOnClickListener(clickListener);
        buttonLayout.addView(deleteBtn, params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        tipText = new TextView(getContext());
        tipText.setBackgroundResource(R.drawable.long_press_tip_bg);
        tipText.setText("长按可删除或复制");
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextColor(0xffffffff);
        tipText.setVisibility(View.GONE);
        overlayLayout.addView(tipText, params2);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemImgLine = new ImageView(getContext());
        itemImgLine.setScaleType(ScaleType.FIT_XY);
        itemImgLine.setImageResource(R.drawable.pageline);
        contentLayout.addView(itemImgLine, lineParams);
    }

    public ImageView getItemImgLine() {
        return itemImgLine;
    }

    public LinearLayout getItemLin() {
        return contentLayout;
    }

    /**
     * Sets the picture's width and height, then gives the overlay that same params object, so both
     * views end up width by height; the casts rely on the conversion done in initViews.
     */
    public void setImageSize(int width, int height) {
        if (itemImage != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            itemImage.setLayoutParams(layoutParams);
        }

        if (overlayLayout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemImage.getLayoutParams();
            layoutParams.height = height;
            overlayLayout.setLayoutParams(layoutParams);
        }
    }

    public ItemViewListener getItemViewListener() {
        return itemViewListener;
    }

    public void setItemViewListener(ItemViewListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    /**
     * Acts only when the bound item is not flagged: it hides the overlay and frees any leftover
     * filtered bitmap, and leaves flagged items untouched.
     */
    public void clearOverlayIfUnselected() {
        if (itemInfo != null && !itemInfo.filtered) {
            if (overlayLayout != null) {
                // The background is swapped to a plain colour before the recycle below, so the
                // overlay no longer draws the bitmap being freed.
                overlayLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                overlayLayout.setVisibility(INVISIBLE);
            }

            // 确保bitmap被回收
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                filteredBitmap.recycle();
                filteredBitmap = null;
            }

        }
    }

    /**
     * Needs a bound item, because itemInfo is read without a null check; performs the same
     * clearing steps that copy runs before it notifies.
     */
    public void resetAfterDelete() {
        itemInfo.filtered = false;
        PLog.logVerbose(TAG, "点击了响应,删除模板");

        if (overlayLayout != null) {
            overlayLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlayLayout.setVisibility(INVISIBLE);
        }

        // 确保bitmap被回收
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
    }

    /**
     * Consumes every long press on contentLayout, even when the item is already flagged or
     * decoding fails; any other view returns false.
     */
    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view == contentLayout) {
                if (itemInfo != null && !itemInfo.filtered) {
                    // Decodes at the overlay's measured size, so this depends on a layout pass
                    // having already run.
                    Bitmap inputBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), itemInfo.path, overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
                    if (inputBitmap != null && ! inputBitmap.isRecycled()) {
                        filteredBitmap = filter.applyFakeGlass(inputBitmap, 0x0D000000);
                    }
                    // The flag is set and the listener told only when a usable filtered bitmap
                    // exists.
                    if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                        itemInfo.filtered = true;
                        overlayLayout.setVisibility(View.VISIBLE);
                        overlayLayout.setBackgroundDrawable(new BitmapDrawable(filteredBitmap));
                        if (itemViewListener != null) {
                            itemViewListener.onItemLongClick(position, itemInfo);
                        }
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Dispatches by view identity; the content and copy branches read itemInfo without a null
     * check, so bindItem must come first.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {
            if (view == contentLayout) {
                PLog.logVerbose(TAG, "点击了第" + position + "个,跳转到创建页面");
                // While the item is flagged, a tap on the content does not open it.
                if (!itemInfo.filtered) {
                    if (itemViewListener != null) {
                        itemViewListener.onItemClick(position, itemInfo);
                    }
                }
            } else if (view == copyBtn) {
                // State is cleared before onCopyClick, so the listener sees filtered as false and
                // the overlay hidden.
                itemInfo.filtered = false;
                PLog.logVerbose(TAG, "点击了响应,复制模板");

                if (overlayLayout != null) {
                    overlayLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    overlayLayout.setVisibility(INVISIBLE);
                }

                // 确保bitmap被回收
                if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                    filteredBitmap.recycle();
                    filteredBitmap = null;
                }
                if (itemViewListener != null) {
                    itemViewListener.onCopyClick(position, itemInfo);
                }
            } else if (view == deleteBtn) {
                // Delete only notifies; the overlay and the flag stay as they are until
                // resetAfterDelete runs.
                if (itemViewListener != null) {
                    itemViewListener.onDeleteClick(position, itemInfo);
                }
            } else if (view == overlayLayout) {
                if (itemViewListener != null) {
                    itemViewListener.onOverlayClick(position, itemInfo);
                }
            }
        }
    };

    /**
     * A null bitmap brings the placeholder back; a real bitmap hides it and shows the content. For
     * a flagged item, the overlay is then rebuilt from this bitmap, which restores it after
     * bindItem has hidden it.
     */
    public void setItemImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            itemImage.setImageBitmap((Bitmap) null);
            bgImage.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(VISIBLE);
            itemImage.setImageBitmap(bitmap);
            bgImage.setVisibility(INVISIBLE);
        }
        itemBitmap = bitmap;
        if (itemBitmap != null && !itemBitmap.isRecycled() && itemInfo != null && itemInfo.filtered) {
            // The filter is given a separate ARGB_8888 copy of the same size, not the bitmap shown
            // in itemImage.
            Bitmap inputBitmap = Bitmap.createBitmap(itemBitmap.getWidth(), itemBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(inputBitmap);
            canvas.drawBitmap(itemBitmap, 0, 0, null);
            if (inputBitmap != null && !inputBitmap.isRecycled()) {
                // 回收旧的bitmap
                if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                    filteredBitmap.recycle();
                    filteredBitmap = null;
                }
                filteredBitmap = filter.applyFakeGlass(inputBitmap, 0x0D000000);
            }
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                itemInfo.filtered = true;
                overlayLayout.setVisibility(View.VISIBLE);
                overlayLayout.setBackgroundDrawable(new BitmapDrawable(filteredBitmap));
            }
        }
    }

    /**
     * Stores the item and position and hides the overlay without touching the flag or the filtered
     * bitmap; a following setItemImageBitmap call rebuilds the overlay for flagged items.
     */
    public void bindItem(ItemInfo itemInfo, int position) {
        this.itemInfo = itemInfo;
        this.position = position;
        if (overlayLayout != null) {
            overlayLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            overlayLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Inner ImageViewX subclass that keeps a path and a selection flag alongside the image for its
     * callers.
     */
    class MyCustomImageView extends ImageViewX {

        private String imagePath; // Store the image path

        private boolean selectedFlag = false;

        public MyCustomImageView(Context context) {
            super(context);
        }

        public void setSelectedFlag(boolean selectedFlag) {
            this.selectedFlag = selectedFlag;
        }

        // Method to set the image path
        public void setImagePath(String path) {
            this.imagePath = path;
        }

        // Method to get the image path
        public String getImagePath() {
            return imagePath;
        }
    }

    public ItemInfo getmItemInfo() {
        return itemInfo;
    }

}
