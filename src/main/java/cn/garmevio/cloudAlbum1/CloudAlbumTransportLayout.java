/*
 * Builds a transfer-list screen: upload and download tabs over an expandable list, plus a header
 * that swaps between a tab view and an edit view with select-all and a bottom action bar. init
 * must run first. It seeds the shared CloudAlbumOperationCallback.showFolder flag, calls the
 * subclass's loadData, then inflates and wires the views, which creates the list adapter and
 * selects the tab that flag names. The current tab and the selection live in the static showFolder
 * flag and transportQueue, which other code can read. Subclasses supply data loading, tab refresh
 * and button actions through the abstract hooks.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumExpandableListViewAdapter;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.widget.PressedButton;

import java.util.List;
import java.util.Map;

public abstract class CloudAlbumTransportLayout extends CloudAlbumBaseLayout {

    protected RelativeLayout menuLayout;

    protected RelativeLayout contentLayout;

    protected PressedButton cancelButton;
    protected PressedButton hiddenButton;
    protected Button deleteButton;
    protected Button selectAllButton;
    protected TextView editLabel;

    protected ExpandableListView listView;

    /**
     * Maps the config's key strings to layout, view, drawable and animation resource ids. Every
     * lookup here unboxes the value, so a missing key throws NullPointerException.
     */
    protected Map<String, Integer> resourceIds;

    protected CloudAlbumExpandableListViewAdapter adapter;

    protected List<String> groupNames;

    protected TextView uploadTab;
    protected TextView downloadTab;
    protected View uploadIndicator;
    protected View downloadIndicator;
    protected RelativeLayout tabLayout;

    protected LinearLayout bottomBar;
    protected ImageView actionIcon;
    protected TextView actionText;

    /**
     * Taken from the bottom bar's layout params in initViews. exitEditMode and enterEditMode set
     * the list's bottom margin to this value or to zero.
     */
    private int bottomBarHeight;

    protected boolean selectionEnabled = false;

    protected Button editButton;

    public CloudAlbumTransportLayout(Context context) {
        super(context);
    }

    /**
     * loadData runs before initViews, and initViews ends by building the adapter and calling
     * switchTab, which calls updateTabs, so updateTabs always runs after loadData.
     */
    public void init(Drawable bg, boolean showFolder, Map<String, Integer> resourceIds, List<String> groupNameList) {
        if (bg != null) {
            this.setBackgroundDrawable(bg);
        } else {
            // Opaque fallback colour used when no background drawable is given.
            this.setBackgroundColor(0xfff7afb2);
        }
        // Static flag read across the album code: true selects the upload tab (index 0), false the
        // download tab.
        CloudAlbumOperationCallback.showFolder = showFolder;
        this.resourceIds = resourceIds;
        this.groupNames = groupNameList;

        loadData();
        initViews();
    }

    @Override
    protected void setProgressVisible(boolean visible) {
        // The adapter is built only on the first call because it needs listView, which initViews
        // has already looked up. Later calls only reselect the tab.
        if (adapter == null) {
            adapter = new CloudAlbumExpandableListViewAdapter(imageLoader, inflater, resourceIds, config, listView);
            listView.setAdapter(adapter);
        }
        // Re-applies the current tab so the tab styling matches the static flag and updateTabs
        // refreshes the list.
        if (CloudAlbumOperationCallback.showFolder) {
            switchTab(0);
        } else {
            switchTab(1);
        }
    }

    @Override
    protected void initViews() {
        // Inflated without a parent, then added to fill this layout.
        contentLayout = (RelativeLayout) inflater.inflate(resourceIds.get(config.transportListPage), null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(contentLayout, params);

        listView = (ExpandableListView) contentLayout.findViewById(resourceIds.get(config.transportExpandList));

        bottomBar = (LinearLayout) contentLayout.findViewById(resourceIds.get(config.transportDeleteLayout));
        ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();
        // Read here while the layout params still hold the size the inflated layout gives the bar.
        bottomBarHeight = lp.height;
        bottomBar.setOnClickListener(clickListener);
        bottomBar.setVisibility(View.GONE);
        actionIcon = (ImageView) bottomBar.findViewById(resourceIds.get(config.transportDeleteBtn));
        actionText = (TextView) bottomBar.findViewById(resourceIds.get(config.transportDeleteText));

        menuLayout = (RelativeLayout) contentLayout.findViewById(resourceIds.get(config.transportTitle));
        cancelButton = (PressedButton) menuLayout.findViewById(resourceIds.get(config.leftBtn));
        cancelButton.setOnClickListener(clickListener);
        selectAllButton = (Button) menuLayout.findViewById(resourceIds.get(config.leftSelectAllBtn));
        selectAllButton.setOnClickListener(clickListener);
        hiddenButton = (PressedButton) menuLayout.findViewById(resourceIds.get(config.rightBtn));
        hiddenButton.setVisibility(View.GONE);
        deleteButton = (Button) menuLayout.findViewById(resourceIds.get(config.rightDeleteBtn));
        deleteButton.setOnClickListener(clickListener);
        deleteButton.setVisibility(View.VISIBLE);
        editButton = (Button) menuLayout.findViewById(resourceIds.get(config.rightCancelBtn));
        editButton.setOnClickListener(clickListener);
        editLabel = (TextView) menuLayout.findViewById(resourceIds.get(config.centerTitleTxt));
        editLabel.setVisibility(GONE);

        tabLayout = (RelativeLayout) menuLayout.findViewById(resourceIds.get(config.transportModel));
        tabLayout.setVisibility(View.VISIBLE);
        uploadTab = (TextView) tabLayout.findViewById(resourceIds.get(config.transportListUploadBtn));
        uploadTab.setOnClickListener(clickListener);
        uploadIndicator = tabLayout.findViewById(resourceIds.get(config.transportListLeftLine));
        downloadTab = (TextView) tabLayout.findViewById(resourceIds.get(config.transportListDownloadBtn));
        downloadTab.setOnClickListener(clickListener);
        downloadIndicator = tabLayout.findViewById(resourceIds.get(config.transportListRightLine));

        // Must follow the lookups above, because it uses listView and the four tab views.
        setProgressVisible(true);
    }

    @Override
    protected void bindRefresh(CloudAlbumRefreshInterface refreshView, boolean pullDown) {
    }

    @Override
    protected void onReady() {
    }

    /**
     * Index 0 styles the upload tab as active (opaque white text, indicator shown) and the
     * download tab as inactive (0x7f alpha, about half transparent). Index 1 does the reverse. The
     * shared flag is written before updateTabs, so the subclass sees the new tab. Any other index
     * does nothing.
     */
    protected void switchTab(int index) {
        if (index == 0) {
            uploadTab.setTextColor(0xffffffff);
            uploadIndicator.setVisibility(View.VISIBLE);
            downloadTab.setTextColor(0x7fffffff);
            downloadIndicator.setVisibility(View.GONE);
            CloudAlbumOperationCallback.showFolder = true;
            updateTabs();
        } else if (index == 1) {
            uploadTab.setTextColor(0x7fffffff);
            uploadIndicator.setVisibility(View.GONE);
            downloadTab.setTextColor(0xffffffff);
            downloadIndicator.setVisibility(View.VISIBLE);
            CloudAlbumOperationCallback.showFolder = false;
            updateTabs();
        }
    }

    protected abstract void onEditClick();

    protected abstract void onBottomBarClick();

    protected abstract void onDeleteClick();

    protected abstract void onCancelClick();

    protected abstract void loadData();

    protected abstract void updateTabs();

    /**
     * Switches the screen into its selection layout. It clears the shared queue, reserves space
     * under the list, and after a delay shows the bottom action bar and swaps the header to
     * select-all, the edit button and a label naming the current tab.
     */
    protected void exitEditMode() {
        if (CloudAlbumOperationCallback.transportQueue.size() > 0) {
            CloudAlbumOperationCallback.transportQueue.clear();
        }
        // The queue was just cleared, so the dimmed branch applies: the pressed icon and text at
        // 0x33 alpha.
        if (CloudAlbumOperationCallback.transportQueue.size() > 0) {
            actionIcon.setImageResource(resourceIds.get(config.deletePhotoBtnIcNormal));
            actionText.setTextColor(0xffffffff);
        } else {
            actionIcon.setImageResource(resourceIds.get(config.deletePhotoBtnIcPressed));
            actionText.setTextColor(0x33ffffff);
        }
        // Redraws the list against the emptied queue.
        adapter.notifyDataSetChanged();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // Reserves the bottom bar's height under the list before the bar slides in.
        lp.setMargins(0, 0, 0, bottomBarHeight);

        // The header is set GONE with the up animation. The task posted 200 ms later swaps its
        // buttons while it is hidden, then animates it back down.
        menuLayout.setVisibility(View.GONE);
        menuLayout.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.topUpAnim)));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectAllButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                editLabel.setVisibility(VISIBLE);
                uploadTab.setVisibility(View.GONE);
                uploadIndicator.setVisibility(View.GONE);
                downloadTab.setVisibility(View.GONE);
                downloadIndicator.setVisibility(View.GONE);
                // The label follows the shared tab flag: upload edit for the upload tab, download
                // edit otherwise.
                if (CloudAlbumOperationCallback.showFolder) {
                    editLabel.setText("上传编辑");
                } else {
                    editLabel.setText("下载编辑");
                }

                menuLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.topDownAnim)));
                menuLayout.setVisibility(View.VISIBLE);

                bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.bottomUpAnim)));
                bottomBar.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    /**
     * Returns the screen to its tab layout. It clears isEditing, deselects and drops every queued
     * item, resets the select-all label and restores the tab header. After 200 ms it hides the
     * bottom bar and removes the list's bottom margin.
     */
    protected void enterEditMode() {
        CloudAlbumOperationCallback.isEditing = false;

        if (CloudAlbumOperationCallback.transportQueue.size() > 0) {
            // Each item is deselected before the queue is cleared, because clearing the list alone
            // leaves the items marked selected.
            for (int index = 0; index < CloudAlbumOperationCallback.transportQueue.size(); index++) {
                CloudAlbumOperationCallback.transportQueue.get(index).setSelected(false);
            }
            CloudAlbumOperationCallback.transportQueue.clear();
        }
        if (CloudAlbumOperationCallback.transportQueue.size() > 0) {
            actionIcon.setImageResource(resourceIds.get(config.deletePhotoBtnIcNormal));
            actionText.setTextColor(0xffffffff);
        } else {
            actionIcon.setImageResource(resourceIds.get(config.deletePhotoBtnIcPressed));
            actionText.setTextColor(0x33ffffff);
        }
        adapter.notifyDataSetChanged();
        // The select-all click handler reads this label as its state, so it is reset to the
        // select-all text here.
        selectAllButton.setText("全选");

        menuLayout.setVisibility(View.GONE);
        menuLayout.startAnimation(AnimationUtils.loadAnimation(context, resourceIds.get(config.topUpAnim)));

        // Tab styling mirrors switchTab for the current flag but does not call updateTabs.
        if (CloudAlbumOperationCallback.showFolder) {
            uploadTab.setVisibility(View.VISIBLE);
            uploadTab.setTextColor(0xffffffff);
            uploadIndicator.setVisibility(View.VISIBLE);
            downloadTab.setTextColor(0x7fffffff);
            downloadTab.setVisibility(View.VISIBLE);
            downloadIndicator.setVisibility(View.GONE);
        } else {
            uploadTab.setTextColor(0x7fffffff);
            uploadTab.setVisibility(View.VISIBLE);
            uploadIndicator.setVisibility(View.GONE);
            downloadTab.setVisibility(View.VISIBLE);
            downloadTab.setTextColor(0xffffffff);
            downloadIndicator.setVisibility(View.VISIBLE);
        }
        editLabel.setVisibility(GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectAllButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);

                menuLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.topDownAnim)));
                menuLayout.setVisibility(View.VISIBLE);

                bottomBar.startAnimation(AnimationUtils.loadAnimation(getContext(), resourceIds.get(config.bottomDownAnim)));
                bottomBar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                // The margin is removed in the same delayed step that hides the bar.
                lp.setMargins(0, 0, 0, 0);
            }
        }, 200);
    }

    /**
     * Dispatches by view identity. Tab clicks go through switchTab, select-all is handled here,
     * and the other views go to the subclass hooks.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == cancelButton) {
                onCancelClick();
            } else if (v == uploadTab) {
                switchTab(0);
            } else if (v == downloadTab) {
                switchTab(1);
            } else if (v == deleteButton) {
                onDeleteClick();
            } else if (v == editButton) {
                onEditClick();
            } else if (v == bottomBar) {
                onBottomBarClick();
            } else if (v == selectAllButton) {
                // The button's own text is the toggle state. The select-all label means the click
                // selects everything and flips the label. Any other text clears the selection and
                // restores the label.
                if (selectAllButton.getText().equals("全选")) {
                    selectAllButton.setText("取消全选");
                    adapter.selectAll();
                } else {
                    selectAllButton.setText("全选");
                    adapter.clearSelection();
                }
                adapter.notifyDataSetChanged();
                // Reads the queue after selectAll or clearSelection. If anything is queued, the
                // bar shows the normal icon and opaque text; if nothing is queued, it shows the
                // dimmed icon with 0x33-alpha text.
                if (CloudAlbumOperationCallback.transportQueue.size() > 0) {
                    actionIcon.setImageResource(resourceIds.get(config.deletePhotoBtnIcNormal));
                    actionText.setTextColor(0xffffffff);
                } else {
                    actionIcon.setImageResource(resourceIds.get(config.deletePhotoBtnIcPressed));
                    actionText.setTextColor(0x33ffffff);
                }

            }
        }
    };
}
