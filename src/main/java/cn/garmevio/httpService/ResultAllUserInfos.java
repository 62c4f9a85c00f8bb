/*
 * Carries one user's profile fields with a status code and message; code stays at -2 until a
 * response sets it.
 */
package cn.garmevio.httpService;

public class ResultAllUserInfos
{
	public String userId;
	public String nickName;
	public String userIcon;
	public String userCover;
	public String userSex;
	public String userMobile;
	public String userZoneNum;
	public String userSignature;
	public String userBirthdayDay;
	public String userLocation;
	public String userIntegral;
	public String msg;
	public int code = -2;
	public boolean isSetIcon = false;

	/**
	 * Every string field except userId and msg starts empty instead of null, and the zone number
	 * defaults to "86", so callers can read them without null checks.
	 */
	public ResultAllUserInfos()
	{
		nickName = "";
		userIcon = "";
		userCover = "";
		userSex = "";
		userMobile = "";
		userZoneNum = "86";
		userSignature = "";
		userBirthdayDay = "";
		userLocation = "";
		userIntegral = "";
		isSetIcon = false;
	}
}
