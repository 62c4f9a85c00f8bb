/*
 * Builds the cloud album folder grid page. setPageData sets the background and image loader, then
 * initView inflates the configured layout, binds the header, grid, empty, loading and retry views,
 * shows a progress dialog and loads the data. Folder data arrives twice: first from
 * CacheFolderInfos, then from AlbumRequest.getFolderList. Both pass through showFolderInfos, which
 * fills the shared albumAdapter and the folders field and dismisses the dialog for every server
 * response. Subclasses supply onViewCreated, onLoginExpired and onRetry, and userId and token must
 * be non-empty when requestFolderList runs or no request is sent.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum.manager.CacheFolderInfos;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public abstract class CloudAlbumLayout extends RelativeLayout {
    //云相册按钮
    public PressedButton backButton;
    protected PressedButton rightButton;

    //覆盖层
    public ProgressDialog progressDialog;

    //内容层
    protected AlbumAdapter albumAdapter;
    protected ImageLoader imageLoader;
    protected GridView folderGrid;
    protected Button retryButton;
    public LinearLayout loadingLayout;
    protected LinearLayout emptyLayout;
    public ImageView emptyImage;

    //数据
    public FolderInfos folderInfos;

    public List<FolderInfo> folders;

    //账号信息
    public String userId = null;
    public String token = null;

    protected LayoutInflater inflater;
    protected LinearLayout rootView;

    protected WindowManager windowManager;

    public Drawable pageBackground;

    //基础数据
    public Handler handler;

    /**
     * ShareData is initialised and the Handler is created here, on the constructing thread. No
     * views are built until setPageData calls initView.
     */
    public CloudAlbumLayout(Context context) {
        super(context);
        ShareData.init(context);
        //基础数据
        handler = new Handler();

        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Each call replaces the progressDialog field, so later dismiss calls act on the newest
     * dialog. The dialog can be cancelled with back or with a touch outside it.
     */
    protected ProgressDialog createProgressDialog(String content) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(content);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        return progressDialog;
    }

    protected void initView() {
        // The dialog is shown before any view exists and stays up until showFolderInfos or the
        // not-logged-in branch of requestFolderList dismisses it.
        createProgressDialog("正在加载...").show();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        //加载头部
        rootView = (LinearLayout) inflater.inflate(CloudAlbumConfig.albumLayout, null);
        // -1 is MATCH_PARENT, so the inflated root fills this layout in both directions.
        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(rootView, rootLp);

        backButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.backButtonId);
        rightButton = (PressedButton) rootView.findViewById(CloudAlbumConfig.rightButtonId);

        //加载内容
        emptyLayout = (LinearLayout) rootView.findViewById(CloudAlbumConfig.emptyLayoutId);
        emptyImage = (ImageView) rootView.findViewById(CloudAlbumConfig.emptyImageId);
        folderGrid = (GridView) rootView.findViewById(CloudAlbumConfig.folderGridId);
        //设置相册显示格式
        ColorDrawable color = new ColorDrawable();
        color.setAlpha(0);
        folderGrid.setSelector(color);
        folderGrid.setNumColumns(3);
        folderGrid.setVerticalScrollBarEnabled(false);
        folderGrid.setGravity(CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) folderGrid.getLayoutParams();
        // Margins are 4% of the display and integer division drops the fraction: on a 1080 x 1920
        // screen, 1080 * 4 / 100 = 43 px left and right, and 1920 * 4 / 100 = 76 px top. The cast
        // requires the grid to sit inside a LinearLayout.
        lp.setMargins(windowManager.getDefaultDisplay().getWidth() * 4 / 100, windowManager.getDefaultDisplay().getHeight() * 4 / 100, windowManager.getDefaultDisplay().getWidth() * 4 / 100, 0);
        folderGrid.setLayoutParams(lp);
        // setPageData assigns imageLoader just before calling initView, so the adapter receives
        // the shared ImageLoader instance here.
        albumAdapter = new AlbumAdapter(getContext(),imageLoader);
        folderGrid.setAdapter(albumAdapter);
        folderGrid.setHorizontalSpacing(windowManager.getDefaultDisplay().getWidth() * 4 / 100);

        loadingLayout = (LinearLayout) rootView.findViewById(CloudAlbumConfig.loadingLayoutId);
        // loadingLayout starts visible. requestFolderList hides it again, and showFolderInfos
        // shows it only in the default-album case.
        loadingLayout.setVisibility(VISIBLE);
        retryButton = (Button) rootView.findViewById(CloudAlbumConfig.retryButtonId);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });

        // The subclass hook runs after every view is bound but before any data arrives, so it can
        // configure views and set the userId and token that requestFolderList checks below.
        onViewCreated();

        // Cached folders are shown first so the grid fills at once; the network result then
        // replaces them through the same showFolderInfos path.
        loadCachedFolders();
        requestFolderList();
    }

    /**
     * Only a cached result with mCode 0 is shown. A missing or failed cache leaves the views as
     * initView set them.
     */
    public void loadCachedFolders(){
        FolderInfos cache = CacheFolderInfos.getFolderInfos();
        if (cache != null && cache.mCode == 0)
        {
            showFolderInfos(cache);
        }
    }

    protected abstract void onViewCreated();

    protected abstract void onLoginExpired();

    protected abstract void onRetry();

    /**
     * 请求Folder列表
     */
    public void requestFolderList() {
        // Both status layouts are hidden before the request, and showFolderInfos decides which
        // one, if any, to show again.
        loadingLayout.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);
        // Both credentials must be non-null and non-empty. Otherwise no request is sent, a toast
        // explains why, and the progress dialog from initView is dismissed, so that dialog must
        // already exist.
        if (userId != null && !userId.isEmpty() && token != null && !token.isEmpty()) {
            AlbumRequest.getFolderList(userId, token, handler, new RequestCallback<FolderInfos>() {
                @Override
                public void callback(FolderInfos data) {
                    // A null response leaves the cache untouched and is passed on, so
                    // showFolderInfos can report the failure and dismiss the dialog.
                    if (data != null) {
                        CacheFolderInfos.setFolderInfos(data);
                    }
                    showFolderInfos(data);
                }
            });
        } else {
            Toast.makeText(getContext(), "未登录，获取相册列表失败", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Sorts a response into outcomes. mCode 0 with folders fills the grid, and mCode 0 with a null
     * or empty list shows the empty layout. mCode 205 goes to onLoginExpired, while any other code
     * or a null response shows a toast. The progress dialog is dismissed in every branch.
     */
    private void showFolderInfos(FolderInfos data){
        if (data != null) {
            if (data.mCode == 0) {
                if(data.mFolderInfos != null && data.mFolderInfos.size() > 0) {
                    folderInfos = data;
                    // The grid is reset to fill its parent each time, so WRAP_CONTENT from an
                    // earlier default-album result does not carry over.
                    ViewGroup.LayoutParams layoutParams = folderGrid.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    //只有默认相册时显示提示层
                    if (data.mFolderInfos.size() == 1 && "我的相片".equals(data.mFolderInfos.get(0).mFolderName)) {
                        loadingLayout.setVisibility(VISIBLE);
                        emptyLayout.setVisibility(GONE);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    folderGrid.setLayoutParams(layoutParams);

                    //在列表首位插入一个空白的占位项
                    if (data.mFolderInfos.size() > 0 && !"".equals(data.mFolderInfos.get(0).mFolderName) && !data.mFolderInfos.get(0).mPhotoCount.isEmpty()) {
                        FolderInfo temp = new FolderInfo();
                        temp.mFolderName = "";
                        temp.mPhotoCount = "";
                        // The placeholder cover is the CloudAlbumConfig value converted to a
                        // string.
                        temp.mCoverImgUrl = "" + CloudAlbumConfig.placeholderCover;
                        data.mFolderInfos.add(0, temp);
                    }

                    // The adapter and the folders field share the same list, with the inserted
                    // item included.
                    albumAdapter.setFolders(data.mFolderInfos);
                    folders = data.mFolderInfos;
                    albumAdapter.notifyDataSetChanged();
                }else{
                    loadingLayout.setVisibility(GONE);
                    emptyLayout.setVisibility(VISIBLE);
                }
                //加载显示数据完成，关闭进度对话框
                progressDialog.dismiss();
            } else if (data.mCode == 205) {
                onLoginExpired();
                //加载显示数据完成，关闭进度对话框
                progressDialog.dismiss();
            } else {
                Toast.makeText(getContext(), "数据解析失败,请重新进入云相册", Toast.LENGTH_LONG).show();
                //加载显示数据完成，关闭进度对话框
                progressDialog.dismiss();
            }
        } else {
            Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
            //加载显示数据完成，关闭进度对话框
            progressDialog.dismiss();
        }
    }

    /**
     * Entry point that builds the page; a null drawable falls back to the opaque ARGB colour
     * 0xfff7afb2. The image loader is fetched, its memory cache cleared and loading resumed before
     * initView, because initView hands imageLoader to the AlbumAdapter.
     */
    public void setPageData(Drawable drawable) {
        pageBackground = drawable;
        if (drawable != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(drawable);
        } else {
            this.setBackgroundColor(0xfff7afb2);
        }

        //设置图片加载器
        imageLoader = ImageLoader.getInstance();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.resume();
        }

        initView();
    }
}
