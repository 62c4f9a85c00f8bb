/*
 * Builds a full-screen page where the user edits business-card fields in a drag-sortable list,
 * types each field's value, and ticks up to a set maximum of fields. setCardData merges the
 * caller's cards with the shared CardResource.cards into ItemInfo rows, caps the selection and
 * sorts selected rows first. CardInfoAdapter renders each row as an ItemView whose listeners write
 * edits and ticks back into the same items list and the selectedCount counter. A global-layout
 * listener on the activity's root view infers the soft keyboard from changes in visible height,
 * records its height so a bottom spacer can lift the list above it, and clears focus state when it
 * closes. Tapping Done sorts and saves all cards to CardResource, reports them with the selection
 * count to the callback, and goes back.
 */
package cn.garmevio.cardpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.DrawableUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every IPage hook returns false except onPause, which returns true; only onPause, onResume and
 * onClose do any work.
 */
public class EditBusinessCardPage extends RelativeLayout implements IPage {
    /**
     * Put into an empty card_web1, card_taobao1 or card_weidian1 field when it gains focus, and
     * removed again if the field still holds only this prefix when focus moves on.
     */
    private final String httpPrefix = "http://";
    /**
     * Keyboard height in pixels, taken from the last drop in visible height; -1 until a keyboard
     * has been seen, in which case the click handlers fall back to 1 px or half the screen height.
     */
    private int keyboardOffset = -1;
    /**
     * True while the visible height says the keyboard is open; showKeyboard then only moves focus
     * and does not ask the input method to show again.
     */
    private boolean keyboardSuppressed = false;
    /**
     * Row background copied into every ItemView; 0 (transparent) when a bitmap background is used,
     * so the bitmap shows through the rows.
     */
    private int backgroundColor = 0;
    private int pendingPosition = -1;
    private TextView titleView;
    private TextView doneButton;
    private RelativeLayout topBar;
    private LinearLayout editPanel;
    private ImageButton backButton;
    private View.OnClickListener clickListener;
    public EditCardSelCallBack callback;
    /**
     * Cap set by setCardData and compared with selectedCount in getView, refreshCheckStates and
     * the checkbox listener to decide whether more rows may be ticked.
     */
    private int maxSelectCount;
    /**
     * Id given to setCallback and passed back unchanged in onCardSelected.
     */
    private int selectId;
    /**
     * Model behind the list: adapter positions index straight into it, drops and sortItems reorder
     * it, and setCardData replaces it with a new list.
     */
    private List<ItemInfo> items;
    /**
     * Number of ticked items; after sortItems the first selectedCount items are the ticked ones,
     * which getSelectCardInfo relies on.
     */
    private int selectedCount;
    private DragSortListView listView;
    private CardInfoAdapter adapter;
    private RelativeLayout contentLayout;
    private Bitmap backgroundBitmap;
    /**
     * When false, getSelectCardInfo returns null instead of an empty list.
     */
    private boolean keepEmptySelection;
    /**
     * Adapter position of the row whose EditText may take focus; -1 means none, and getView makes
     * every other row's EditText non-focusable.
     */
    private int focusPosition;
    private int previousFocusPosition;
    /**
     * Visible height seen at the last layout pass; 0 until the first pass, which only records it.
     */
    private int lastViewHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Context context;
    /**
     * Copy of selectedCount, updated wherever the count changes.
     */
    private int savedSelectCount;
    private DragSortListView.DropListener dropListener;
    private LinearLayout listContainer;

    private boolean pendingFlag = false;

    /**
     * The context is cast to Activity here and in ItemView, so the page must be created with an
     * Activity; the keyboard listener is registered before the views exist.
     */
    public EditBusinessCardPage(Context context, Bitmap pBitmap) {
        super(context);
        this.context = context;
        this.backgroundBitmap = pBitmap;
        registerLayoutListener((Activity) context);
        items = new ArrayList<>();
        // Receives adapter positions when the user drops a dragged row.
        dropListener = new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Removing first shifts later rows up, so "to" is used as an index in the
                // shortened list: items [A,B,C,D] with drop(1,3) become [A,C,D] and then
                // [A,C,D,B].
                if(from != to) {
                    ItemInfo item = (ItemInfo) adapter.getItem(from);
                    adapter.removeItem(item);
                    adapter.moveItem(item, from, to);
                }
            }
        };
        clickListener = new BtnOnClickListener();
        initViews();
        // Focus and count state are set after initViews, so nothing rendered during setup sees a
        // focused row.
        focusPosition = -1;
        previousFocusPosition = -1;
        selectedCount = 0;
    }

    /**
     * The window's visible display frame leaves out the area covered by the soft keyboard, so its
     * height drops while the keyboard is open; for example top 50 and bottom 1920 give 1870.
     */
    private int getVisibleHeight(View view) {
        Rect rec = new Rect();
        view.getWindowVisibleDisplayFrame(rec);
        return rec.bottom - rec.top;
    }

    private void initViews() {
        // With a bitmap the page draws it and rows stay transparent; without one the page and
        // every row share the solid grey.
        if (backgroundBitmap != null) {
            backgroundColor = 0;
            setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        } else {
            backgroundColor = 0xFF53535A;
            setBackgroundColor(backgroundColor);
        }
        // Everything sits in contentLayout so the top bar, list and bottom spacer can be placed
        // against each other with RelativeLayout rules.
        LayoutParams baseParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setGravity(Gravity.BOTTOM);
        addView(contentLayout, baseParams);
        // The top bar height is 100 units scaled to the screen by Utils.getRealPixel.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel(100));
        topBar = new RelativeLayout(context);
        // Explicit ids let the BELOW and ABOVE rules further down refer to the top bar and the
        // spacer.
        topBar.setId(0x00000010);
        topBar.setBackgroundResource(R.drawable.main_topbar_bg_fill);
        contentLayout.addView(topBar, params);

        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setId(0x00000011);
        backButton.setImages(R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over);
        backButton.setOnClickListener(clickListener);
        topBar.addView(backButton, leftParams);

        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView = new TextView(context);
        titleView.setId(0x00000012);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFFFFFFFF);
        topBar.addView(titleView, centerParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        doneButton = new TextView(context);
        doneButton.setPadding(Utils.getRealPixel(30), Utils.getRealPixel(15), Utils.getRealPixel(30), Utils.getRealPixel(15));
        // Tapping "完成" (Done) runs the save-and-return path in BtnOnClickListener.
        doneButton.setText("完成");
        doneButton.setTextSize(17);
        doneButton.setTextColor(DrawableUtils.createColorStateList(0xFFFFFFFF, 0x7FFFFFFF));
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setOnClickListener(clickListener);
        topBar.addView(doneButton, rightParams);

        // Empty bottom spacer, 1 px at first; the click handlers grow it to the keyboard height
        // and clearFocusState shrinks it to 0, and the list above it shrinks or grows with it.
        LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editPanel = new LinearLayout(context);
        editPanel.setId(0x00000020);
        editPanel.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(editPanel, buttonParams);

        // The list container is pinned between the top bar and the spacer, so resizing the spacer
        // moves the list's bottom edge above the keyboard.
        LayoutParams contentParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParam.addRule(RelativeLayout.BELOW, topBar.getId());
        contentParam.addRule(RelativeLayout.ABOVE, editPanel.getId());
        listContainer = new LinearLayout(context);
        listContainer.setId(0x00000030);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(listContainer, contentParam);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView = new DragSortListView(context, null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A transparent selector and zero divider height leave all row visuals to ItemView, which
        // draws its own divider.
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setDividerHeight(0);
        adapter = new CardInfoAdapter();
        // The adapter reads the outer items field directly, so replacing that list needs a
        // notifyDataSetChanged to show.
        listView.setAdapter(adapter);
        // The library's controller starts the drags and draws the floating row.
        DragSortController controller = new DragSortController(listView);
        controller.setDragInitMode(2);
        // Handle id 1 matches the dragHandle frame set up in ItemView.buildLayout, so drags start
        // from the sort icon.
        controller.setDragHandleId(1);
        controller.setBackgroundColor(0xFF9A9697);
        listView.setFloatViewManager(controller);
        // The controller is both float-view manager and touch listener; without the touch listener
        // it never sees the gestures that begin a drag.
        listView.setOnTouchListener(controller);
        listView.setDropListener(dropListener);
        // A transparent cache colour hint keeps the list from painting a solid colour behind rows
        // while scrolling over the bitmap.
        listView.setCacheColorHint(0x00000000);
        listView.setMaxScrollSpeed(1.0f);
        listContainer.addView(listView, listParams);
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onPause() {
        unregisterLayoutListener((Activity) getContext());
        clearFocusState();
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onStart() {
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
    public void onRestore() {
    }

    @Override
    public boolean onResume() {
        // Registers a fresh global-layout listener, pairing with the removal in onPause.
        registerLayoutListener((Activity) getContext());
        return false;
    }

    @Override
    public void onClose() {
        // Stops layout callbacks first so none run against the items being cleared.
        unregisterLayoutListener((Activity) getContext());
        clearItems();
        callback = null;
        // The background drawable is detached before the bitmap is recycled, so the view is not
        // left drawing a recycled bitmap.
        setBackgroundDrawable(null);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public boolean onDestroy() {

        return false;
    }

    /**
     * On Done the cards list holds every card in sorted order, ticked ones first, and selectCount
     * says how many leading entries are ticked.
     */
    public interface EditCardSelCallBack {
        public void onCardSelected(int id, List<CardInfo> cards, int selectCount);
    }

    /**
     * Stores the listener and the id that onCardSelected will report back.
     */
    public void setCallback(int id, EditCardSelCallBack callback) {
        this.callback = callback;
        selectId = id;
    }

    /**
     * Items come straight from the outer list, and the item id is simply the position.
     */
    class CardInfoAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so after a drop or sort the same id can point to a different
            // item.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemInfo info = items.get(position);
            ItemView view = null;
            // Listeners are taken off the recycled row first, so its old TextWatcher or check
            // listener cannot write into another item's model; a new ItemView is then built.
            if (convertView != null) {
                view = (ItemView) convertView;
                view.clearTextWatcher();
                view.clearCheckListener();
                view.clearTouchListener();
                view.textContainer.setOnClickListener(null);
                view.valueEdit.setOnClickListener(null);

                view = new ItemView(context);
            } else {
                view = new ItemView(context);
            }

            // The checkbox is synced before the check listener is attached further down, so this
            // sync is not counted as a user tick.
            if (view.checkBox.isChecked() != info.isSelected())
                view.checkBox.setChecked(info.isSelected());
            // Row look: ticked rows use state 0; unticked rows use state 1 while there is room and
            // dimmed state 2 at the cap, for example max 3 with 3 ticked.
            if (selectedCount < maxSelectCount) {
                if (view.checkBox.isChecked())
                    view.applyState(0);
                else
                    view.applyState(1);
            } else {
                if (view.checkBox.isChecked())
                    view.applyState(0);
                else
                    view.applyState(2);
            }

            view.nameView.setText(info.getItemName() == null ? "" : info.getItemName());
            // Text is set before the TextWatcher is attached, so filling the row does not fire
            // textChangeListener and rewrite the model.
            view.setValue(info.getItemValue());
            // A row with an empty value hides its checkbox area, so empty fields cannot be ticked
            // from the list.
            view.setItemVisible(!TextUtils.isEmpty(info.getItemValue()));
            // Only the row at focusPosition gets a focusable EditText, which takes focus with the
            // caret at the end; the rest stay non-focusable so taps reach the click and touch
            // listeners.
            if (focusPosition != -1 && focusPosition == position) {
                view.valueEdit.setFocusable(true);
                view.valueEdit.setFocusableInTouchMode(true);
                view.valueEdit.requestFocus();
                view.valueEdit.setSelection(view.valueEdit.length());
            } else {
                view.valueEdit.setFocusable(false);
                view.valueEdit.setFocusableInTouchMode(false);
            }
            // Each listener captures this row's position, which later handlers use as an index
            // into items.
            view.textContainer.setOnClickListener(new MyClickListener(position));
            view.valueEdit.setOnClickListener(new MyEditClickListener(position));
            view.valueEdit.setOnTouchListener(new MyTouchListener(position));

            view.setCheckListener(new BtnOnCheckedChangeListener(info));

            view.setTextWatcher(new textChangeListener(position, info));

            // Returning false here passes the touch on, so the list's drag controller can start a
            // drag from this handle.
            view.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            return view;
        }

        /**
         * Removes by equality and notifies; a null item only triggers the refresh.
         */
        public void removeItem(ItemInfo info) {
            if (info != null)
                items.remove(info);
            notifyDataSetChanged();
        }

        /**
         * Inserts at "to" and expects removeItem to have run first, so "to" must be no larger than
         * the shortened list's size.
         */
        public void moveItem(ItemInfo info, int from, int to) {
            if (info != null)
                items.add(to, info);
            notifyDataSetChanged();
        }

    }

    /**
     * Handles taps on a row's text area: moves focus to that row, opens its editor, and tidies the
     * row that had focus before.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The old focus is kept so the block below can clean up the row the user left.
            previousFocusPosition = focusPosition;
            focusPosition = position;

            // Id 4 is the value EditText that buildLayout puts inside the tapped text container.
            EditText editText = (EditText) v.findViewById(4);
            if (editText != null) {
                ItemInfo itemInfo = items.get(position);
                if (itemInfo != null && (itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1"))) {
                    if (TextUtils.isEmpty(itemInfo.getItemValue())) {
                        itemInfo.setItemValue(httpPrefix);
                        PLog.logVerbose("Card", httpPrefix);
                        editText.setText(itemInfo.getItemValue());
                    }
                }
                // Scrolls the row to the top, then sizes the spacer to the keyboard height, or 1
                // px before any keyboard was seen; for example keyboardOffset 720 gives a 720 px
                // spacer.
                listView.setSelection(position);
                int offset = keyboardOffset != -1 ? keyboardOffset : 1;
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, offset);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                editPanel.setLayoutParams(params);
                // Invalidating rebinds every visible row, so getView gives focusability only to
                // the new focusPosition row.
                adapter.notifyDataSetInvalidated();
                showKeyboard(editText);
                editText.setSelection(editText.getText().length());
            }

            // Runs only when focus really moved from one row to another.
            if (previousFocusPosition != -1 && focusPosition != -1 && previousFocusPosition != focusPosition) {
                EditText edt = null;
                // Converts an adapter position to a child index: previous position 7 with first
                // visible 5 is child 2; an off-screen row yields null, edt stays null and only the
                // model is cleaned.
                int thevisiblepos1 = previousFocusPosition - listView.getFirstVisiblePosition(); //解决位置错位问题
                View view1 = listView.getChildAt(thevisiblepos1);
                // The drag-sort list wraps each adapter view in a DragSortItemView, so the
                // ItemView is its first child.
                if (view1 instanceof DragSortItemView) {
                    DragSortItemView root = (DragSortItemView) view1;
                    View childView = root.getChildAt(0);
                    if (childView instanceof ItemView) {
                        ItemView editView = (ItemView) childView;
                        edt = (EditText) editView.findViewById(4);
                        if (edt != null) {
                            edt.setFocusable(false);
                            edt.setFocusableInTouchMode(false);
                        }
                    }
                }
                ItemInfo itemInfo = items.get(previousFocusPosition);
                if (itemInfo != null && (itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1"))) {
                    if (itemInfo.getItemValue() != null && itemInfo.getItemValue().equals(httpPrefix)) {
                        itemInfo.setItemValue("");
                        if (edt != null)
                            edt.setText("");
                    }
                }
                // A row left empty cannot stay ticked, so it is unticked and the visible rows are
                // redrawn.
                if (TextUtils.isEmpty(itemInfo.getItemValue())) {
                    if (itemInfo.isSelected()) {
                        boolean b = !itemInfo.isSelected();
                        itemInfo.setSelected(b);
                        refreshCheckStates();
                    }
                }
            }

        }

    }

    /**
     * Fires on a tap on the value EditText itself, pairing ACTION_DOWN with the next ACTION_UP so
     * a stray up alone does nothing.
     */
    class MyTouchListener implements OnTouchListener {
        private boolean touched = false;
        private int position;

        public MyTouchListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP && touched) {
                touched = false;
                // Same focus hand-over and cleanup as MyClickListener, without resizing the spacer
                // or opening the keyboard; those come from MyEditClickListener.
                previousFocusPosition = focusPosition;
                focusPosition = position;
                PLog.logVerbose("Card", "响应touch");
                ItemInfo itemInfo = items.get(position);
                if (itemInfo != null && (itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1"))) {
                    if (TextUtils.isEmpty(itemInfo.getItemValue())) {
                        itemInfo.setItemValue(httpPrefix);
                        // The listener sits on the value EditText, so the touched view is that
                        // EditText and can be filled directly.
                        if (view instanceof EditText) {
                            EditText editText = (EditText) view;
                            editText.requestFocus();
                            editText.setText(itemInfo.getItemValue());
                            editText.setSelection(editText.length());
                        }
                    }
                }

                if (previousFocusPosition != -1 && focusPosition != -1 && previousFocusPosition != focusPosition) {
                    EditText edt = null;
                    // Same position-to-child conversion as in MyClickListener; an off-screen
                    // previous row is cleaned in the model only.
                    int thevisiblepos1 = previousFocusPosition - listView.getFirstVisiblePosition(); //解决位置错位问题
                    View view1 = listView.getChildAt(thevisiblepos1);
                    if (view1 instanceof DragSortItemView) {
                        DragSortItemView root = (DragSortItemView) view1;
                        View childView = root.getChildAt(0);
                        if (childView instanceof ItemView) {
                            ItemView editView = (ItemView) childView;
                            edt = (EditText) editView.findViewById(4);
                            if (edt != null) {
                                edt.setFocusable(false);
                                edt.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    itemInfo = items.get(previousFocusPosition);
                    if (itemInfo != null && (itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1"))) {
                        if (itemInfo.getItemValue() != null && itemInfo.getItemValue().equals(httpPrefix)) {
                            itemInfo.setItemValue("");
                            if (edt != null)
                                edt.setText("");
                        }
                    }
                    if (TextUtils.isEmpty(itemInfo.getItemValue())) {
                        if (itemInfo.isSelected()) {
                            boolean b = !itemInfo.isSelected();
                            itemInfo.setSelected(b);
                            refreshCheckStates();
                        }
                    }
                }
            }
            // Returning false lets the EditText handle the touch too, so its click listener still
            // runs.
            return false;
        }

    }

    /**
     * Handles clicks on the value EditText: scrolls the row to the top, sizes the spacer and opens
     * the keyboard, without changing focusPosition.
     */
    class MyEditClickListener implements OnClickListener {
        private int position;

        public MyEditClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                listView.setSelection(position);
                // Before a keyboard height is known the spacer uses half the screen, for example
                // 960 px on a 1920 px screen.
                int half = ShareData.screenHeight / 2;
                int offset = keyboardOffset != -1 ? keyboardOffset : half;
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, offset);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                editPanel.setLayoutParams(params);
                // Invalidating rebinds the rows so getView reapplies focusability from
                // focusPosition.
                adapter.notifyDataSetInvalidated();
                showKeyboard(v);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Leaves editing mode: no row focused, top bar shown, spacer at 0 and the list stretched down
     * to it; then the whole model is tidied.
     */
    public void clearFocusState() {
        focusPosition = -1;
        previousFocusPosition = -1;
        topBar.setVisibility(VISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        editPanel.setLayoutParams(params);
        // The list container gets MATCH_PARENT height between top bar and spacer, replacing the
        // WRAP_CONTENT set in initViews.
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, topBar.getId());
        params1.addRule(RelativeLayout.ABOVE, editPanel.getId());
        listContainer.setLayoutParams(params1);
        for (int i = 0; i < items.size(); i++) {
            ItemInfo itemInfo = items.get(i);
            if (itemInfo != null) {
                String value = itemInfo.getItemValue();
                if ((itemInfo.getKey().equals("card_web1") || itemInfo.getKey().equals("card_taobao1") || itemInfo.getKey().equals("card_weidian1"))) {
                    if (value.equals(httpPrefix)) {
                        value = "";
                        itemInfo.setItemValue("");
                    }
                }
                // Any empty value is stored as "" and, if ticked, unticked with selectedCount
                // lowered by one and copied to savedSelectCount.
                if (TextUtils.isEmpty(value)) {
                    itemInfo.setItemValue("");
                    if (itemInfo.isSelected()) {
                        selectedCount--;
                        savedSelectCount = selectedCount;
                        itemInfo.setSelected(false);
                    }
                }
            }
        }
        // One notify redraws every row from the tidied model.
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes each global layout pass on to onLayoutChanged with the root view it was made for.
     */
    class ViewTreeObserverLayoutListenter implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;

        public ViewTreeObserverLayoutListenter(View pView) {
            view = pView;
        }

        @Override
        public void onGlobalLayout() {
            onLayoutChanged(view);
        }
    }

    /**
     * Watches the first child of the activity's content frame; the listener is kept in a field so
     * unregister can remove this same instance.
     */
    private void registerLayoutListener(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View mViewRoot = content.getChildAt(0);
        layoutListener = new ViewTreeObserverLayoutListenter(mViewRoot);
        mViewRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void unregisterLayoutListener(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View mViewRoot = content.getChildAt(0);
        // Removes only the listener held in the field, then forgets it.
        mViewRoot.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        layoutListener = null;
    }

    // The visible height shrinks when the soft keyboard opens and grows again when it closes.
    private void onLayoutChanged(View root) {
        int visibleHeight = getVisibleHeight(root);
        // Nothing happens unless the visible height changed since the last pass.
        if (visibleHeight != lastViewHeight) {
            // The first pass only records the height, since there is no earlier value to compare.
            if (lastViewHeight > 0) {
                if (visibleHeight < lastViewHeight) {
                    keyboardSuppressed = true;
                    // A drop in height is taken as the keyboard opening, and the drop is its
                    // height: 1920 to 1200 gives 720, which MoveBottomRunnable's constructor
                    // stores in keyboardOffset at once.
                    int moveBottomOffset = lastViewHeight - visibleHeight;
                    postDelayed(new MoveBottomRunnable(moveBottomOffset), 100);
                } else if (visibleHeight > lastViewHeight) {
                    // A rise in height is taken as the keyboard closing, so editing mode ends.
                    keyboardSuppressed = false;
                    clearFocusState();
                }
            }
            lastViewHeight = visibleHeight;
        }
    }

    /**
     * Creating one stores the measured keyboard height in keyboardOffset for the spacer sizing in
     * the click handlers.
     */
    class MoveBottomRunnable implements Runnable {
        private int offset = 0;

        public MoveBottomRunnable(int offset) {
            this.offset = offset;
            keyboardOffset = offset;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Makes the target focusable and focused first, so the input method has a focused view to
     * attach to.
     */
    public void showKeyboard(View target) {
        target.setFocusableInTouchMode(true);
        target.setFocusable(true);
        target.requestFocus();

        // While the keyboard is already open by the height check, only focus moves.
        if (!keyboardSuppressed) {
            InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(target, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * One list row: a drag handle with the sort icon, a text area with field name and value
     * editor, a checkbox over a background image, and a one-pixel divider below.
     */
    class ItemView extends LinearLayout {
        public ImageView sortIcon;
        public CheckBox checkBox;
        public TextView nameView;
        public EditText valueEdit;
        public ImageView itemBackground;
        public LinearLayout textContainer;
        public RelativeLayout contentRow;
        public FrameLayout dragHandle;
        public FrameLayout checkContainer;
        private int initialState = 0;
        private TextWatcher textWatcher = null;
        private View.OnTouchListener touchListener = null;
        private View.OnFocusChangeListener focusListener = null;
        private CompoundButton.OnCheckedChangeListener checkListener = null;
        private Context context = null;

        public ItemView(Context context) {
            super(context);
            this.context = context;
            buildLayout(initialState);
        }

        @SuppressLint("NewApi")
        private void buildLayout(int state) {
            setBackgroundColor(backgroundColor);
            this.setOrientation(LinearLayout.VERTICAL);
            // Descendants get focus before the row, so the value EditText can take it when
            // allowed.
            this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            LinearLayout root = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            addView(root, params);
            LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            dragHandle = new FrameLayout(getContext());
            dragHandle.setId(1);
            root.addView(dragHandle, leftParams);
            FrameLayout.LayoutParams handleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            handleParams.gravity = Gravity.CENTER_VERTICAL;
            sortIcon = new ImageView(context);
            sortIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            sortIcon.setImageResource(R.drawable.businesscard_sort_icon);
            dragHandle.addView(sortIcon, handleParams);

            LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentRow = new RelativeLayout(context);
            root.addView(contentRow, contentParams);
            checkContainer = new FrameLayout(getContext());
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            containerParams.rightMargin = Utils.getRealPixel(10);
            checkContainer.setId(3);
            contentRow.addView(checkContainer, containerParams);
            // The background image and checkbox share one size and sit stacked in the same frame,
            // so the checkbox draws over the image.
            FrameLayout.LayoutParams checkContainerParams = new FrameLayout.LayoutParams(UtilsIni.getRealPixel(84), UtilsIni.getRealPixel(96));
            itemBackground = new ImageView(context);
            itemBackground.setImageResource(R.drawable.businesscard_item_unselected);
            checkContainer.addView(itemBackground, checkContainerParams);

            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(UtilsIni.getRealPixel(84), UtilsIni.getRealPixel(96));
            checkBox = new CheckBox(context);
            checkBox.setButtonDrawable(buildCheckDrawable(R.drawable.businesscard_item_selected, R.drawable.checkbox_unselected));
            checkBox.setBackgroundColor(0x00000000);
            checkContainer.addView(checkBox, checkParams);

            textContainer = new LinearLayout(getContext());
            RelativeLayout.LayoutParams containerParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The text area fills the width left of the check frame with id 3.
            containerParams1.addRule(RelativeLayout.LEFT_OF, 3);
            containerParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            containerParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            contentRow.addView(textContainer, containerParams1);

            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            nameParams.topMargin = UtilsIni.getRealPixel(20);
            nameView = new TextView(context);
            nameView.setFocusable(false);
            nameView.setFocusableInTouchMode(false);
            nameView.setId(2);
            nameView.setTextSize(14);
            textContainer.addView(nameView, nameParams);

            LayoutParams valueParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The EditText comes from the custom_edit_text layout and gets id 4 here, which all
            // findViewById(4) lookups depend on.
            valueEdit = (EditText) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.custom_edit_text, null).findViewById(R.id.edit);
            valueEdit.setGravity(Gravity.TOP);
            valueEdit.setId(4);
            valueEdit.setTextSize(16);
            valueEdit.setTextColor(0xFFFFFFFF);
            valueEdit.setBackgroundColor(0x00000000);
            textContainer.addView(valueEdit, valueParams);
            // Rows start non-focusable so a tap reaches the click and touch listeners; focus is
            // granted only through getView or showKeyboard.
            valueEdit.setFocusable(false);
            valueEdit.setFocusableInTouchMode(false);
            LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(1));
            ImageView divider = new ImageView(context);
            divider.setScaleType(ImageView.ScaleType.FIT_XY);
            divider.setImageResource(R.drawable.businesscard_item_divider);
            divider.setFocusable(false);
            divider.setFocusableInTouchMode(false);
            addView(divider, dividerParams);
        }

        /**
         * Hides or shows the whole check area; textChangeListener calls it as text empties or
         * fills.
         */
        public void setItemVisible(boolean visible) {
            if (!visible) {
                checkContainer.setVisibility(GONE);
                itemBackground.setVisibility(GONE);
                checkBox.setVisibility(GONE);
            } else {
                checkContainer.setVisibility(VISIBLE);
                itemBackground.setVisibility(VISIBLE);
                checkBox.setVisibility(VISIBLE);
            }
        }

        public void setValue(CharSequence text) {
            this.valueEdit.setText(text);
        }

        /**
         * State 0 shows a ticked row in full white; 1 an unticked row with dimmer value; 2 an
         * unticked row at the cap with faint text and background alpha 36 of 255.
         */
        public void applyState(int state) {
            if (state == 0) {
                nameView.setTextColor(0x99FFFFFF);
                valueEdit.setTextColor(0xFFFFFFFF);
                itemBackground.setAlpha(255);
            } else if (state == 1) {
                nameView.setTextColor(0x99FFFFFF);
                valueEdit.setTextColor(0x99FFFFFF);
                itemBackground.setAlpha(255);
            } else if (state == 2) {
                nameView.setTextColor(0x33FFFFFF);
                valueEdit.setTextColor(0x33FFFFFF);
                itemBackground.setAlpha(36);
            }
        }

        /**
         * Focus and touch listeners set on the row go to its value EditText, not to the row.
         */
        @Override
        public void setOnFocusChangeListener(OnFocusChangeListener listener) {
            focusListener = listener;
            if (focusListener != null && valueEdit != null)
                valueEdit.setOnFocusChangeListener(focusListener);
        }

        @Override
        public void setOnTouchListener(OnTouchListener listener) {
            touchListener = listener;
            if (touchListener != null && valueEdit != null)
                valueEdit.setOnTouchListener(touchListener);
        }

        /**
         * TextWatchers are added rather than replaced, so clearTextWatcher must run before a new
         * one is set or both would fire.
         */
        public void setTextWatcher(TextWatcher watcher) {
            textWatcher = watcher;
            if (valueEdit != null)
                valueEdit.addTextChangedListener(textWatcher);
        }

        public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
            checkListener = listener;
            if (checkListener != null && checkBox != null)
                checkBox.setOnCheckedChangeListener(checkListener);
        }

        /**
         * Each clear method removes only what its setter stored and forgets the reference.
         */
        public void clearCheckListener() {
            if (checkListener != null && checkBox != null)
                checkBox.setOnCheckedChangeListener(null);
            checkListener = null;
        }

        public void clearTouchListener() {
            if (touchListener != null && valueEdit != null)
                valueEdit.setOnTouchListener(null);
            touchListener = null;
        }

        public void clearTextWatcher() {
            if (textWatcher != null && valueEdit != null)
                valueEdit.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }

        /**
         * StateListDrawable uses the first state set that matches, so the checked image comes
         * first; otherwise a checked, enabled box would match the enabled entry and show
         * unchecked.
         */
        private StateListDrawable buildCheckDrawable(int checkid, int uncheckid) {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(checkid));
            drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(uncheckid));
            return drawable;
        }
    }

    /**
     * Tracks ticks on one item and keeps selectedCount in step.
     */
    class BtnOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private ItemInfo item;

        public BtnOnCheckedChangeListener(ItemInfo info) {
            item = info;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item != null) {
                if ((selectedCount >= maxSelectCount && isChecked) || (item.getItemValue() != null && (item.getItemValue().equals(" ") || (item.getItemValue().equals(httpPrefix) && (item.getKey().equals("card_web1") || item.getKey().equals("card_taobao1") || item.getKey().equals("card_weidian1")))))) {
                    buttonView.setChecked(false);
                } else {
                    // An accepted change updates the model, adjusts the count by one, copies it to
                    // savedSelectCount and redraws the visible rows so others dim or undim at the
                    // cap.
                    item.setSelected(isChecked);
                    if (isChecked)
                        selectedCount++;
                    else
                        selectedCount--;
                    savedSelectCount = selectedCount;
                    refreshCheckStates();
                }
            }
        }
    }


    /**
     * Writes each edit into the item it was bound to and shows or hides that row's check area as
     * the text fills or empties.
     */
    class textChangeListener implements TextWatcher {
        private int position;
        private ItemInfo item;

        public textChangeListener(int position, ItemInfo item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The model gets the full text on every keystroke, before the row lookup, so it stays
            // current even when the row is off-screen.
            item.setItemValue(s.toString());
            View view = null;
            // Same position-to-child conversion as the click handlers; if the row cannot be found
            // only the model is updated.
            int thevisiblepos = position - listView.getFirstVisiblePosition(); //解决位置错位问题
            view = listView.getChildAt(thevisiblepos);
            ItemView itemview = null;
            if (view instanceof DragSortItemView) {
                DragSortItemView root = (DragSortItemView) view;
                View childView = root.getChildAt(0);
                if (childView instanceof ItemView) {
                    itemview = (ItemView) childView;
                }
            }
            if (itemview != null) {
                // Any non-empty text, even one space, shows the check area.
                if (s.toString().length() > 0) {
                    itemview.setItemVisible(true);
                } else {
                    itemview.setItemVisible(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores the final text again after the edit is applied.
            item.setItemValue(s.toString());
        }

    }

    /**
     * Redraws ticks and dimming for the rows on screen only; off-screen rows pick up the same
     * rules in getView.
     */
    public void refreshCheckStates() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            ItemView item = null;
            if (view instanceof DragSortItemView) {
                View view1 = ((ViewGroup) view).getChildAt(0);
                if (view1 instanceof ItemView)
                    item = (ItemView) view1;
            }
            // Child i shows adapter position first visible plus i; for example first visible 4 and
            // child 2 is item 6.
            int position = listView.getFirstVisiblePosition() + i;
            if (position >= 0 && position < items.size() && item != null) {
                ItemInfo itemInfo = items.get(position);
                if (item.checkBox.isChecked() != itemInfo.isSelected())
                    item.checkBox.setChecked(itemInfo.isSelected());
                if (selectedCount < maxSelectCount) {
                    if (item.checkBox.isChecked())
                        item.applyState(0);
                    else
                        item.applyState(1);
                } else {
                    if (item.checkBox.isChecked())
                        item.applyState(0);
                    else
                        item.applyState(2);
                }
            }
        }
    }

    /**
     * Builds the item list from the caller's cards and the shared CardResource.cards, applies the
     * tick cap and editable flags, sorts, and refreshes the list.
     */
    public void setCardData(List<CardInfo> pCards, int pMaxSelCount) {
        maxSelectCount = pMaxSelCount;
        // The title reads "this template can pick at most N items", with N the cap.
        String headerText = "本模板最多能选" + maxSelectCount + "项哦";
        titleView.setText(headerText);
        // The shared card list is loaded once, on first use.
        if (CardResource.cards == null)
            CardResource.loadCards();
        if (pCards != null && pCards.size() > 0) {
            List<CardInfo> cards = new ArrayList<>();
            cards.addAll(pCards);
            List<CardInfo> sameCards = new ArrayList<>();
            List<Integer> selCardsIndex = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                CardInfo cardInfo = cards.get(i);
                if (cardInfo != null) {
                    // Ticks are taken from the caller's own flag and value, read before any value
                    // from CardResource overrides them.
                    if (cardInfo.isSel && !TextUtils.isEmpty(cardInfo.itemValue))
                        selCardsIndex.add(i);
                }
                // Each card whose key matches a CardResource card takes that card's non-empty
                // value and name, or the key's label if the name is empty.
                for (CardInfo cardResource : CardResource.cards) {
                    if (cardInfo != null && cardResource != null) {
                        if (cardInfo.key.equals(cardResource.key)) {
                            sameCards.add(cardResource);
                            String itemValue = cardResource.itemValue;
                            if (!TextUtils.isEmpty(itemValue)) {
                                cardInfo.itemValue = itemValue;
                            }
                            String itemName = cardResource.itemName;
                            if (!TextUtils.isEmpty(itemName)) {
                                cardInfo.itemName = itemName;
                            } else {
                                itemName = CardResource.getLabel(cardResource.key);
                                if (!TextUtils.isEmpty(itemName))
                                    cardInfo.itemName = itemName;
                            }
                        }
                    }
                }
            }
            // CardResource cards not matched are added after the caller's cards, so caller cards
            // keep their order at the front.
            List<CardInfo> result = new ArrayList<>();
            result.addAll(CardResource.cards);
            if (sameCards != null && sameCards.size() > 0)
                for (CardInfo cardInfo : sameCards)
                    result.remove(cardInfo);
            cards.addAll(result);
            if (cards != null && cards.size() > 0) {
                items = new ArrayList<>();
                for (int i = 0; i < cards.size(); i++) {
                    CardInfo cardInfo = cards.get(i);
                    // Ticks are looked up by index in the merged list, so only the caller's cards
                    // can be ticked.
                    boolean selected = selCardsIndex.contains(i) ? true : false;
                    if (cardInfo != null) {
                        ItemInfo item = new ItemInfo();
                        String itemName = cardInfo.itemName;
                        // A card with no name uses the key's label; if there is no label either,
                        // it gets no row.
                        if (TextUtils.isEmpty(itemName)) {
                            String key = cardInfo.key;
                            itemName = CardResource.getLabel(key);
                            if (!TextUtils.isEmpty(itemName)) {
                                item.setItemName(itemName);
                                item.setKey(key);
                                if (!TextUtils.isEmpty(cardInfo.itemValue)) {
                                    item.setItemValue(cardInfo.itemValue);
                                    // Tab index 1 marks a card with a value and 0 one without;
                                    // sortItems puts index 1 first among unticked rows.
                                    item.setTabIndex(1);
                                    // Ticks past the cap are dropped in list order: with max 3 and
                                    // five ticked caller cards with values, only the first three
                                    // stay ticked.
                                    if (selectedCount < maxSelectCount) {
                                        if (selected) {
                                            item.setSelected(true);
                                            selectedCount++;
                                        }
                                    }
                                } else {
                                    item.setTabIndex(0);
                                }
                                items.add(item);
                            }
                        } else {
                            item.setItemName(itemName);
                            item.setKey(cardInfo.key);
                            if (!TextUtils.isEmpty(cardInfo.itemValue)) {
                                item.setItemValue(cardInfo.itemValue);
                                item.setTabIndex(1);
                                if (selectedCount < maxSelectCount) {
                                    if (selected) {
                                        item.setSelected(true);
                                        selectedCount++;
                                    }
                                }
                            } else {
                                item.setTabIndex(0);
                            }
                            items.add(item);
                        }
                    }
                }
            }
        } else if (CardResource.cards != null && CardResource.cards.size() > 0) {
            items = new ArrayList<>();
            for (int j = 0; j < CardResource.cards.size(); j++) {
                CardInfo cardInfo = CardResource.cards.get(j);
                if (cardInfo != null) {
                    ItemInfo item = new ItemInfo();
                    String itemName = cardInfo.itemName;
                    if (TextUtils.isEmpty(itemName)) {
                        itemName = CardResource.getLabel(cardInfo.key);
                        if (itemName != null && !itemName.equals("")) {
                            item.setItemName(itemName);
                            item.setKey(cardInfo.key);
                            if (!TextUtils.isEmpty(cardInfo.itemValue)) {
                                item.setItemValue(cardInfo.itemValue);
                                item.setTabIndex(1);
                            } else {
                                item.setTabIndex(0);
                            }
                            items.add(item);
                        }
                    } else {
                        item.setItemName(itemName);
                        item.setKey(cardInfo.key);
                        if (!TextUtils.isEmpty(cardInfo.itemValue)) {
                            item.setItemValue(cardInfo.itemValue);
                            item.setTabIndex(1);
                        } else {
                            item.setTabIndex(0);
                        }
                        items.add(item);
                    }
                }
            }
        }
        // The first selectedCount items are editable; the rest are editable only while there is
        // room. With max 3 and 3 ticked, items at index 3 and up are not.
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.get(i);
            if (i < selectedCount) {
                item.setEditable(true);
            } else {
                if (selectedCount < maxSelectCount) {
                    item.setEditable(true);
                } else
                    item.setEditable(false);
            }
        }
        // The copy is synced after the build, before the list is shown.
        savedSelectCount = selectedCount;
        if (items != null) {
            // Sorting moves ticked items to the front, which selectedCount-based reads expect.
            sortItems();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private class SectionController extends DragSortController {
        EditBusinessCardPage outerPage;
        private DragSortListView listView;
        private int cachedItemHeight;
        private int lastPosition;

        @Override
        public int startDragPosition(MotionEvent event) {
            int position = super.startDragPosition(event);
            if (position > outerPage.savedSelectCount)
                return -1;
            return position;
        }

        @Override
        public View onCreateFloatView(int position) {
            lastPosition = position;
            if (position < outerPage.savedSelectCount) {
                View itemView = super.onCreateFloatView(position);
                return itemView;
            }
            return null;
        }

        @Override
        public void onDragFloatView(View floatView, Point point, Point touch) {
            int first = listView.getFirstVisiblePosition();
            int divHeight = listView.getDividerHeight();
            if (cachedItemHeight == -1) {
                cachedItemHeight = floatView.getHeight();
            }
            View item = listView.getChildAt(outerPage.savedSelectCount - first);

            // Stretch the floating View's height once the touch passes the middle of the list.
            if (touch.x > listView.getWidth() / 2) {
                float shrinkRatio = (float) (touch.x - (listView.getWidth() / 2)) / (listView.getWidth() / 5);
                ViewGroup.LayoutParams lp = floatView.getLayoutParams();
                lp.height = Math.max(cachedItemHeight, (int) (shrinkRatio * cachedItemHeight));
                floatView.setLayoutParams(lp);
            }

            if (item != null) {
                if (lastPosition > outerPage.savedSelectCount) { // limit it to move only within the active bin
                    int limit = item.getBottom() + divHeight;
                    if (point.y < limit) {
                        point.y = limit;
                    }
                } else if (lastPosition < outerPage.savedSelectCount) { // limit it to move only within the active bin
                    int limit = item.getTop() - divHeight - floatView.getHeight();
                    if (point.y > limit) {
                        point.y = limit;
                    }
                }
            }
        }

        protected SectionController() {
            super(null, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Orders ticked before unticked, then tab index 1 before 0; Collections.sort is stable, so
     * ties keep their order: A ticked, B unticked/0, C unticked/1 sort to A, C, B.
     */
    public void sortItems() {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {

                return compareItems((ItemInfo) lhs, (ItemInfo) rhs);
            }

            public int compareItems(ItemInfo lhs, ItemInfo rhs) {
                int result = 0;
                if (!lhs.isSelected() && rhs.isSelected())
                    result = 1;
                else if (lhs.isSelected() && !rhs.isSelected())
                    result = -1;
                if (result == 0)
                    result = lhs.getTabIndex() > rhs.getTabIndex() ? -1 : (lhs.getTabIndex() < rhs.getTabIndex() ? 1 : 0);
                return result;
            }
        });
    }


    /**
     * Returns the ticked cards in display order, relying on the sort putting exactly selectedCount
     * ticked items first.
     */
    public List<CardInfo> getSelectCardInfo() {
        List<CardInfo> selectedCards = null;
        if (items != null && items.size() > 0) {
            sortItems();
            selectedCards = new ArrayList<>();
            for (int i = 0; i < selectedCount; i++) {
                ItemInfo item = items.get(i);
                selectedCards.add(item.getInfo());
            }
            // No ticked items gives null unless keepEmptySelection is set.
            if (selectedCards.size() == 0 && !keepEmptySelection)
                selectedCards = null;
        }
        return selectedCards;
    }

    /**
     * Returns every card in sorted order, ticked first; null when there are no items.
     */
    public List<CardInfo> getAllCardInfo() {
        List<CardInfo> allCards = null;
        if (items != null && items.size() > 0) {
            sortItems();
            allCards = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ItemInfo item = items.get(i);
                allCards.add(item.getInfo());
            }
        }

        return allCards;
    }

    /**
     * Removes from the end, clearing each item's info before dropping it.
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            ItemInfo item = null;
            while (items.size() > 0) {
                item = items.get(items.size() - 1);
                item.setInfo(null);
                items.remove(items.size() - 1);
            }
        }
    }

    class BtnOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden before either button acts.
            hideKeyboard();
            if (v == backButton) {
                MainActivity.activity.onBackPressed();
            } else if (v == doneButton) {
                List<CardInfo> cardInfos = getAllCardInfo();
                // The shared list is replaced and saved only when there are cards; the old list is
                // emptied before the new one takes its place.
                if (cardInfos != null && cardInfos.size() > 0) {
                    CardResource.cards.clear();
                    CardResource.cards = cardInfos;
                    CardResource.saveCards();
                }
                // The callback gets every card, not only ticked ones, plus the count of leading
                // ticked entries.
                if (callback != null)
                    callback.onCardSelected(selectId, cardInfos, selectedCount);
                MainActivity.activity.onBackPressed();
            }
        }

    }

    /**
     * Hides the keyboard for this view's window, whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
    }


}
