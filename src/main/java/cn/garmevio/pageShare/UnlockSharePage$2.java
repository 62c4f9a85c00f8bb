package cn.garmevio.pageShare;

import android.graphics.Bitmap;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.DownloadUtils;

import java.io.File;

class UnlockSharePage$2 implements Runnable
{
    UnlockSharePage page;

    @Override
    public void run()
    {
        // A remote preview is downloaded next to the style JSON and renamed to its last path
        // segment with ".img" in place of the extension, so "…/a/pic.jpg" becomes "pic.img". The
        // segment may lack a dot, in which case ".img" is appended to the whole segment.
        boolean isRemote = page.lastPreviewDic.getPreviewImage().startsWith("http");
        if (isRemote)
        {
            String segment = page.lastPreviewDic.getPreviewImage().
                    substring(page.lastPreviewDic.getPreviewImage().lastIndexOf(File.separator) + 1);
            int dot = segment.lastIndexOf(".");
            String filename = (dot >= 0 ? segment.substring(0, dot) : segment) + ".img";
            PLog.logVerbose(page.tag, "网络下载改url为路径  previewImage  --> " + page.templatePreview.getStyleJsonPath() + filename);
            DownloadUtils.downloadFileToDir(page.lastPreviewDic.getPreviewImage(), page.templatePreview.getStyleJsonPath() + filename);
            // The local path replaces the URL and is saved, so later opens skip the download.
            page.lastPreviewDic.setPreviewImage(page.templatePreview.getStyleJsonPath() + filename);
            TemplatePreviewUtils.updatePreview(page.templatePreview);
        }
        final Bitmap thumbnail = BitmapFactoryUtils.decodeBitmap(page.context, page.lastPreviewDic.getPreviewImage(),
                1, Bitmap.Config.ARGB_8888, true);
        // This work includes network and decoding, so it runs off the UI thread. Only the view
        // updates are posted back through the handler.
        page.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                page.loadingView.clearAnimation();
                page.loadingView.setVisibility(View.GONE);
                if (page.thumbnailView != null)
                {
                    page.thumbnailView.setImageBitmap(thumbnail);
                }
            }
        });
    }
}
