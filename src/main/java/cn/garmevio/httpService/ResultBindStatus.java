/*
 * Carries the result of an account bind query: partner and phone binding states, notice text and
 * token details.
 */
package cn.garmevio.httpService;

public class ResultBindStatus
{
	public int resultCode;
	public String openId;
	public String userId;
	public String partner;
	public int code;
	public String msg;
	public String mobilePhone;
	public String mobileZom;
	public int mobileStatus;
	public int partnerStatus;
	public String notice;
	public TokenInfo tokenInfo;
}
