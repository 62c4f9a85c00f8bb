/*
 * Holds one FolderInfos in memory, backed by a file under the storage path, account, root folder
 * and password. The getter reads that file only while nothing is held in memory; the setter stores
 * the value and writes it to the same file.
 */
package cn.garmevio.cloudAlbum.manager;

import cn.garmevio.cloudAlbum.ImageLoaderConfig;
import cn.garmevio.storage2.entity.FolderInfos;

import java.io.File;

public class CacheFolderInfos
{
	private static FolderInfos folderInfos;

	public static FolderInfos getFolderInfos()
	{
		if(folderInfos != null)
		{
			return folderInfos;
		}
		else {
			String cacheFile = ImageLoaderConfig.getStoragePath() + File.separator + CloudAlumManager.getAccount() + File.separator + CloudAlumManager.rootFolder + File.separator + File.separator + CloudAlumManager.getPassword() + File.separator + "folderInfos.txt";
			FolderInfos cache = FolderInfos.readFromFile(cacheFile);
			// A failed read leaves the field null, so the next call tries the file again.
			if(cache != null) {
				folderInfos = cache;
			}
			return folderInfos;
		}
	}

	public static void setFolderInfos(FolderInfos folderInfos)
	{
		// A null argument is ignored, so neither memory nor the file changes.
		if(folderInfos != null) {
			CacheFolderInfos.folderInfos = folderInfos;
			String cacheFile = ImageLoaderConfig.getStoragePath() + File.separator + CloudAlumManager.getAccount() + File.separator + CloudAlumManager.rootFolder + File.separator + File.separator + CloudAlumManager.getPassword() + File.separator + "folderInfos.txt";
			CacheFolderInfos.folderInfos.writeToFile(cacheFile);
		}
	}
}
