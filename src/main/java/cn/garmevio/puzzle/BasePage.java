/*
 * Abstract FrameLayout base for puzzle pages. Each constructor calls init(), which here only sets
 * the public ready flag to true. Apart from the constructors, init() and the abstract isReady(),
 * every method is a no-op or returns 0 or null, so a subclass overrides only what its page
 * supports.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

public abstract class BasePage extends FrameLayout {
    public BasePage(Context context) {
        super(context);
        // init() is overridable and runs from the constructor, so a subclass override executes
        // before that subclass's own field initializers.
        init();
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void getTemplate() {

    }

    public void setTemplateData(HashMap<String, Object> data,Bitmap bitmapBg, float ratioBg,Bitmap bottomBg){

    }

    public int getViewUIWidth() {
        return 0;
    }

    public int getViewUIHeight() {
        return 0;
    }

    public int getPolygonViewBottomHeight() {
        return 0;
    }

    public HotLinkEditView getmHotLinkEditView() {
        return null;
    }

    /**
     * The default returns null, not an empty list, so callers of the base version must check for
     * null.
     */
    public List<HotLinkInfo> getAllHotLinkRectInfo() {
        return null;
    }

    public void setOnDragViewClickListener(DragScaleView.onDragScaleViewClick listener) {

    }

    public void setPolygonPuzzlesViewOnTouchListener(PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener listener) {

    }

    public void stopEditing() {

    }

    public abstract boolean isReady();

    public void reset() {

    }

    public boolean ready;

    protected void init() {
        ready = true;
    }

    /**
     * 设置界面点击回调
     */
    public void setDragViewClickListener(DragScaleView.onDragScaleViewClick l) {

    }

    public void setOpenEditTextListener(PolygonPage.OpenEditTextInterface oeti) {

    }

    public interface Callback {
        void onResult(boolean success);
    }


    public void clearState(){

    }
}
