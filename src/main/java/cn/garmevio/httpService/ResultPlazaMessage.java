/*
 * Carries a status code, message and list of plaza works; the list starts empty.
 */
package cn.garmevio.httpService;

import cn.garmevio.pageSquare.PLazaInfo;

import java.util.ArrayList;
import java.util.List;

public class ResultPlazaMessage
{
	public int code;
	public String msg;
	public List<PLazaInfo> allPLazaWorks = new ArrayList<>();
}
