/*
 * Carries a status code, message and integral value; code starts at -2.
 */
package cn.garmevio.httpService;

public class ResultIntegralInfo
{
	private static final String TAG = ResultIntegralInfo.class.getName();
	public int code = -2;
	public String msg;
	public int integralValue;
	public String integralMsg;
}
