/*
 * Settings screen showing a clear-cache row, a toggle and cloud storage usage. init stores the
 * background, resource ids and folder list, calls refreshSetting, then initViews. initViews
 * inflates the layout, wires the back and clear-cache clicks, and requests storage data only when
 * user credentials are present. setProgressVisible fetches the volume in megabytes, fills the
 * progress bar and the texts, and forwards the numbers to onStorageUsage. Subclasses supply the
 * abstract hooks for navigation, loading, cache clearing and storage results.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.VolumeInfo;
import cn.garmevio.widget.PressedButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public abstract class CloudAlbumSettingLayout extends CloudAlbumBaseLayout {
    protected RelativeLayout root; //根布局
    protected LinearLayout contentLayout;
    protected RelativeLayout titleBar; //顶部标题栏区域
    protected PressedButton backButton; //顶部返回按钮
    protected PressedButton hiddenButton; //顶部隐藏按钮
    protected TextView titleText; //顶部标题栏文字

    protected RelativeLayout clearCacheRow; //点击清除缓存的按钮所在行
    protected ToggleButton toggle; //开关按钮
    protected ProgressBar usageBar; //已经使用的储存空间
    protected TextView usedText; //已经使用的储存空间文字
    protected TextView totalText; //总储存空间文字
    protected TextView cacheLabel;
    protected List<String> folderNames;
    protected Map<String, Integer> resIds;

    protected abstract void refreshSetting();

    protected abstract void showLoading();

    protected abstract void goBack();

    protected abstract void onClearCache();

    protected abstract void onStorageUsage(int usedMbs, int totalMbs);

    protected abstract void onStorageError();

    /**
     * The parameter named config hides the field of the same name, so resource keys are read
     * through this.config. The same default picture is used for the loading, empty-uri and failed
     * states.
     */
    public DisplayImageOptions buildImageOptions(Bitmap.Config config) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /**
         * showStubImage: 图片正在加载的时候显示
         * showImageForEmptyUri: Uri指向的地址为空的时候显示
         * showImageOnFail: 图片加载失败的时候显示
         * imageScaleType: 缩放类型
         * cacheInMemory: 是否缓存在内存
         * cacheOnDisk: 是否缓存在硬盘
         * bitmapConfig: 在内存中的图片色域
         */
        builder.showStubImage(resIds.get(this.config.loginUserDefaultPic))
                .showImageForEmptyUri(resIds.get(this.config.loginUserDefaultPic))
                .showImageOnFail(resIds.get(this.config.loginUserDefaultPic))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(config);
        return builder.build();
    }

    public CloudAlbumSettingLayout(Context context) {
        super(context);
    }

    /**
     * 返回按钮和清除缓存行的点击事件
     */
    protected View.OnClickListener clickListener = new OnClickListener() {
        // Clicks on any other view are ignored.
        public void onClick(View view) {
            if (view == backButton) {
                goBack();
            } else if (view == clearCacheRow) {
                onClearCache();
            }
        }
    };

    /**
     * @param placeHolder       背景
     * @param selectableResIds, 资源文件id
     * @param folders           相册列表
     */
    public void init(Drawable placeHolder, Map<String, Integer> selectableResIds,
                        List<String> folders) {
        placeholder = placeHolder;
        resIds = selectableResIds;
        folderNames = folders;

        // Clearing first drops any earlier background before the new one or the fixed fallback
        // color is applied.
        setBackgroundDrawable(null);
        if (placeHolder != null) {
            setBackgroundDrawable(placeHolder);
        } else {
            setBackgroundColor(0xfff7afb2);
        }

        // refreshSetting runs before initViews, so on the first call the view fields are not yet
        // assigned.
        refreshSetting();

        initViews();
    }

    /**
     * Init views and layout object.
     */
    @Override
    protected void initViews() {
        // Every resource id here is read from resIds by a config key, and each key must be present
        // for the unboxing to int to succeed.
        root = (RelativeLayout) inflater.inflate(resIds.get(config.settingLayout), null);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        addView(root, flp);
        contentLayout = (LinearLayout) root.findViewById(resIds.get(config.settingContentLayout));

        titleBar = (RelativeLayout) root.findViewById(resIds.get(config.settingTitle));
        backButton = (PressedButton) root.findViewById(resIds.get(config.leftBtn));
        backButton.setOnClickListener(clickListener);
        hiddenButton = (PressedButton) titleBar.findViewById(resIds.get(config.rightBtn));
        hiddenButton.setVisibility(GONE);
        titleText = (TextView) titleBar.findViewById(resIds.get(config.centerTitleTxt));
        titleText.setText(R.string.cloudalbumsettinglayout_setting);

        // The clear-cache row is the view stored under the transportList config key.
        clearCacheRow = (RelativeLayout) root.findViewById(resIds.get(config.transportList));
        clearCacheRow.setOnClickListener(clickListener);
        cacheLabel = (TextView) root.findViewById(resIds.get(config.settingPeopleName));
        toggle = (ToggleButton) root.findViewById(resIds.get(config.toggleBtn));

        usageBar = (ProgressBar) root.findViewById(resIds.get(config.volumeProgressBar));
        usedText = (TextView) root.findViewById(resIds.get(config.usedVolumeText));
        totalText = (TextView) root.findViewById(resIds.get(config.maxVolumeText));

        // Storage is requested only when both userId and accessToken are non-null.
        boolean activated = userId != null & accessToken != null;
        if (activated) {
            setProgressVisible(true);//图片相册：网络请求
        }
    }

    /**
     * Requests the storage volume and shows the used and total space.
     */
    @Override
    protected void setProgressVisible(final boolean visible) {
        //获取 总空间 和 已使用 空间
        AlbumDataDealt.fetchVolumeInfo(context, userId, accessToken, "MB", handler, new AlbumDataCallBack<VolumeInfo>() {
            @Override
            public void onSuccess(VolumeInfo volumeInfo) { //请求成功调用
                int usedInt = Integer.valueOf(volumeInfo.formatUsedVolume);
                int usableInt = Integer.valueOf(volumeInfo.formatMaxVolume);
                // Above 512 MB used, both values are shown in GB. Used is truncated to one
                // decimal: 1000 MB gives 0.9766, shown as "0.9GB". Total uses DecimalFormat's
                // default rounding: 5000 MB gives "4.9GB".
                if (usedInt > 512) {
                    DecimalFormat df = new DecimalFormat("0.0");
                    String totalGb = df.format((float) usableInt / 1024);
                    String usedGb = df.format(new BigDecimal((float) usedInt / 1024).setScale(1, BigDecimal.ROUND_DOWN));
                    // The bar works in megabytes in both branches: max is the total and progress
                    // is the used amount.
                    usageBar.setMax(usableInt);
                    usageBar.setProgress(usedInt);
                    totalText.setText(totalGb + "GB");
                    usedText.setText(usedGb + "GB");
                    onStorageUsage(usedInt, usableInt);
                } else {
                    usageBar.setMax(usableInt);
                    usageBar.setProgress(usedInt);
                    // At or below 512 MB, used is shown as the raw megabyte value, for example
                    // "300MB", while total is still converted to GB.
                    DecimalFormat df = new DecimalFormat("0.0");
                    String totalGb = df.format((float) usableInt / 1024);
                    totalText.setText(totalGb + "GB");
                    usedText.setText(volumeInfo.formatUsedVolume + "MB");
                    onStorageUsage(usedInt, usableInt);

                }
            }

            @Override
            public void onStart() {
                onStorageError();
            }

            @Override
            public void onFinish() {
            }
        });

        // showLoading and onReady follow the fetch call; the volume result comes back only through
        // the callback above.
        showLoading();

        onReady();
    }
}
