/*
 * Carries a status code, message and categories grouped by string key; code starts at -1.
 */
package cn.garmevio.httpService;

import cn.garmevio.savePage.CategoryInfo;

import java.util.HashMap;
import java.util.List;

public class ResultCategoryMessage
{
	public int code = -1;//状态码
	public String msg;
	public HashMap<String, List<CategoryInfo>> allCategoryInfos = new HashMap<String, List<CategoryInfo>>();
}
