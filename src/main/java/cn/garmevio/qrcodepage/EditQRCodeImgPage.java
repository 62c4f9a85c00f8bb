/*
 * A pop-up page that shows a QR code in a black square of qrSize, with a frame and an add-icon
 * overlay on top, over a supplied background bitmap or flat gray. setQRContent fills it: in mode 1
 * with a non-empty image path, it decodes that file as the displayed code; otherwise it builds the
 * code with QRUtils.createQrCode from the text and an optional icon bitmap. Tapping the add area
 * opens a PhotoPickerPage, whose choice opens an EditSmallImgPage. Back writes the code to a fixed
 * PNG path and opens EditQRCodeInfoPage. OK writes it, reports it through the callback, then
 * closes all pop pages. Bitmaps go to the next page as copies, and this page recycles its own in
 * onDestroy.
 */
package cn.garmevio.qrcodepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import com.google.zxing.WriterException;

public class EditQRCodeImgPage extends RelativeLayout implements IPage {

    private Context context;
    private ImageButton backButton;
    private ImageButton okButton;
    private ImageView qrImageView;
    private TextView backLabel;
    /**
     * Owned by this page and recycled in onDestroy, so each page opened from here gets its own
     * copy.
     */
    private Bitmap backgroundBitmap;
    private ImageView frameImageView;
    private ImageView addImageView;

    /**
     * The value 1 enables the image-path branch of setQRContent; it is forwarded unchanged to the
     * next pages.
     */
    private int mode;
    private String text;
    /**
     * Icon passed to QRUtils.createQrCode; when live, the frame and add placeholders are cleared
     * so the code itself is shown.
     */
    private Bitmap userBitmap;
    private Bitmap qrBitmap;

    /**
     * Side of the black QR box and also the divisor for the decode sample size in setQRContent.
     */
    private int qrSize = UtilsIni.getRealPixel(412);
    private int addButtonSize = Utils.getRealPixel(110);
    /**
     * Handed on to every page opened from here and cleared in onClose.
     */
    private QRCodeImgCallBack callBack;



    public interface QRCodeImgCallBack{
        /**
         * Receives the path the PNG was written to and the same bitmap that was displayed.
         */
        void onQRCodeSaved(String path,Bitmap bitmap);
    }
    public EditQRCodeImgPage(Context context,Bitmap backgroundBitmap) {
        super(context);
        this.context = context;
        this.backgroundBitmap = backgroundBitmap;
        initViews();
    }

    private void initViews()
    {
        //设置背景
        if (backgroundBitmap != null)
        {
            BitmapDrawable bmpDrawable = new BitmapDrawable(backgroundBitmap);
            setBackgroundDrawable(bmpDrawable);
        }else{
            setBackgroundColor(0xFF53535A);
        }

        //关闭按钮
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            backButton = new ImageButton(context);
            // The label's layout rules refer to id 1, so the label is laid over the back button
            // and ends at its right edge; changing this id means changing those rules too.
            backButton.setId(1);
            backButton.setImages(R.drawable.main_topbar_back_out,R.drawable.main_topbar_back_over);
            backButton.setOnClickListener(clickListener);
            addView(backButton,lp);

            //关闭按钮文本
            LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_RIGHT, 1);
            lp2.addRule(RelativeLayout.ALIGN_TOP, 1);
            lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            lp2.addRule(RelativeLayout.CENTER_VERTICAL);
            backLabel = new TextView(context);
            backLabel.setText("返回");
            backLabel.setTextSize(16);
            backLabel.setGravity(Gravity.CENTER_VERTICAL);
            backLabel.setTextColor(0xffffffff);
            addView(backLabel,lp2);
        }

        //二维码显示区域
        {
            LayoutParams lp;
            lp = new LayoutParams(qrSize,qrSize);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = Utils.getRealPixel(350);
            RelativeLayout qrLayout = new RelativeLayout(context);
            qrLayout.setBackgroundColor(0xFF000000);
            addView(qrLayout,lp);

            //二维码
            lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            qrImageView = new ImageView(context);
            qrLayout.addView(qrImageView,lp);

            //边框
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            frameImageView = new ImageView(context);
            qrLayout.addView(frameImageView,lp);

            //添加图标按钮
            lp = new LayoutParams(addButtonSize,addButtonSize);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addImageView = new ImageView(context);

            addImageView.setOnClickListener(clickListener);
            qrLayout.addView(addImageView,lp);

        }
        LayoutParams lp = new LayoutParams(UtilsIni.getRealPixel(138),UtilsIni.getRealPixel(138));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.bottomMargin = UtilsIni.getRealPixel(80);
        okButton = new ImageButton(context);
        okButton.setImages(R.drawable.puzzlewordtips_icon_ok_normal,R.drawable.puzzlewordtips_icon_ok_highlight);
        okButton.setOnClickListener(clickListener);
        addView(okButton,lp);

    }

    private OnClickListener clickListener = new OnClickListener()
    {
        // Built once when the listener is created; back and OK write to this same file.
        String qrPath = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/userqrcode.img";
        @Override
        public void onClick(View v)
        {
            if(v == backButton)
            {
               //保存二维码到本地

                if(qrBitmap != null && !qrBitmap.isRecycled()){
                    QRUtils.saveBitmapAsPng(qrPath,qrBitmap);
                }

                // Copies are passed so the new page's bitmaps are separate from the ones this
                // page's recycleAll releases. The copies are taken before onBackPressed runs.
                EditQRCodeInfoPage createQRCodePage = new EditQRCodeInfoPage((Activity) context,backgroundBitmap == null ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888,true));
                createQRCodePage.setQRContent(mode,text,userBitmap == null ? null:userBitmap.copy(Bitmap.Config.ARGB_8888,true));
                createQRCodePage.setQRCodeImgCallBack(callBack);
                MainActivity.activity.onBackPressed();
                MainActivity.activity.showPopPage(createQRCodePage);
            }else if(v == addImageView)
            {
                openImagePicker();
            }else if(v==okButton){
                //保存二维码图片,告诉调用页面已经保存并且传递过去二维码内容和图片

                if(callBack != null) {
                    //保存
                    QRUtils.saveBitmapAsPng(qrPath,qrBitmap);
                    callBack.onQRCodeSaved(qrPath,qrBitmap);
                }
                MainActivity.activity.closePopPages();

            }
        }
    };

    /**
     * The two modes share the generation path. Only mode 1 with a non-empty path takes the decode
     * path, and the path is ignored in other modes. The content argument is normalised to "" when
     * null and kept in text.
     */
    public void setQRContent(int mode, String content, String selectedImagePath, Bitmap bitmap)
    {
        this.mode = mode;

        //解析图片路径,转为图片
        if (mode == 1)
        {
            content = content == null ? "" : content;
            this.text = content;
            this.userBitmap = bitmap;
            if(selectedImagePath != null && !selectedImagePath.equals("")){
                //做缩放，防止OOM
                frameImageView.setVisibility(GONE);
                addImageView.setVisibility(GONE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath,options);
                int w = options.outWidth;
                int h = options.outHeight;
                int scaled = w>h ? w:h;

                // The sample size is the larger side divided by qrSize. For example, a 2000x1500
                // file with qrSize 412 gives 4 and decodes at 500x375. Files smaller than qrSize
                // give 0, which BitmapFactory treats as 1.
                int inSampleSize = scaled/qrSize;
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                qrBitmap = BitmapFactory.decodeFile(selectedImagePath,options);
                if(qrBitmap != null){
                    qrImageView.setImageBitmap(qrBitmap);
                }
                // The path is handed to FileUtils.deleteFolderByPath only after the decode.
                FileUtils.deleteFolderByPath(selectedImagePath);



            }else{
                if (this.userBitmap != null && !this.userBitmap.isRecycled())
                {
                    frameImageView.setImageDrawable(null);
                    addImageView.setImageDrawable(null);
                } else
                {
                    frameImageView.setImageResource(R.drawable.qr_img_bg);
                    addImageView.setImageResource(R.drawable.qr_add_img);
                }
                try
                {
                    // The previous code bitmap is recycled before a new one is generated. If
                    // createQrCode throws WriterException, the trace is printed and qrBitmap stays
                    // null.
                    if (qrBitmap != null && !qrBitmap.isRecycled())
                    {
                        qrBitmap.recycle();
                        qrBitmap = null;
                    }
                    qrBitmap = QRUtils.createQrCode(content,userBitmap);
                    qrImageView.setImageBitmap(qrBitmap);
                } catch (WriterException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            content = content == null ? "" : content;
            this.text = content;
            this.userBitmap = bitmap;
            if (this.userBitmap != null && !this.userBitmap.isRecycled())
            {
                frameImageView.setImageDrawable(null);
                addImageView.setImageDrawable(null);
            } else
            {
                frameImageView.setImageResource(R.drawable.qr_img_bg);
                addImageView.setImageResource(R.drawable.qr_add_img);
            }
            try
            {
                if (qrBitmap != null && !qrBitmap.isRecycled())
                {
                    qrBitmap.recycle();
                    qrBitmap = null;
                }
                qrBitmap = QRUtils.createQrCode(content,userBitmap);
                qrImageView.setImageBitmap(qrBitmap);
            } catch (WriterException e)
            {
                e.printStackTrace();
            }
        }
    }
    public void setQRCodeImgCallBack(QRCodeImgCallBack callback)
    {
        this.callBack = callback;
    }
    /**
     * Picker mode 0 is set, and refreshPage is called before the page is shown.
     */
    public void openImagePicker()
    {
        PhotoPickerPage photoPickPage = new PhotoPickerPage(getContext());
        photoPickPage.setOnChooseListener(chooseImageListener);
        photoPickPage.setMode(0);
        photoPickPage.refreshPage();
        MainActivity.activity.showPopPage(photoPickPage);
    }
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener()
    {
        @Override
        public void onChoose(String tag, String[] paths, StyleBean style)
        {
            // Only the first chosen path is used. A null or empty array gives a null path, which
            // leads EditSmallImgPage to skip loading an image.
            String path = paths != null && paths.length > 0 ? paths[0] : null;
            // The picker is closed first, then fresh copies of the background and icon go to the
            // crop page, and the callback is carried over.
            MainActivity.activity.closeCurrentPopPage();
            EditSmallImgPage page = new EditSmallImgPage((Activity) context,path,backgroundBitmap == null ? null : backgroundBitmap.copy(Bitmap.Config.ARGB_8888,true));
            page.setData(mode,text,userBitmap != null ? userBitmap.copy(Bitmap.Config.ARGB_8888,true) : null);
            page.setQRCodeImgCallBack(callBack);
            MainActivity.activity.onBackPressed();
            MainActivity.activity.showPopPage(page);
        }
    };

    /**
     * Each bitmap is checked before recycling, so repeat calls skip ones that are already
     * recycled.
     */
    private void recycleAll()
    {
        recycleBitmap(userBitmap);
        recycleBitmap(qrBitmap);
        recycleBitmap(backgroundBitmap);
    }

    private void recycleBitmap(Bitmap bmp)
    {
        if (bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
        }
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
        callBack = null;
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
        // This page's bitmaps are released here. The pages opened from it received copies, so they
        // are not affected.
        recycleAll();
        return false;
    }

    @Override
    public void onRestore()
    {

    }
}
