/*
 * Plain record of a user's account, profile and token data, filled and read directly through
 * public fields with no methods or validation. Only three fields have defaults; the rest stay null
 * until set.
 */
package cn.garmevio.userCenterPage;

public class UserInfo {
    /**
    生成类型
     */
    public int userBuildType = 0;
    /**
     * 用户的个人id
     */
    public String userPocoId;
    /**
     * Kept as a plain String next to the id.
     */
    public String userPocoPsw;

    /**
     * 用户昵称
     */
    public String userNickName;

    /**
     * access_token
     */
    public String userAcessToken;
    /**
     * access_token的过期时间
     */
    public String userExpireTime;
    /**
     * refresh_token
     */
    public String userRefreshToken;

    /**
     * 用户生日
     */
    public String userBirthday;

    /**
     * 用户性别
     */
    public String userSex;

    /**
     * 用户个性签名
     */
    public String userSignature;

    /**
     * 用户积分
     */
    public String userIntegral;

    /**
     * 用户地区
     */
    public String userLocation;

    /**
     * 用户头像路径
     */
    public String userPicPath;

    /**
     * 用户封面路径
     */
    public String userCoverPath;
    public String userPhone;
    /**
     * Defaults apply only until a caller overwrites them.
     */
    public String userZoneNum = "86";//区号
    public String userZoneName = "中国";//地区名
}
