/*
 * Bottom popup with three action buttons and a cancel button, all inflated from resource ids that
 * idMap holds under config key names. bind stores the caller's data and callback, then builds the
 * view. Any button first dismisses the popup, then reports a fixed, distinct code for its action
 * to the callback. setSecondEnabled can be called before or after bind: it keeps the flag, and
 * initView applies it once the second button exists.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.garmevio.storage2.entity.FolderInfo;

import java.util.List;
import java.util.Map;

public class CloudAlbumPopUpWindow extends PopupWindow {
    private List<String> items;
    private LayoutInflater inflater;

    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnCancel;
    private View rootView;

    protected WindowManager windowManager;

    private PopUpWindowCallback callback;

    private FolderInfo folder;
    private Context context;
    private CloudAlbumConfig1 config;
    private String title = null;
    private String subtitle = null;
    private Map<String, Integer> idMap;
    /**
     * When false, tapping the second button still dismisses the popup but sends no code.
     */
    private boolean secondEnabled = true;
    private Handler handler;

    public CloudAlbumPopUpWindow(Context context, LayoutInflater inflater, Map<String, Integer> idMap, CloudAlbumConfig1 config) {
        super(context);
        this.context = context;
        this.inflater = inflater;
        this.idMap = idMap;
        this.config = config;
        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
    }

    public void bind(String title, String subtitle, FolderInfo folder, List<String> items, PopUpWindowCallback callback) {
        this.title = title;
        this.subtitle = subtitle;
        this.folder = folder;
        this.items = items;
        this.callback = callback;
        initView();
    }

    /**
     * Before bind btnTwo is still null, so only the flag is stored. Enabled text is opaque black;
     * disabled text is the same black with low alpha.
     */
    public void setSecondEnabled(boolean isEnabled) {
        this.secondEnabled = isEnabled;
        if (btnTwo != null) {
            if (this.secondEnabled) {
                btnTwo.setTextColor(0xff000000);
            } else {
                btnTwo.setTextColor(0x33000000);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismiss runs first for every button, including the cancel button and a disabled
            // second button.
            CloudAlbumPopUpWindow.this.dismiss();
            if (view == btnOne) {
                if (callback != null) {
                    // Callers tell the three actions apart only by these three codes, so they must
                    // match what the callback expects.
                    callback.onItemClick(32769);
                }
            } else if (view == btnTwo) {
                if (!secondEnabled) {
                    return;
                }
                if (callback != null) {
                    callback.onItemClick(32770);
                }
            } else if (view == btnThree) {
                if (callback != null) {
                    callback.onItemClick(32771);
                }
            } else if (view == btnCancel) {
                return;
            }
        }
    };

    private void initView() {
        rootView = inflater.inflate(idMap.get(config.moreWindowLayout), null);

        // Each button gets the full display width and one twelfth of the display height. On a
        // display 1920 pixels tall each button is 160 pixels high.
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight() / 12;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        btnOne = (Button) rootView.findViewById(idMap.get(config.windowRenameBtn));
        btnOne.setOnClickListener(clickListener);
        btnOne.setLayoutParams(lp);
        btnTwo = (Button) rootView.findViewById(idMap.get(config.windowMsgBtn));
        btnTwo.setOnClickListener(clickListener);
        btnTwo.setLayoutParams(lp);
        // Reapplies a flag set before the button existed, so a setSecondEnabled(false) call made
        // before bind still greys the text.
        setSecondEnabled(secondEnabled);
        btnThree = (Button) rootView.findViewById(idMap.get(config.windowDeleteBtn));
        btnThree.setOnClickListener(clickListener);
        btnThree.setLayoutParams(lp);
        btnCancel = (Button) rootView.findViewById(idMap.get(config.windowCancelBtn));
        btnCancel.setOnClickListener(clickListener);
        btnCancel.setLayoutParams(lp);

        // 设置弹出窗体的View
        this.setContentView(rootView);
        // 设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(idMap.get(config.myStyle));
        // 实例化一个白色的ColorDrawable
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(background);
    }

    /**
     * Receives the code of the action button that was tapped; cancel sends nothing.
     */
    public interface PopUpWindowCallback {
        void onItemClick(int code);
    }
}
