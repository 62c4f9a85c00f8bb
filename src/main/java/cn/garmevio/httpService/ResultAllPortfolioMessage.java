/*
 * Carries a status code, message and list of portfolio entries; the list starts empty, never null.
 */
package cn.garmevio.httpService;

import cn.garmevio.userCenterPage.PortfolioInfo;

import java.util.ArrayList;
import java.util.List;

public class ResultAllPortfolioMessage
{
	public int code;//状态码
	public String msg;
	public List<PortfolioInfo> allPorfolioInfos = new ArrayList<>();
}
