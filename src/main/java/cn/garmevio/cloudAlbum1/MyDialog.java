/*
 * Shows a name-entry dialog whose layout and view ids come from resourceIds keyed by config. It is
 * sized to 70% of the display width, with no background dimming. setupDialog fills in the labels
 * and starting name and adds a watcher that, after each edit, sets nameExists when the trimmed
 * text matches the starting name or any entry of the given list. The confirm button accepts the
 * starting name or any name the watcher found no clash for, and otherwise shows a toast. Cancel
 * and back hide the soft keyboard, report onCancel and dismiss.
 */
package cn.garmevio.cloudAlbum1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class MyDialog extends Dialog {

    private TextView titleView;
    private EditText nameEdit;
    private ImageButton clearButton;
    private RelativeLayout confirmBar;
    private RelativeLayout cancelBar;
    private TextView confirmLabel;
    private TextView cancelLabel;
    private ImageButton cancelButton;
    private ImageButton confirmButton;
    private Context context;

    /**
     * Each lookup unboxes the mapped id, so every config key used must be present in this map.
     */
    private Map<String, Integer> resourceIds;
    private CloudAlbumConfig1 config;

    /**
     * Written by the watcher in setupDialog and read by the confirm button.
     */
    private boolean nameExists = false;
    private String originalName;

    private DialogCallBack callback;

    /**
     * Views are looked up and wired here, so setupDialog can be called right after construction.
     */
    public MyDialog(Context context, int theme, Map<String, Integer> resourceIds, CloudAlbumConfig1 config, DialogCallBack callback) {
        super(context, theme);
        this.context = context;
        this.callback = callback;
        this.resourceIds = resourceIds;
        this.config = config;

        initViews();
    }


    private void initViews() {
        this.setContentView(resourceIds.get(config.renameDialogLayout));
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Zero dim leaves the screen behind the dialog at full brightness.
        layoutParams.dimAmount = 0;

        //设置dialog的宽度为当前手机屏幕的70%  
        layoutParams.width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() * 7 / 10;
        window.setAttributes(layoutParams);

        titleView = (TextView) this.findViewById(resourceIds.get(config.renameDialogTxtTitle));
        nameEdit = (EditText) this.findViewById(resourceIds.get(config.renameEdit));
        // Puts the cursor after any text the layout preloads.
        nameEdit.setSelection(nameEdit.getText().length());
        clearButton = (ImageButton) this.findViewById(resourceIds.get(config.dialogCleanTextBtn));
        clearButton.setOnClickListener(buttonListener);

        cancelBar = (RelativeLayout) this.findViewById(resourceIds.get(config.dialogLeftLayout));
        cancelLabel = (TextView) cancelBar.findViewById(resourceIds.get(config.leftText));
        cancelButton = (ImageButton) cancelBar.findViewById(resourceIds.get(config.leftTextBtn));
        cancelButton.setOnClickListener(buttonListener);
        confirmBar = (RelativeLayout) this.findViewById(resourceIds.get(config.dialogRightLayout));
        confirmLabel = (TextView) confirmBar.findViewById(resourceIds.get(config.rightText));
        confirmButton = (ImageButton) confirmBar.findViewById(resourceIds.get(config.rightTextBtn));
        confirmButton.setOnClickListener(buttonListener);

        // Touches outside don't close it; only the buttons and the back key do.
        this.setCanceledOnTouchOutside(false);
        // Back hides the keyboard, reports onCancel and dismisses. Returning false leaves every
        // key unconsumed.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    callback.onCancel();
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Empty or null label and message arguments hide their views. The edit box is shown only if
     * originalName is non-empty. originalName is stored only in that case.
     */
    public void setupDialog(String cancelLabelText, String confirmLabelText, String messageTxt, String originalName, final List<String> names) {
        if (originalName != null && !originalName.equals("")) {
            this.clearButton.setVisibility(View.VISIBLE);
            this.nameEdit.setVisibility(View.VISIBLE);
            this.nameEdit.setText(originalName);
            this.originalName = originalName;
            this.nameEdit.setSelection(this.nameEdit.getText().length());
        } else {
            this.clearButton.setVisibility(View.GONE);
            this.nameEdit.setVisibility(View.GONE);
        }

        //取消按钮初始化
        if (cancelLabelText != null && !cancelLabelText.equals("")) {
            this.cancelBar.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelLabel.setText(cancelLabelText);
        } else {
            this.cancelBar.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
            this.cancelLabel.setVisibility(View.GONE);
        }

        //确定按钮初始化
        if (confirmLabelText != null && !confirmLabelText.equals("")) {
            this.confirmBar.setVisibility(View.VISIBLE);
            this.confirmButton.setVisibility(View.VISIBLE);
            this.confirmLabel.setText(confirmLabelText);
        } else {
            this.confirmBar.setVisibility(View.GONE);
            this.confirmButton.setVisibility(View.GONE);
            this.confirmLabel.setVisibility(View.GONE);
        }

        //提示消息初始化
        if (messageTxt != null && !messageTxt.equals("")) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(messageTxt);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        nameEdit.addTextChangedListener(new CommonUtils.MyTextWatcher(16, 32, null) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The check runs in a Runnable posted to the field, so it reads the text after
                // this callback and the superclass's have returned.
                nameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: originalName Trip and names [Home, Work]. Typing Home sets
                        // nameExists, so confirm shows the another-name toast. Trip also sets it,
                        // but confirm still accepts the unchanged name.
                        if (nameEdit.getText().toString().trim().length() > 0) {
                            clearButton.setVisibility(View.VISIBLE);
                            nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                            nameExists = false;
                            if (nameEdit.getText().toString().trim().equals(MyDialog.this.originalName)) {
                                nameExists = true;
                            }
                            if (names != null && names.size() > 0) {
                                for (int i = 0; i < names.size(); i++) {
                                    if (names.get(i).equals(nameEdit.getText().toString().trim())) {
                                        nameExists = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Empty or blank text hides the clear button and prompts for a name.
                            // nameExists keeps its last value, but confirm rejects blank text
                            // first.
                            clearButton.setVisibility(View.GONE);
                            ToastUtils.showToast(
                                    MyDialog.this.getContext(),
                                    StringUtils.getString(
                                            MyDialog.this.getContext(),
                                            R.string.mydialog_input_album_name));
                        }
                    }
                });
            }
        });
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                callback.onCancel();
                MyDialog.this.dismiss();
            } else if (v == confirmButton) {
                // Blank text skips hiding the keyboard and only shows the prompt toast.
                if (nameEdit.getText().toString().trim().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    // Accepts when the text equals originalName or the watcher found no clash.
                    // dismiss is called before onConfirm receives the trimmed name.
                    if (nameEdit.getText().toString().trim().equals(originalName) ||
                            !nameExists && !nameEdit.getText().toString().trim().equals(originalName)
                            ) {
                        MyDialog.this.dismiss();
                        callback.onConfirm(nameEdit.getText().toString().trim());
                    } else if (nameExists && !nameEdit.getText().toString().trim().equals(originalName)) {
                        ToastUtils.showToast(
                                context,
                                StringUtils.getString(getContext(),
                                        R.string.mydialog_input_another_name));
                    }
                } else {
                    ToastUtils.showToast(
                            context,
                            StringUtils.getString(getContext(),
                                    R.string.mydialog_input_album_name));
                }
            } else if (v == clearButton) {
                // Clearing a non-empty field fires the watcher, which then shows the empty-name
                // prompt toast.
                if (!(nameEdit.getText().toString().trim() == null ||
                        nameEdit.getText().toString().trim().equals(""))
                        ) {

                    nameEdit.setText("");
                }
            }
        }
    };


    public interface DialogCallBack {
        void onConfirm(String name);

        void onCancel();
    }

}
