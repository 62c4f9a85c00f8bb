/*
 * A crop page shown after a photo is chosen. sourceBitmap is its background, and a centered
 * cropSize square holds a CutQRIconView loaded from imagePath under a border image. The border's
 * own background is the center of the source, masked with the qrmask resource. Both cancel and OK
 * build a new EditQRCodeImgPage with a copy of sourceBitmap. Cancel passes the earlier icon on
 * unchanged. OK recycles the earlier icon and passes cutView.getCroppedIcon at QRUtils.targetSize
 * instead. setData and setQRCodeImgCallBack should be called before a button is tapped, because
 * the listener reads the values they set.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.image.filter;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.tianutils.ShareData;

/**
 * 下来选择小图片以后跳转到此页，显示裁减什么的
 */

public class EditSmallImgPage extends RelativeLayout implements IPage
{
    private Context context;
    private String imagePath;
    /**
     * Owned by this page, used as the background and as the source of the masked center crop, and
     * recycled in onDestroy.
     */
    private Bitmap sourceBitmap;
    /**
     * Result of applyMask on the center crop, or on a gray square when there is no source; it is
     * shown behind the border image and recycled in onDestroy.
     */
    private Bitmap maskedBitmap;
    private ImageButton cancelButton;
    private ImageButton okButton;
    private CutQRIconView cutView;
    private int qrMode;
    private String text;
    /**
     * Icon from the previous page. Cancel passes this same instance on, and OK recycles it before
     * passing the new crop.
     */
    private Bitmap userBitmap;
    private EditQRCodeImgPage.QRCodeImgCallBack callBack;

    /**
     * Side of the crop box, and also the size of the center crop and of the gray fallback square.
     */
    private int cropSize = UtilsIni.getRealPixel(510);
    private ImageView borderImageView;

    private View.OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //返回重新选择
            EditQRCodeImgPage page = new EditQRCodeImgPage(context,sourceBitmap == null ? null : sourceBitmap.copy(Bitmap.Config.ARGB_8888,true));
            if(v == cancelButton)
            {
               page.setQRContent(qrMode,text,null,userBitmap);
            }else if(v == okButton){
                //重新生成小图
                recycleBitmap(userBitmap);
                // The path argument is null, so the new page regenerates the code from text with
                // the cropped icon. getCroppedIcon returns null when no image was loaded, and the
                // new page then shows its placeholders.
                page.setQRContent(qrMode,text,null,cutView.getCroppedIcon(QRUtils.targetSize,QRUtils.targetSize));
            }
            page.setQRCodeImgCallBack(callBack);
            // The new page is fully set up, callback included, before onBackPressed and
            // showPopPage run.
            MainActivity.activity.onBackPressed();
            MainActivity.activity.showPopPage(page);

        }
    };


    public EditSmallImgPage(Context context,String imagePath,Bitmap sourceBitmap)
    {
        super(context);
        this.context = context;
        this.imagePath = imagePath;
        this.sourceBitmap = sourceBitmap;
        initViews();
    }

    private void initViews()
    {
        //设置背景
        if (sourceBitmap != null)
        {
            // The background keeps the full sourceBitmap; only the border's backdrop uses the
            // masked crop.
            maskedBitmap = cropCenter(sourceBitmap);
            BitmapDrawable bmpDrawable = new BitmapDrawable(sourceBitmap);
            setBackgroundDrawable(bmpDrawable);
        } else
        {
            setBackgroundColor(0xFF53535A);
            maskedBitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(maskedBitmap);
            cv.drawColor(0xFF53535A);
        }
        // applyMask recycles its live input when matting happens, so the unmasked crop or gray
        // square is released here.
        this.maskedBitmap = applyMask(this.maskedBitmap);

        //取消按钮
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            cancelButton = new ImageButton(context);
            cancelButton.setImages(R.drawable.cancel,R.drawable.cancel_hover);
            cancelButton.setOnClickListener(clickListener);
            addView(cancelButton, lp);
        }

        //二维码显示区域
        {
            LayoutParams lp;
            lp = new LayoutParams(cropSize, cropSize);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout qrLayout = new RelativeLayout(context);
            addView(qrLayout, lp);

            //二维码
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            cutView = new CutQRIconView(context);
            qrLayout.addView(cutView, lp);

            //边框
            lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            borderImageView = new ImageView(context);
            borderImageView.setImageResource(R.drawable.qr_cut_img_border);
            borderImageView.setBackgroundDrawable(new BitmapDrawable(maskedBitmap));
            qrLayout.addView(borderImageView, lp);



        }
        //确定按钮
        LayoutParams lp = new LayoutParams(UtilsIni.getRealPixel(138), UtilsIni.getRealPixel(138));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = UtilsIni.getRealPixel(80);
        okButton = new ImageButton(context);
        okButton.setImages(R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight);
        okButton.setOnClickListener(clickListener);
        addView(okButton, lp);

        if (imagePath != null && !imagePath.trim().equals(""))
        {
            // Loading happens last, after cutView has been added to the layout; a null or blank
            // path leaves the view empty.
            cutView.setImageSource(imagePath);
        }

    }

    /**
     * 缩放到屏幕大小后居中裁出 cropSize 大小的区域
     */
    private Bitmap cropCenter(Bitmap sourceBitmap)
    {
        // The source is first scaled to the screen size, so the crop matches the part of the
        // background visible behind the box.
        Bitmap bmp2 = Bitmap.createScaledBitmap(sourceBitmap, ShareData.screenWidth, ShareData.screenHeight, true);
        Log.i("bbb", "---W:" + bmp2.getWidth() + ",H:" + bmp2.getHeight());
        // For a 1080x1920 screen and a cropSize of 510, the offsets are 285 and 705. Negative
        // offsets are clamped to 0, but the region must still fit, so each screen dimension needs
        // to be at least cropSize.
        int x = (bmp2.getWidth() - cropSize) / 2;
        int y = (bmp2.getHeight() - cropSize) / 2;

        if (x < 0)
        {
            x = 0;
        }
        if (y < 0)
        {
            y = 0;
        }

        Bitmap bmp3 = Bitmap.createBitmap(bmp2, x, y, cropSize, cropSize);

        return bmp3;

    }

    /**
     * 获取蒙版图片，合并成遮罩效果
     */
    private Bitmap applyMask(Bitmap userBitmap)
    {
        // Returns null when the input is null or recycled, or when the qrmask decode fails; in
        // those cases the input is not recycled.
        Bitmap maskBitmap = null;
        //蒙版
        if (userBitmap != null && !userBitmap.isRecycled())
        {
            maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qrmask);

            if (maskBitmap != null && !maskBitmap.isRecycled())
            {
                if (maskBitmap.getWidth() != userBitmap.getWidth() || maskBitmap.getHeight() != userBitmap.getHeight())
                {
                    // The mask is scaled to the input's size, so the two line up pixel for pixel
                    // in the matting call.
                    maskBitmap = Bitmap.createScaledBitmap(maskBitmap, userBitmap.getWidth(), userBitmap.getHeight(), true);

                }
            }
        }
        if (maskBitmap != null && !maskBitmap.isRecycled())
        {
            maskBitmap = filter.applyShapeMatting(userBitmap, maskBitmap);
            // A mutable ARGB_8888 copy of the matte is returned, and the caller's input bitmap is
            // recycled.
            maskBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
            recycleBitmap(userBitmap);
        }
        return maskBitmap;
    }

    private void recycleBitmap(Bitmap bmp)
    {
        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
        }
    }

    public void setData(int mode, String text, Bitmap bitmap)
    {
        this.qrMode = mode;
        // A null text becomes "", and the mode and icon are stored for the button handler.
        this.text = text == null ? "" : text;
        this.userBitmap = bitmap;
    }

    public void setQRCodeImgCallBack(EditQRCodeImgPage.QRCodeImgCallBack callBack)
    {
        this.callBack = callBack;
    }

    private Drawable getShapeDrawable()
    {
        // All eight corner radii are 116 px, the insets are zero, and the fill is white.
        int r = 116;
        float[] outerRadii = new float[]{r, r, r, r, r, r, r, r};
        RectF inset = new RectF(0, 0, 0, 0);
        float[] innerRadii = new float[]{r, r, r, r, r, r, r, r};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, inset, innerRadii);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

        shapeDrawable.getPaint().setColor(Color.WHITE);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        return shapeDrawable;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public boolean onBack()
    {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onStop()
    {
        return false;
    }

    @Override
    public void onClose()
    {

    }

    @Override
    public boolean onStart()
    {
        return false;
    }

    @Override
    public boolean onResume()
    {
        return false;
    }

    @Override
    public boolean onPause()
    {
        return false;
    }

    @Override
    public boolean onDestroy()
    {
        // userBitmap is not recycled here; cancel hands that same instance to the next page, and
        // OK has already recycled it.
        recycleBitmap(sourceBitmap);
        recycleBitmap(maskedBitmap);
        return false;
    }

    @Override
    public void onRestore()
    {

    }
}
