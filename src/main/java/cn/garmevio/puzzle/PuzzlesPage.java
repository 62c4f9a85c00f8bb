package cn.garmevio.puzzle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pageModelList.ThumbItem;
import cn.garmevio.ui.CircleButtonV2;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.ElasticHorizontalScrollView;
import cn.garmevio.widget.ImageViewX;
import java.util.ArrayList;
import java.util.Calendar;

public class PuzzlesPage extends FrameLayout implements IPage {

    public interface PuzzlesCompleted {}

    // Pages of the color picker pager, backed by pageViews
    private class ColorViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Read on every call, so pageViews must be non-null, and its size may change only
            // together with notifyDataSetChanged on this adapter, or ViewPager throws.
            return PuzzlesPage.this.pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup group, int i, Object o) {
            ((ViewPager) group).removeView((View) PuzzlesPage.this.pageViews.get(i));
        }

        @Override
        public Object instantiateItem(ViewGroup group, int i) {
            ((ViewPager) group).addView((View) PuzzlesPage.this.pageViews.get(i));
            // The page view itself is the key object handed back to ViewPager; isViewFromObject
            // depends on this.
            return PuzzlesPage.this.pageViews.get(i);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison, matching the key returned by instantiateItem.
            return view == o;
        }

        @Override
        public int getItemPosition(Object o) {
            // The default reports POSITION_UNCHANGED, so notifyDataSetChanged leaves existing
            // pages in place rather than destroying and re-creating them.
            return super.getItemPosition(o);
        }
    }

    /**
     * Static, so this and currentMode are shared by every PuzzlesPage instance and outlive any
     * single page.
     */
    public static int defaultMode = 0;
    public static int currentMode = 0;
    public static int polygonPageType = 16385;
    private PolygonTemplate template;
    private FrameLayout backgroundPanel;
    private ArrayList<CircleButtonV2> colorButtons;
    private CircleButtonV2 colorButton;
    private LinearLayout collapseBar;
    private ImageView colorTopImage;
    private LinearLayout dotLayout;
    private ImageView firstDot;
    private ImageView secondDot;
    private LinearLayout borderLayout;
    private LinearLayout rotateLayout;
    private LinearLayout sizeLayout;
    private LinearLayout firstColorRow;
    private LinearLayout backgroundLayout;
    private LinearLayout flipLayout;
    private LinearLayout secondPageSecondRow;
    private LinearLayout secondPageThirdRow;
    private ElasticHorizontalScrollView colorScrollView;
    private ArrayList<CircleButtonV2> wenliButtons;
    private PolygonImageInfo[] imageInfos;
    private String colorHex;
    private float[][] colorWenliValues;
    private String[][] wenliPaths;
    private RelativeLayout bottomPanel;
    private LinearLayout inputContainer;
    private ImageView editIcon;
    private EditTextWithDel linkEditText;
    private LinearLayout confirmLayout;
    private ImageView linkConfirmButton;
    private ColorViewPage colorViewPage;
    private ColorViewPagerAdapter pageAdapter;
    private Runnable pendingRunnable;
    private int colorMode;
    private int currentIndex;
    private boolean hasPendingTemplate;
    private PuzzlesCompleted completedCallback;
    private RelativeLayout topBar;
    private ImageViewX backButton;
    private TextView titleText;
    private ImageViewX confirmButton;
    private ImageViewX cancelButton;
    private FrameLayout contentFrame;
    private BasePage currentPage;
    private RotationImg[] rotationImages;
    private RelativeLayout inputOverlay;
    private WatermatkEditText watermarkEditText;
    /**
     * getClass() returns the runtime class, so a subclass logs under its own name.
     */
    private String logTag = getClass().getName();
    /**
     * Final: assigned once during construction and fixed for the life of the instance.
     */
    private final int pageType;
    private Context context;
    private int defaultWidth;
    private int defaultHeight;
    private int bottomOffset;
    private boolean dirtyFlag;
    private int imageCount;
    public boolean busy;
    private int selectedColorIndex;
    private int selectedWenliIndex;
    private int[] colorValues;
    private int[] colorTable;
    private Bitmap backgroundBitmap;
    private Bitmap backgroundBitmap2;
    private int colorIndex;
    private boolean isFirstRun;
    private ProgressDialog loadingDialog;
    private boolean isEditing;
    private int colorPageNum;
    private int colorArrayLength;
    SoftKeyboardStateWatcher keyboardWatcher;
    private ArrayList<View> pageViews;
    private Handler handler;
    private boolean waitingTemplate;
    private PolygonPage.OnOpenH5AddPageListener h5AddPageListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int linkIndex;
    private boolean keyboardVisible;
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener keyboardListener;
    private TextWatcher linkTextWatcher;
    public PolygonPuzzlesFrame.PolygonPuzzlesViewOnTouchListener touchListener;
    public DragScaleView.onDragScaleViewClick dragClickListener;
    private boolean textEdited;
    private CircleButtonV2.OnCkickInterface colorClickListener;
    private CircleButtonV2.OnCkickInterface wenliClickListener;
    private ColorAndWenliTask colorAndWenliTask;
    WatermatkEditText.OnInputListener inputListener;
    private View.OnClickListener clickListener;
    private Handler mainHandler;
    private boolean dataChanged;
    private ThumbItem.Listener thumbListener;
    private int logoCount;
    Calendar calendar;
    private int year;
    private int month;
    private int dayOfMonth;
    private PolygonPage.OnPolyCompleteLoadImage loadImageListener;
    private PolygonPage.BottomBarCallback bottomBarCallback;
    private boolean templateSelected;
    private BasePage.Callback pageCallback;
    private StyleBean styleBean;
    private boolean bottomBarVisible;
    private int bgColorIdx;
    private boolean isPaused;
    private String linkText;
}
