/*
 * Builds an album screen that shows one folder's cloud photos grouped by day, pages through them
 * with pull-to-refresh, and routes every button and selection event to abstract hooks that
 * subclasses implement. The caller must set accessToken and userId and then call setupLayout.
 * setupLayout stores the backgrounds, the folder and the image loader before initViews runs,
 * because initViews reads all of them, inflates the CloudAlbumConfig layout, wires the handlers,
 * builds the adapter and asks setUiData for page 1. setUiData sends the request through
 * AlbumRequest and merges or replaces photoList by pageNumber. It then regroups the photos with
 * groupPhotosByDate, hands the groups to the adapter, and reports the outcome through a
 * setUIDateCallBack. Selection lives in static fields, so every instance shares it, and the action
 * buttons read selectedKeys at click time.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.storage2.entity.PhotoInfos;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class owns the views, paging state, loaded photos and loading dialog, while each
 * reaction to user or network events is left to a subclass through the abstract hooks below.
 */
public abstract class CloudAlbumInnerLayout extends RelativeLayout{
    /**
     * This context is kept for the progress dialog, the network check and toasts.
     */
    public Context context=null;
    protected RelativeLayout rootView;
    public RelativeLayout titleBar;
    public RelativeLayout loadingLayout;
    public PressedButton backButton;
    public PressedButton refreshButton;
    protected PressedButton cancelButton;
    public TextView selectedCountText;
    public ImageView shareButton;
    public ImageView downloadButton;

    protected ImageView deleteButton;
    public Button uploadButton;
    public RelativeLayout bottomBarLayout;
    public RelativeLayout contentLayout;
    public TextView hintText;
    protected LinearLayout emptyHint;
    protected ListView photoListView;
    protected RelativeLayout overlayLayout;
    protected PullToRefreshLayout refreshLayout;
    protected int selectedIndex=-1;

    /**
     * Maps a formatted day string to that day's photos, newest day first, as built by
     * groupPhotosByDate and passed to the adapter.
     */
    protected Map<String, List<PhotoInfo>> photoGroups;
    protected Drawable backgroundImage;
    protected Drawable defaultBackground;
    public MoreFunctionWindow moreWindow;

    public AlbumPhotoListAdapter photoAdapter;
    public ProgressDialog loadingDialog;

    protected ImageLoader imageLoader;
    /**
     * These fields are static, so the selection is shared by all instances of every subclass;
     * nothing in this class resets them.
     */
    public static boolean selectMode = false;
    public static boolean allSelected = false;
    /**
     * The download handler compares these keys with PhotoInfo.mPhotoId, so they hold photo ids.
     */
    public static  List<String> selectedKeys = new ArrayList<String>();
    public static Boolean downloading=false;
    public List<PhotoInfo> photoList;
    /**
     * The handlers assign selectedKeys here by reference, so this is the same list object, not a
     * snapshot.
     */
    public List<String> checkedKeys;
    public FolderInfo folder;
    public TextView actionText;

    /**
     * The refresh button clears this flag just before calling reloadPhotos.
     */
    protected static boolean forceReload = false;
    protected abstract void onKeyChanged(String selectedKey);
    protected abstract void onFolderClick();
    protected abstract void onBackClick();
    protected abstract void onUploadClick();
    protected abstract void onLoadFailed();
    protected abstract void reloadPhotos();
    protected abstract void onSessionExpired();
    protected abstract void onCancelClick();
    protected abstract void deletePhotos();
    protected abstract void onPhotoChecked(String selectedKey, PhotoInfo crop, Map<String, List<PhotoInfo>> groups);
    protected abstract void onSelectionChanged();
    protected abstract void downloadPhotos(List<PhotoInfo> selectedKeys);
    protected abstract void onDataLoaded();
    protected abstract void setAnim(boolean isLaunch);
    protected abstract void onEmptyAreaClick();
    protected abstract void onSelectedCountChanged(int selectedCount);
    protected boolean animated=false;
    /**
     * Pages are numbered from 1. Pull-down resets this to 1, load-more increments it, and
     * setUiData reads it both for the request and to choose between replacing and appending.
     */
    public int pageNumber = 1;
    /**
     * Handler() binds to the Looper of the constructing thread, so the view must be created on a
     * thread that has one; the handler is passed to AlbumRequest.requestPhotos.
     */
    public Handler handler;
    /**
     * The share handler appends each selected key plus a comma on every click, so keys "a" and "b"
     * add "a,b,".
     */
    public String selectedUrls="";
    /**
     * setUiData sends a request only when both accessToken and userId are non-empty.
     */
    public String accessToken;
    public String userId;
    public CloudAlbumInnerLayout(Context context) {
        super(context);
        this.context=context;
        handler=new Handler();
    }

    /*取Map里的KEY值，即日期*/
    protected Map groupPhotosByDate(List<PhotoInfo> photoList){
        // A LinkedHashMap keeps keys in insertion order, and photos are inserted newest first, so
        // the day groups come out newest day first.
        Map ret = new LinkedHashMap();
        // These are parallel arrays: mLong[i] is the timestamp of mPhotoInfo[i], and every swap
        // below moves both together.
        Long[] mLong=new Long[photoList.size()];
        PhotoInfo[] mPhotoInfo=new PhotoInfo[photoList.size()];
        for (int i = 0; i < photoList.size(); i++) {
            try {
                // If mTimestamp fails to parse, the exception is printed and slot i stays null in
                // both arrays.
                mLong[i] = Long.valueOf(photoList.get(i).mTimestamp);
                mPhotoInfo[i] = photoList.get(i);
            }catch (Exception e){
                System.out.println("the Exception is >>>>>>>>>>"+e);
            }
        }
        // sort by timestamp, newest first
        for (int i = 0; i < mLong.length; i++) {
            for (int j = i + 1; j < mLong.length; j++) {
                if(mLong[i]<mLong[j]){

                    long m = mLong[i];
                    PhotoInfo p = mPhotoInfo[i];
                    mLong[i] = mLong[j];
                    mPhotoInfo[i] = mPhotoInfo[j];
                    mLong[j] = m;
                    mPhotoInfo[j] = p;
                }
            }
        }
        for(int i=0;i<photoList.size();i++) {
            try {
                String dateStr = "";
                // The pattern gives year, month and day joined by Chinese unit characters in the
                // default time zone, so photos taken on the same local day share one key.
                SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日");

                // Timestamps are treated as seconds and multiplied by 1000 to get the milliseconds
                // that Date expects.
                dateStr=sdf.format(new Date(mLong[i]*1000));
                // A photo whose day already has a group is appended to it, so each day's list
                // stays newest first.
                if(ret.containsKey(dateStr)) {
                    List<PhotoInfo> sameDatePhotoList=(List<PhotoInfo>) ret.get(dateStr);
                    sameDatePhotoList.add(mPhotoInfo[i]);
                }
                else {
                    List<PhotoInfo> newDatePhotoList = new ArrayList<PhotoInfo>();
                    newDatePhotoList.add(mPhotoInfo[i]);
                    ret.put(dateStr,newDatePhotoList);
                }
            }catch (Exception e){
                System.out.println("the Exception is >>>>>>>>>>"+e);
            }
        }
        // A raw Map is returned, and callers assign it to Map<String, List<PhotoInfo>> unchecked.
        return ret;
    }
    protected void initViews(){
        // photoList starts empty and non-null, which setUiData needs before it merges or replaces
        // anything.
        photoList= new ArrayList<PhotoInfo>();

        // The dialog is shown before inflation and is dismissed either by a setUiData response
        // branch or by the credential check at the end.
        showLoadingDialog("正在加载...").show();
        // Every id looked up below must exist in this layout; a null lookup throws at its first
        // use.
        int layoutId = CloudAlbumConfig.innerLayoutId;
        rootView = (RelativeLayout)LayoutInflater.from(getContext()).inflate(layoutId, null);
        RelativeLayout.LayoutParams rootLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(rootView,rootLp);
        // backgroundImage has already been set by setupLayout, which runs before initViews.
        if(backgroundImage!=null){
            rootView.setBackgroundDrawable(null);
            rootView.setBackgroundDrawable(backgroundImage);

        }
        cancelButton=(PressedButton)rootView.findViewById(CloudAlbumConfig.cancelButtonId);
        cancelButton.setVisibility(View.GONE);
        loadingLayout=(RelativeLayout)rootView.findViewById(CloudAlbumConfig.loadingLayoutId);
        refreshLayout=(PullToRefreshLayout)rootView.findViewById(CloudAlbumConfig.refreshLayoutId);
        // The refresh container and list stay hidden until the first non-empty page arrives.
        refreshLayout.setVisibility(View.GONE);

        backButton=(PressedButton)rootView.findViewById(CloudAlbumConfig.backButtonId);
        backButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        titleBar=(RelativeLayout)rootView.findViewById(CloudAlbumConfig.titleBarId);
        titleBar.setVisibility(View.GONE);
        cancelButton=(PressedButton)rootView.findViewById(CloudAlbumConfig.cancelButtonId);
        cancelButton.setVisibility(View.GONE);
        // This title view shows the folder name at first, and the adapter callback later replaces
        // it with the selected count.
        selectedCountText=(TextView)rootView.findViewById(CloudAlbumConfig.titleTextId);

        selectedCountText.setText((folder==null||folder.mFolderName==null)?"":folder.mFolderName);

        refreshButton=(PressedButton)rootView.findViewById(CloudAlbumConfig.refreshButtonId);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Without a network the click only shows a toast; otherwise it clears forceReload
                // and delegates to the subclass.
                if(!NetWorkUtils.isNetworkAvailable(context)){
                    ToastUtils.showToast(context, "无网络连接！");
                    return;
                }else{
                    forceReload = false;
                    reloadPhotos();
                }
            }
        });
        actionText=(TextView)rootView.findViewById(CloudAlbumConfig.actionTextId);
        actionText.setVisibility(View.GONE);
        actionText.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                onFolderClick();
            }
        });
        bottomBarLayout=(RelativeLayout)rootView.findViewById(CloudAlbumConfig.bottomBarId);
        bottomBarLayout.setVisibility(View.GONE);
        // For each checked key, photoList is searched in order and the first photo with an equal
        // mPhotoId is added. Keys with no match are skipped, and the result follows selection
        // order.
        downloadButton=(PressedButton)bottomBarLayout.findViewById(CloudAlbumConfig.downloadButtonId);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   checkedKeys = selectedKeys;
                    if (checkedKeys != null && checkedKeys.size() > 0) {
                        List<PhotoInfo> checkedPhotos = new ArrayList<PhotoInfo>();
                        for (int i = 0; i < checkedKeys.size(); i++) {
                            for (int j = 0; j < photoList.size(); j++) {
                                if (photoList.get(j).mPhotoId.equals(checkedKeys.get(i))) {
                                    checkedPhotos.add(photoList.get(j));
                                    System.out.print("abc 下载mSourcePhotoUrl = " + photoList.get(j).mSourcePhotoUrl);
                                    break;
                                }
                            }
                        }
                        downloadPhotos(checkedPhotos);
                    }else {
                        ToastUtils.showToast(getContext().getApplicationContext(),"您还未选中图片呢!");}



            }
        });
        deleteButton=(PressedButton)bottomBarLayout.findViewById(CloudAlbumConfig.deleteButtonId);
        deleteButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                checkedKeys = selectedKeys;
                if (checkedKeys != null && checkedKeys.size() > 0) {
                    // The image loader's memory cache is cleared before the subclass deletes, and
                    // only when something is selected.
                    imageLoader.clearMemoryCache();
                    deletePhotos();

                }else {
                    ToastUtils.showToast(getContext().getApplicationContext(),"您还未选中图片呢!");}
            }
        });
        shareButton=(PressedButton)bottomBarLayout.findViewById(CloudAlbumConfig.shareButtonId);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For keys "x" and "y" the loop appends "x,y," to selectedUrls, and onUploadClick
                // runs afterwards.
                checkedKeys = selectedKeys;
                if (checkedKeys != null && checkedKeys.size() >0){
                    for (int i = 0; i < checkedKeys.size(); i++) {
                        selectedUrls=selectedUrls+checkedKeys.get(i)+",";
                    }
                    onUploadClick();
                }
                else{
                    ToastUtils.showToast(getContext().getApplicationContext(),"您还未选中图片呢!");
                }
            }
        });
        contentLayout=(RelativeLayout)rootView.findViewById(CloudAlbumConfig.contentLayoutId);
        hintText=(TextView)rootView.findViewById(CloudAlbumConfig.hintTextId);
        hintText.setVisibility(View.VISIBLE);
        uploadButton=(Button)rootView.findViewById(CloudAlbumConfig.uploadButtonId);
        // Going by its code, this button re-enables pull-down on the refresh layout and then runs
        // onCancelClick.
        uploadButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                checkedKeys = selectedKeys;
                refreshLayout.setCanPullDown(true);

               onCancelClick();
            }
        });
        emptyHint=(LinearLayout) rootView.findViewById(CloudAlbumConfig.emptyHintId);
        photoListView=(ListView)rootView.findViewById(CloudAlbumConfig.photoListViewId);
        photoListView.setVisibility(View.GONE);
        overlayLayout = (RelativeLayout)rootView.findViewById(CloudAlbumConfig.overlayLayoutId);
        overlayLayout.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                onEmptyAreaClick();
            }

        });
        // The adapter takes folder.mFolderId and imageLoader, so setupLayout must already have
        // supplied a non-null folder and the loader.
        photoAdapter = new AlbumPhotoListAdapter(folder.mFolderId, getContext().getApplicationContext(), imageLoader, new  AlbumPhotoListAdapter.ListAdapterCallback(){

            @Override
            public void onGridChanged() {
                // With 3 keys selected the title becomes "已选中3张", and the subclass then receives
                // 3.
                selectedCountText.setText("已选中" + selectedKeys.size() +"张");
                onSelectedCountChanged(selectedKeys.size());

            }

            @Override
            public void onPhotoClicked(String selectedKey, PhotoInfo crop, Map<String, List<PhotoInfo>> groups) {

                onPhotoChecked(selectedKey, crop, groups);
            }

            @Override
            public void onItemLongClicked() {

                onSelectionChanged();

            }

        });
        photoListView.setAdapter(photoAdapter);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // Resetting to page 1 makes setUiData replace photoList instead of appending to
                // it. On page 1 every response branch shown calls onLoaded, which closes the
                // refresh header.
                pageNumber = 1;
                setUiData(new setUIDateCallBack() {
                    @Override
                    public void onLoaded() {
                        refreshLayout.finishRefresh(0);
                        photoAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailed() {

                    }

                    @Override
                    public void onNoMoreData() {

                    }
                });

            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // setUiData reports a later page that added photos through onFailed and an
                // unchanged list through onNoMoreData, so those two close the load-more footer
                // with 0 and 2. onLoaded is reached for a later page only on the error paths, and
                // there it steps pageNumber back so the same page is requested again.
                pageNumber++;

                setUiData(new setUIDateCallBack() {
                    @Override
                    public void onLoaded() {
                        pageNumber--;
                    }

                    @Override
                    public void onFailed() {
                        refreshLayout.finishLoadMore(0);
                        photoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoMoreData() {

                        refreshLayout.finishLoadMore(2);
                        photoAdapter.notifyDataSetChanged();
                    }

                });



            }

        });


        // The first load calls onDataLoaded when page 1 arrives. The error branches also call
        // onLoaded, so the hook runs after failures too.
        setUiData(new setUIDateCallBack() {
            @Override
            public void onLoaded() {
                onDataLoaded();
                loadingDialog.dismiss();

            }

            @Override
            public void onFailed() {
            }
            @Override
            public void onNoMoreData() {

            }
        });
        // Without credentials setUiData sends nothing and no callback comes back, so the dialog is
        // dismissed here.
        if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(userId)) {
            loadingDialog.dismiss();
        }
    }



    /**
     * Stores the backgrounds, the launch flag and the folder, obtains the ImageLoader singleton
     * and resumes it, builds the views and their first load with initViews, and then calls
     * setAnim(true) whatever isLaunchAnim holds. The order matters because initViews reads
     * backgroundImage, folder and imageLoader.
     */
    public void setupLayout(Drawable defaultBg, Drawable backgroundImg, FolderInfo folder, boolean isLaunchAnim) {
        this.backgroundImage = backgroundImg;
        this.animated=isLaunchAnim;
        setBackgroundDrawable(null);
        if(defaultBg != null){
            setBackgroundDrawable(defaultBg);
            defaultBackground = defaultBg;
        }
        this.folder = folder;
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();

        initViews();
        setAnim(true);
    }



    /**
     * Each call replaces loadingDialog with a new dialog that can be cancelled by Back or by
     * touching outside. The caller has to call show() itself.
     */
    public ProgressDialog showLoadingDialog(String message) {
        loadingDialog=new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        return loadingDialog;
    }




    /**
     * Requests page pageNumber of the folder and updates the views and photoList from the reply.
     * Code 0 replaces or appends photos, code 205 calls onSessionExpired, and any other code or a
     * null reply shows a toast. Every error branch dismisses the dialog and then calls onLoaded
     * followed by onFailed.
     */
    public void setUiData(setUIDateCallBack uiLoadCallback) {

        // The empty hint is hidden up front, and the branches below show it again where needed.
        emptyHint.setVisibility(View.GONE);

            if (!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(userId)) {
                AlbumRequest.requestPhotos(accessToken, userId, folder.mFolderId, pageNumber, handler, new RequestCallback<PhotoInfos>() {
                    @Override
                    public void onResponse(PhotoInfos mPhotoInfos) {
                        if (mPhotoInfos != null) {



                            if (mPhotoInfos.mCode == 0) {

                                if (photoList != null) {
                                    // Old and new photos are combined before the page check, so
                                    // comparing sizes shows whether this page added anything. With
                                    // 20 loaded, a page of 10 gives 30 > 20 and is appended; an
                                    // empty page gives 20 == 20, which means no more data.
                                    List<PhotoInfo> tempList = new ArrayList<PhotoInfo>();

                                    tempList.addAll(photoList);
                                    tempList.addAll(mPhotoInfos.mPhotoList);
                                    if (pageNumber == 1) {
                                        if (mPhotoInfos.mPhotoList.size() != 0) {
                                            refreshLayout.setVisibility(View.VISIBLE);
                                            emptyHint.setVisibility(View.GONE);
                                            photoListView.setVisibility(View.VISIBLE);
                                            // This clears the previous list object, which any
                                            // other reference to it also sees, and then adopts the
                                            // response's own list object.
                                            photoList.removeAll(photoList);
                                            photoList = mPhotoInfos.mPhotoList;
                                            photoGroups = groupPhotosByDate(photoList);
                                            photoAdapter.setFolderPhotos(photoGroups);
                                            loadingDialog.dismiss();
                                            uiLoadCallback.onLoaded();

                                        } else {
                                            refreshLayout.setVisibility(View.GONE);
                                            emptyHint.setVisibility(View.VISIBLE);
                                            photoListView.setVisibility(View.GONE);
                                            photoList = mPhotoInfos.mPhotoList;
                                            photoGroups = groupPhotosByDate(photoList);
                                            photoAdapter.setFolderPhotos(photoGroups);
                                            loadingDialog.dismiss();
                                            uiLoadCallback.onLoaded();
                                        }
                                    } else if (pageNumber > 1&&tempList.size()>photoList.size()) {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        emptyHint.setVisibility(View.GONE);
                                        photoListView.setVisibility(View.VISIBLE);
                                        photoList = tempList;
                                        photoGroups = groupPhotosByDate(photoList);
                                        photoAdapter.setFolderPhotos(photoGroups);
                                        loadingDialog.dismiss();
                                        uiLoadCallback.onFailed();
                                    }else if(pageNumber > 1&&tempList.size()==photoList.size())
                                    {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                        emptyHint.setVisibility(View.GONE);
                                        photoListView.setVisibility(View.VISIBLE);
                                        photoGroups = groupPhotosByDate(photoList);
                                        photoAdapter.setFolderPhotos(photoGroups);
                                        loadingDialog.dismiss();
                                        uiLoadCallback.onNoMoreData();
                                    }

                                    else {
                                        emptyHint.setVisibility(View.VISIBLE);
                                        refreshLayout.setVisibility(View.GONE);
                                        photoListView.setVisibility(View.GONE);
                                        loadingDialog.dismiss();
                                    }
                                }
                            } else if (mPhotoInfos.mCode == 205) {
                                onSessionExpired();
                                loadingDialog.dismiss();
                                uiLoadCallback.onLoaded();
                                uiLoadCallback.onFailed();
                            } else {
                                Toast.makeText(getContext(), "数据解析失败,请返回上一页重新进入", Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                                uiLoadCallback.onLoaded();
                                uiLoadCallback.onFailed();
                            }
                        } else {
                            Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                            uiLoadCallback.onLoaded();
                            uiLoadCallback.onFailed();

                        }
                    }
                });
            }
        }

    /**
     * The setUiData branches decide which of these fire, so their meaning depends on the caller's
     * page: for page 1 only onLoaded is used on success, and for later pages onFailed marks an
     * appended page.
     */
    public interface setUIDateCallBack {
        void onLoaded();

        void onFailed();

        void onNoMoreData();
    }

}
