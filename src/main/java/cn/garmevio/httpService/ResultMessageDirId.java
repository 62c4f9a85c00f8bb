/*
 * Carries a status code, message and directory id, which stays -1 until set.
 */
package cn.garmevio.httpService;

public class ResultMessageDirId
{
	public int code;
	public String msg;
	public int dirId = -1;
}
