package cn.garmevio.httpService;

/**
 * Upload credentials of the token service (ServiceUtils.getOssUploadToken): resultCode is the
 * envelope's code, code its ret_code; identify is the security token; iconFileKey and iconFileUrl
 * name the object the head icon goes to.
 */
public class ResultOssUploadToken
{
	public int resultCode;
	public int code = -1;
	public String accessKey;
	public String accessToken;
	public String expireIn;
	public String identify;
	public String iconFileKey;
	public String iconFileUrl;
}
