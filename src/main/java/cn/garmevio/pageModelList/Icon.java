/*
 * Builds a grid icon: a centered inner container stacks an image of getRealPixel(50) square above
 * a label, while a lock image and a "new" badge sit in the outer layout's top-right corner. The
 * lock starts invisible and the badge gone. Callers toggle them and fill the image and text
 * through the setters, which forward to the child views. iconId is only stored and returned for
 * callers.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

// 放置一个ImageView和TextView
public class Icon extends RelativeLayout {
    private TextView label;
    private ImageView imageView;
    private ImageView newImage;
    /**
     * Centering this inner layout keeps the image and label together as one block in the middle.
     */
    private RelativeLayout container = null;
    private ImageView lockView;

    private int iconId;

    public Icon(Context context) {
        super(context);
        initViews();
    }

    public void initViews() {
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(container, layoutParams);

        imageView = new ImageView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(50), Utils.getRealPixel(50));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The id lets the label be placed BELOW the image.
        imageView.setId(0x10);
        container.addView(imageView, layoutParams);

        label = new TextView(getContext());
        layoutParams.topMargin = Utils.getRealPixel(2);
        // The label gets a fixed height of getRealPixel(30) and a width fitting its text.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRealPixel(30));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, 0x10);
        container.addView(label, layoutParams);

        lockView = new ImageView(getContext());
        lockView.setImageResource(R.drawable.share_lock);
        // The lock is inset from the top-right corner by getRealPixel(8) and getRealPixel(26).
        layoutParams = new RelativeLayout.LayoutParams(Utils.getRealPixel(25), Utils.getRealPixel(25));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = Utils.getRealPixel(8);
        layoutParams.rightMargin = Utils.getRealPixel(26);
        addView(lockView, layoutParams);
        lockView.setVisibility(View.INVISIBLE);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the lock, the badge has no margins and sits flush in the top-right corner.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        newImage = new ImageView(getContext());
        newImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        newImage.setImageResource(R.drawable.puzzle_control_chang_effect_new);
        newImage.setVisibility(View.GONE);
        addView(newImage, layoutParams);
    }

    public void setBmp(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
    }

    public void setImageResource(int id) {
        imageView.setImageResource(id);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTextSize(float textSize) {
        label.setTextSize(textSize);
    }

    /**
     * Set and read only by callers; the view itself never uses it.
     */
    public int getIconId() {
        return iconId;
    }

    public void setIconId(int id) {
        iconId = id;
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, becomes GONE.
     */
    public void setImgNewVisibility(int vis) {
        if (vis == View.VISIBLE) {
            newImage.setVisibility(View.VISIBLE);
        } else {
            newImage.setVisibility(View.GONE);
        }
    }

    /**
     * The visibility is passed through as given, so INVISIBLE and GONE stay distinct here.
     */
    public void setLockViewVisibility(int vis) {
        lockView.setVisibility(vis);
    }

    public int getLockViewVisibility() {
        return lockView.getVisibility();
    }
}
