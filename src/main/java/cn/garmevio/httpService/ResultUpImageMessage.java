/*
 * postUserHeadAndCoverV2 sets code to 0 after a stored upload, and otherwise it stays -1.
 */
package cn.garmevio.httpService;

//图片uploadimage
public class ResultUpImageMessage
{
	public int code = -1;
}
