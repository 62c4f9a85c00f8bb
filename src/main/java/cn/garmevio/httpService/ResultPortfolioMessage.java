/*
 * Carries one result code, which defaults to -1.
 */
package cn.garmevio.httpService;

//消息
public class ResultPortfolioMessage
{
	public int code = -1;
}
