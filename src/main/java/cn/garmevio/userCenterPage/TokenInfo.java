/*
 * Holds the temporary storage credentials, bucket, endpoint and file names that
 * UploadAssist.requestToken reads from the server response. Each field stays null when the
 * response lacks the matching key. Setters store values as given, with no checks, and the array
 * getters return the same arrays they were given.
 */
package cn.garmevio.userCenterPage;

public class TokenInfo {

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * Kept as the raw string from the response; getFederationToken2 passes it unchanged to
	 * OSSFederationToken.
	 */
	public String getExpireIn() {
		return expireIn;
	}

	public void setExpireIn(String expireIn) {
		this.expireIn = expireIn;
	}

	private String accessKeyId;
	private String accessKeySecret;
	private String securityToken;
	private String bucketName;
	private String expireIn;
	private String endpoint;
	/**
	 * Filled from file_base_name_arr, with one entry per array element in response order.
	 */
	private String[] fileBaseNames;
	private String[] fileBaseNameUrls; //图片有效链接

	public String[] getFileBaseNames() {
		return fileBaseNames;
	}

	public void setFileBaseNames(String[] fileBaseNames) {
		this.fileBaseNames = fileBaseNames;
	}

	public String[] getFileBaseNameUrls() {
		return fileBaseNameUrls;
	}

	public void setFileBaseNameUrls(String[] fileBaseNameUrls) {
		this.fileBaseNameUrls = fileBaseNameUrls;
	}
}
