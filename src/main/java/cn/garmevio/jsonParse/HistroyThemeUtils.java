/*
 * Marks a template preview as recently used by storing a timestamp and saving it.
 */
package cn.garmevio.jsonParse;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;

public class HistroyThemeUtils 
{
	private static int maxHistory = 20;
	private static String TAG = "HistroyThemeUtils";
	
	
	public synchronized static void recordHistory(cn.garmevio.dao.TemplatePreview templatePreview) {
		if (templatePreview != null) {
			// Stores the current time in milliseconds; null previews are ignored.
			templatePreview.setHistory(System.currentTimeMillis());
			TemplatePreviewUtils.updatePreview(templatePreview);
		}
	}
	
}
