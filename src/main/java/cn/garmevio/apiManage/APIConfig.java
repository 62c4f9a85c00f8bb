/*
 * Holds one process-wide instance that derives every endpoint URL from a base URL, the app's
 * package name and an environment string. A caller runs an init method first, which builds the
 * instance once. getInstance then hands it out, and the getters return URLs fixed at construction.
 * The constructor also passes the base, version, environment and derived project and platform to
 * ApiConfig.init, so both configurations are set together. reset clears both, so a later init can
 * rebuild them with new values.
 */
package cn.garmevio.apiManage;

import android.content.Context;
import android.util.Log;

import cn.garmevio.api.ApiConfig;

/**
 * API 管理器，用来获得对应的接口
 */
public class APIConfig {

    // 保证一个应用只有一个 APIConfig 实例
    public static volatile APIConfig instance = null;

    /**
     * The only constructor assigns the version argument, so this initial value is always
     * overwritten.
     */
    private String version = "1.0.0";

    /**
     * Raw environment string as passed in. It becomes the last path segment before each endpoint's
     * /api/public part.
     */
    private String env;
    /**
     * platform and project are chosen from the package name in the constructor. project also
     * becomes a path segment.
     */
    private String platform;
    private String project;
    private String packageName;
    /**
     * Keeps the base URL as given. The endpoints are built from a local copy extended with
     * project, biz and env, so this field lacks those segments.
     */
    private String baseUrl;

    /**
     * Each URL field below is the extended base plus /api/public/index.php?r= and a
     * Controller/Action route, set once in the constructor.
     */
    private String ossTokenUrl;
    private String ossTokenNewUrl;
    private String beautyOssTokenUrl;
    private String sendSmsVerifyCodeUrl;
    private String checkSmsVerifyCodeUrl;
    private String registerUrl;
    private String registerUserInfoUrl;
    private String loginUrl;
    private String forgetUrl;
    private String changePasswordUrl;
    private String bindMobileUrl;
    private String refreshTokenUrl;
    private String tpAuthUrl;
    private String checkPartnerLoginAccountUrl;

    private String userBindMobileUrl;
    private String userInfoUrl;
    private String updateUserInfoUrl;
    private String creditTriggerUrl;


    private String changeBindPhoneUrl;
    private String verifyPasswordUrl;
    private String changeToPocoIdUrl;
    private String publishWorldArticleUrl;

    private String savePhotoUrl;
    private String createFolderUrl;
    private String updateFolderUrl;
    private String movePhotoUrl;
    private String folderListUrl;
    private String folderImgListUrl;
    private String photoInfoUrl;
    private String volumeUrl;
    private String delPhotoUrl;
    private String deleteFolderUrl;
    //portfolio
    private String addPortfolioUrl;
    private String delPortfolioUrl;
    private String plazaPortfolioUrl;
    private String portfolioUrl;
    private String updatePortfolioUrl;
    private String squareCategoryUrl;
    private String createDirIdUrl;
    private String changeIsPublicStatusUrl;
    private String userReportUrl;
    private String qiniuOssUploadTokenUrl;
    private String qiniuOssUnzipUrl;
    private String creditIncomeUrl;
    private String creditConsumerUrl;
    private String inviteFriendUrl;
    private String inviteCodeUrl;
    private String commitCodeUrl;
    private String wapDutyListUrl;



    /**
     * context and env must be non-null, since getApplicationContext() and env.equals() are called
     * on them. platform and project are settled first because ApiConfig.init and the URL prefix
     * both use project.
     */
    private APIConfig(Context context, String baseUrl, String version, String env)
    {
        this.baseUrl = baseUrl;
        this.version = version;
        this.env = env;

        packageName = context.getApplicationContext().getPackageName();

        // Listed package names map to fixed platform and project pairs. The final else gives every
        // other package the beauty_camera_android and beauty_camera pair.
        if (packageName.equals("my.PCamera")) {
            platform = "poco_camera_android";
            project = "beauty_camera";
        } else if (packageName.equals("cn.garmevio.BabyCamera")) {
            platform = "baby_camera_android";
            project = "baby_camera";
        } else if (packageName.equals("cn.garmevio.pMix")) {
            platform = "art_camera_android";
            project = "art_camera";
        } else if (packageName.equals("cn.garmevio.jane") || packageName.equals("com.adnonstop.jane")) {
            platform = "jianpin_app_android";
            project = "jane";
        } else if (packageName.equals("cn.garmevio.janeplus")) {
            platform = "jianke_app_android";
            project = "janeplus";
        } else {
            platform = "beauty_camera_android";
            project = "beauty_camera";
        }

        // The three checks are independent and their strings differ, so at most one matches. Any
        // other env, such as "test", leaves ind null when it is passed to ApiConfig.init.
        ApiConfig.ApiInd ind = null;
        if (env.equals("dev")) {
            ind = ApiConfig.ApiInd.DEV;
        }
        if (env.equals("prod")) {
            ind = ApiConfig.ApiInd.PROD;
        }
        if (env.equals("beta")) {
            ind = ApiConfig.ApiInd.BETA;
        }
        ApiConfig.init(context, baseUrl, version, ind, project, platform);

        // This reassigns the parameter, not the field. Example: base B, project jane and env dev
        // give B/jane/biz/dev, and loginUrl then becomes
        // B/jane/biz/dev/api/public/index.php?r=OAuth/Login.
        baseUrl = baseUrl + "/" + project + "/biz" + "/" + this.env;

        ossTokenUrl = baseUrl + "/api/public/index.php?r=Common/AliyunOSSToken";
        ossTokenNewUrl = baseUrl + "/api/public/index.php?r=Common/AliyunOSSTokenNew";
        beautyOssTokenUrl = baseUrl + "/api/public/index.php?r=Common/GetBeautyOssToken";
        sendSmsVerifyCodeUrl = baseUrl + "/api/public/index.php?r=MessageVerify/SendSmsVerifyCode";
        checkSmsVerifyCodeUrl = baseUrl + "/api/public/index.php?r=MessageVerify/CheckSmsVerifyCode";
        registerUrl = baseUrl + "/api/public/index.php?r=OAuth/Register";
        registerUserInfoUrl = baseUrl + "/api/public/index.php?r=OAuth/RegisterUserInfo";
        loginUrl = baseUrl + "/api/public/index.php?r=OAuth/Login";
        forgetUrl = baseUrl + "/api/public/index.php?r=OAuth/Forget";
        changePasswordUrl = baseUrl + "/api/public/index.php?r=OAuth/ChangePassword";
        bindMobileUrl = baseUrl + "/api/public/index.php?r=OAuth/BindMobile";
        refreshTokenUrl = baseUrl + "/api/public/index.php?r=OAuth/RefreshToken";
        tpAuthUrl = baseUrl + "/api/public/index.php?r=TPOAuth/Auth";
        checkPartnerLoginAccountUrl = baseUrl + "/api/public/index.php?r=TPOAuth/CheckPartnerLoginAccount";
        userBindMobileUrl = baseUrl + "/api/public/index.php?r=User/BindMobile";
        userInfoUrl = baseUrl + "/api/public/index.php?r=User/GetUserInfo";
        updateUserInfoUrl = baseUrl + "/api/public/index.php?r=User/UpdateUserInfo";
        creditTriggerUrl = baseUrl + "/api/public/index.php?r=Credit/Trigger";
        changeBindPhoneUrl = baseUrl + "/api/public/index.php?r=User/ChangeBindPhone";
        verifyPasswordUrl = baseUrl + "/api/public/index.php?r=User/VerifyPassword";
        changeToPocoIdUrl = baseUrl + "/api/public/index.php?r=User/ChangeToPocoID";
        publishWorldArticleUrl = baseUrl + "/api/public/index.php?r=User/PublishWorldArticle";

        // All groups below share the same prefix, so a change of env or project moves every
        // endpoint together.
        savePhotoUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/SavePhoto";
        createFolderUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/createFolder";
        updateFolderUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/UpdateFolder";
        movePhotoUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/movePhoto";
        folderListUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/GetFolderList";
        folderImgListUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/GetFolderImgList";
        photoInfoUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/GetPhotoInfo";
        volumeUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/GetVolume";
        delPhotoUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/DelPhoto";
        deleteFolderUrl = baseUrl + "/api/public/index.php?r=CloudPhotos/DeleteFolder";
        //portfolio
        addPortfolioUrl = baseUrl + "/api/public/index.php?r=Portfolio/AddPortfolio";
        delPortfolioUrl = baseUrl + "/api/public/index.php?r=Portfolio/DelPortfolio";
        plazaPortfolioUrl = baseUrl + "/api/public/index.php?r=Portfolio/getPlazaPortfolio";
        portfolioUrl = baseUrl + "/api/public/index.php?r=Portfolio/GetPortfolio";
        updatePortfolioUrl = baseUrl + "/api/public/index.php?r=Portfolio/UpdatePortfolio";
        squareCategoryUrl = baseUrl + "/api/public/index.php?r=Portfolio/GetSquareCategory";
        createDirIdUrl = baseUrl + "/api/public/index.php?r=Portfolio/CreateDirId";
        changeIsPublicStatusUrl = baseUrl + "/api/public/index.php?r=Portfolio/ChangeIsPublicStatus";
        userReportUrl = baseUrl + "/api/public/index.php?r=Portfolio/UserReport";

        qiniuOssUploadTokenUrl = baseUrl + "/api/public/index.php?r=Common/GetQiniuOssUploadToken";
        qiniuOssUnzipUrl = baseUrl + "/api/public/index.php?r=Common/QiniuOssUnzip";

        creditIncomeUrl = baseUrl + "/api/public/index.php?r=Credit/CreditIncome";
        creditConsumerUrl = baseUrl + "/api/public/index.php?r=Credit/CreditConsumer";

        inviteFriendUrl = baseUrl + "/api/public/index.php?r=Invite/InviteFriend";
        inviteCodeUrl = baseUrl + "/api/public/index.php?r=Invite/InviteCode";
        commitCodeUrl = baseUrl + "/api/public/index.php?r=Invite/CommitCode";

        wapDutyListUrl = baseUrl + "/api/public/index.php?r=WapDuty/List";
    }

    /**
     * Returns null, after a debug log line, when no init has run or after reset. Callers must run
     * init first or check for null.
     */
    public static APIConfig getInstance()
    {
        if (instance == null)
        {
            Log.d("APIConfig", "Api Configuration not init yet...");
        }
        return instance;
    }

    /**
     * Clears this instance and ApiConfig's state together. The next init then builds a fresh
     * instance from its own arguments.
     */
    public static void reset()
    {
    	instance = null;
    	ApiConfig.reset();
    }

    /**
     * Setting: base URL of the API server (e.g. the local replacement); when set, it is used in
     * place of the hosts below.
     */
    public static String serverBaseUrl = "";

    /** The given fixed host, or serverBaseUrl when that setting is made. */
    public static String host(String fixedHost)
    {
        // A null setting and an empty one both count as unset.
        return serverBaseUrl == null || serverBaseUrl.length() == 0 ? fixedHost : serverBaseUrl;
    }

    /**
     * Only the exact string "beta" selects the beta host. A null env or any other value uses the
     * open host; a null env is taken as the open host's env, prod.
     */
    public static void init(Context context, String version, String env)
    {
        // Null becomes prod before the host is chosen, so only non-null values reach the beta
        // test.
        env = env != null ? env : "prod";
        // A non-empty serverBaseUrl wins over env. With serverBaseUrl S and env beta, the base is
        // S rather than the beta host, while beta still goes into the path.
        if (serverBaseUrl != null && serverBaseUrl.length() > 0) {
            init(context, serverBaseUrl, version, env);
        } else if (env != null && env.equals("beta")) {
            init(context, "https://beta.api.example/beauty/app/api", version, env);
        } else {
            init(context, "https://open.api.example", version, env);
        }
    }

    /**
     * Only the first call creates the instance. Later calls are ignored until reset, even with
     * different arguments. The volatile field and the second null check inside the lock keep two
     * racing threads from building two instances.
     */
    public static void init(Context context, String baseUrl, String version, String env)
    {
        if (instance == null)
        {
            synchronized (APIConfig.class)
            {
                if (instance == null)
                {
                    instance = new APIConfig(context, baseUrl, version, env);
                }
            }
        }
    }

    /**
     * Returns the version given to the first init since the last reset.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Returns the env string exactly as it was given to init. After the 3-argument init, a null
     * env reads as prod.
     */
    public String getEnv() { return env; }

    /**
     * Reflects the package-name mapping done in the constructor.
     */
    public String getPlatform() { return platform; }

    /**
     * Each getter below returns a URL built once in the constructor, never recomputed. A changed
     * serverBaseUrl takes effect only after reset and a new init.
     */
    public String getOssTokenUrl() {
        return ossTokenUrl;
    }

    public String getBindMobileUrl() {
        return bindMobileUrl;
    }

    public String getCheckSmsVerifyCodeUrl() {
        return checkSmsVerifyCodeUrl;
    }

    public String getForgetUrl() {
        return forgetUrl;
    }

    public String getUserInfoUrl() {
        return userInfoUrl;
    }

    public String getSendSmsVerifyCodeUrl() {
        return sendSmsVerifyCodeUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public String getRegisterUserInfoUrl() {
        return registerUserInfoUrl;
    }

    public String getChangePasswordUrl() {
        return changePasswordUrl;
    }

    public String getUserBindMobileUrl() {
        return userBindMobileUrl;
    }

    public String getUpdateUserInfoUrl() {
        return updateUserInfoUrl;
    }

    public String getCreditTriggerUrl() {
        return creditTriggerUrl;
    }

    public String getChangeBindPhoneUrl() {
        return changeBindPhoneUrl;
    }

    public String getVerifyPasswordUrl() {
        return verifyPasswordUrl;
    }

    public String getChangeToPocoIdUrl() {
        return changeToPocoIdUrl;
    }

    public String getPublishWorldArticleUrl() {
        return publishWorldArticleUrl;
    }

    /**
     * TPOAuth controller routes: Auth here, CheckPartnerLoginAccount next.
     */
    public String getTpAuthUrl() {
        return tpAuthUrl;
    }

    public String getCheckPartnerLoginAccountUrl() {
        return checkPartnerLoginAccountUrl;
    }


    /**
     * CloudPhotos routes. The getters follow a different order from the assignments, but each one
     * reads only its own field.
     */
    public String getCreateFolderUrl() {
        return createFolderUrl;
    }

    public String getFolderListUrl() {
        return folderListUrl;
    }

    public String getPhotoInfoUrl() {
        return photoInfoUrl;
    }

    public String getFolderImgListUrl() {
        return folderImgListUrl;
    }

    public String getDelPhotoUrl() {
        return delPhotoUrl;
    }

    public String getMovePhotoUrl() {
        return movePhotoUrl;
    }

    public String getDeleteFolderUrl() {
        return deleteFolderUrl;
    }

    public String getUpdateFolderUrl() {
        return updateFolderUrl;
    }

    public String getSavePhotoUrl() {
        return savePhotoUrl;
    }

    public String getVolumeUrl() {
        return volumeUrl;
    }

    /**
     * Portfolio controller routes, all on the same prefix.
     */
    public String getAddPortfolioUrl() {
        return addPortfolioUrl;
    }

    public String getDelPortfolioUrl() {
        return delPortfolioUrl;
    }

    public String getPlazaPortfolioUrl() {
        return plazaPortfolioUrl;
    }

    public String getPortfolioUrl() {
        return portfolioUrl;
    }

    public String getUpdatePortfolioUrl() {
        return updatePortfolioUrl;
    }

    public String getSquareCategoryUrl() {
        return squareCategoryUrl;
    }

    public String getCreateDirIdUrl() {
        return createDirIdUrl;
    }

    public String getChangeIsPublicStatusUrl() {
        return changeIsPublicStatusUrl;
    }

    public String getUserReportUrl() {
        return userReportUrl;
    }

    /**
     * Common controller routes for the upload token and unzip actions.
     */
    public String getQiniuOssUploadTokenUrl() {
        return qiniuOssUploadTokenUrl;
    }

    public String getQiniuOssUnzipUrl() {
        return qiniuOssUnzipUrl;
    }

    /**
     * CreditIncome and CreditConsumer routes of the Credit controller.
     */
    public String getCreditIncomeUrl() {
        return creditIncomeUrl;
    }

    public String getCreditConsumerUrl() {
        return creditConsumerUrl;
    }

    /**
     * WapDuty/List route, built like every other endpoint.
     */
    public String getWapDutyListUrl() {
        return wapDutyListUrl;
    }
}
