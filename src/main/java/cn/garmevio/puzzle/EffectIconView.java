/*
 * Shows one filter tile: a preview picture, a background thumbnail, a name label at the bottom
 * left and an overlay picture that reflects the checked and animating state. bindItem stores an
 * ItemInfos and the two flags, then refreshView decodes the images from the item's resIds: index 0
 * for the preview, and index 1 or 2 for the overlay depending on the state. setCheck and
 * recycleOriginal later switch only the overlay. Every bitmap this view decodes is recycled before
 * its field is reassigned, and recycleBitmaps releases them all together with the item's
 * thumbnail.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class EffectIconView extends FrameLayout {
    public ImageView previewView;
    public ImageView bgView;
    public TextView filterNameView;
    public ImageView effectView;
    public ImageView animView;
    private Bitmap thumbBitmap; // 预览图
    private Bitmap effectBitmap; // 滤镜图标
    /**
     * Item currently bound by bindItem; while it is null, setCheck, recycleOriginal and
     * refreshView do nothing.
     */
    private ItemInfos itemInfos;
    /**
     * Selection flag read by refreshView to choose the overlay; set by bindItem, setCheck and
     * isChecked.
     */
    private boolean checked = false;

    public EffectIconView(Context context) {
        super(context);
        initViews();
    }

    public EffectIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EffectIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Returns null until an item is bound, unlike getFilterName, which dereferences the item
     * directly.
     */
    public String getViewText() {
        return itemInfos != null ? itemInfos.filterName : null;
    }

    /**
     * FrameLayout draws children in the order they are added, so the overlay added last covers the
     * preview, the background and the label. An animation view added later by refreshView goes
     * above all of them.
     */
    public void initViews() {

        LayoutParams mainlp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mainlp.gravity = Gravity.CENTER;
        previewView = new ImageView(getContext());
        previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(previewView, mainlp);

        // The background and the label share the 94-unit width, scaled through
        // UtilsIni.getRealPixel, so the label lines up under the 90-unit-high background.
        LayoutParams thumblp = new LayoutParams(UtilsIni.getRealPixel(94), UtilsIni.getRealPixel(90));
        bgView = new ImageView(getContext());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumblp.gravity = Gravity.LEFT | Gravity.TOP;
        addView(bgView, thumblp);

        LayoutParams nameViewlp = new LayoutParams(UtilsIni.getRealPixel(94), UtilsIni.getRealPixel(20));
        filterNameView = new TextView(getContext());
        filterNameView.setSingleLine();
        filterNameView.setGravity(Gravity.CENTER);
        filterNameView.setTextColor(Color.WHITE);
        filterNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        nameViewlp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addView(filterNameView, nameViewlp);

        LayoutParams effectViewlp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        effectViewlp.gravity = Gravity.CENTER;
        effectView = new ImageView(getContext());
        effectView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(effectView, effectViewlp);
    }

    /**
     * Has a side effect: while the animating flag is set, it calls setCheck(true), which sets
     * checked to true and, once an item is bound, stops and removes the animation. So it returns
     * true for an animating tile.
     */
    public boolean isChecked() {
        if (animating)  {
            setCheck(true);
        }
        return checked;
    }

    /**
     * Affects only the item named "ORIGINAL". It clears the animating flag without removing
     * animView. If checked, it swaps the overlay for resIds[2]; otherwise it only recycles the
     * overlay bitmap.
     */
    public void recycleOriginal() {
        if (itemInfos != null) {
            int[] resIds = itemInfos.resIds;
            if (itemInfos.filterName.equals("ORIGINAL")) {
                if (animating) {
                    animating = false;
                }
                if (checked) {
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap.recycle();
                        effectBitmap = null;
                    }
                    effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[2]);
                    effectView.setImageBitmap(effectBitmap);
                } else {
                    if (effectBitmap != null && !effectBitmap.isRecycled())  {
                        effectBitmap.recycle();
                        effectBitmap = null;
                    }
                }
            }
        }
    }

    /**
     * Always tears down any running animation first, then sets the overlay for the new state.
     * "ORIGINAL" uses resIds[1] when checked and every other item uses resIds[2]; unchecked items
     * end with no overlay.
     */
    public void setCheck(boolean checked) {
        this.checked = checked;
        if (itemInfos != null) {
            int[] resIds = itemInfos.resIds;
            if (animView != null) {
                // The cast holds because refreshView gives animView an animation drawable as its
                // background.
                AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
                if (anim.isRunning()) {
                    anim.stop();
                }
                animating = false;
                removeView(animView);
                animView = null;
            }
            // Clears the overlay before any recycle below, so effectView is not left showing a
            // bitmap that is about to be recycled.
            effectView.setImageBitmap(null);
            if (itemInfos.filterName.equals("ORIGINAL")) {
                if (checked) {
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap.recycle();
                        effectBitmap = null;
                    }
                    effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[1]);
                    effectView.setImageBitmap(effectBitmap);
                } else {
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap.recycle();
                        effectBitmap = null;
                    }
                }
            } else {
                if (checked) {
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap.recycle();
                        effectBitmap = null;
                    }
                    effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[2]);
                    effectView.setImageBitmap(effectBitmap);
                } else {
                    if (effectBitmap != null && !effectBitmap.isRecycled()) {
                        effectBitmap.recycle();
                        effectBitmap = null;
                    }
                }
            }
        }
    }

    /**
     * Requires a bound item, or it throws a NullPointerException.
     */
    public String getFilterName() {
        return itemInfos.filterName;
    }

    /**
     * Declared here but used throughout: bindItem sets it, setCheck and recycleOriginal clear it,
     * and isChecked and refreshView read it.
     */
    private boolean animating = false;

    /**
     * Assigns all three fields before refreshView, because refreshView reads the animating and
     * checked flags to pick the overlay.
     */
    public void bindItem(ItemInfos item, boolean animating, boolean checked) {
        this.itemInfos = item;
        this.animating = animating;
        this.checked = checked;
        refreshView();
    }

    public void bindItem(ItemInfos item, boolean checked) {
        bindItem(item, false, checked);
    }

    /**
     * Also recycles and drops the bitmap owned by the bound ItemInfos, which bgView may still be
     * showing. After this, the view must be refreshed with a new thumbnail before it draws again.
     */
    public void recycleBitmaps() {
        if (itemInfos != null && itemInfos.thumbnail != null && !itemInfos.thumbnail.isRecycled()) {
            itemInfos.thumbnail.recycle();
            itemInfos.thumbnail = null;
        }

        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }

        if (effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
    }

    /**
     * The do/while(false) lets a missing item or a missing resIds array break out before anything
     * is decoded. The overlay rules are: animating and not "ORIGINAL" gives resIds[1] plus the
     * animation. Animating "ORIGINAL" gives resIds[1] only when checked. Not animating, "ORIGINAL"
     * checked gives resIds[1] and any other checked item gives resIds[2].
     */
    public void refreshView() {
        do {
            if (itemInfos == null) {
                break;
            } else {
                int[] resIds = itemInfos.resIds;
                if (resIds == null) {
                    break;
                }

                if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                    thumbBitmap.recycle();
                    thumbBitmap = null;
                }

                // resIds must hold at least three entries, since the branches below read indexes 1
                // and 2.
                thumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[0]);
                if (thumbBitmap != null) {
                    previewView.setImageBitmap(thumbBitmap);
                }

                if (itemInfos.filterName != null) {
                    filterNameView.setText(itemInfos.filterName);
                }
                // The thumbnail belongs to the item, not to this view, so it is shown but never
                // recycled here except by recycleBitmaps.
                if (itemInfos.thumbnail != null) {
                    bgView.setImageBitmap(itemInfos.thumbnail);
                }
                if (animating) {
                    // filterName must be non-null on this path, although the label update above
                    // allows null.
                    if (!itemInfos.filterName.equals("ORIGINAL")) {
                        if (effectBitmap != null && !effectBitmap.isRecycled()) {
                            effectBitmap.recycle();
                            effectBitmap = null;
                        }
                        effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[1]);

                        if (effectBitmap != null) {
                            effectView.setImageBitmap(effectBitmap);
                        }

                        // Builds the animation overlay only once and starts it before adding it,
                        // so repeated refreshes while animating keep a single running animation.
                        if (animView == null) {
                            LayoutParams animViewlp = new LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            animView = new ImageView(getContext());
                            animViewlp.gravity = Gravity.CENTER;
                            animView.setBackgroundResource(R.drawable.choose_effect_button_anim);
                            AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
                            if (!anim.isRunning()) {
                                anim.start();
                            }
                            addView(animView, animViewlp);
                        }
                    } else {
                        if (checked) {
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectBitmap.recycle();
                                effectBitmap = null;
                            }
                            effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[1]);
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectView.setImageBitmap(effectBitmap);
                            }
                        } else {
                            effectView.setImageBitmap(null);
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectBitmap.recycle();
                                effectBitmap = null;
                            }
                        }
                    }
                } else {
                    // Leaving the animating state stops the animation and detaches it, so a later
                    // animating refresh builds a fresh one.
                    if (animView != null) {
                        AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                        removeView(animView);
                        animView = null;
                    }
                    // Cleared first so that each branch below starts from an empty overlay and
                    // only the checked branches set a new one.
                    effectView.setImageBitmap(null);

                    if (itemInfos.filterName.equals("ORIGINAL")) {
                        if (checked) {
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectBitmap.recycle();
                                effectBitmap = null;
                            }
                            effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[1]);
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectView.setImageBitmap(effectBitmap);
                            }
                        } else {
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectBitmap.recycle();
                                effectBitmap = null;
                            }
                        }
                    } else {
                        if (checked) {
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectBitmap.recycle();
                                effectBitmap = null;
                            }
                            effectBitmap = BitmapFactory.decodeResource(getContext().getResources(), resIds[2]);
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectView.setImageBitmap(effectBitmap);
                            }
                        } else {
                            if (effectBitmap != null && !effectBitmap.isRecycled()) {
                                effectBitmap.recycle();
                                effectBitmap = null;
                            }
                        }
                    }
                }
            }
        } while (false);
    }
}
