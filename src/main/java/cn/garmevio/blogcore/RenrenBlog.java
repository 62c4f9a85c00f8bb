/*
 * Asks Renren's REST server for the logged-in user's id and profile with MD5-signed form posts.
 * fetchUserId and fetchUserInfo each build two maps: a raw one for signParams, and a URL-encoded
 * one with the signature added as sig, which goes to postForm. fetchUserInfo depends on
 * fetchUserId, which caches its answer in userId. Both turn error_code replies into the inherited
 * state field through mapErrorCode.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RenrenBlog extends BaseBlog{
    protected String userId;
    protected String userName;
    protected String expiresIn;

    /**
     * A preset id makes fetchUserId return it without a request.
     */
    public void setUserId(String userId){
        this.userId = userId;
    }

    /**
     * Returns the cached userId; when it is null or empty and a token exists, calls
     * users.getLoggedInUser and caches the URL-decoded uid. A uid wins even if error_code is also
     * present, and error_code alone maps through mapErrorCode. No token, no signature, an empty
     * body, a parse error or a reply with neither key gives state 16386 and null.
     */
    public String fetchUserId()
    {
        if(userId == null || userId.equals(""))
        {
            String session = getAccessToken();
            if(session != null && !session.equals(""))
            {
                Map<String, String> h = new HashMap<String, String>();
                h.put("access_token", session);
                h.put("format", "JSON");
                h.put("method", "users.getLoggedInUser");
                h.put("v", "1.0");
                // The signature covers the raw token while only the posted copy is URL-encoded, so
                // both maps must carry the same keys and values.
                String sig = signParams(h, secretKey);

                if(sig != null && !sig.equals(""))
                {
                    HashMap<String, String> p = new HashMap<String, String>();
                    p.put("method", "users.getLoggedInUser");
                    p.put("v", "1.0");
                    p.put("access_token", urlEncode(session));
                    p.put("format", "JSON");
                    p.put("sig", urlEncode(sig));

                    String rsp = Tools.bodyToString(netCore.postForm("https://api.renren.com/restserver.do", p, null));
                    if(rsp != null && !rsp.equals(""))
                    {
                        try
                        {
                            JSONObject jsonObj = (JSONObject)new JSONTokener(rsp).nextValue();
                            if(jsonObj.has("uid"))
                            {
                                setUserId(urlDecode(jsonObj.getString("uid")));
                                return this.userId;
                            }
                            if(jsonObj.has("error_code"))//返回结果有错
                            {
                                int error = jsonObj.getInt("error_code");
                                state = mapErrorCode(error);
                                return null;
                            }
                        }
                        catch(Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            state = 16386;
            return null;
        }
        else
        {
            return userId;
        }
    }

    // 参数按"键=值"排序拼接后加上secret，取MD5十六进制串作为签名
    public String signParams(Map<String, String> params,String secret)
    {
        // Sorting is on whole key=value strings with no separator between pairs; for example,
        // {v=1.0, format=JSON, method=m} becomes format=JSONmethod=mv=1.0 followed by the secret.
        List<String> param_list = new ArrayList<String>(params.size());
        for (Map.Entry<String, String> e : params.entrySet()) {
            param_list.add(e.getKey() + "=" + e.getValue());
        }
        Collections.sort(param_list);

        StringBuffer param_string = new StringBuffer();
        for (String param : param_list) {
            param_string.append(param);
        }
        param_string.append(secret);
        String md5_string = null;
        try
        {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            StringBuffer hexString = new StringBuffer();
            try
            {
                // Each byte becomes exactly two lowercase hex digits from its high and low nibble,
                // so the digest is 32 characters; 0x0A gives 0a, and -1 gives ff because the masks
                // drop the sign-extended bits.
                byte[] result = msgDigest.digest(param_string.toString().getBytes("UTF-8"));
                for (byte b : result) {
                    int n0 = (b & 0xF0) >>> 4;
                    int n1 = b & 0x0F;
                    hexString.append(Integer.toHexString(n0));
                    hexString.append(Integer.toHexString(n1));
                }
            }
            catch (Throwable e)
            {
                // Reached only if UTF-8 encoding throws; the same text is then hashed in the
                // platform default charset.
                byte[] result = msgDigest.digest(param_string.toString().getBytes());
                for (byte b : result) {
                    int n0 = (b & 0xF0) >>> 4;
                    int n1 = b & 0x0F;
                    hexString.append(Integer.toHexString(n0));
                    hexString.append(Integer.toHexString(n1));
                }
            }
            md5_string = hexString.toString();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        // null when MD5 is unavailable, which callers treat the same as an empty signature.
        return md5_string;
    }

    /**
     * Needs the user id first, so a failing fetchUserId returns null with the state it set; the
     * second fetchUserId call below returns the cached id. On success the Renren name goes into
     * token and network_name into name, so RenrenUserInfoTask reads the user name from token.
     */
    public UserInfo fetchUserInfo()
    {
        Map<String, String> h = new HashMap<String, String>();
        h.put("access_token", getAccessToken());
        h.put("format", "JSON");
        h.put("method", "users.getProfileInfo");
        String uid = fetchUserId();
        if(uid == null)
        {
            return null;
        }
        h.put("uid", uid);
        h.put("v", "1.0");
        String sig = signParams(h, secretKey);

        if(sig != null && !sig.equals(""))
        {
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("method","users.getProfileInfo");
            p.put("v", "1.0");
            p.put("access_token", urlEncode(getAccessToken()));
            p.put("format", "JSON");
            p.put("uid", urlEncode(fetchUserId()));
            p.put("sig", urlEncode(sig));



            String rsp = Tools.bodyToString(netCore.postForm("https://api.renren.com/restserver.do", p, null));
            if(rsp != null && !rsp.equals(""))
            {
                try
                {
                    JSONObject jsonObj = (JSONObject)new JSONTokener(rsp).nextValue();
                    if(jsonObj.has("error_code"))//返回结果有错
                    {
                        int error = jsonObj.getInt("error_code");
                        state = mapErrorCode(error);
                        return null;
                    }
                    else
                    {
                        UserInfo info = new UserInfo();
                        info.id = jsonObj.getString("uid");
                        info.token = jsonObj.getString("name");
                        info.name = jsonObj.getString("network_name");//网络昵称
                        info.avatarUrl = jsonObj.getString("headurl");//头像
                        info.status = type;
                        return info;
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
        }
        state = 16386;
        return null;
    }
    /**
     * Groups Renren error codes into five state values; codes not listed, unknown ones included,
     * become 16386.
     */
    protected int mapErrorCode(int error)
    {
        int newError;
        switch (error) {
            case 4:
            case 10400:
            case 10702:
            case 10901:
            case 20308:
                newError = 20487;
                break;
            case 107:
                newError = 20483;
                break;
            case 2000:
            case 2001:
            case 2002:
                newError = 20488;
                break;
            case 10401:
            case 10602:
            case 10607:
                newError = 20484;
                break;
            case 10402:
            case 10510:
            case 20000:
                newError = 20485;
                break;
            default:
                newError = 16386;
                break;
        }
        return newError;
    }

    private String secretKey;
    /**
     * Package-visible so RenrenUserInfoTask can report through the callback and dismiss the
     * dialog.
     */
    BindRenRenCallback bindCallback;
    ProgressDialog progressDialog;

    public static interface BindRenRenCallback
    {
        public void onFailure();
        public void onSuccess(String accessToken, String expiresIn, String user, String token);
    }

    protected RenrenBlog()
    {
        super(null);
    }
}
