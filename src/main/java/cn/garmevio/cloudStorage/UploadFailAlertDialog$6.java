/*
 * Click handler for the back and retry buttons of the failed-upload dialog. Back, and retry on an
 * empty list, both report onBack. Otherwise retry splits the entries and sends them to the
 * callback as parallel arrays: retried ones first through onRetry, then the rest through
 * onDiscard.
 */
package cn.garmevio.cloudStorage;

import android.view.View;

import java.util.ArrayList;

class UploadFailAlertDialog$6 implements View.OnClickListener {
    UploadFailAlertDialog dialog;

    @Override
    public void onClick(View v) {
        if (v == dialog.backButton) {
            if (dialog.callback != null) {
                dialog.callback.onBack();
            }
        } else if (v == dialog.retryButton && dialog.uploadInfos != null) {
            // Reached only with a non-null list, since a null one makes retry do nothing; an empty
            // list is treated like back.
            if (dialog.uploadInfos.size() == 0) {
                if (dialog.callback != null) {
                    dialog.callback.onBack();
                }

                return;
            }

            ArrayList<Integer> discardUploadIds = new ArrayList();
            ArrayList<String> discardLocalPaths = new ArrayList();
            ArrayList<Integer> resumedUploadIds = new ArrayList();
            ArrayList<String> resumedRemotePaths = new ArrayList();
            ArrayList<String> resumedLocalPaths = new ArrayList();

            // items with a remote path are retried, the others are discarded
            for (int i = 0; i < dialog.uploadInfos.size(); i++)
            {
                UploadInfo info = dialog.uploadInfos.get(i);
                // Example: of three entries, one with a remote path and two with null or empty
                // ones, onRetry receives one id with its remote and local path, and onDiscard gets
                // the other two ids with their local paths.
                if (info.remotePath != null && info.remotePath.length() > 0) {
                    resumedUploadIds.add(info.uploadId);
                    resumedRemotePaths.add(info.remotePath);
                    resumedLocalPaths.add(info.localPath);
                }
                else
                {
                    discardUploadIds.add(info.uploadId);
                    discardLocalPaths.add(info.localPath);
                }
            }

            // Without a callback nothing is reported; with one, onRetry and onDiscard are both
            // called even when an array is empty.
            if (dialog.callback != null) {
                int[] tmpUploadIds = new int[resumedUploadIds.size()];
                for (int i = 0; i < resumedUploadIds.size(); i++) {
                    // Unboxes each Integer; index i of all three arrays describes the same entry.
                    tmpUploadIds[i] = (int) resumedUploadIds.get(i);
                }

                String[] tmpRemotePaths = new String[resumedRemotePaths.size()];
                resumedRemotePaths.toArray(tmpRemotePaths);

                String[] tmpLocalPaths = new String[resumedLocalPaths.size()];
                resumedLocalPaths.toArray(tmpLocalPaths);
                dialog.callback.onRetry(tmpUploadIds, tmpRemotePaths, tmpLocalPaths);

                //取消上传失败的图片
                tmpUploadIds = new int[discardUploadIds.size()];
                for (int i = 0; i < discardUploadIds.size(); i++)
                {
                    tmpUploadIds[i] = (int)discardUploadIds.get(i);
                }

                tmpLocalPaths = new String[discardLocalPaths.size()];
                discardLocalPaths.toArray(tmpLocalPaths);
                dialog.callback.onDiscard(tmpUploadIds, tmpLocalPaths);
            }
        }
    }
}
