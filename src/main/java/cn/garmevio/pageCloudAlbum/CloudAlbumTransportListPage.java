/*
 * Shows the cloud album's transfer list as two tabs of grouped entries, uploads and downloads,
 * built from the shared static TransPortManager.transInfoMap, whose integer keys select a transfer
 * state as the inline comments label them. updateTabs turns that map into ordered group maps for
 * the adapter, expands the visible tab's groups and wires the click handlers; it runs when the
 * manager reports a finished transfer, after a retry and after each edit step. onDeleteClick moves
 * every waiting, running or failed entry except the current transfer into two edit-mode lists;
 * onBottomBarClick deletes the selected entries from them, and onEditClick splits what is left
 * back into its state lists and re-enqueues it. CloudAlbumOperationCallback.showFolder picks the
 * upload tab when true, and isEditing gates child clicks and back handling.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;

import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.CloudAlbumTransportLayout;
import cn.garmevio.cloudAlbum1.TransGroupInfo;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumExpandableListViewAdapter;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudAlbumTransportListPage extends CloudAlbumTransportLayout implements IPage {

    /**
     * Shared manager instance from getInstance; it receives retries and re-enqueued entries and
     * reports finished transfers.
     */
    private TransPortManager transPortManager;
    /**
     * Upload groups in display order, rebuilt on every updateTabs call; each value is the same
     * list object that transInfoMap stores.
     */
    private Map<TransGroupInfo,List<TransPortInfo>> uploadGroups;
    /**
     * Keys of uploadGroups in the same order, so the child-click handler can turn a group position
     * into its group.
     */
    private List<TransGroupInfo> uploadGroupKeys;
    /**
     * Download counterpart of uploadGroups, built the same way from the download-state keys.
     */
    private Map<TransGroupInfo,List<TransPortInfo>> downloadGroups;
    private List<TransGroupInfo> downloadGroupKeys;
    /**
     * Rebuilds both tabs whenever the manager reports a finished upload or download; registered in
     * the constructor and cleared again in onClose.
     */
    private TransPortManager.TransListener transListener = new TransPortManager.TransListener() {
        @Override
        public void onUploadFinished() {
            updateTabs();
        }

        @Override
        public void onDownloadFinished() {
            updateTabs();
        }
    };

    public CloudAlbumTransportListPage(Context context){
        super(context);

        // userId and accessToken are inherited fields, filled from the account saved in Configure.
        userId = Configure.getPocoUid();
        accessToken = Configure.getPocoAccessToken();

        // The listener set here is removed in onClose, so the manager stops calling back into a
        // closed page.
        transPortManager = TransPortManager.getInstance(this.context);
        transPortManager.setTransListener(transListener);
        // Starts page statistics under the same page name that onClose ends.
        ThirdStatistics.startPage(this.context,"传输列表");
    }

    /**
     * Reads each state list from transInfoMap (left null when its key is absent) and rebuilds both
     * tabs from those lists, then re-registers the group, child and edit listeners on every call.
     */
    @Override
    protected void updateTabs(){
        List<TransPortInfo> uploadingList = null;
        List<TransPortInfo> failUploadList = null;
        List<TransPortInfo> normalNetWaitUploadList = null;
        List<TransPortInfo> downloadingList = null;
        List<TransPortInfo> failDownloadList = null;
        List<TransPortInfo> normalNetWaitDownloadList = null;
        List<TransPortInfo> waitUploadList = null;
        List<TransPortInfo> waitDownloadList = null;
        //上传中
        if (TransPortManager.transInfoMap.containsKey(32770)) {
            uploadingList = TransPortManager.transInfoMap.get(32770);
        }

        //上传失败
        if (TransPortManager.transInfoMap.containsKey(32771)) {
            failUploadList = TransPortManager.transInfoMap.get(32771);
        }

        //非wifi等待上传
        if (TransPortManager.transInfoMap.containsKey(32769)) {
            normalNetWaitUploadList = TransPortManager.transInfoMap.get(32769);
        }
        //下载中
        if (TransPortManager.transInfoMap.containsKey(36866)) {
            downloadingList = TransPortManager.transInfoMap.get(36866);
        }
        //下载失败
        if (TransPortManager.transInfoMap.containsKey(36867)) {
            failDownloadList = TransPortManager.transInfoMap.get(36867);
        }
        //非wifi等待下载
        if (TransPortManager.transInfoMap.containsKey(36865)) {
            normalNetWaitDownloadList = TransPortManager.transInfoMap.get(36865);
        }
        //编辑模式下的等待上传
        if (TransPortManager.transInfoMap.containsKey(34965)) {
            waitUploadList = TransPortManager.transInfoMap.get(34965);
        }
        //编辑模式下的等待下载
        if (TransPortManager.transInfoMap.containsKey(36869)) {
            waitDownloadList = TransPortManager.transInfoMap.get(36869);
        }
        /**
         * 填充上传数据
         */
        if (uploadGroups == null) {
            uploadGroups = new LinkedHashMap<TransGroupInfo,List<TransPortInfo>>();
        }else{
            uploadGroups.clear();
        }
        if (uploadGroupKeys == null) {
            uploadGroupKeys = new ArrayList<TransGroupInfo>();
        }else{
            uploadGroupKeys.clear();
        }
        // LinkedHashMap keeps insertion order, which becomes the display order: non-wifi waiting,
        // then uploading, then failed; only the non-wifi group is given no count.
        if (normalNetWaitUploadList != null && normalNetWaitUploadList.size() > 0) {
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setIconRes(resourceIds.get(config.pauseIcon));
            groupInfo.setTitle("等待上传\n非wifi环境下已暂停传输\n请在云相册设置中修改权限或手动上传照片");
            uploadGroups.put(groupInfo,normalNetWaitUploadList);
        }
        if (uploadingList != null && uploadingList.size() > 0) {
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setCount(uploadingList.size());
            groupInfo.setIconRes(resourceIds.get(config.uploadIcon));
            groupInfo.setTitle("正在上传");
            uploadGroups.put(groupInfo,uploadingList);
        }
        if (failUploadList != null && failUploadList.size() > 0) {
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setIconRes(resourceIds.get(config.failIcon));
            groupInfo.setCount(failUploadList.size());
            groupInfo.setTitle("上传失败");
            uploadGroups.put(groupInfo,failUploadList);
        }
        // A non-empty edit-mode list replaces every group added above. Example: 2 non-wifi, 1
        // uploading and 3 edit-mode entries yield one group with a count of 3.
        if (waitUploadList != null && waitUploadList.size() > 0) {//编辑模式下只显示等待上传一组
            uploadGroups.clear();
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setTitle("等待上传");
            groupInfo.setIconRes(resourceIds.get(config.uploadIcon));
            groupInfo.setCount(waitUploadList.size());
            uploadGroups.put(groupInfo, waitUploadList);
        }

        // Keys are copied after all puts, so their order matches the map's iteration order.
        uploadGroupKeys.addAll(uploadGroups.keySet());


        /**
         * 填充下载数据
         */
        if (downloadGroups == null) {
            downloadGroups = new LinkedHashMap<TransGroupInfo,List<TransPortInfo>>();
        }else{
            downloadGroups.clear();
        }
        if (downloadGroupKeys == null) {
            downloadGroupKeys = new ArrayList<TransGroupInfo>();
        }else{
            downloadGroupKeys.clear();
        }
        // The download tab follows the same order and the same edit-mode override, using the
        // download-state lists.
        if (normalNetWaitDownloadList != null && normalNetWaitDownloadList.size() > 0) {
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setIconRes(resourceIds.get(config.pauseIcon));
            groupInfo.setTitle("等待下载\n非wifi环境下已暂停传输\n请在云相册设置中修改权限或手动下载照片");
            downloadGroups.put(groupInfo,normalNetWaitDownloadList);
        }
        if (downloadingList != null && downloadingList.size() > 0) {
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setCount(downloadingList.size());
            groupInfo.setIconRes(resourceIds.get(config.downloadIcon));
            groupInfo.setTitle("正在下载");
            downloadGroups.put(groupInfo,downloadingList);
        }
        if (failDownloadList != null && failDownloadList.size() > 0) {
            TransGroupInfo groupInfo = new TransGroupInfo();
            groupInfo.setIconRes(resourceIds.get(config.failIcon));
            groupInfo.setCount(failDownloadList.size());
            groupInfo.setTitle("下载失败");
            downloadGroups.put(groupInfo,failDownloadList);
        }
        if (waitDownloadList != null && waitDownloadList.size() > 0) {//编辑模式下只显示等待下载一组
            TransGroupInfo groupInfo = new TransGroupInfo();
            downloadGroups.clear();
            groupInfo.setTitle("等待下载");
            groupInfo.setIconRes(resourceIds.get(config.downloadIcon));
            groupInfo.setCount(waitDownloadList.size());
            downloadGroups.put(groupInfo,waitDownloadList);
        }
        downloadGroupKeys.addAll(downloadGroups.keySet());
        adapter.setData(uploadGroups,uploadGroupKeys,downloadGroups,downloadGroupKeys);

        // Only the visible tab's groups are expanded: every upload group when showFolder is true,
        // otherwise every download group; with no groups the loop does nothing.
        int groupCount = 0;
        if(CloudAlbumOperationCallback.showFolder){
            if(uploadGroupKeys.size() > 0){
                groupCount = uploadGroupKeys.size();
            }
        }else{
            if(downloadGroupKeys.size() > 0){
                groupCount = downloadGroupKeys.size();
            }
        }
        for(int i = 0; i < groupCount; i ++){
            listView.expandGroup(i);
        }
        // Consuming every group click stops groups from collapsing, so they stay expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // A null indicator removes the default expand/collapse arrow.
        listView.setGroupIndicator(null);
        adapter.notifyDataSetChanged();

        // Selection is enabled, and the delete button drawn in full white, when the visible tab
        // has failed or non-wifi entries or more than one running entry. A single running entry on
        // its own leaves selection off and the button in translucent white (alpha 0x33).
        if(CloudAlbumOperationCallback.showFolder){
            if((failUploadList != null && failUploadList.size() > 0)||(normalNetWaitUploadList != null && normalNetWaitUploadList.size() > 0)||((uploadingList != null) && (uploadingList.size() > 1))){
                selectionEnabled = true;
                deleteButton.setTextColor(Color.WHITE);
            }else{
                selectionEnabled = false;
                deleteButton.setTextColor(0x33ffffff);
            }
        }else{
            if((failDownloadList != null && failDownloadList.size() > 0)||(normalNetWaitDownloadList != null && normalNetWaitDownloadList.size() > 0)||((downloadingList != null) && (downloadingList.size() > 1))){
                selectionEnabled = true;
                deleteButton.setTextColor(Color.WHITE);
            }else{
                selectionEnabled = false;
                deleteButton.setTextColor(0x33ffffff);
            }
        }
        // A child click retries a failed transfer; other groups are left untouched apart from the
        // refresh.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes the click, so nothing happens in edit mode.
                if(CloudAlbumOperationCallback.isEditing){
                    return true;
                }

                if(CloudAlbumOperationCallback.showFolder){
                    if(uploadGroupKeys.size() > 0) {
                        // The failed group is recognised by its title text, so this string must
                        // match the title set when the group was built.
                        if(uploadGroupKeys.get(groupPosition).getTitle().equals("上传失败")){
                            TransPortInfo selectedInfo = uploadGroups.get(uploadGroupKeys.get(groupPosition)).get(childPosition);
                            // The entry is re-queued only if it is still in the failed list: it
                            // leaves that list, its state becomes the uploading key, and
                            // enqueueUpload receives it in a one-element list.
                            if(TransPortManager.transInfoMap.containsKey(32771) && TransPortManager.transInfoMap.get(32771).contains(selectedInfo)){
                                TransPortManager.transInfoMap.get(32771).remove(selectedInfo);
                                List<TransPortInfo> tmp = new ArrayList <>();
                                selectedInfo.setState(32770);
                                tmp.add(selectedInfo);
                                transPortManager.enqueueUpload(tmp);
                            }
                        }
                    }
                }else{
                    if (downloadGroupKeys.size() > 0) {
                        if(downloadGroupKeys.get(groupPosition).getTitle().equals("下载失败")) {
                            TransPortInfo selectedInfo = downloadGroups.get(downloadGroupKeys.get(groupPosition)).get(childPosition);
                            if(TransPortManager.transInfoMap.containsKey(36867) && TransPortManager.transInfoMap.get(36867).contains(selectedInfo)){
                                TransPortManager.transInfoMap.get(36867).remove(selectedInfo);
                                List<TransPortInfo> tmp = new ArrayList <>();
                                selectedInfo.setState(36866);
                                tmp.add(selectedInfo);
                                transPortManager.enqueueDownload(tmp);
                            }
                        }
                    }
                }
                // The rebuild shows the entry's new state, and the click is then reported as not
                // handled.
                updateTabs();
                return false;
            }
        });
        // The adapter's edit callback styles the action button: active icon and white text while
        // transportQueue holds a selection, disabled icon and faded text when it is empty.
        adapter.setEditClickListener(new CloudAlbumExpandableListViewAdapter.EditClickListener() {
            @Override
            public void onEditClick() {
                if(CloudAlbumOperationCallback.transportQueue.size() > 0){
                    actionIcon.setImageResource(resourceIds.get(config.actionEnabledIcon));
                    actionText.setTextColor(Color.WHITE);
                }else{
                    actionIcon.setImageResource(resourceIds.get(config.actionDisabledIcon));
                    actionText.setTextColor(0x33ffffff);
                }
            }
        });
    }


    /**
     * Only plays the configured enter animation; no list data is loaded here.
     */
    @Override
    protected void loadData() {
        Animation slideIn = AnimationUtils.loadAnimation(context, resourceIds.get(config.enterAnim));
        startAnimation(slideIn);
    }

    /**
     * Puts the lists into edit mode: each entry whose own state is a waiting, running or failed
     * upload or download is gathered, the map is cut down to the two edit-mode keys, and the tabs
     * are rebuilt to show one group each. When selectionEnabled is false it only logs and returns.
     */
    @Override
    protected void onDeleteClick() {
        if(!selectionEnabled){
            //没有可编辑的队列
            Log.d("TransPortManager","没有可编辑的队列,不可编辑");
            return;
        }
        CloudAlbumOperationCallback.isEditing = true;

        List<TransPortInfo> isWaitUploadList = new ArrayList <TransPortInfo>();
        List<TransPortInfo> isWaitDownloadList= new ArrayList <TransPortInfo>();
        List<Integer> keys = new ArrayList <>();
        // Entries are classified by their own state, not by the key they were stored under; an
        // entry in any other state goes into neither list and is lost once the map is cleared.
        keys.addAll(TransPortManager.transInfoMap.keySet());
        for(int i = 0; i < keys.size(); i ++){
            List<TransPortInfo> list = TransPortManager.transInfoMap.get(keys.get(i));
            for(int j = 0; j <list.size(); j ++){
                TransPortInfo info = list.get(j);
                if(info.getState() == 32770 || info.getState() == 32769 || info.getState() == 32771){
                    isWaitUploadList.add(info);
                }else if(info.getState() == 36866 || info.getState() == 36867 || info.getState() == 36865){
                    isWaitDownloadList.add(info);
                }
            }
        }
        TransPortManager.transInfoMap.clear();
        if(isWaitUploadList.size() > 0){
            // The entry being transferred right now stays out of the editable list; onEditClick
            // later puts it back at the head of the running list.
            if(isWaitUploadList.contains(TransPortManager.uploadingInfo)){
                isWaitUploadList.remove(TransPortManager.uploadingInfo);
            }
            TransPortManager.transInfoMap.put(34965, isWaitUploadList);
        }
        if(isWaitDownloadList.size() > 0){
            if(isWaitDownloadList.contains(TransPortManager.downloadingInfo)){
                isWaitDownloadList.remove(TransPortManager.downloadingInfo);
            }
            TransPortManager.transInfoMap.put(36869, isWaitDownloadList);
        }
        // The rebuild now shows only the edit-mode groups, since the map holds nothing else.
        updateTabs();
        exitEditMode();
    }

    /**
     * Deletes the entries selected in transportQueue from the current tab's edit-mode list and
     * removes their database rows by act id, then calls onEditClick to restore the rest. Example:
     * a list of 5 with 2 selected entries ends with 3 and logs 2; a selected entry that is not in
     * the list is skipped and its row is kept.
     */
    @Override
    protected void onBottomBarClick() {
        List<TransPortInfo> selectedUploadInfos = CloudAlbumOperationCallback.transportQueue;
        List<TransPortInfo> transportInfoList;
        if(CloudAlbumOperationCallback.showFolder){
            transportInfoList = TransPortManager.transInfoMap.get(34965);
        }else{
            transportInfoList = TransPortManager.transInfoMap.get(36869);
        }
        // prevCount is taken before removal so that the log can report the difference; a missing
        // list counts as 0.
        int prevCount = transportInfoList != null ? transportInfoList.size() : 0;
        if(selectedUploadInfos != null && selectedUploadInfos.size() > 0 && transportInfoList != null && transportInfoList.size() > 0){
            for(int i = 0; i < selectedUploadInfos.size(); i ++){
                if(transportInfoList.contains(selectedUploadInfos.get(i))){
                    transportInfoList.remove(selectedUploadInfos.get(i));
                    CASqlHelper.getInstance(context).deleteByActId(selectedUploadInfos.get(i).getActId());
                }
            }
        }
        Log.d("TransPortManager","删除了" + (prevCount - (transportInfoList != null ? transportInfoList.size() : 0)) + "个");
        onEditClick();
    }

    /**
     * Undoes onDeleteClick: the two edit-mode lists are split back by state, the map is cleared
     * and refilled, running entries are re-enqueued, and the tabs and manager are refreshed.
     * onCancelClick and onBack call it while isEditing is true.
     */
    @Override
    protected void onEditClick() {
        enterEditMode();
        // With an empty map the restore is skipped and only the refresh at the end runs.
        if(TransPortManager.transInfoMap.size() > 0){
            List<TransPortInfo> uploadingList = null;
            List<TransPortInfo> errorUploadList = null;
            List<TransPortInfo> waitUploadList = null;
            if(TransPortManager.transInfoMap.containsKey(34965)) {
                // Entries whose state matches none of the three upload states are not carried
                // back.
                List<TransPortInfo> havedTransList = TransPortManager.transInfoMap.get(34965);
                uploadingList = new ArrayList <>();//上传中
                errorUploadList = new ArrayList <>();//上传失败
                waitUploadList = new ArrayList <>();//非wifi
                for(int i = 0; i < havedTransList.size(); i ++){
                    TransPortInfo info = havedTransList.get(i);
                    if(info.getState() == 32770){
                        uploadingList.add(info);
                    }else if(info.getState() == 32771){
                        errorUploadList.add(info);
                    }else if(info.getState() == 32769){
                        waitUploadList.add(info);
                    }
                }
            }

            List<TransPortInfo> havedTransDownloadList = null;
            List<TransPortInfo> downloadingList = null;
            List<TransPortInfo> errorDownloadList = null;
            List<TransPortInfo> waitDownloadList = null;
            if(TransPortManager.transInfoMap.containsKey(36869)) {
                havedTransDownloadList = TransPortManager.transInfoMap.get(36869);
                downloadingList = new ArrayList <>();//下载中
                errorDownloadList = new ArrayList <>();//下载失败
                waitDownloadList = new ArrayList <>();//非wifi
                for(int i = 0; i < havedTransDownloadList.size(); i ++){
                    TransPortInfo info = havedTransDownloadList.get(i);
                    if(info.getState() == 36866){
                        downloadingList.add(info);
                    }else if(info.getState() == 36867){
                        errorDownloadList.add(info);
                    }else if(info.getState() == 36865){
                        waitDownloadList.add(info);
                    }
                }
            }

            // The map is cleared before re-enqueueing, so the state lists are rebuilt from the
            // split lists alone.
            TransPortManager.transInfoMap.clear();

            //处理上传数据
            if(uploadingList != null && uploadingList.size() > 0){
                // Without running uploads the upload queue is cleared instead.
                transPortManager.enqueueUpload(uploadingList);
            }else{
                transPortManager.clearUploadQueue();
            }

            // The uploading list may already exist after enqueueUpload, so the current transfer is
            // inserted at index 0 of it or placed in a new list; this returns the entry that
            // onDeleteClick held back.
            if(TransPortManager.uploadingInfo != null){
                if(TransPortManager.transInfoMap.containsKey(32770)){
                    TransPortManager.transInfoMap.get(32770).add(0,TransPortManager.uploadingInfo);
                }else{
                    List<TransPortInfo> tmp = new ArrayList <>();
                    tmp.add(TransPortManager.uploadingInfo);
                    TransPortManager.transInfoMap.put(32770,tmp);
                }
            }
            // Non-wifi and failed entries are appended to any list already under their key, or
            // stored as that key's list.
            if(waitUploadList != null && waitUploadList.size() > 0){
                if(TransPortManager.transInfoMap.containsKey(32769)){
                    TransPortManager.transInfoMap.get(32769).addAll(waitUploadList);
                }else{
                    TransPortManager.transInfoMap.put(32769,waitUploadList);
                }
            }
            if(errorUploadList != null && errorUploadList.size() > 0){
                if(TransPortManager.transInfoMap.containsKey(32771)){
                    TransPortManager.transInfoMap.get(32771).addAll(errorUploadList);
                }else{
                    TransPortManager.transInfoMap.put(32771,errorUploadList);
                }
            }

            //处理下载数据
            if(downloadingList != null && downloadingList.size() > 0){
                // Downloads are restored the same way, using the download keys and
                // downloadingInfo.
                transPortManager.enqueueDownload(downloadingList);
            }else{
                transPortManager.clearDownloadQueue();
            }
            if(TransPortManager.downloadingInfo != null){
                if(TransPortManager.transInfoMap.containsKey(36866)){
                    TransPortManager.transInfoMap.get(36866).add(0,TransPortManager.downloadingInfo);
                }else{
                    List<TransPortInfo> tmp = new ArrayList <>();
                    tmp.add(TransPortManager.downloadingInfo);
                    TransPortManager.transInfoMap.put(36866,tmp);
                }
            }
            if(waitDownloadList != null && waitDownloadList.size() > 0){
                if(TransPortManager.transInfoMap.containsKey(36865)){
                    TransPortManager.transInfoMap.get(36865).addAll(waitDownloadList);
                }else{
                    TransPortManager.transInfoMap.put(36865,waitDownloadList);
                }
            }
            if(errorDownloadList != null && errorDownloadList.size() > 0){
                if(TransPortManager.transInfoMap.containsKey(36867)){
                    TransPortManager.transInfoMap.get(36867).addAll(errorDownloadList);
                }else{
                    TransPortManager.transInfoMap.put(36867,errorDownloadList);
                }
            }

        }
        updateTabs();
        adapter.notifyDataSetChanged();
        // The manager is asked to report transfer status once the tabs are rebuilt.
        transPortManager.notifyTransStatus();
    }

    /**
     * In edit mode, cancel restores the lists through onEditClick; otherwise it sends a back
     * press.
     */
    @Override

    protected void onCancelClick() {
        if(CloudAlbumOperationCallback.isEditing){
            onEditClick();
        }else{
            MainActivity.activity.onBackPressed();
        }
    }

    /**
     * Lets the exit animation start only once, so the back press sent when it ends is not caught
     * again.
     */
    private boolean canAnimateExit = true;

    /**
     * Returns true after handling the press itself: while editing it restores the lists, and on
     * the first press outside edit mode it starts the exit animation. The press sent when that
     * animation ends finds canAnimateExit false and returns false.
     */
    @Override
    public boolean onBack() {
        boolean ret = true;
        if(CloudAlbumOperationCallback.isEditing){
            onEditClick();
        }else{
            if(canAnimateExit){
                canAnimateExit = false;
                playExitAnimation();
            }else{
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Slides the page right by the screen width over 256 ms; fillAfter keeps it off screen, and
     * the end sends the second back press that onBack lets through.
     */
    private void playExitAnimation() {
        TranslateAnimation animation =
                new TranslateAnimation(0, ShareData.screenWidth, 0, 0);
        animation.setDuration(256);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                MainActivity.activity.onBackPressed();
            }
        });
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    /**
     * onDestroy, and each hook after onClose, does nothing and returns false.
     */
    @Override
    public boolean onDestroy() {
        return false;
    }

    /**
     * Undoes the constructor's listener registration and statistics page start.
     */
    @Override
    public void onClose() {
        transPortManager.setTransListener(null);
        ThirdStatistics.endPage(context, "传输列表");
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
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public void onRestore() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }
}
