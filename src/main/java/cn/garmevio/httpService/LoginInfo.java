/*
 * Carries a user's login result and tokens; code stays at -8 until a response sets it, and the
 * token, zone and phone fields start as empty strings rather than null.
 */
package cn.garmevio.httpService;

/**
 * 用户登录信息
 */
public class LoginInfo
{
    public int code = -8;
    public String msg;
    public String userId;
    public String userPsw;
    public String nickname;
    public String icon; //头像
    public int updateTime;
	public int addTime;

	public String accessToken = "";
	public String tokenExp = "";
	public String refreshToken = "";
	public String zoneNum = "";
	public String phone = "";

	/**
	 * The text covers code, message, tokens, user id, password, nickname and icon, and leaves out
	 * both time fields, zoneNum and phone.
	 */
	@Override
	public String toString()
	{
		return "[" + "code:" + code + ",msg:" + msg + ",accessToken:" + accessToken + ",tokenExp:" + tokenExp + ",refreshToken:" + refreshToken + ",userId:" + userId + ",userPsw:" + userPsw + ",nickname:" + nickname + ",icon:" + icon
				+ "]";
	}
}
