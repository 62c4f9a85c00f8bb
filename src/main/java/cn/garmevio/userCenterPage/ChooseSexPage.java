/*
 * A page for choosing between male and female. It draws a title bar with a back button over a
 * tinted copy of the given background, followed by two tappable rows that each carry a check mark.
 * The constructor takes the original choice as the starting selection; tapping a row moves the
 * visible mark and updates selectedSex. On back, if tryExit does not consume the event, the
 * callback receives the selection and whether it equals the original, and the background bitmap is
 * recycled. Every other page lifecycle method does nothing and returns false.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.utils.Utils;

public class ChooseSexPage extends PageAnimationFrameLayout implements IPage {

    /**
     * Optional; without it, going back reports nothing and the background bitmap is not recycled.
     */
    private GetSexCallback callback;
    /**
     * Compared with selectedSex on back to report whether the choice changed.
     */
    private String originalSex;
    private String selectedSex;
    private Bitmap background;
    private ImageView backButton;
    private RelativeLayout femaleLayout;
    private RelativeLayout maleLayout;
    private ImageView femaleCheck;
    private ImageView maleCheck;

    public ChooseSexPage(Context context, Bitmap background, String originalSex) {
        super(context);
        this.background = background;
        this.originalSex = originalSex;
        // Starts equal to the original, so leaving without a tap reports sameSex as true.
        this.selectedSex = originalSex;
        initViews();
    }

    private void initViews() {
        if (background != null) {
            // The field then holds whatever tintBitmap returns, and that bitmap is the one onBack
            // later recycles.
            background = Utils.tintBitmap(background, 0x807f9382, 0xb37f9382);
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            // With no bitmap supplied, the page falls back to the app's standard background
            // resource.
            setBackgroundResource(R.drawable.app_bg);
        }

        int height = Utils.getRealPixel(90);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        FrameLayout topView = new FrameLayout(getContext());
        addView(topView, params);
        topView.setBackgroundColor(0x33000000);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT;
        backButton = new ImageView(getContext());
        topView.addView(backButton, params);
        backButton.setImageDrawable(Utils.newSelector(getContext(), R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
        backButton.setOnClickListener(clickListener);

        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        TextView titleView = new TextView(getContext());
        topView.addView(titleView, params);
        titleView.setTextSize(17);
        titleView.setTextColor(0xffffffff);
        titleView.setText("修改性别");

        // 性别选择栏
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The selection block sits 40 units below the 90-unit title bar.
        params.topMargin = height + Utils.getRealPixel(40);
        LinearLayout selectBar = new LinearLayout(getContext());
        addView(selectBar, params);
        selectBar.setBackgroundColor(0xffffffff);
        selectBar.setOrientation(LinearLayout.VERTICAL);

        // The height variable is reused here for the row height, after the title bar has already
        // been sized.
        height = Utils.getRealPixel(88); // 栏目高度
        int padding = Utils.getRealPixel(60); // 栏目边距

        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusParams.leftMargin = padding;
        maleLayout = new RelativeLayout(getContext());
        selectBar.addView(maleLayout, statusParams);
        // The whole row is the click target; the listener identifies it by reference.
        maleLayout.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(getContext());
        maleLayout.addView(textView, rowParams);
        // Keeps the label from taking taps, so the row's listener receives them.
        textView.setClickable(false);
        textView.setText("男");
        textView.setTextSize(17);
        textView.setTextColor(0xff000000);

        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.rightMargin = Utils.getRealPixel(30);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        maleCheck = new ImageView(getContext());
        maleLayout.addView(maleCheck, rowParams);
        maleCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
        // INVISIBLE rather than GONE, so the row's layout stays the same whether or not the mark
        // shows.
        maleCheck.setVisibility(View.INVISIBLE);
		// Only an exact match with one of the two labels pre-checks a row; any other original
		// value leaves both rows unchecked.
		if (originalSex.equals("男")) {
            maleCheck.setVisibility(VISIBLE);
        }

        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View lineView = new View(getContext());
        maleLayout.addView(lineView, rowParams);
        lineView.setBackgroundColor(0xffc2cbc3);

        statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        statusParams.leftMargin = padding;
        femaleLayout = new RelativeLayout(getContext());
        selectBar.addView(femaleLayout, statusParams);
        femaleLayout.setOnClickListener(clickListener);

        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textView = new TextView(getContext());
        femaleLayout.addView(textView, rowParams);
        textView.setText("女");
        textView.setTextSize(17);
        textView.setTextColor(0xff000000);

        rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.rightMargin = Utils.getRealPixel(30);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        femaleCheck = new ImageView(getContext());
        femaleLayout.addView(femaleCheck, rowParams);
        femaleCheck.setImageResource(R.drawable.userinfo_area_edit_ok);
        femaleCheck.setVisibility(View.INVISIBLE);
		if(originalSex.equals("女")) {
            femaleCheck.setVisibility(VISIBLE);
        }
    }

    /**
     * NoDoubleClickListener routes taps to onValidClick; views are compared by identity with the
     * stored fields.
     */
    private OnClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View v) {
            if (v == backButton) {
                // The back button goes through the activity's back handling instead of closing the
                // page directly.
                MainActivity.activity.onBackPressed();
            } else if (v == maleLayout) {
                // After any row tap exactly one mark is visible, and selectedSex matches it.
                maleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setVisibility(View.INVISIBLE);
                selectedSex = "男";
            } else if (v == femaleLayout) {
                femaleCheck.setVisibility(View.VISIBLE);
                maleCheck.setVisibility(View.INVISIBLE);
                selectedSex = "女";
            }
        }
    };

    public void setGetSexCallbackListener(GetSexCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onBack() {
        // tryExit comes from PageAnimationFrameLayout; the result is reported only when it returns
        // false.
        boolean flag = tryExit();
        if (callback != null && !flag) {
            // Example: original "男", the user taps the female row and goes back; the callback
            // receives ("女", false).
            boolean sameSex = originalSex.equals(selectedSex);
            callback.onSexChosen(selectedSex, sameSex);
            // Recycled only after the callback has run, so the callback can still use the bitmap;
            // the field is then nulled.
            if (background != null && !background.isRecycled()) {
                background.recycle();
                background = null;
            }
        }
        return flag;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public void onClose() {

    }

    @Override
    public boolean onStart() {

        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Receives the final choice and whether it differs from the value the page was opened with.
     */
    public interface GetSexCallback {
        void onSexChosen(String sex, boolean sameSex);
    }
}
