/*
 * Holds the account, password and root folder name as static values, which CacheFolderInfos reads
 * to build its cache path.
 */
package cn.garmevio.cloudAlbum.manager;

public class CloudAlumManager
{
	private static CloudAlumManager instance = null;
	private static String account = "demo_account";
	private static String password = "PASSWORD_PLACEHOLDER";
	private static String backupPassword = "PASSWORD_PLACEHOLDER";
	public static String rootFolder = "cloudalum";

	public static String getPassword() {
		return password;
	}

	public static String getAccount() {
		return account;
	}

}
