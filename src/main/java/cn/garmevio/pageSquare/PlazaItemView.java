/*
 * Shows one card in the plaza grid: a cover image, a hidden divider line and a description block
 * stacked vertically, with a header row of a round avatar and a name placed over the top of that
 * stack. A caller fills the card with bind, sizes the cover with setImageSize and marks it ready
 * with setLoadState. A tap on the card goes through clickListener to the ItemViewListener only
 * after all three pieces are in place. The avatar is drawn by MyHeadImageView, which paints the
 * image's bitmap as a circle.
 */
package cn.garmevio.pageSquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

import cn.garmevio.widget.ImageViewX;

public class PlazaItemView extends RelativeLayout {

    private LinearLayout contentLayout;
    private LinearLayout nameLayout;

    public MyCustomImageView coverImage;
    public MyHeadImageView headImage;

    public TextView nameText;
    public TextView descText;

    /**
     * Set by bind together with position; before the first bind a click would report position -1
     * and a null ItemInfo.
     */
    ItemInfo itemInfo = null;

    /**
     * headerSize is used three times: as the header row height, as the avatar's width and height,
     * and as the top margin that pushes the content stack below the header.
     */
    private int headerSize = Utils.getRealPixel(35);
    private int spacing = Utils.getRealPixel(8);

    private int position = -1;

    /**
     * Must be set true through setLoadState before taps are passed on; it starts false, so a
     * freshly built card ignores clicks.
     */
    private boolean loadState = false;

    private ImageView pageLine;

    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {
            // The listener is attached only to this card, so this check accepts only taps on the
            // card itself and not on any child that might share the listener.
            if (view == PlazaItemView.this) {
                if (coverImage != null && loadState && itemViewListener != null) {
                    itemViewListener.onItemClick(position, itemInfo);
                }
            }
        }
    };

    private ItemViewListener itemViewListener;

    public PlazaItemView(Context context) {
        super(context);
        initViews();
    }

    public PlazaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PlazaItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void initViews() {
        //content layout
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The content starts headerSize below the top, while the header row starts spacing below
        // the top, so the two overlap by spacing pixels.
        contentParams.topMargin = headerSize;
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, contentParams);

        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        coverImage = new MyCustomImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(coverImage, imgParams);

        imgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pageLine = new ImageView(getContext());
        pageLine.setScaleType(ImageView.ScaleType.FIT_XY);
        pageLine.setImageResource(R.drawable.pageline);
        // INVISIBLE rather than GONE keeps the line's height reserved, so the text below does not
        // shift when a caller shows it through getPageLine.
        pageLine.setVisibility(View.INVISIBLE);
        contentLayout.addView(pageLine, imgParams);

        LinearLayout.LayoutParams descParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = Utils.getRealPixel(5);
        descParams.leftMargin = spacing;
        descParams.rightMargin = spacing;
        descText = new TextView(getContext());
        descText.setText("时尚女装流行搭配");
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A fixed three-line height keeps every card's text block the same height, whatever the
        // length of the description.
        descText.setLines(3);
        // ARGB colour: black with alpha 0x9A, about 60 percent opaque; nameText uses the same
        // value.
        descText.setTextColor(0x9A000000);
        contentLayout.addView(descText, descParams);

        //header layout
        LayoutParams nameParams =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        headerSize);
        // Worked example in design units: the header spans 8 to 43 and the content starts at 35.
        // The header is added after the content, so it is drawn on top of the cover's top edge.
        nameParams.topMargin = spacing;
        nameLayout = new LinearLayout(getContext());
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(nameLayout, nameParams);
        //header image
        LinearLayout.LayoutParams headParams =
                new LinearLayout.LayoutParams(
                        headerSize, headerSize);
        headParams.leftMargin = spacing;
        headImage = new MyHeadImageView(getContext());
        nameLayout.addView(headImage, headParams);
        //header text
        LinearLayout.LayoutParams headTextParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        headTextParams.leftMargin = spacing;
        nameText = new TextView(getContext());
        nameText.setText("昵称");
        nameText.setTextSize(12);
        nameText.setTextColor(0x9A000000);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameLayout.addView(nameText, headTextParams);

        // The whole card is the click target; the image and text children have no listeners of
        // their own.
        setOnClickListener(clickListener);
    }

    public ItemViewListener getItemViewListener() {
        return itemViewListener;
    }

    public void setItemViewListener(ItemViewListener onItemViewListener) {
        this.itemViewListener = onItemViewListener;
    }

    /**
     * The cast holds because coverImage was added to contentLayout, a LinearLayout, in initViews.
     * Passing a size here replaces the WRAP_CONTENT height given at creation.
     */
    public void setImageSize(int width, int height) {
        if (coverImage != null) {
            LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) coverImage
                    .getLayoutParams();
            coverParams.width = width;
            coverParams.height = height;
            coverImage.setLayoutParams(coverParams);
        }
    }

    /**
     * model must not be null, since its fields are read directly. The caller's position is stored
     * so later clicks can report it.
     */
    public void bind(ItemInfo model, int position) {
        itemInfo = model;
        this.position = position;
        if (nameText != null) {
            String name = model.title == null ? "" : model.title;
            nameText.setText(name);
        }
        String description = model.description;
        if (descText != null) {
            // Descriptions longer than 20 characters are cut. A 25-character text becomes its
            // first 20 characters plus "...", 23 in all; a text of exactly 20 stays whole.
            if (model.description != null && model.description.length() > 20) {
                description = model.description.substring(0, 20) + "...";
            }
            // description already holds model.description when it is not null, so this line only
            // turns a null into an empty string.
            description = model.description == null ? "" : description;
            descText.setText(description);
        }

    }

    public void setLoadState(boolean ready) {
        loadState = ready;
    }

    public ImageView getPageLine() {
        return pageLine;
    }

    class MyCustomImageView extends ImageViewX {
        public MyCustomImageView(Context context) {
            super(context);
        }
    }

    /**
     * Avatar view that paints its drawable as a filled circle through a BitmapShader, instead of
     * the normal image drawing. paint, shader and matrix are kept between draws so they are not
     * reallocated each time.
     */
    class MyHeadImageView extends ImageViewX {
        private Paint paint;

        private BitmapShader shader;

        private Matrix matrix;

        private Bitmap lastBitmap;

        public MyHeadImageView(Context context) {
            super(context);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            matrix = new Matrix();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap src = toBitmap(getDrawable());
            if (src != null) {
                // The circle fits the smaller side of the view. For a 70x50 view with a 100x200
                // bitmap, size is 50, the scale is 0.5 by 0.25, and the image is stretched to
                // 50x50 without keeping its aspect ratio.
                int size = Math.min(getWidth(), getHeight());
                float scaleX = size;
                float scaleY = size;

                // A new shader is built only when there is none yet or the source bitmap differs
                // from lastBitmap. lastBitmap is cleared at the end of every onDraw, so in
                // practice the check passes on each draw.
                if (shader == null || !src.equals(lastBitmap)) {
                    lastBitmap = src;
                    shader = new BitmapShader(lastBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                if (shader != null) {
                    matrix.setScale(scaleX / src.getWidth(),
                            scaleY / src.getHeight());
                    shader.setLocalMatrix(matrix);
                }
                paint.setShader(shader);

                final float cx = size / 2.0f;
                final float cy = size / 2.0f;
                final float radius = size / 2.0f;
                // The circle is centred at (size/2, size/2), so in a non-square view it sits
                // against the top-left corner rather than in the middle.
                canvas.drawCircle(cx, cy, radius, paint);
            } else {
                // Drawables that toBitmap cannot turn into a bitmap, and a missing drawable, fall
                // back to ImageViewX's normal drawing.
                super.onDraw(canvas);
            }
            lastBitmap = null;
        }

        /**
         * Returns the drawable's own bitmap for a BitmapDrawable. For a ColorDrawable it returns a
         * new bitmap the size of the drawable's bounds, filled with its colour. It returns null
         * for any other type or null.
         */
        private Bitmap toBitmap(Drawable drawable) {
            Bitmap src = null;
            if (drawable instanceof BitmapDrawable) {
                src = ((BitmapDrawable) drawable).getBitmap();
            } else if (drawable instanceof ColorDrawable) {
                Rect rect = drawable.getBounds();
                int w = rect.right - rect.left;
                int h = rect.bottom - rect.top;
                int color = ((ColorDrawable) drawable).getColor();
                src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(src);
                canvas.drawARGB(Color.alpha(color), Color.red(color),
                        Color.green(color), Color.blue(color));
            }

            return src;
        }
    }

    public interface ItemViewListener {
        public void onItemClick(int position, ItemInfo info);
    }
}
