/*
 * Builds a rounded-corner alert dialog entirely in code, as a vertical stack of a title row, a
 * message row and a button row. The constructor builds the views, and onCreate then installs them
 * as the window content on a white rounded background. Buttons are TextViews laid out side by side
 * in a strip. Each added button restyles the one before it, so only the outer buttons keep rounded
 * bottom corners, and 1px gaps over the translucent strip show as divider lines. The setters
 * return the same instance for chaining, and any button click runs its optional listener with the
 * button's index and then dismisses.
 */
package cn.garmevio.ui;

import cn.garmevio.tianutils.ShareData;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.utils.Utils;

/**
 * AlertDialog style dialog
 * support rounded corner
 */
@SuppressWarnings("deprecation")
public class AlertDialog extends Dialog {
        
    public LinearLayout buttonLayout;
    
    public LinearLayout messageLayout;
    
    public LinearLayout titleLayout;
    
    public TextView messageView;
    
    private LinearLayout rootLayout;
    
    private LinearLayout.LayoutParams params;
    
    private TextView titleView;
    
    private boolean okButtonClicked;
    
    private int dialogHeight;
    private int dialogWidth;
    
    private Context context;
    
    /**
     * Fill colour shown while a button is pressed; every button state drawable uses it.
     */
    private int pressedColor = 0xf4f4f4f4;
    
    /**
     * Radius in raw pixels, used for both the x and y radius of each rounded corner.
     */
    private int cornerRadius = 15;
    
    /**
     * Lets the anonymous click listeners pass this dialog to the callback and dismiss it.
     */
    private AlertDialog dialog = this;

         
    /**
     * constructs component with default style
     */
    public AlertDialog(Context context) {
        // Default size: message area width is 80% of the screen width and its minimum height is 5%
        // of the screen height, so a 1080-pixel-wide screen gives 864.
        this(context, (int)(0.8f * ShareData.screenWidth), (int)(0.05f * ShareData.screenHeight));
    }
    
    public AlertDialog(Context context, int width, int height) {
        super(context);
        this.context = context;
        dialogWidth = width;
        dialogHeight = height;
        // Views are built here rather than in onCreate, so the public layouts, setters and
        // addButton can be used right after construction, before the dialog is shown.
        initViews();
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window raises an
        // error.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All four corners are rounded, so the window's own outline matches the rounded bottom
        // corners of the button strip.
        this.getWindow().setBackgroundDrawable(createRoundRect(0xffffffff));
        this.setContentView(rootLayout);
        this.setCanceledOnTouchOutside(false);
    }

    private void initViews(){
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL); 
        // Horizontal padding shared by the title and message rows.
        int px = Utils.getRealPixel(15);
        /////// init title ////////////////
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));  
    
        titleLayout = new LinearLayout(context);
        titleLayout.setPadding(px, Utils.getRealPixel(10), px, 0);
        rootLayout.addView(titleLayout, params);
        // Installs a default title TextView through addTitleView; setTitleText later changes only
        // its text.
        setTitle("提示");
        
        ///////// init message //////////////////////
        params = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        messageLayout = new LinearLayout(context);
        // dialogHeight is only the minimum height of the message area. The dialog's width follows
        // from this row's fixed dialogWidth.
        messageLayout.setMinimumHeight(dialogHeight);
        messageLayout.setPadding(px, 0, px, Utils.getRealPixel(20));
        messageLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(messageLayout, params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageView = new TextView(context);
        messageView.setTextSize(13);
        messageView.setTextColor(0xff000000);
        messageView.setMinLines(1);
        messageView.setGravity(Gravity.CENTER);
        messageLayout.addView(messageView, params);
        
        //////// init button ////////////////
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));        
        
        buttonLayout = new LinearLayout(context);
        // The 1px top padding leaves one line of the strip's translucent fill above the buttons,
        // which draws as a divider.
        buttonLayout.setPadding(0, 1, 0, 0);
        // Only the bottom corners are rounded, matching the bottom edge of the window.
        buttonLayout.setBackgroundDrawable(createRoundRect(true, 0x1e000000));
        rootLayout.addView(buttonLayout, params);
        
        // Adds the default button with no listener, so tapping it only dismisses. It is tagged 0,
        // and the first caller's addButton relabels it.
        addButton("确定", null);
    }
    
    /**
     * refreshes the titlebar with the title view
     */
    public void addTitleView(View view){
        if(titleLayout == null)return;
        // Clears the previous title so the row only ever holds the view passed in.
        titleLayout.removeAllViewsInLayout();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        params.gravity = Gravity.CENTER;
        titleLayout.addView(view, params);
    }
    
    /**
     * set title text with default style
     */
    public void setTitle(String text){
        // Each call builds a new TextView that replaces the current title. setTitleText changes
        // the text without rebuilding.
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setTextColor(0xff000000);
        titleView.setText(text);
  
        addTitleView(titleView);
    }
    
    public AlertDialog setTitleText(String s){
        if(titleView != null)
            titleView.setText(s);
        return dialog;
    }
    
    public AlertDialog setMessageText(String s){
        if(messageView != null)
            messageView.setText(s);
        return dialog;
    }
    
    public AlertDialog addButton(String title, final DialogInterface.OnClickListener listener){
        View.OnClickListener clicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClick(dialog, Integer.parseInt(v.getTag().toString()));
                dialog.dismiss();
            }
        };
        int count = buttonLayout.getChildCount();
        
        // the default button is reused once before new buttons are added
        if(!okButtonClicked && count == 1){
            okButtonClicked = true;
            TextView tv = (TextView)buttonLayout.getChildAt(0);
            tv.setText(title);
            tv.setOnClickListener(clicklistener);
            return dialog;
        }
        
        TextView button = new TextView(context);
        button.setTag(count);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(20);
        button.setTextColor(0xff00a7ff);
        button.setText(title);
        button.setOnClickListener(clicklistener);
        
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // No buttons exist yet, which only happens on the call from initViews. This lone button
        // gets both bottom corners rounded.
        if(count < 1) {
            button.setBackgroundDrawable(createRoundRectState(true, 0xffffffff, pressedColor));
        } else {
            // The button that was last until now loses its outer corner. If it is the first button
            // it keeps only bottom-left rounding; otherwise it becomes a square middle button.
            View v = buttonLayout.getChildAt(count - 1);
            if(count == 1){
                v.setBackgroundDrawable(createSplitState(true, 0xffffffff, pressedColor));
            }else{
                v.setBackgroundDrawable(createColorState(0xffffffff, pressedColor));
            }
            // The 1px left gap lets the strip background show through as a vertical divider.
            params.leftMargin = 1;
            // The new button is now the last one, so only its bottom-right corner is rounded.
            button.setBackgroundDrawable(createSplitState(false, 0xffffffff, pressedColor));
        }
        buttonLayout.addView(button, params);
        return dialog;
    }

    /**
     * RoundRectShape reads eight radii as x/y pairs for the top-left, top-right, bottom-right and
     * bottom-left corners, in that order. Pairs left at 0 stay square.
     */
    private ShapeDrawable createRoundRect(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft, int color){
        float[] corner = new float[8];
        if(topLeft){
            corner[0] = cornerRadius;
            corner[1] = cornerRadius;
        }
        if(topRight){
            corner[2] = cornerRadius;
            corner[3] = cornerRadius;
        }
        if(bottomRight){
            corner[4] = cornerRadius;
            corner[5] = cornerRadius;
        }
        if(bottomLeft){
            corner[6] = cornerRadius;
            corner[7] = cornerRadius;
        }
        RoundRectShape rrs = new RoundRectShape(corner, null, null);
        ShapeDrawable sd = new ShapeDrawable(rrs);
        sd.getPaint().setColor(color);
        sd.getPaint().setStyle(Paint.Style.FILL);
        return sd;
    }
    
    private ShapeDrawable createRoundRect(int color){
        return createRoundRect(true, true, true, true, color);
    }
    
    /**
     * When bottom is true only the two bottom corners are rounded; when false only the two top
     * corners are.
     */
    private ShapeDrawable createRoundRect(boolean bottom, int color){
        return createRoundRect(!bottom, !bottom, bottom, bottom, color); 
    }
    
    private StateListDrawable createRoundRectState(boolean topLeft, boolean topRight, 
                                 boolean bottomRight, boolean bottomLeft, int color, int pc){
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first state that
        // matches, and a pressed button is also enabled.
        drawable.addState(new int[]{android.R.attr.state_pressed}, 
                createRoundRect(topLeft, topRight, bottomRight, bottomLeft, pc));
        drawable.addState(new int[]{android.R.attr.state_enabled}, 
                createRoundRect(topLeft, topRight, bottomRight, bottomLeft, color));
        return drawable;
    }
    
    private StateListDrawable createColorState(int color, int pc){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pc));
        drawable.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(color));
        return drawable;
    }
    
    
    private StateListDrawable createRoundRectState(boolean bottom, int color, int pc){
        return createRoundRectState(!bottom, !bottom, bottom, bottom, color, pc); 
    }
    
    /**
     * Passing true rounds only the bottom-left corner; passing false rounds only the bottom-right
     * corner.
     */
    private StateListDrawable createSplitState(boolean topLeft, int color, int pc){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, 
                createRoundRect(false, false, !topLeft, topLeft, pc));
        drawable.addState(new int[]{android.R.attr.state_enabled}, 
                createRoundRect(false, false, !topLeft, topLeft, color));
        return drawable;
    }
}
