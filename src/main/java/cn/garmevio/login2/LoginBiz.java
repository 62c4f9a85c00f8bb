/*
 * Client calls for account operations. Each synchronous method packs its arguments into a
 * JSONObject and sends it through ServerJsonUtil to a URL it is given: a POST, or a GET for user
 * info and Aliyun info. It parses the reply into an entity or BaseResponseInfo. The WithConfig and
 * Async variants take the URL, version and platform from the APIConfig singleton and call the
 * synchronous method; Async ones run it on a new thread and hand the result to a RequestCallback,
 * through a Handler when one is given. The nested task classes do the same as Runnables whose
 * fields are filled in before run().
 */
package cn.garmevio.login2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.apiManage.utils.Utils;
import cn.garmevio.login2.entity.AliyunInfo;
import cn.garmevio.login2.entity.BeautyIdToPocoIdInfo;
import cn.garmevio.login2.entity.CreditInfo;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import cn.garmevio.apiManage.RequestTask;

public class LoginBiz
{
    /**
     * Returns only after ServerJsonUtil.httpPost hands back its reply, so it must not run where
     * blocking matters. A null phone or code leaves that key out, because JSONObject.put with a
     * null value removes the key. The catch covers only the puts, so a failure there still sends
     * whatever was added before it. What a missing reply turns into is decided by
     * LoginInfo.fromJson.
     */
    public static LoginInfo loginByPhoneCode(String login_url, String version, String platform, String zone_num, String phone, String code)
    {
        LoginInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            // Both null and "" fall back to "86"; any other value, even whitespace, is sent as
            // given.
            if(zone_num == null || zone_num.length() <= 0)
                zone_num = "86";
            requestJson.put("zone_num", zone_num);
            requestJson.put("phone", phone);
            requestJson.put("verify_code", code);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(login_url, version, platform, requestJson);
        result = LoginInfo.fromJson(json);
        return result;
    }

    /**
     * Sends the code login to config.getRegisterUrl(), the same URL loginByPhoneCodeAsync uses,
     * not getLoginUrl().
     */
    public static LoginInfo loginByPhoneCodeWithConfig(String zone_num, String phone, String code)
    {
        LoginInfo result = null;
        APIConfig config = APIConfig.getInstance();
        result = loginByPhoneCode(config.getRegisterUrl(), config.getVersion(), config.getPlatform(), zone_num, phone, code);
        return result;
    }

    /**
     * Sends the third-party user_id and access_token with the chosen icon, nickname and pwd; any
     * of them that is null is omitted from the body. The reply goes straight to
     * BaseResponseInfo.parse with no null check here, unlike changePassword and resetPassword.
     */
    public static BaseResponseInfo registerThirdPartyUser(String url, String version, String platform, String user_id, String access_token, String user_icon, String nickname, String pwd)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            requestJson.put("user_icon", user_icon);
            requestJson.put("nickname", nickname);
            requestJson.put("pwd", pwd);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(url, version, platform, requestJson);
        result = BaseResponseInfo.parse(json);
        return result;
    }

    public static void registerThirdPartyUserAsync(String user_id, String access_token, String user_icon, String nickname, String pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        // With a null callback nothing is sent at all, so a caller cannot fire this request
        // without listening for the result.
        if(callback != null) {
            // The arguments are copied into final locals so the anonymous Runnable can capture
            // them.
            final String _user_id = user_id;
            final String _access_token = access_token;
            final String _user_icon = user_icon;
            final String _nickname = nickname;
            final String _pwd = pwd;
            // The APIConfig instance is fetched on the caller's thread, but its getters are called
            // later on the worker thread.
            final APIConfig config = APIConfig.getInstance();
            // A new Thread is started per call, with no pooling or limit, so many calls in a row
            // run many parallel requests.
            new Thread(new Runnable() {
                public void run() {
                    final BaseResponseInfo result = registerThirdPartyUser(config.getRegisterUserInfoUrl(), config.getVersion(), config.getPlatform(), _user_id, _access_token, _user_icon, _nickname, _pwd);
                    // With a Handler, onResult runs on that Handler's thread. Without one it runs
                    // on this worker thread, so a callback that updates views needs a Handler on
                    // the main Looper.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Same shape as loginByPhoneCode with password in place of verify_code. For example zone_num
     * "", phone p and password w build {zone_num:"86", phone:p, password:w}.
     */
    public static LoginInfo loginByPhonePassword(String login_url, String version, String platform, String zone_num, String phone, String password)
    {
        LoginInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            if(zone_num == null || zone_num.length() <= 0)
                zone_num = "86";
            requestJson.put("zone_num", zone_num);
            requestJson.put("phone", phone);
            requestJson.put("password", password);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(login_url, version, platform, requestJson);
        result = LoginInfo.fromJson(json);
        return result;
    }


    /**
     * Uses getLoginUrl(); threading and Handler dispatch match registerThirdPartyUserAsync.
     */
    public static void loginByPhonePasswordAsync(String zone_num, String phone, String password, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        if(callback != null) {
            final String _zone_num = zone_num;
            final String _phone = phone;
            final String _password = password;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final LoginInfo result = loginByPhonePassword(config.getLoginUrl(), config.getVersion(), config.getPlatform(), _zone_num, _phone, _password);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Posts the code login to getRegisterUrl(), matching loginByPhoneCodeWithConfig rather than
     * loginByPhonePasswordAsync.
     */
    public static void loginByPhoneCodeAsync(String zone_num, String phone, String code, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        if(callback != null) {
            final String _zone_num = zone_num;
            final String _phone = phone;
            final String _code = code;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final LoginInfo result = loginByPhoneCode(config.getRegisterUrl(), config.getVersion(), config.getPlatform(), _zone_num, _phone, _code);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Carries verify_code and password in one body. When one of them is null only the other key is
     * sent, so the request content depends on which arguments the caller fills.
     */
    public static LoginInfo loginByPhoneCodeOrPassword(String url, String version, String platform, String zone_num, String phone, String code, String password)
    {
        LoginInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            if(zone_num == null || zone_num.length() <= 0)
                zone_num = "86";
            requestJson.put("zone_num", zone_num);
            requestJson.put("phone", phone);
            requestJson.put("verify_code", code);
            requestJson.put("password", password);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(url, version, platform, requestJson);
        result = LoginInfo.fromJson(json);
        return result;
    }

    /**
     * Targets config.getForgetUrl() rather than the login or register URL, sending the code and
     * password together.
     */
    public static void loginByPhoneCodeOrPasswordAsync(String zone_num, String phone, String code, String password, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        if(callback != null) {
            final String _zone_num = zone_num;
            final String _phone = phone;
            final String _code = code;
            final String _password = password;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final LoginInfo result = loginByPhoneCodeOrPassword(config.getForgetUrl(), config.getVersion(), config.getPlatform(), _zone_num, _phone, _code, _password);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike most methods here, the reply is null-checked and parsed inside a try. A missing
     * response or a parse that throws therefore yields null instead of an exception, and callers
     * must handle a null result.
     */
    public static BaseResponseInfo changePassword(String change_password_url, String version, String platform, String user_id, String access_token, String old_pwd, String new_pwd)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            requestJson.put("new_pwd", new_pwd);
            requestJson.put("old_pwd", old_pwd);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(change_password_url, version, platform, requestJson);

        if(json != null)
        {
            try
            {
                result = BaseResponseInfo.parse(json);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null result from changePassword still reaches onResult, so the callback must accept null.
     */
    public static void changePasswordAsync(String user_id, String access_token, String old_pwd, String new_pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        if(callback != null)
        {
            final String _user_id = user_id;
            final String _access_token = access_token;
            final String _old_pwd = old_pwd;
            final String _new_pwd = new_pwd;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    // Both passwords are captured as given; changePassword puts new_pwd before
                    // old_pwd, which does not matter to a JSON object.
                    final BaseResponseInfo result = changePassword(config.getChangePasswordUrl(), config.getVersion(), config.getPlatform(), _user_id, _access_token, _old_pwd, _new_pwd);
                    if (handler != null)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else
                    {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * The new password travels under the key password, not new_pwd as in changePassword. user_id
     * is sent along with the phone, code and zone. A missing or unparsable reply gives null, as in
     * changePassword.
     */
    public static BaseResponseInfo resetPassword(String reset_password_url, String version, String platform, String user_id, String zone_num, String phone, String verify_code, String new_pwd)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            // Same "86" fallback as the login calls, applied on the worker thread when called
            // through resetPasswordAsync.
            if(zone_num == null || zone_num.length() <= 0)
                zone_num = "86";
            requestJson.put("user_id", user_id);
            requestJson.put("zone_num", zone_num);
            requestJson.put("phone", phone);
            requestJson.put("verify_code", verify_code);
            requestJson.put("password", new_pwd);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(reset_password_url, version, platform, requestJson);

        if(json != null)
        {
            try
            {
                result = BaseResponseInfo.parse(json);
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends to config.getBindMobileUrl(); a null result is passed to onResult unchanged.
     */
    public static void resetPasswordAsync(String user_id, String zone_num, String phone, String verify_code, String new_pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        if(callback != null)
        {
            final String _user_id = user_id;
            final String _zone_num = zone_num;
            final String _phone = phone;
            final String _verify_code = verify_code;
            final String _new_pwd = new_pwd;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final BaseResponseInfo result = resetPassword(config.getBindMobileUrl(), config.getVersion(), config.getPlatform(), _user_id, _zone_num, _phone, _verify_code, _new_pwd);
                    if (handler != null)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else
                    {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Parses the reply with LoginInfo.fromJsonFlat, not the fromJson used by the phone logins, so
     * a change to one parser leaves this path untouched.
     */
    public static LoginInfo loginByRefreshToken(String refresh_token_url, String version, String platform, String user_id, String refresh_token)
    {
        LoginInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("refresh_token", refresh_token);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(refresh_token_url, version, platform, requestJson);
        result = LoginInfo.fromJsonFlat(json);
        return result;
    }

    /**
     * Runs synchronously on the calling thread with getRefreshTokenUrl(), the same URL
     * loginByRefreshTokenAsync reads.
     */
    public static LoginInfo loginByRefreshTokenWithConfig(String user_id, String refresh_token)
    {
        LoginInfo result = null;
        APIConfig config = APIConfig.getInstance();
        result = loginByRefreshToken(config.getRefreshTokenUrl(), config.getVersion(), config.getPlatform(), user_id, refresh_token);
        return result;
    }

    /**
     * Nothing is requested if callback is null; otherwise the dispatch matches the other Async
     * methods.
     */
    public static void loginByRefreshTokenAsync(String user_id, String refresh_token, final Handler handler, final RequestCallback<LoginInfo> callback)
    {
        if(callback != null)
        {
            final String _user_id = user_id;
            final String _refresh_token = refresh_token;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final LoginInfo result = loginByRefreshToken(config.getRefreshTokenUrl(), config.getVersion(), config.getPlatform(), _user_id, _refresh_token);
                    if (handler != null)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else
                    {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Uses ServerJsonUtil.httpGet rather than httpPost, so the user_id and access_token JSON goes
     * out on a GET. The reply is parsed by UserInfo.fromJson3.
     */
    public static UserInfo fetchUserInfo(String user_info_url, String version, String platform, String user_id, String access_token)
    {
        UserInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpGet(user_info_url, version, platform, requestJson);
        result = UserInfo.fromJson3(json);
        return result;
    }

    /**
     * Synchronous counterpart of fetchUserInfoAsync, reading getUserInfoUrl() from APIConfig on
     * the calling thread.
     */
    public static UserInfo fetchUserInfoWithConfig(String user_id, String access_token)
    {
        UserInfo result = null;
        APIConfig config = APIConfig.getInstance();
        result = fetchUserInfo(config.getUserInfoUrl(), config.getVersion(), config.getPlatform(), user_id, access_token);
        return result;
    }

    public static void fetchUserInfoAsync(String user_id, String access_token, final Handler handler, final RequestCallback<UserInfo> callback)
    {
        if(callback != null) {
            final String _user_id = user_id;
            final String _access_token = access_token;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final UserInfo result = fetchUserInfo(config.getUserInfoUrl(), config.getVersion(), config.getPlatform(), _user_id, _access_token);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a partial update: only UserInfo fields that are neither null nor empty are sent, so a
     * field cannot be cleared to "" through this call. Several names change on the wire: nickName
     * becomes nickname, avatarUrl user_icon, phone mobile, introduce signature. For example
     * nickName "a" with everything else empty sends user_id, access_token and nickname only.
     */
    public static BaseResponseInfo updateUserInfo(String user_info_url, String version, String platform, String user_id, String access_token, UserInfo userInfo2)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            // A null userInfo2 posts only the credentials.
            if(userInfo2 != null)
            {
                if(!TextUtils.isEmpty(userInfo2.nickName)) requestJson.put("nickname", userInfo2.nickName);
                if(!TextUtils.isEmpty(userInfo2.avatarUrl)) requestJson.put("user_icon", userInfo2.avatarUrl);
                if(!TextUtils.isEmpty(userInfo2.sex)) requestJson.put("sex", userInfo2.sex);
                if(!TextUtils.isEmpty(userInfo2.phone)) requestJson.put("mobile", userInfo2.phone);
                if(!TextUtils.isEmpty(userInfo2.zoneNum)) requestJson.put("zone_num", userInfo2.zoneNum);
                if(!TextUtils.isEmpty(userInfo2.introduce)) requestJson.put("signature", userInfo2.introduce);
                if(!TextUtils.isEmpty(userInfo2.birthdayYear)) requestJson.put("birthday_year", userInfo2.birthdayYear);
                if(!TextUtils.isEmpty(userInfo2.birthdayMonth)) requestJson.put("birthday_month", userInfo2.birthdayMonth);
                if(!TextUtils.isEmpty(userInfo2.birthdayDay)) requestJson.put("birthday_day", userInfo2.birthdayDay);
                if(!TextUtils.isEmpty(userInfo2.locationId)) requestJson.put("location_id", userInfo2.locationId);
                if(!TextUtils.isEmpty(userInfo2.userSpace)) requestJson.put("user_space", userInfo2.userSpace);
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(user_info_url, version, platform, requestJson);
        // Parsed without a null check, unlike changePassword.
        result = BaseResponseInfo.parse(json);
        return result;
    }

    public static BaseResponseInfo updateUserInfoWithConfig(String user_id, String access_token, UserInfo userInfo2)
    {
        BaseResponseInfo result = null;
        APIConfig config = APIConfig.getInstance();
        result = updateUserInfo(config.getUpdateUserInfoUrl(), config.getVersion(), config.getPlatform(), user_id, access_token, userInfo2);
        return result;
    }

    /**
     * The UserInfo object is shared with the worker thread, not copied, so changing its fields
     * after this call can change what is sent.
     */
    public static void updateUserInfoAsync(String user_id, String access_token, UserInfo userInfo2, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        if(callback != null)
        {
            final String _user_id = user_id;
            final String _access_token = access_token;
            final UserInfo _userInfo = userInfo2;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final BaseResponseInfo result = updateUserInfo(config.getUpdateUserInfoUrl(), config.getVersion(), config.getPlatform(), _user_id, _access_token, _userInfo);
                    if (handler != null)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else
                    {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Blocking. CreditInfoTask runs it on a worker thread.
     */
    public static CreditInfo fetchCreditInfo(String credit_trigger_url, String version, String platform, String user_id, String action_id, String access_token)
    {
        CreditInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("action_id", action_id);
            requestJson.put("access_token", access_token);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        // POSTs user_id, action_id and access_token; null values are left out of the body.
        String json = ServerJsonUtil.httpPost(credit_trigger_url, version, platform, requestJson);
        result = CreditInfo.fromJson(json);
        return result;
    }

    /**
     * Returns a comma-separated list of ids for the packages in a fixed table of eight that
     * Utils.isPackageInstalled reports as installed, in table order, skipping the package named by
     * i_gonna_bh. A null context or no match gives null, never an empty string. Example: with
     * cn.garmevio.jane and my.PCamera installed and i_gonna_bh "my.PCamera", the result is "1009";
     * with i_gonna_bh null it is "1009,1013".
     */
    public static String getInstalledPocoAppIds(Context context, String i_gonna_bh)
    {
        String result = null;
        if(context != null)
        {
            ArrayList<String> array = new ArrayList<String>();
            // "" equals no listed package name, so a null argument excludes nothing.
            if(i_gonna_bh == null) i_gonna_bh = "";
            if(!"my.beautyCamera".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "my.beautyCamera")) array.add("1008");
            if(!"cn.garmevio.jane".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "cn.garmevio.jane")) array.add("1009");
            if(!"cn.garmevio.janeplus".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "cn.garmevio.janeplus")) array.add("1012");
            if(!"my.PCamera".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "my.PCamera")) array.add("1013");
            if(!"cn.garmevio.pMix".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "cn.garmevio.pMix")) array.add("1014");
            if(!"cn.garmevio.BabyCamera".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "cn.garmevio.BabyCamera")) array.add("1015");
            if(!"cn.garmevio.interphoto2".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "cn.garmevio.interphoto2")) array.add("1053");
            if(!"com.taotie.circle".equals(i_gonna_bh) && Utils.isPackageInstalled(context, "com.taotie.circle")) array.add("1054");

            // The first id starts the string and each later one is appended after a comma, so
            // three matches give "a,b,c" with no trailing comma.
            final int len = array.size();
            if(len > 0)
            {
                result = array.get(0);
                for(int i = 1; i < len; i++)
                {
                    result += "," + array.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Sent by GET. b_beauty_space goes out as the string "true" or "false", whereas
     * changePhoneNumber puts its flag as a JSON boolean. file_base_name_count is passed through as
     * the caller gives it.
     */
    public static AliyunInfo fetchAliyunInfo(String aliyun_info_url, String version, String platform, String user_id, String access_token, String file_base_name_count, boolean b_beauty_space)
    {
        AliyunInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            requestJson.put("file_base_name_count", file_base_name_count);
            requestJson.put("b_beauty_space", b_beauty_space ? "true" : "false");
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpGet(aliyun_info_url, version, platform, requestJson);
        result = AliyunInfo.fromJson(json);
        return result;
    }

    /**
     * Sends old and new zone and phone in one body. Unlike the login calls, no "86" default is
     * applied here, so a null zone is simply omitted.
     */
    public static BaseResponseInfo changePhoneNumber(String change_phone_url, String version, String platform, String user_id, String access_token, String new_zone_num, String new_phone, String old_zone_num, String old_phone, boolean b_check_mobile_old)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            requestJson.put("new_zone_num", new_zone_num);
            requestJson.put("new_phone", new_phone);
            requestJson.put("old_zone_num", old_zone_num);
            requestJson.put("old_phone", old_phone);
            // Put as a JSON boolean, not the "true"/"false" string that fetchAliyunInfo uses.
            requestJson.put("b_check_mobile_old", b_check_mobile_old);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(change_phone_url, version, platform, requestJson);
        result = BaseResponseInfo.parse(json);
        return result;
    }

    /**
     * Uses getChangeBindPhoneUrl(); the boolean flag is copied to a final local like the strings
     * so the Runnable can capture it.
     */
    public static void changePhoneNumberAsync(String user_id, String access_token, String new_zone_num, String new_phone, String old_zone_num, String old_phone, boolean b_check_mobile_old, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        if(callback != null)
        {
            final String _user_id = user_id;
            final String _access_token = access_token;
            final String _new_zone_num = new_zone_num;
            final String _new_phone = new_phone;
            final String _old_zone_num = old_zone_num;
            final String _old_phone = old_phone;
            final boolean _b_check_mobile_old = b_check_mobile_old;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final BaseResponseInfo result = changePhoneNumber(config.getChangeBindPhoneUrl(), config.getVersion(), config.getPlatform(), _user_id, _access_token, _new_zone_num, _new_phone, _old_zone_num, _old_phone, _b_check_mobile_old);
                    if (handler != null)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else
                    {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * Posts pwd with the session credentials and parses the reply without a null check.
     */
    public static BaseResponseInfo setPassword(String set_password_url, String version, String platform, String user_id, String access_token, String pwd)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            requestJson.put("pwd", pwd);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        String json = ServerJsonUtil.httpPost(set_password_url, version, platform, requestJson);
        result = BaseResponseInfo.parse(json);
        return result;
    }

    /**
     * Sends to config.getVerifyPasswordUrl(); the body is user_id, access_token and pwd.
     */
    public static void setPasswordAsync(String user_id, String access_token, String pwd, final Handler handler, final RequestCallback<BaseResponseInfo> callback)
    {
        if(callback != null)
        {
            final String _user_id = user_id;
            final String _access_token = access_token;
            final String _pwd = pwd;
            final APIConfig config = APIConfig.getInstance();
            new Thread(new Runnable() {
                public void run() {
                    final BaseResponseInfo result = setPassword(config.getVerifyPasswordUrl(), config.getVersion(), config.getPlatform(), _user_id, _access_token, _pwd);
                    if (handler != null)
                    {
                        handler.post(new Runnable() {
                            public void run() {
                                callback.onResult(result);
                            }
                        });
                    } else
                    {
                        callback.onResult(result);
                    }
                }
            }).start();
        }
    }

    /**
     * BeautyIdToPocoIdTask runs this with cancellation checks around it.
     */
    public static BeautyIdToPocoIdInfo fetchBeautyIdToPocoId(String change_to_poco_id_url, String version, String platform, String user_id, String access_token)
    {
        BeautyIdToPocoIdInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        // The reply is handed to BeautyIdToPocoIdInfo.fromJson even when null.
        String json = ServerJsonUtil.httpPost(change_to_poco_id_url, version, platform, requestJson);
        result = BeautyIdToPocoIdInfo.fromJson(json);
        return result;
    }

    /**
     * Posts img_url and content for poco_id. ShareToPocoTask runs it with cancellation checks.
     */
    public static BaseResponseInfo shareToPoco(String publish_world_article_url, String version, String platform, String user_id, String access_token, String poco_id, String img_url, String content)
    {
        BaseResponseInfo result = null;

        JSONObject requestJson = new JSONObject();
        try
        {
            requestJson.put("user_id", user_id);
            requestJson.put("access_token", access_token);
            requestJson.put("poco_id", poco_id);
            requestJson.put("img_url", img_url);
            requestJson.put("content", content);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        // Any of poco_id, img_url or content that is null is left out of the posted body.
        String json = ServerJsonUtil.httpPost(publish_world_article_url, version, platform, requestJson);
        result = BaseResponseInfo.parse(json);
        return result;
    }

    /**
     * Holder for one fetchCreditInfo call. The caller fills the package-private fields and decides
     * which thread runs it. It starts no thread itself and has no cancellation, unlike the
     * RequestTask subclasses below.
     */
    static final class CreditInfoTask implements Runnable {
        /**
         * Must be non-null before run(); its getters are read on the thread that calls run().
         */
        APIConfig config;
        String user_id;
        String action_id;
        String access_token;
        Handler handler;
        /**
         * Raw type, so the compiler does not check the callback's type argument. A callback
         * declared for another type fails with a ClassCastException when onResult is called.
         */
        RequestCallback callback;

        /**
         * Runs fetchCreditInfo against getCreditTriggerUrl. The fields must be set before run(), and
         * callback is used without a null check.
         */
        public void run() {
            final CreditInfo result_ok = LoginBiz.fetchCreditInfo(this.config.getCreditTriggerUrl(),
                    this.config.getVersion(), this.config.getPlatform(), this.user_id, this.action_id,
                    this.access_token);
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        CreditInfoTask.this.callback.onResult(result_ok);
                    }
                });
            } else
                this.callback.onResult(result_ok);
        }
    }

    /**
     * Holder for one fetchAliyunInfo call. Like CreditInfoTask it has no cancellation, so once the
     * GET returns the result is delivered even if the caller no longer wants it.
     */
    static final class AliyunInfoTask implements Runnable {
        APIConfig config;
        String user_id;
        String access_token;
        String file_base_name_count;
        /**
         * Forwarded unchanged; fetchAliyunInfo turns it into the string "true" or "false".
         */
        boolean b_beauty_space;
        Handler handler;
        RequestCallback callback;

        /**
         * Runs fetchAliyunInfo against getOssTokenUrl. Without a handler, the callback runs on the
         * thread calling run(). callback is not null-checked.
         */
        public void run() {
            final AliyunInfo result_ok = LoginBiz.fetchAliyunInfo(this.config.getOssTokenUrl(),
                    this.config.getVersion(), this.config.getPlatform(), this.user_id,
                    this.access_token, this.file_base_name_count, this.b_beauty_space);
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        AliyunInfoTask.this.callback.onResult(result_ok);
                    }
                });
            } else
                this.callback.onResult(result_ok);
        }
    }

    /**
     * Cancellation is checked before the request and again at delivery, either on the Handler's
     * thread or on the running thread. A cancel that happens during the blocking POST does not
     * stop it, but the result is dropped and the callback never runs.
     */
    static final class BeautyIdToPocoIdTask extends RequestTask {
        APIConfig config;
        String user_id;
        String access_token;
        Handler handler;
        RequestCallback callback;

        public void run() {
            // A task cancelled before run() returns here without reading config or sending
            // anything.
            if (isCancelled()) {
                return;
            }
            final BeautyIdToPocoIdInfo result_ok = LoginBiz.fetchBeautyIdToPocoId(
                    this.config.getChangeToPocoIdUrl(),
                    this.config.getVersion(), this.config.getPlatform(),
                    this.user_id, this.access_token);
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        // Re-checked on the Handler thread because cancellation can happen after
                        // post() and before this Runnable runs; without it a cancelled caller
                        // would still get onResult.
                        if (BeautyIdToPocoIdTask.this.isCancelled())
                            return;
                        BeautyIdToPocoIdTask.this.callback.onResult(result_ok);
                    }
                });
            } else if (!isCancelled())
                this.callback.onResult(result_ok);
        }
    }

    /**
     * Same cancellation pattern as BeautyIdToPocoIdTask, wrapped around shareToPoco with the URL
     * from getPublishWorldArticleUrl().
     */
    static final class ShareToPocoTask extends RequestTask {
        APIConfig config;
        String user_id;
        String access_token;
        String poco_id;
        String img_url;
        String content;
        Handler handler;
        RequestCallback callback;

        public void run() {
            // Skips the post entirely when already cancelled, so no article is published.
            if (isCancelled()) {
                return;
            }
            final BaseResponseInfo result_ok = LoginBiz.shareToPoco(
                    this.config.getPublishWorldArticleUrl(),
                    this.config.getVersion(), this.config.getPlatform(),
                    this.user_id, this.access_token, this.poco_id,
                    this.img_url, this.content);
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        // Guards the delivery on the Handler thread. The post itself may already
                        // have gone through by then, so a cancelled share can still be published
                        // even though the callback is skipped.
                        if (ShareToPocoTask.this.isCancelled())
                            return;
                        ShareToPocoTask.this.callback.onResult(result_ok);
                    }
                });
            } else if (!isCancelled())
                this.callback.onResult(result_ok);
        }
    }
}
