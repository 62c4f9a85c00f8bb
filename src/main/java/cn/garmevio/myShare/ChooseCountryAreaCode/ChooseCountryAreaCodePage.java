/*
 * Builds a full-screen page where the user picks a country and its dialing code. It has a title
 * bar with a back button, a ListView of countries below it, and a letter SideBar laid over the
 * list's right edge. The constructor creates the views first and only then loads the list, because
 * loadCountries needs countryList to exist. Tapping a row reports the name and area code through
 * OnCountryAreaCodeListener, then releases the page and triggers the activity's back action.
 * Touching a SideBar letter scrolls to that letter's first row via SortAdapter. The item click,
 * back button, onBack and onClose paths all run release().
 */
package cn.garmevio.myShare.ChooseCountryAreaCode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.util.List;

public class ChooseCountryAreaCodePage extends RelativeLayout implements IPage {

    /**
     * Tag passed to PLog when a selection is logged.
     */
    private String pageTag = "ChooseCountryPhonePage";

    private Context context;
    private Bitmap background;

    private ImageButton backButton;
    private TextView titleText;
    private SideBar sideBar;
    /**
     * Rows as returned by ChooseAreaUtils; the same list object is handed to sortAdapter, so both
     * see one order.
     */
    private List<SortModel> sortModels;

    // 根据拼音来排列ListView里面的数据类
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private RelativeLayout titleBar;
    private FrameLayout listContainer;
    private ListView countryList;
    private SortAdapter sortAdapter;

    // 选择国家列表
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setBackgroundColor(Color.BLACK);
            // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
            countryListener.onCountrySelected(((SortModel) sortAdapter.getItem(position)).getCountryName(),
                    ((SortModel) sortAdapter.getItem(position)).getAreaCode());
            PLog.logVerbose(pageTag,
                    ((SortModel) sortAdapter.getItem(position)).getCountryName() + "  " + ((SortModel) sortAdapter
                            .getItem(position)).getAreaCode());
            // release() has to come after the callback above, because it sets countryListener to
            // null; the activity's back action then leaves the page.
            release();
            MainActivity.activity.onBackPressed();
        }
    };

    // 侧滑控件监听
    private SideBar.OnTouchingLetterChangedListener letterTouchListener = new SideBar
            .OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String letter) {
            // The star entry jumps to row 0, since the first four rows are never found by
            // SortAdapter.getPositionForSection, which searches only from row 4 on.
            if (letter.charAt(0) == '★') {
                countryList.setSelection(0);
            } else {
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(letter.charAt(0));
                // -1 means no row from index 4 onward starts with this letter, so touching a
                // letter with no countries leaves the list where it is.
                if (position != -1) {
                    countryList.setSelection(position);
                }
            }
        }
    };

    // 选择国家地区码界面的点击监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only backButton closes the page; titleText shares this listener, but its clicks fail
            // this check and do nothing.
            if (v == backButton) {
                release();
                MainActivity.activity.onBackPressed();
            }
        }
    };

    // 返回键点击效果
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                backButton.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                backButton.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener still fires when
            // the finger lifts; the alpha change is only press feedback.
            return false;
        }
    };

    private OnCountryAreaCodeListener countryListener;

    /**
     * If background is null, the app_bg resource is used instead; initViews must run before
     * loadCountries so that the adapter has a list to attach to.
     */
    public ChooseCountryAreaCodePage(Context context, Bitmap background) {
        super(context);
        this.context = context;
        this.background = background;
        initViews();
        loadCountries();
    }

    /**
     * 初始化本页面控件
     */
    public void initViews() {
        if (background != null) {
            setBackgroundDrawable(new BitmapDrawable(background));
        } else {
            setBackgroundResource(R.drawable.app_bg);
        }

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        // TitleBar
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(88));
        lp.addRule(ALIGN_PARENT_TOP);
        titleBar = new RelativeLayout(context);
        addView(titleBar, lp);
        // Id 1000 is the anchor of listContainer's BELOW rule, so the list starts under the title
        // bar; changing one means changing the other.
        titleBar.setId(1000);

        // backButton
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButton = new ImageButton(context);
        titleBar.addView(backButton, lp);
        backButton.setBackgroundResource(R.drawable.music_list_back);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);

        // tilteText
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleText = new TextView(context);
        titleBar.addView(titleText, lp);
        titleText.setText("选择国家和地区");
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleText.setTextColor(Color.WHITE);
        titleText.setOnClickListener(clickListener);

        // 国家列表
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, 1000);
        listContainer = new FrameLayout(context);
        addView(listContainer, lp);

        FrameLayout.LayoutParams listLP = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT);
        listLP.gravity = Gravity.CENTER;
        countryList = new ListView(context);
        listContainer.addView(countryList, listLP);
        // No divider and a transparent selector, so the list draws neither default separators nor
        // a default press highlight.
        countryList.setDivider(null);
        countryList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        countryList.setVerticalFadingEdgeEnabled(false);
        countryList.setOnItemClickListener(itemClickListener);

        // 侧滑栏
        listLP = new FrameLayout.LayoutParams(UtilsIni.getRealPixel(45), LayoutParams.MATCH_PARENT);
        // The SideBar is added to the same FrameLayout after the list, so it is drawn on top of
        // the list's right edge, with small top and bottom margins.
        listLP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        listLP.setMargins(0, UtilsIni.getRealPixel(5), 0, UtilsIni.getRealPixel(5));
        sideBar = new SideBar(context);
        listContainer.addView(sideBar, listLP);
        sideBar.setOnTouchingLetterChangedListener(letterTouchListener);

    }

    /**
     * 为ListView填充数据
     */
    private void loadCountries() {
        // SortAdapter's section lookups expect rows with one sort letter to sit together, so the
        // order returned here is the display order.
        sortModels = ChooseAreaUtils.getCountryList();

        sortAdapter = new SortAdapter(context, sortModels);

        countryList.setAdapter(sortAdapter);

    }

    /**
     * 释放所有资源
     */
    public void release() {
        // A second call skips this block because background is already null; the remaining lines
        // only clear fields.
        if (background != null && !background.isRecycled()) {
            background.isRecycled();
            background = null;
        }
        setBackgroundDrawable(null);
        // Dropping countryListener means no selection can be reported once the page has been
        // released.
        context = null;
        countryListener = null;
    }

    /**
     * 设置国家地区号回调监听
     * @param listener
     */
    public void setCountryAreaCodeListener(OnCountryAreaCodeListener listener) {
        // Must be set before a row can be tapped, since onItemClick calls the listener directly.
        this.countryListener = listener;
    }

    @Override
    public boolean onBack() {
        // The back key releases the page; the false result is passed back to the IPage caller.
        release();
        return false;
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
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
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

    @Override
    public void onClose() {
        // Closing releases the page just as the back paths do.
        release();
    }

    @Override
    public void onRestore() {

    }

    /**
     * Receives the chosen country's name and area code exactly as stored in its SortModel, just
     * before the page closes.
     */
    public interface OnCountryAreaCodeListener {
        public void onCountrySelected(String countryName, String areaCode);
    }

}
