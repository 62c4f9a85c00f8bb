/*
 * A full-height placeholder row for a grid list. It shows a centered image area (bgImage with
 * draftButton drawn over it) above a white message. The constructor calls init, which builds the
 * view tree once. setTipView then sizes the row and picks one of three modes by page id: theme,
 * draft or downloaded. Each show method swaps the image, its size, the button's visibility and the
 * text, and resets what the other modes change, so one instance can move between modes. The
 * AbsListView.LayoutParams set on the row mean it is meant to sit directly inside an AbsListView.
 */
package cn.garmevio.gridview.impl;

import cn.garmevio.tianutils.ShareData;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

public class TipItem extends RelativeLayout{
    private LinearLayout contentLayout;
    private RelativeLayout imageContainer;
    private ImageView draftButton;
    private ImageView bgImage;
    public TextView tipText;

    private RelativeLayout rl;
    private Context mContext;

    /**
     * Chinese messages for the different tip modes; the show methods put one of them on tipText.
     */
    private String defaultTipText = "亲,明信片模板最多支持6张拼图哦~\n去试试其他风格模板吧";
    private String templateMissingText = "亲，该类型没有适用的模板了~\n去试试其他风格模板吧";
    private String singleImageText = "此分类只支持1张图片哦";
    private String historyEmptyText = "没有历史记录哦";
    private String draftHintText = "没编辑完成的稿件\n可以先暂存到草稿箱哦!";
    private String downloadedHintText = "你已下载完此分类素材\n去其他分类看看吧";
    public TipItem(Context context){
        super(context);
        mContext = context;
        rl = this;
        init();

    }

    /**
     * The tree is a centered vertical LinearLayout holding imageContainer and then tipText. Inside
     * imageContainer, bgImage and the smaller draftButton are both centered, so the button sits in
     * the middle of the ring image.
     */
    public void init(){
        contentLayout = new LinearLayout(mContext);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayoutLp.addRule(CENTER_IN_PARENT);
        addView(contentLayout,contentLayoutLp);

        LinearLayout.LayoutParams imageContainerLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageContainerLp.gravity = Gravity.CENTER;

        imageContainer = new RelativeLayout(mContext);
        contentLayout.addView(imageContainer,imageContainerLp);

        // bgImage starts as a 176 square and draftButton (below) as a 72 square, both sized
        // through Utils.getRealPixel.
        LayoutParams bgImageLp = new LayoutParams(Utils.getRealPixel(176), Utils.getRealPixel(176));
        bgImageLp.addRule(CENTER_IN_PARENT);

        bgImage = new ImageView(mContext);
        bgImage.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
        imageContainer.addView(bgImage,bgImageLp);


        LayoutParams circleContainerLp = new LayoutParams(Utils.getRealPixel(72), Utils.getRealPixel(72));
        circleContainerLp.addRule(CENTER_IN_PARENT);

        draftButton = new ImageView(mContext);
        draftButton.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        imageContainer.addView(draftButton,circleContainerLp);


        LinearLayout.LayoutParams tipTextLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        tipTextLp.gravity = Gravity.CENTER_HORIZONTAL ;
        tipTextLp.topMargin = Utils.getRealPixel(28);

        tipText = new TextView(mContext);
        // defaultTipText is only the initial text; every show method overwrites it.
        tipText.setText(defaultTipText);
        tipText.setTextSize(15);
        tipText.setClickable(false);
        tipText.setTextColor(0xFFFFFFFF);
        tipText.setSelected(false);
        tipText.setGravity(Gravity.CENTER);
        tipText.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The LinearLayout params given to addView replace the ones set on the previous line, so
        // the text is centered horizontally with a top margin of 28 from getRealPixel.
        contentLayout.addView(tipText, tipTextLp);

    }

    public void setTipView(int mPageId,int mThemeBtn,int mPicNum){
        PLog.logVerbose("why113", "setTipViewText" + "VISIBLE" + "(" + "mPageId = " + mPageId + "　mThemeBtn　=　" + mThemeBtn + " mPicNum = " + mPicNum);
        // The row is full width, and its height is ShareData.screenHeight minus getRealPixel(150)
        // and getRealPixel(107).
        rl.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.screenHeight
                - Utils.getRealPixel(150) - Utils.getRealPixel(107)));
        // Page id 1 shows the theme tip, 2 the draft tip and 3 the download tip; any other id
        // falls back to the draft tip.
        switch (mPageId) {
            case 1:

                    this.showThemeTip(mThemeBtn,mPicNum);


                break;
            case 2:

                this.showDraftTip();

                break;
            case 3:

                this.showDownloadTip(mThemeBtn,mPicNum);
                break;
            default:
                this.showDraftTip();
                break;

        }
    }

    /*主题*/
    public void showThemeTip(int mThemeBtn, int picNum) {

        // Items are reused between modes, so this sets its own text and hides draftButton even
        // when the theme index turns out to be out of range.
        tipText.setText(templateMissingText);

        rl.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.screenHeight
                - Utils.getRealPixel(150) - Utils.getRealPixel(107)));

        rl.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.VISIBLE);
        draftButton.setVisibility(View.GONE);

        tipText.setVisibility(VISIBLE);

        int[] mBgResoucesId = {
                R.drawable.theme_emotion_tip,
                R.drawable.theme_wedding_tip,
                R.drawable.theme_baby_tip,
                R.drawable.theme_person_tip,
                R.drawable.theme_cover_tip,
                R.drawable.theme_travel_tip,
                R.drawable.theme_party_tip,
                R.drawable.theme_other_tip
        };

        // Only indices 0 to 7 pick a drawable, by array position; for example, 2 gives
        // theme_baby_tip. Any other value keeps whatever image and size bgImage already had.
        if(mThemeBtn >= 0 && mThemeBtn < mBgResoucesId.length){

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bgImage.getLayoutParams();
            if (mThemeBtn != 8 && mThemeBtn != 4) {
                layoutParams.width = Utils.getRealPixel(107);
                layoutParams.height = Utils.getRealPixel(107);
            } else {
                layoutParams.width = Utils.getRealPixel(107);
                layoutParams.height = Utils.getRealPixel(107);
            }

            bgImage.setLayoutParams(layoutParams);
            bgImage.setImageResource(mBgResoucesId[mThemeBtn]);

            imageContainer.setVisibility(View.VISIBLE);
            draftButton.setVisibility(View.GONE);
        }

    }

    /*草稿*/
    public void showDraftTip(){
        // Undoes what the theme and download modes change: bgImage goes back to a 176 square with
        // the ring drawable, and draftButton is shown again. The row height is not touched here,
        // so it depends on the size setTipView set.
        imageContainer.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bgImage.getLayoutParams();
        layoutParams.width = Utils.getRealPixel(176);
        layoutParams.height = Utils.getRealPixel(176);
        bgImage.setLayoutParams(layoutParams);
        bgImage.setImageResource(R.drawable.save_puzzle_alterview_waiquan);
        draftButton.setImageResource(R.drawable.save_drafts_alterview_savedrafts_but);
        draftButton.setVisibility(View.VISIBLE);

        tipText.setText(draftHintText);
        tipText.setVisibility(VISIBLE);
    }

    /*已下载*/
    public void showDownloadTip(int mThemeBtn, int picNum){

        // Repeats the sizing from setTipView, so this method also works when called directly.
        rl.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.screenHeight - Utils.getRealPixel(150) - Utils.getRealPixel(107)));

                rl.setVisibility(View.VISIBLE);

                int[] mBgResoucesId = {
                        R.drawable.theme_emotion_tip,
                        R.drawable.theme_wedding_tip,
                        R.drawable.theme_baby_tip,
                        R.drawable.theme_person_tip,
                        R.drawable.theme_cover_tip,
                        R.drawable.theme_travel_tip,
                        R.drawable.theme_party_tip,
                        R.drawable.theme_other_tip
                };

                // Same index check as in showThemeTip. When the index is out of range, the image,
                // its size and the button are left as they were, but the text below still changes.
                if(mThemeBtn >= 0 && mThemeBtn < mBgResoucesId.length){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bgImage.getLayoutParams();
                    if (mThemeBtn != 8 && mThemeBtn != 4) {
                        layoutParams.width = Utils.getRealPixel(107);
                        layoutParams.height = Utils.getRealPixel(107);
                    } else {
                        layoutParams.width = Utils.getRealPixel(107);
                        layoutParams.height = Utils.getRealPixel(107);
                    }
                    bgImage.setLayoutParams(layoutParams);
                    bgImage.setImageResource(mBgResoucesId[mThemeBtn]);

                    imageContainer.setVisibility(View.VISIBLE);
                    draftButton.setVisibility(View.GONE);
                }

                tipText.setText(downloadedHintText);
                tipText.setVisibility(View.VISIBLE);
    }
}
