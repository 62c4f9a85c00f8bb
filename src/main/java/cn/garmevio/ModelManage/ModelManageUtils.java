/*
 * Resets or removes template preview records and then rebuilds them from local JSON.
 * deleteTemplatePreview marks one preview as not downloaded and then, depending on the page id and
 * its IsAssert flag, either hides it or deletes its style JSON and restores order and info from
 * its tags. restoreHiddenTemplates unhides every hidden IsAssert preview and then runs
 * clearTemplatesAndReload. That method deletes the not-downloaded, non-IsAssert previews and a
 * new-style JSON file, then calls ParseJsonUtils.parseDataJson. Storage and file work is handed to
 * TemplatePreviewUtils, TemplatePreviewDatas and FileUtils.
 */
package cn.garmevio.ModelManage;

import android.content.Context;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.utils.FileUtils;

import java.util.List;

/**
 * 模板管理 工具类
 */
public class ModelManageUtils
{
	public static String pendingPath = "";

	/**
	 * id文件路径们
	 */
	public static final String[] idFilePaths = new String[]{"PocoJane/appdata/ids/wallIds.obj",
			"PocoJane/appdata/ids/noteIds.obj",
			"PocoJane/appdata/ids/coverIds.obj",
			"PocoJane/appdata/ids/spliceIds.obj",
			"PocoJane/appdata/ids/businessIds.obj",
			"PocoJane/appdata/ids/postcardIds.obj",
			"PocoJane/appdata/ids/historyIds.obj"
	};

	/**
	 * 删除与之相关的测preview数据们
	 *
	 * @param customId   页面id
	 * @param preview preview
	 * @return TRUE = 成功 FALSE = 失败
	 */
	public static boolean deleteTemplatePreview(Context context, int customId, TemplatePreview preview)
	{
		// Only a null preview returns false; every non-null preview returns true, even when no
		// branch below stores anything.
		if(preview != null)
		{
			//数据库中有数据
			PLog.logVerbose("delete", "删除之前 templatePreview--"+preview.getFile_tracking_id());
			// These resets touch every non-null preview in memory, but they only reach
			// TemplatePreviewUtils.updatePreview in the branches that call it.
			preview.setHistory(-1L);
			preview.setIsNewMustTip(false);
			preview.setDownedSuccess(false);//删除了，表示没有下载好
			if(customId == 8)//页面id为8时只更新数据
			{
				TemplatePreviewUtils.updatePreview(preview);
			}
			else
			{
				// IsAssert previews keep their files; they are hidden, updated and taken out of
				// TemplatePreviewDatas instead.
				if(preview.getIsAssert())
				{
					preview.setIsHide(true);
					TemplatePreviewUtils.updatePreview(preview);
					TemplatePreviewDatas.removePreview(preview);
				}
				else
				{
					// A null or true IsDraft, or a null style path, skips this whole block, so
					// such previews get no update call at all.
					if(preview.getIsDraft() != null && !preview.getIsDraft() && preview.getStyleJsonPath() != null)
					{
						PLog.logVerbose("delete", "删除之前 templatePreview--"+preview.toString());
						FileUtils.deleteByPath(preview.getStyleJsonPath());
						List<res_arr> res_arrs = preview.getRes_arr();
						if(res_arrs != null && res_arrs.size() > 0)
						{
							res_arr res = res_arrs.get(0);
							if(res != null)
							{
								String tags = preview.getTags();
								PLog.logVerbose("delete", " tags--"+tags);
								if(tags  != null){
									// indexOf finds the first occurrence, so tags
									// "<order>5</order><info>hi</info>" give order 5 and info
									// "hi". A non-numeric order makes Long.parseLong throw
									// NumberFormatException out of this method.
									if(tags.contains("<order>") && tags.contains("</order>")){
										int start = tags.indexOf("<order>") + "<order>".length();
										int end = tags.indexOf("</order>");
										String order = tags.substring(start,end);
										PLog.logVerbose("delete", " order--"+order);
										if(order != null && !order.isEmpty()){
											preview.setOrder(Long.parseLong(order));
										}
									}

									if(tags.contains("<info>") && tags.contains("</info>")){
										int start = tags.indexOf("<info>") + "<info>".length();
										int end = tags.indexOf("</info>");
										String info = tags.substring(start,end);
										PLog.logVerbose("delete", " info--"+info);
										if(info != null && !info.isEmpty()){
											// Info goes only to the first res_arr entry, and only
											// when that entry is non-null.
											res_arrs.get(0).setInfo(info);
										}
									}
								}
							}
						}else{
							PLog.logVerbose("delete", " res_arrs == null ||  res_arrs.size() <= 0--");
						}
						// Flags the preview for download again before it is passed to
						// updatePreview and removed from TemplatePreviewDatas.
						preview.setNeedDown(true);
						preview.setIsNewMustTip(false);
						preview.setDownedSuccess(false);//删除了，表示没有下载好
						preview.setIsDraft(false);//变成普通历史记录
						TemplatePreviewUtils.updatePreview(preview);
						TemplatePreviewDatas.removePreview(preview);
						PLog.logVerbose("delete", "删除之后 templatePreview--"+preview.toString());
					}
				}
			}
		}
		else
		{
			//数据库没有数据
			return false;
		}
		return true;
	}

	/**
	 * 删除未下载的非内置preview数据，并重新解析本地json数据
	 *
	 * @return TRUE = 成功
	 */
	public static boolean clearTemplatesAndReload(Context context)
	{
		//完成的操作：
//		1、删掉loadNonAssertNotDownPreviews取到的TemplatePreview
//		2、删掉newStyleJsonFile.json
//		3、重新解析本地json文件数据
         List<TemplatePreview> imgTempMostNews = TemplatePreviewUtils.loadNonAssertNotDownPreviews();
		 // A null list is treated as having nothing to delete.
		 if (imgTempMostNews != null){
			 for (TemplatePreview templatePreview : imgTempMostNews){
				 TemplatePreviewUtils.deletePreview(context, templatePreview);
			 }
		 }

		 // The file is removed only when it exists, and the path is rebuilt from the SD card root
		 // on each call.
		 if(FileUtils.existsOnSdCard(FileUtils.getSdCardPath()+"PocoJanePlus/appdata/Resource/NewStyle/newStyleJsonFile.json"))
		 {
			 FileUtils.deleteFolderByPath(FileUtils.getSdCardPath()+"PocoJanePlus/appdata/Resource/NewStyle/newStyleJsonFile.json");
		 }
		 // Parsing runs after the deletions above, so it starts without those previews and without
		 // that JSON file.
		 ParseJsonUtils.parseDataJson(context);
		// Always returns true, because failures inside the calls are not reported back here.
		return true;
	}

	/**
	 * 恢复被隐藏的主题
	 */
	public static boolean restoreHiddenTemplates(Context context)
	{
		List<TemplatePreview> imgTempMostAssert = TemplatePreviewUtils.loadHiddenAssertPreviews();
		if (imgTempMostAssert != null){
			for (TemplatePreview templatePreview:imgTempMostAssert){
				// Each hidden IsAssert preview gets its history reset to -1, is unhidden and is
				// updated one at a time.
				templatePreview.setHistory(-1L);
				templatePreview.setIsHide(false);
				TemplatePreviewUtils.updatePreview(templatePreview);
			}
		}
		// Runs the same cleanup and reload afterwards and ignores its result, so this method
		// always returns true.
		clearTemplatesAndReload(context);
		return true;
	}


}
