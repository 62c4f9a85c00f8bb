/*
 * Shows a full-screen pager of album photos that opens on a chosen photo, with a top bar (back
 * button, page counter) and a bottom bar (close, save, share). Callers use init, which stores the
 * folder map and resource ids, calls initConfig and then initViews. initViews looks up every view
 * through resIds, merges all folder lists into photos and calls setProgressVisible, which builds
 * the adapter and jumps to the selected photo. currentIndex follows paging and is read by save,
 * share and delete. A successful delete removes the photo and rebinds the pager through
 * setProgressVisible again.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumPagerAdapter;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumPagerLayout extends CloudAlbumBaseLayout {
    protected RelativeLayout pagerRoot;  //根布局对象
    protected RelativeLayout overlay; //点击底部删除按钮时隐藏的区域
    protected RelativeLayout topBar; //顶部区域
    protected PressedButton backButton; //顶部返回按钮
    protected PressedButton closeButton; //底部删除按钮
    protected TextView infoText; //底部文本控件
    protected PressedButton shareButton; //底部分享按钮
    protected PressedButton saveButton; //底部下载按钮
    protected PressedButton deleteButton; //顶部删除按钮
    protected RelativeLayout bottomBar; //底部区域
    protected TextView pageCounter; //标题栏的相册页数文本
    /**
     * Maps config key names to Android resource ids. Every view lookup in initViews unboxes a
     * value from it, so each key used there must be present.
     */
    protected Map<String, Integer> resIds;
    protected String folderName; //相册名称
    protected PhotoInfo selectedPhoto; //从相册点中的照片
    protected int selectedIndex = 0; //从相册点中的照片在相册中的下标
    /**
     * Updated in onPageScrolled rather than onPageSelected, so it follows the page under the drag
     * and not only settled pages.
     */
    protected int currentIndex;  //viewPager点中的照片在相册中的下标
    protected List<PhotoInfo> photos = new ArrayList<>(); //照片列表
    protected Map<String, List<PhotoInfo>> photosByFolder; //分组的照片列表
    protected List<String> folderNames = new ArrayList<>(); //分组的名字
    protected CloudAlbumPagerAdapter adapter; //viewPager的适配器
    protected ViewPager viewPager; //弹出大图的控件

    public CloudAlbumPagerLayout(Context context) {
        super(context);
    }

    protected abstract void hideMenu();

    protected abstract void goBack();

    protected abstract void onDeleted();

    protected abstract void onDeleteError();

    protected abstract void initConfig();

    protected abstract void setupViews();

    protected abstract void setControlsVisible(boolean visible);

    protected abstract void updateInfo();

    protected abstract void onDownload(String downloadUrl);

    protected abstract void onShare(List<PhotoInfo> photoInfoList);

    /**
     * @param placeHolder        背景
     * @param folderName         相册名称
     * @param photoInfo          要点中的照片
     * @param photosByFolder     存储相册及其下对应相册对象的Map
     * @param selectableResIds,  资源文件id
     */
    public void init(Drawable placeHolder, String folderName, PhotoInfo photoInfo,
                        Map<String, List<PhotoInfo>> photosByFolder, Map<String, Integer> selectableResIds) {
        // A null placeholder falls back to a fixed background color instead of a drawable.
        placeholder = placeHolder;
        if (placeHolder != null) {
            setBackgroundDrawable(null);
            setBackgroundDrawable(placeHolder);
        } else {
            setBackgroundColor(0xfff7afb2);
        }
        this.folderName = folderName;
        this.photosByFolder = photosByFolder;
        folderNames.clear();
        // Folder order, and so the merged photo order, follows the key iteration order of the
        // supplied map; photosByFolder must not be null.
        folderNames.addAll(photosByFolder.keySet());
        this.selectedPhoto = photoInfo;
        resIds = selectableResIds;
        // initConfig runs before initViews, which reads config fields to pick every resource id.
        initConfig();
        initViews();
    }

    /**
     * Close hides the overlay and the menu. Save passes the current photo's photoId to onDownload.
     * Share wraps only the current photo in a one-item list and skips the call when currentIndex
     * is past the end.
     */
    protected View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                goBack();
            } else if (view == closeButton) {
                overlay.setVisibility(GONE);
                hideMenu();
            } else if (view == saveButton) {
                String photoUrl = photos.get(currentIndex).photoId;
                onDownload(photoUrl);
            } else if (view == shareButton) {
                if (photos != null && currentIndex < photos.size()) {
                    List<PhotoInfo> photoToShare = new ArrayList<>();
                    photoToShare.add(photos.get(currentIndex));
                    onShare(photoToShare);
                }
            }
        }
    };

    @Override
    protected void initViews() {
        // The root layout's resource id is stored under the createNewAlbumBtnLayout config key.
        pagerRoot = (RelativeLayout) inflater.inflate(resIds.get(config.createNewAlbumBtnLayout), null);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        addView(pagerRoot, flp);

        overlay = (RelativeLayout) pagerRoot.findViewById(resIds.get(config.pagerItemSubtitle));

        topBar = (RelativeLayout) pagerRoot.findViewById(resIds.get(config.pagerItemTitle));
        topBar.setVisibility(VISIBLE);
        backButton = (PressedButton) topBar.findViewById(resIds.get(config.leftBtn));
        backButton.setOnClickListener(clickListener);
        deleteButton = (PressedButton) topBar.findViewById(resIds.get(config.rightBtn));
        deleteButton.setVisibility(GONE); //默认设置为不显示
        pageCounter = (TextView) topBar.findViewById(resIds.get(config.centerTitleTxt));

        viewPager = (ViewPager) pagerRoot.findViewById(resIds.get(config.pagerItemTip));

        bottomBar = (RelativeLayout) pagerRoot.findViewById(resIds.get(config.pagerItemButton));
        bottomBar.setVisibility(VISIBLE);
        closeButton = (PressedButton) bottomBar.findViewById(resIds.get(config.pagerDeleteBtn));
        closeButton.setOnClickListener(clickListener);
        infoText = (TextView) bottomBar.findViewById(resIds.get(config.dialogText));
        saveButton = (PressedButton) bottomBar.findViewById(resIds.get(config.pagerMoveBtn));
        saveButton.setOnClickListener(clickListener);
        shareButton = (PressedButton) bottomBar.findViewById(resIds.get(config.pagerDownloadBtn));
        shareButton.setOnClickListener(clickListener);

        setupViews();

        // Each touch listener disables the other button between press and release, so save and
        // close cannot be pressed together. Returning false leaves the touch unconsumed, so the
        // normal click still fires.
        saveButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    closeButton.setEnabled(false);
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    closeButton.setEnabled(true);
                return false;
            }
        });
        closeButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    saveButton.setEnabled(false);
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    saveButton.setEnabled(true);
                return false;
            }
        });
        // During a drag the reported index is the leftmost visible page. With 5 photos, swiping
        // from the third to the fourth shows "3/5" (index 2) until it settles at index 3 ("4/5").
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
                pageCounter.setText((index + 1) + "/" + photos.size());
                currentIndex = index;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Appends each folder's list in folderNames order. This flat list is what the pager and
        // all index fields refer to.
        if (photos != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                photos.addAll(photosByFolder.get(folderNames.get(i)));
            }
        }
        setProgressVisible(true);
    }

    /**
     * Binds the photos to the pager and shows the selected one; goes back when there are no photos.
     */
    @Override
    protected void setProgressVisible(final boolean visible) {
        // Looks for selectedPhoto by equals. When it is null, as after a removal, selectedIndex
        // keeps its earlier value. Each call creates a fresh adapter over the current list.
        if (photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                if (selectedPhoto != null && selectedPhoto.equals(photos.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
            adapter = new CloudAlbumPagerAdapter(resIds, inflater, imageLoader, config);
            adapter.setData(photos,
                    buildDisplayOptions(Bitmap.Config.ARGB_8888, resIds.get(config.bigEmptyImg)),
                    screenWidth);
            adapter.setCallback(new CloudAlbumPagerAdapter.PagerAdpterCallback() {
                @Override
                public void onViewToggle(boolean isVisible) {
                    setControlsVisible(isVisible);
                }
            });
            viewPager.setAdapter(adapter);
            // A single decrement covers an index one past the end. If the selected index was 2 of
            // 3 photos and one photo is removed, size becomes 2 and the pager opens at index 1.
            if (selectedIndex >= photos.size())
                selectedIndex--;
            // The counter is set here because onPageScrolled may not fire for the initial
            // position.
            viewPager.setCurrentItem(selectedIndex);
            pageCounter.setText((selectedIndex + 1) + "/" + photos.size());
            onReady();
        } else {
            // An empty list, for example after the last photo is deleted, leaves the screen
            // instead of showing an empty pager.
            goBack();
        }
    }

    @Override
    protected void onReady() {
        updateInfo();
    }

    /**
     * 删除照片的请求
     */
    protected void deletePhoto() {
        // The photo at currentIndex is deleted on the server. On success that same photo is also
        // removed from the list.
        final PhotoInfo target = photos.get(currentIndex);
        AlbumDataDealt.deletePhotos(context, userId, accessToken, folderName, target.photoId, handler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo photoInfo) {
                ToastUtils.showToast(context, StringUtils.getString(context, R.string.cloudalbuminnerlayout_delete_success));
                onDeleted();
                // indexOf uses equals, so the photo is found again even if the user paged away
                // while the request ran. A negative result leaves the list untouched.
                int index = photos.indexOf(target);
                if (index >= 0) {
                    currentIndex = index;
                    removeCurrentPhoto();
                }
                // The overlay is made visible on success and also in onFinish.
                overlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                onDeleteError();
            }

            @Override
            public void onFinish() {
                overlay.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Remove current pager photo.
     */
    protected void removeCurrentPhoto() {
        // Removes the first element equal to the current photo. Clearing selectedPhoto makes
        // setProgressVisible keep the previous selectedIndex instead of searching for the deleted
        // photo.
        photos.remove(photos.get(currentIndex));
        selectedPhoto = null;
        setProgressVisible(true);
    }
}
