/*
 * Carries an uploaded portfolio's name, URLs and id; code and portfolioId both start at -1 until
 * set.
 */
package cn.garmevio.httpService;

public class ResultUpPortfolioMessage
{
	public String portfolioName;
	public String portfolioUrl;
	public String imgCoverUrl;
	public int resultCode;
	public String portfolioNoCdnUrl;
	public int code = -1; //状态码
	public int portfolioId = -1;
	public String msg;
}
