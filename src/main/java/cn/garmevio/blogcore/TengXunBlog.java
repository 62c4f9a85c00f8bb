/*
 * Loads a user profile for a stored token and openId from a web API and maps its ret and errcode
 * pairs to the state codes kept by BaseBlog. Its fields are package-visible so UserInfoTask can
 * call getUserInfo off the main thread, write the names and report the bind result through
 * BindQQCallback.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TengXunBlog extends BaseBlog {
	public interface BindQQCallback
	{
		public void onBindSuccess(String accessToken, String expiresIn, String open_id, String user_name, String nick_name);

		public void onBindFailed();
	}

	protected String openId;
	protected String userName;
	protected String nickName;
	protected String expiresIn;

	/**
	 * Sent as oauth_consumer_key in the profile request.
	 */
	private String appKey;
	
	BindQQCallback bindCallback;
	ProgressDialog progressDialog;

    public String getOpenId()
    {
		return openId;
	}
    
    /**
     * Success is recognized by a data object in the reply, and a non-empty head value gets "/100"
     * appended. A reply without data is mapped from ret and errcode; an empty or unparsable body
     * sets 16386.
     */
    public UserInfo getUserInfo() {
        String url = "https://open.t.qq.com/api/user/info?format=json&oauth_consumer_key=" + appKey + "&access_token=" + getAccessToken() + "&openid="
                + getOpenId() + "&clientip=" + "127.0.0.1" + "&oauth_version=" + "2.a" + "&scope=" + "all";
        String res = Tools.bodyToString(netCore.requestBytes(url));
        if(res != null && !res.equals(""))
        {
            try
            {
                JSONObject object = (JSONObject)(new JSONTokener(res)).nextValue();
                if(object.has("data"))
                {
                    object = object.getJSONObject("data");
                    UserInfo info = new UserInfo();
                    info.id = object.getString("openid");
                    info.name = object.getString("name");
                    info.nickname = object.getString("nick");
                    info.avatarUrl = object.getString("head");
                    if(info.avatarUrl != null && !info.avatarUrl.equals(""))
                        info.avatarUrl = info.avatarUrl + "/100";
                    info.status = type;
                    return info;
                } else
                {
                    state = mapErrorCode(object.getInt("ret"), object.getInt("errcode"));
                    return null;
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
        state = 16386;
        return null;
    }

    /**
     * Pairs are checked in order; ret 0 with errcode 0 gives 12289, as does ret 4 with errcode 12,
     * and every unlisted pair gives 16386.
     */
    protected int mapErrorCode(int ret, int errcode)
    {
        int code = 16386;
        if(ret == 1 && errcode == 2)
            code = 20484;
        else if(ret == 1 && errcode == 9)
            code = 20482;
        else if(ret == 1 && errcode == 10)
            code = 20481;
        else if(ret == 4 && errcode == 4)
            code = 20485;
        else if(ret == 4 && errcode == 9)
            code = 20486;
        else if(ret == 4 && errcode == 10)
            code = 20487;
        else if(ret == 4 && (errcode == 13 || errcode == 67))
            code = 20489;
        else if(ret == 4 && errcode == 12)
            code = 12289;
        else if(ret == 3 && (errcode == 34 || errcode == 36 || errcode == 37 || errcode == 38 || errcode == 40))
            code = 20488;
        else if(ret != 0 || errcode != 0)
            code = 16386;
        else
            code = 12289;
        return code;
    }

	/**
	 * Protected and passing a null context, so instances come only from subclasses or this
	 * package.
	 */
	protected TengXunBlog() {
		super(null);
	}
}
