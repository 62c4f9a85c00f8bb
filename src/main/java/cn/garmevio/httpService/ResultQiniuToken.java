/*
 * Carries a Qiniu cloud upload token with key and prefixes; code starts at -2.
 */
package cn.garmevio.httpService;

public class ResultQiniuToken
{
	public String accessToken;
	public String zipKey;
	public String prefix;
	public String urlprefix;   //七牛云的cdn域名
	public int resultCode;
	public int code = -2;
	public String msg;
}
