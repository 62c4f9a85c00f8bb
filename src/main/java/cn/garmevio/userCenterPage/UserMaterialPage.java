/*
 * Shows the signed-in user's profile (avatar, nickname, id, gender, birthday and region) and lets
 * the user edit each field through a pop-up page. The profile is first drawn from
 * UserInfoManager.buildUserInfo(), then refreshed when UserInfoLoader reports fresh data. Each
 * text row's editor calls back into updateInfoField, which sends the changed field to LoginBiz,
 * stores it in Configure on success and may request integral points. The avatar follows a longer
 * path: openPhotoPicker, then chooseImageListener, then EditHeadIconImgPage, then
 * backClickListener.onPathChanged, then uploadImage, which uploads to OSS on a worker thread and
 * posts its UI work back through the main-looper handler. The constructor registers with EventBus,
 * and onClose unregisters and releases the background bitmap and loader listeners.
 */
package cn.garmevio.userCenterPage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.entity.UserInfo;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.ui.PageAnimationFrameLayout;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.RoundedImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的资料
 */
public class UserMaterialPage extends PageAnimationFrameLayout implements IPage {

    private ImageView backImageView;        //返回键
    private RelativeLayout headLayout;
    private RoundedImageView headImageView;
    private RelativeLayout nickNameLayout;
    private TextView nickNameText;
    private String logTag = "UserMaterialPage";
    private RelativeLayout idLayout;
    private TextView idText;
    private RelativeLayout sexLayout;
    private TextView sexText;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private RelativeLayout cityLayout;
    private TextView cityText;

    private String userId;  //个人id
    private LinearLayout contentLayout = null;
    /**
     * Set to false by openPhotoPicker and set back to true by the delayed runnables in
     * backClickListener; while it is false, the click listener drops one tap and re-enables
     * clicks.
     */
    private boolean clickEnabled = true;//是否可以监听点击
    private UserInfo userInfo;//用户信息
    /**
     * Bound to the main looper, so runnables posted from the upload thread and the delayed
     * re-enable tasks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialogV1 loadingDialog;
    protected ImageLoader imageLoader;
    /**
     * Area table used by AreaList.getAreaPath to turn a numeric locationId into the space-joined
     * text shown in cityText.
     */
    protected AreaList.AreaInfo2[] areaInfos;

    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDouble = 2;
    private Context context;
    /**
     * Screenshot used as this page's backdrop; onClose recycles it, so the caller must not reuse
     * it after the page closes.
     */
    private Bitmap background;
    /**
     * Picks which one-time preference flag the update success branch checks: 0 gender, 1 birthday,
     * 2 region.
     */
    private int modifyType = 0;
    /**
     * Set to true by gender, birthday and region edits and never set back to false in this class,
     * so the preference-flag switch runs on every later successful update.
     */
    private boolean hasChanged = false;

    /**
     * 选择图片回调
     */
    private PhotoPickerPage.OnChooseImageListener chooseImageListener = new PhotoPickerPage.OnChooseImageListener() {
        // Called when the picker returns. It takes the first chosen path (null when none), closes
        // the picker, and opens the crop page on a dimmed screenshot; the crop page reports back
        // through backClickListener.
        @Override
        public void onChoose(String type, String[] path, StyleBean orientation) {
            String selPath = null;
            if (path != null && path.length > 0) {
                selPath = path[0];
            }
            // The picker is closed first, and the activity is captured after that to build the
            // dimmed backdrop for the crop page.
            MainActivity.activity.closeCurrentPopPage();
            Bitmap back = Utils.captureActivityBitmap((Activity) getContext());
            Bitmap bitmap = Utils.dimBitmap(back);
            EditHeadIconImgPage page = new EditHeadIconImgPage(getContext(), selPath, bitmap, headIconSource, backClickListener);
            MainActivity.activity.showTaggedPopPage(page, EditHeadIconImgPage.class.getSimpleName());
        }
    };


    /**
     * Receives the crop page's results. Only onPathChanged starts an upload; onValueChanged
     * ignores its arguments.
     */
    private UserInfoManagerPage.OnBackClickListener backClickListener = new UserInfoManagerPage.OnBackClickListener() {
        @Override
        public void onValueChanged(boolean isHeadIcon, String path, String url) {
        }

        @Override
        public void onPathChanged(boolean isHeadIcon, String path) {
            // Clicks come back 2000 ms later; a tap before then is dropped by the click listener,
            // which also re-enables clicks.
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                }, 2000);
            }
            //设置用户的头像或封面
            if(NetWorkUtils.isNetworkAvailable(getContext())){
                //有网络
                uploadImage(isHeadIcon, path);
            }else{
                //没有网络
                FileUtils.deleteFileByPath(path);
                // With no network the cropped file is deleted and no upload starts, so the current
                // avatar stays.
                ToastUtils.showToast(getContext(),"无网络连接");
            }
        }

        @Override
        public void onUpdated() {
            // Same re-enable as onPathChanged, but after only 200 ms.
            if(handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickEnabled = true;
                    }
                }, 200);
            }
        }
    };

    /**
     * Stays -1 until the head row is tapped, which sets it to EditHeadIconImgPage.modeHead;
     * chooseImageListener passes it to the crop page.
     */
    private int headIconSource = -1;    //头像编辑页面的入口类型

    /**
     * Order matters: initData builds userInfo, initViews creates the text views, and loadData then
     * writes userInfo into them. The EventBus registration comes last; because onIntegralChange is
     * a sticky subscriber, the most recent IntegralEvent is delivered as soon as it is registered.
     */
    public UserMaterialPage(Context context, Bitmap background) {
        super(context);
        this.context = context;
        this.background = background;
        initData();
        initViews();
        loadData();
        EventBus.getDefault().register(this);
        ThirdStatistics.startPage(this.context, "我的资料");
    }

    /**
     * The ImageLoader singleton is fetched only if no loader has been set yet.
     */
    private void initData(){
        userInfo = UserInfoManager.buildUserInfo();
        if(imageLoader == null){
            imageLoader = ImageLoader.getInstance();
        }
    }

    /**
     * Uses the screenshot passed to the constructor as the page background, or R.drawable.app_bg
     * when it is null. The layout is inflated with a null parent, so its root's layout_*
     * attributes are ignored and addView uses default params.
     */
    private void initViews(){
        if(background != null){
            setBackgroundDrawable(new BitmapDrawable(background));
        }else{
            setBackgroundResource(R.drawable.app_bg);
        }
        contentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.info_my_infomation_data, null);
        addView(contentLayout);

        backImageView = (ImageView) contentLayout.findViewById(R.id.info_data_back_iv);
        backImageView.setOnClickListener(clickListener);

        headLayout = (RelativeLayout) contentLayout.findViewById(R.id.info_data_head_rl);
        headLayout.setOnClickListener(clickListener);
        headImageView = (RoundedImageView) contentLayout.findViewById(R.id.info_data_head_rv);
        headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImageView.setOval(true);
        headImageView.setBorderWidth(3f);
        // Alpha 0x99 is 153 of 255, about 60 % opaque white.
        headImageView.setBorderColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        // The default avatar stays until showUserInfo or the image loader replaces it.
        headImageView.setImageResource(R.drawable.login_user_default_pic);

        nickNameLayout = (RelativeLayout) contentLayout.findViewById(R.id.info_nick_name_rl);
        nickNameLayout.setOnClickListener(clickListener);
        nickNameText = (TextView) contentLayout.findViewById(R.id.info_data_nick_name_tv);
        // The id row gets no click listener, so the id cannot be edited.
        idLayout = (RelativeLayout) contentLayout.findViewById(R.id.info_data_id_rl);
        idText = (TextView) contentLayout.findViewById(R.id.info_data_id_tv);

        sexLayout = (RelativeLayout) contentLayout.findViewById(R.id.info_data_sex_rl);
        sexLayout.setOnClickListener(clickListener);
        sexText = (TextView) contentLayout.findViewById(R.id.info_data_sex_tv);

        birthdayLayout = (RelativeLayout) contentLayout.findViewById(R.id.info_data_birthday_rl);
        birthdayLayout.setOnClickListener(clickListener);
        birthdayText = (TextView) contentLayout.findViewById(R.id.info_data_birthday_tv);

        cityLayout = (RelativeLayout) contentLayout.findViewById(R.id.info_data_city_rl);
        cityLayout.setOnClickListener(clickListener);
        cityText = (TextView) contentLayout.findViewById(R.id.info_data_city_tv);
    }

    /**
     * Finds the tapped row by comparing view identity. Each row opens a pop page whose callback
     * goes through updateInfoField; the head row instead starts the photo-picker flow.
     */
    private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
        @Override
        public void onValidClick(View view) {
            // Drops exactly one tap after clicks were disabled. For example, after openPhotoPicker
            // sets the flag to false, the first tap on this page does nothing and the taps after
            // it work.
            if(!clickEnabled) {
                clickEnabled = true;
                return;
            }

            if (view == backImageView) {
                MainActivity.activity.onBackPressed();
            }else if (view == headLayout) {
                TongJi.trackEvent("首页/个人信息/头像");
                TongJi.SensorsData.trackClick(R.string.作品集_我的资料_点击头像_我的资料_修改头像, context);
                // Must be set before openPhotoPicker, because chooseImageListener reads it when
                // the picker returns.
                headIconSource = EditHeadIconImgPage.modeHead;
                openPhotoPicker();
            }else if (view == nickNameLayout) {
                TongJi.trackEvent("首页/个人信息/昵称");
                TongJi.SensorsData.trackClick(R.string.作品集_我的资料_点击头像_我的资料_修改昵称, context);
                Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
                UserNickNamePage nickNamePage = new UserNickNamePage(getContext());
                // The nickname page gets the screenshot as its backdrop and the current nickname
                // as its starting text.
                nickNamePage.setData(bmp, nickNameText.getText().toString());
                nickNamePage.setCallBack(new UserNickNamePage.EditNickNameCallBack() {
                    @Override
                    public void onNickNameChanged(String value) {
                        // An empty nickname only shows a toast; a non-empty one goes to
                        // updateInfoField, which also skips the request when the name is
                        // unchanged.
                        if(value != null && value.length()>0) {
                            updateInfoField(nickNameText, value);
                        }else {
                            ToastUtils.showToast(getContext(), "昵称不能为空");
                        }
                    }
                });
                MainActivity.activity.showTaggedPopPage(nickNamePage, UserNickNamePage.class.getSimpleName());
            }else if (view == sexLayout) {
                TongJi.trackEvent("首页/个人信息/性别");
                TongJi.SensorsData.trackClick(R.string.作品集_我的资料_点击头像_我的资料_修改性别, context);
                Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
                // The current label, which may be the placeholder "未填写", is passed as the
                // preselected gender.
                ChooseSexPage page = new ChooseSexPage(getContext(), bmp,sexText.getText().toString());
                page.setGetSexCallbackListener(new ChooseSexPage.GetSexCallback() {
                    @Override
                    public void onSexChosen(String sex, boolean uploadAble) {
                        updateInfoField(sexText, sex);
                        // Assigned after updateInfoField has started the request; the success
                        // branch reads it when the response arrives.
                        modifyType = 0;
                    }
                });
                MainActivity.activity.showPopPage(page);
            }else if (view == birthdayLayout) {
                TongJi.trackEvent("首页/个人信息/生日");
                TongJi.SensorsData.trackClick(R.string.作品集_我的资料_点击头像_我的资料_修改生日, context);
                final PickerDatePage page = new PickerDatePage(getContext());
                String datetimeString = birthdayText.getText().toString();
                // The placeholder from bindTexts is swapped for a default date. Any other text
                // must be in yyyy-MM-dd form: "1995-07-20" splits into 1995, 7 and 20; text with
                // fewer than three parts, or non-numeric parts, throws here.
                if(datetimeString.equals("未填写")) {
                    datetimeString = "1990-01-01";
                }
                String[] dates = datetimeString.split("-");
                int year = Integer.parseInt(dates[0]);
                int month = Integer.parseInt(dates[1]);
                int day = Integer.parseInt(dates[2]);
                page.setDate(year,month,day);
                MainActivity.activity.showPopPage(page);
                page.setOnTimeSelectListener(new PickerDatePage.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(Date date) {
                        // The chosen date is turned back into yyyy-MM-dd, the same form that
                        // updateInfoField splits and bindTexts shows.
                        String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        updateInfoField(birthdayText, dateStr);
                        modifyType = 1;
                    }
                });
            }else if (view == cityLayout) {
                TongJi.trackEvent("首页/个人信息/地区");
                TongJi.SensorsData.trackClick(R.string.作品集_我的资料_点击头像_我的资料_修改地区, context);
                Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
                // The picker reports an area id. The id is turned into text for updateInfoField,
                // which turns it back into a long to look up the area path.
                CitiesPicker page = new CitiesPicker(getContext(), bmp, new CitiesPicker.OnChooseCallback() {
                    @Override
                    public void onChoose(long id) {
                        // Reloads the area table if it is null, because updateInfoField needs it
                        // to resolve the id.
                        if (areaInfos == null) {
                            areaInfos = AreaList.loadAreas(getContext());
                        }
                        updateInfoField(cityText, String.valueOf(id));
                        modifyType = 2;
                    }
                });
                MainActivity.activity.showPopPage(page);
            }
        }
    };

    /**
     * Areas are loaded before showUserInfo because bindTexts resolves locationId through them. The
     * locally built profile is shown at once, and getAllUserInfos then asks for a server refresh.
     */
    public void loadData(){//地区初始化
        areaInfos = AreaList.loadAreas(getContext());
        showUserInfo(userInfo);
        getAllUserInfos();
    }

    /**
     * Tries to decode the cached avatar file at the view's size; if that fails it hands the avatar
     * URL to ImageLoader, passing it as both arguments and showing the default picture while it
     * loads.
     */
    private void showUserInfo(UserInfo userInfo) {
        String headHandle, bgHandle;
        headHandle = null;
        bgHandle = null;

        if (userInfo != null) {
            headHandle = userInfo.avatarUrl;
            bgHandle = userInfo.userSpace;
        }

        // From the constructor the view has not been laid out yet, so its width and height are 0
        // and this returns false; the ImageLoader path is then used.
        boolean showHeadBitmap = setBitmapFromPath(headImageView, headHandle);
        if(!showHeadBitmap) {
            displayHeadImage(headHandle, headHandle, true);
        }
        // The id is shown only when it is non-empty; otherwise the field is cleared.
        if(userInfo.userId != null && userInfo.userId.length() > 0) {
            userId = userInfo.userId;
            idText.setText(userId);
        }else{
            idText.setText("");
        }
        bindTexts(userInfo);
    }

    /**
     * Shows the newly uploaded avatar, falling back to the default picture if loading fails;
     * uploadImage has already copied the local file into the cache path for this URL.
     */
    private void loadHeadImage(final String headHandle) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.login_user_default_pic)
                .build();
        ImageLoader.getInstance().displayImage(headHandle, headImageView, options);
    }

    /**
     * Sticky and delivered on the main thread. An income event adds points to the stored integral;
     * any other event makes the stored value equal to points. For example, stored "120" and income
     * +10 gives "130"; a non-income event with 50 stores "50". An empty stored value counts as 0.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onIntegralChange(IntegralEvent event) {
        Log.d(logTag, "onIntegralChange: the value = " + event.points + ", isAdd = " + event.isIncome);
        int currentValue = (event.isIncome && !TextUtils.isEmpty(Configure.getPocoIntegral())) ? Integer.parseInt(Configure.getPocoIntegral()) : 0;
        currentValue += event.points;
        Configure.setPocoIntegral(String.valueOf(currentValue));
        Configure.saveConfig(getContext());
    }


    /**
     * Sends one changed field to the server and updates local state when the server answers. It
     * builds a UserInfo holding only that field, and only the branch for the target view decides
     * whether a request is needed. With no network it only shows a toast: no request and no text
     * change.
     */
    private void updateInfoField(final TextView target, final String value) {
        boolean needUpdate = true;
        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "无网络链接", Toast.LENGTH_SHORT).show();
        } else {
            final UserInfo tempInfo = new UserInfo();
            if (target == nickNameText) {
                // An unchanged nickname sends no request.
                if (!value.equals(nickNameText.getText().toString())) {
                    tempInfo.nickName = value;
                } else {
                    needUpdate = false;
                }
            } else if (target == sexText) {
                if (!value.equals(sexText.getText().toString())) {
                    tempInfo.sex = value;
                }
                hasChanged = true;
            } else if (target == birthdayText) {
                if (!value.equals(birthdayText.getText().toString())) {
                    // Splits yyyy-MM-dd into the three fields the server expects, for example
                    // "1995-07-20" into "1995", "07" and "20".
                    String[] dates = value.split("-");
                    tempInfo.birthdayYear = dates[0];
                    tempInfo.birthdayMonth = dates[1];
                    tempInfo.birthdayDay = dates[2];
                    hasChanged = true;
                } else {
                    needUpdate = false;
                }
            } else if (target == cityText) {
                // cityText shows the resolved area path, not the id, so the new id is resolved the
                // same way before comparing.
                String pathValue = AreaList.getAreaPath(areaInfos, Long.parseLong(value), " ");
                if (!pathValue.equals(cityText.getText().toString())) {
                    tempInfo.locationId = value;
                    hasChanged = true;
                } else {
                    needUpdate = false;
                }
            } else {
                needUpdate = false;
            }

            // Any earlier loading dialog is dismissed first, so the field always refers to the
            // dialog now on screen.
            if (needUpdate) {
                dismissLoading();
                loadingDialog = new LoadingDialogV1(getContext());
                loadingDialog.show();
                // Uses the uid and access token stored in Configure. The handler is passed in
                // together with the callback.
                LoginBiz.updateUserInfoAsync(Configure.getPocoUid(), Configure.getPocoAccessToken(), tempInfo, handler, new RequestCallback<BaseResponseInfo>() {
                    @Override
                    public void onResult(BaseResponseInfo data) {
                        dismissLoading();
                        if (data != null) {
                            // A code of 0 means success. The value is stored in the matching
                            // Configure entry and saved, and the row text is updated.
                            if (data.mCode == 0) {
                                if (target == nickNameText) {
                                    Configure.setPocoNick(value);
                                } else if (target == sexText) {
                                    Configure.setPocoSex(value);
                                    // 成功修改个人信息，请求加积分
                                    UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.ModifyGender);
                                } else if (target == birthdayText) {
                                    Configure.setPocoBirthday(value);
                                    UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.ModifyBirthday);
                                }
                                Configure.saveConfig(getContext());
                                // For the region row this writes the raw id; the region block
                                // below then replaces it with the resolved path.
                                target.setText(value);
                                if (target == cityText) {
                                    String pathValue = AreaList.getAreaPath(areaInfos, Long.parseLong(value), " ");
                                    Configure.setPocoLocation(value);
                                    Configure.saveConfig(getContext());
                                    // 成功修改个人信息，请求加积分
                                    UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.ModifyArea);
                                    target.setText(pathValue);
                                }

                                // The modify_gender, modify_birthday and modify_area keys make
                                // these integral requests happen at most once per key; once a key
                                // is true, this branch skips it.
                                PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
                                if(hasChanged) {
                                    switch (modifyType) {
                                        case 0:
                                            if (!prefsHelper.getBoolean("modify_gender")) {
                                                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.ModifyGender);
                                                prefsHelper.putBoolean("modify_gender", true);
                                            }
                                            break;
                                        case 1:
                                            if (!prefsHelper.getBoolean("modify_birthday")) {
                                                UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.ModifyBirthday);
                                                prefsHelper.putBoolean("modify_birthday", true);
                                            }
                                            break;
                                        case 2:
                                        if (!prefsHelper.getBoolean("modify_area")) {
                                            UserIntegralManager.getInstance(getContext()).incomeIntegral(UserIntegralManager.ActionId.ModifyArea);
                                            prefsHelper.putBoolean("modify_area", true);
                                        }
                                        break;
                                    }
                                }
                            } else {
                                    // Any non-zero code shows a failure toast. Codes CODE_205 and
                                    // CODE_216 are also passed to ServiceUtils.handleResponseCode.
                                    ToastUtils.showToastWithGravity(getContext(), "更新用户信息失败");
                                    if(data.mCode == BaseResponseInfo.CODE_205 || data.mCode == BaseResponseInfo.CODE_216){
                                        ServiceUtils.handleResponseCode(data.mCode, handler, null);
                                    }
                                }
                        } else{
                            // A null response is reported as a network failure.
                            ToastUtils.showToastWithGravity(getContext(), "更新用户信息失败，网络异常");
                        }
                    }
                });
            }
        }
    }

    /**
     * 上传头像或者封面
     *
     * @param isHeadIcon 是否是头像，true为头像，false为封面
     * @param imagePath  图片的本地路径
     */
    public void uploadImage(final boolean isHeadIcon, final String imagePath) {
        // Uploads the local image, then records the new URL on the server. Any previous dialog is
        // dismissed so only one loading dialog is shown.
        dismissLoading();

        // 显示Loading动画
        loadingDialog = new LoadingDialogV1(getContext());
        loadingDialog.show();

        // The token request and the server update after the upload both run on this thread or on
        // the OSS callback; UI work after the server update is posted to the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UploadAssist uploadAssist = new UploadAssist(context);
                try {
                    // An exception from setAvatarKey is printed and ignored, and the upload goes
                    // on.
                    uploadAssist.setAvatarKey("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null token ends the attempt in the failure branch at the bottom: the dialog is
                // dismissed, the local file is deleted and a toast is shown.
                TokenInfo tokenInfo = uploadAssist.requestToken(Configure.getPocoUid(), Configure.getPocoAccessToken());
                if (tokenInfo != null) {
                    // The object key is the first base name from the token plus the file
                    // extension. The public URL is the first base-name URL plus everything from
                    // the path's last '.', for example ".jpg" for "/a/b.jpg". The path must
                    // contain a '.', or substring(-1) throws.
                    String objectKey = tokenInfo.getFileBaseNames()[0] + NetCore2.getExtension(imagePath);
                    final String fileUrl = tokenInfo.getFileBaseNameUrls()[0] + imagePath.substring(imagePath.lastIndexOf("."), imagePath.length());
                    // With no OSS client, the failure handling is the same as for a null token.
                    OSSClient ossClient = uploadAssist.getClient(context);
                    if (ossClient != null) {
                        PutObjectRequest put = new PutObjectRequest(tokenInfo.getBucketName(), objectKey, imagePath);
                        // The bucket comes from the token and the file is read from imagePath. The
                        // SDK calls back to exactly one of the two methods below.
                        ossClient.asyncPutObject(put, new OSSCompletedCallback() {
                            @Override
                            public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
                                handleUploadFailure((PutObjectRequest) request, clientException, serviceException);
                            }

                            @Override
                            public void onSuccess(OSSRequest request, OSSResult result) {
                                handleUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
                            }

                            // On a failed upload the local file is deleted and a toast names the
                            // avatar or the cover.
                            public void handleUploadFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                dismissLoading();
                                FileUtils.deleteFileByPath(imagePath);

                                if(isHeadIcon) {
                                    ToastUtils.showToastWithGravity(getContext(), "上传用户头像失败");
                                } else {
                                    ToastUtils.showToastWithGravity(getContext(), "上传封面失败");
                                }
                            }

                            // Runs only when a URL was built. The new URL goes into a UserInfo,
                            // and updateUserInfoWithConfig returns the server response directly;
                            // that response is then handled on the UI thread.
                            public void handleUploadSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    UserInfo userInfo = new UserInfo();
                                    if (isHeadIcon) {
                                        userInfo.avatarUrl = fileUrl;
                                    } else {
                                        userInfo.userSpace = fileUrl;
                                    }
                                    //上传成功后，向服务器更新用户信息
                                    final BaseResponseInfo data = LoginBiz.updateUserInfoWithConfig(Configure.getPocoUid(), Configure.getPocoAccessToken(), userInfo);
                                    //更新UI
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            if (data != null) {
                                                if (data.mCode == 0) {
                                                    if (isHeadIcon) {
                                                        // The stored head icon is blanked, and the local
                                                        // file is copied to ImageLoader's cache path for the
                                                        // new URL so it can be shown without a download.
                                                        // Then the new URL is stored and shown, the
                                                        // temporary file is deleted, and CHANGE_HEAD_ICON is
                                                        // posted for other subscribers.
                                                        Configure.setPocoHeadIcon("");
                                                        String newPath = ImageLoaderConfig.getCachePath(fileUrl);
                                                        FileUtils.copyFile(imagePath, newPath);  //放入缓存
                                                        Configure.setPocoHeadIcon(fileUrl);
                                                        loadHeadImage(fileUrl);     //展示新头像
                                                        ToastUtils.showToastWithGravity(getContext(), "上传用户头像成功");
                                                        FileUtils.deleteFileByPath(imagePath);  //删除图片
                                                        EventBus.getDefault().post(UserInfoChangeEvent.CHANGE_HEAD_ICON);
                                                    } else {
                                                        // Same caching steps for the cover; this page has no
                                                        // cover view, so only userInfo is rebuilt to pick up
                                                        // the new URL.
                                                        Configure.setPocoCoverIcon("");
                                                        String newPath = ImageLoaderConfig.getCachePath(fileUrl);
                                                        FileUtils.copyFile(imagePath, newPath);  //放入缓存
                                                        Configure.setPocoCoverIcon(fileUrl);
                                                        UserMaterialPage.this.userInfo = UserInfoManager.buildUserInfo();  //更新封面
                                                        ToastUtils.showToastWithGravity(getContext(), "上传封面成功");
                                                        FileUtils.deleteFileByPath(imagePath);  //删除图片
                                                    }
                                                } else {
                                                    // The server's notice text is preferred, with "上传失败"
                                                    // used when it is empty; CODE_205 and CODE_216 also
                                                    // go to ServiceUtils.handleResponseCode.
                                                    String notice = !TextUtils.isEmpty(data.mNotice) ? data.mNotice : "上传失败";
                                                    ToastUtils.showToastWithGravity(getContext(), notice);
                                                    if(data.mCode == BaseResponseInfo.CODE_205 || data.mCode == BaseResponseInfo.CODE_216){
                                                        ServiceUtils.handleResponseCode(data.mCode, handler, null);
                                                    }
                                                }
                                            } else {
                                                // A null server response deletes the local file and
                                                // reports a network failure for the avatar or the
                                                // cover.
                                                if (isHeadIcon) {
                                                    FileUtils.deleteFileByPath(imagePath);  //删除图片
                                                    ToastUtils.showToastWithGravity(getContext(), "上传头像失败，网络异常");
                                                } else {
                                                    FileUtils.deleteFileByPath(imagePath);  //删除图片
                                                    ToastUtils.showToastWithGravity(getContext(), "上传封面失败，网络异常");
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // Same failure handling as onFailure, used when no OSS client could be
                        // made.
                        dismissLoading();
                        FileUtils.deleteFileByPath(imagePath);
                        if(isHeadIcon) {
                            ToastUtils.showToastWithGravity(getContext(), "上传用户头像失败");
                        } else {
                            ToastUtils.showToastWithGravity(getContext(), "上传封面失败");
                        }
                    }
                } else {
                    // Same failure handling, used when no upload token was returned.
                    dismissLoading();
                    FileUtils.deleteFileByPath(imagePath);
                    if(isHeadIcon) {
                        ToastUtils.showToastWithGravity(getContext(), "上传用户头像失败");
                    } else {
                        ToastUtils.showToastWithGravity(getContext(), "上传封面失败");
                    }
                }
            }
        }).start();
    }

    /**
     * Sets the field to null after dismissing, so repeated calls do nothing; every request path
     * calls it before creating a dialog and again when its result arrives.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Registers this page as the loader's listener and then asks it to refresh with the stored uid
     * and token. On each update the listener rebuilds userInfo from UserInfoManager and redraws
     * the avatar and texts. onClose clears the listener.
     */
    private void getAllUserInfos(){
        if (UserInfoLoader.getInstance() != null) {
            UserInfoLoader.getInstance().setUserInfoListener(new UserInfoLoader.UpdateUserInfoListener() {
                @Override
                public void onUserInfoUpdated(String headPath, String bgPath) {
                    userInfo = UserInfoManager.buildUserInfo();
                    // displayHeadImage treats its second argument (here bgPath) as the URL to load
                    // into the head view; the first is only the old URL.
                    displayHeadImage(headPath, bgPath, false);
                    bindTexts(userInfo);
                }
            });

            String uid = Configure.getPocoUid();
            String accessToken = Configure.getPocoAccessToken();
            UserInfoLoader.getInstance().updateUserInfo(uid, accessToken);
        }
    }

    /**
     * Returns true only when the handle is non-empty, a cache path exists for it, the view is
     * headImageView with a measured size, and decoding gives a bitmap that is not recycled. For
     * any other view the size stays 0, so it returns false.
     */
    private boolean setBitmapFromPath(ImageView view, String handle){
        boolean result = false;
        if(view != null) {
            if(!TextUtils.isEmpty(handle)) {
                String pathInCache = ImageLoaderConfig.getCachePath(handle);
                if (!TextUtils.isEmpty(pathInCache)) {
                        if (view != null) {
                            int viewWidth =0, viewHeight = 0;
                            if(view == headImageView) {
                                viewWidth = headImageView.getWidth();
                                viewHeight = headImageView.getHeight();
                            }
                            Bitmap loadedBitmap = null;
                            if (viewWidth > 0 && viewHeight > 0) {
                                loadedBitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), pathInCache, viewWidth, viewHeight);
                            }
                            if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                                view.setImageBitmap(loadedBitmap);
                                result = true;
                            }
                        }
                }
            }
        }
        return result;
    }

    /**
     * Empty gender, birthday or region shows "未填写", which the birthday click handler checks for;
     * an empty nickname shows as blank. A non-empty locationId must parse as a long.
     */
    private void bindTexts(UserInfo userInfo) {
        nickNameText.setText(userInfo.nickName != null ? userInfo.nickName : "");
        sexText.setText(!TextUtils.isEmpty(userInfo.sex) ? userInfo.sex : "未填写");
        birthdayText.setText(!TextUtils.isEmpty(userInfo.birthday) ? userInfo.birthday : "未填写");
        cityText.setText(!TextUtils.isEmpty(userInfo.locationId) ? AreaList.getAreaPath(areaInfos, Long.parseLong(userInfo.locationId), " ") : "未填写");
    }

    private void displayHeadImage(String oldHeadPath, String headUrl, boolean firstShowFromGlobal) {
        displayHeadImageWithOptions(oldHeadPath, headUrl, firstShowFromGlobal, false);
    }

    private void displayHeadImageWithOptions(String oldHeadUrl, String headImgUrl, boolean firstShowFromGlobal, boolean clearOldStateImg) {
        if (!TextUtils.isEmpty(oldHeadUrl)) {
            oldHeadUrl = oldHeadUrl.replace("\\", "");
        }
        if (!TextUtils.isEmpty(headImgUrl)) {
            headImgUrl = headImgUrl.replace("\\", "");
        }

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        if (firstShowFromGlobal) {
            optionsBuilder.showImageOnLoading(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        }
        optionsBuilder.showImageOnFail(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        optionsBuilder.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.login_user_default_pic));
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = optionsBuilder.build();

        if (imageLoader != null) {
            // Resumes the loader in case it was paused elsewhere, so this request is not held
            // back.
            imageLoader.resume();
            // Removes the old URL from the disk cache only when clearOldStateImg is set and the
            // URLs differ (ignoring case); displayHeadImage always passes false, so calls through
            // it never remove anything.
            if (clearOldStateImg && !TextUtils.isEmpty(oldHeadUrl) && !oldHeadUrl.equalsIgnoreCase(headImgUrl)) {
                imageLoader.getDiskCache().remove(oldHeadUrl);
            }
            // Each listener override only calls super, so it behaves like a plain
            // SimpleImageLoadingListener.
            imageLoader.displayImage(headImgUrl, headImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }
            });
        }
    }

    /**
     * Disables clicks before showing the picker; backClickListener or the next dropped tap turns
     * them back on. The picker is put in mode 0 and refreshed before it is shown as a tagged pop
     * page.
     */
    public void openPhotoPicker(){
        clickEnabled = false;

        PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
        photoPickerPage.setOnChooseListener(chooseImageListener);
        photoPickerPage.setMode(0);
        photoPickerPage.refreshPage();
        MainActivity.activity.showTaggedPopPage(photoPickerPage, PhotoPickerPage.class.getSimpleName());
    }

    /**
     * Logs the back tap; tryExit's result decides whether the back press counts as handled.
     */
    @Override
    public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.作品集_我的资料_返回, context);
        return tryExit();
    }

    /**
     * Like the other lifecycle hooks below, it returns false and does nothing else.
     */
    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public boolean onResume() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    /**
     * Recycles the background bitmap given to the constructor and detaches both UserInfoLoader
     * listeners, so the singleton no longer calls into this closed page. It also unregisters from
     * EventBus, matching the constructor's register call.
     */
    @Override
    public void onClose() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        if (UserInfoLoader.getInstance() != null) {
            UserInfoLoader.getInstance().setUserInfoListener(null);
            UserInfoLoader.getInstance().setExtraUserInfoListener(null);
        }
        EventBus.getDefault().unregister(this);
        // Ends the page statistic started in the constructor, using the same page name.
        ThirdStatistics.endPage(context, "我的资料");
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    /**
     * Activity results are not used by this page; returning false leaves them to other handlers.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Key events are not handled here; onBack handles back navigation instead.
     */
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPageKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
