/*
 * Delete handler: removes the entry at the given index from the dialog's list, rewrites the
 * failed-count text and rebinds the adapter. A null list makes it do nothing.
 */
package cn.garmevio.cloudStorage;

class UploadFailAlertDialog$2 implements UploadFailAlertDialog$OnDeleteListener {
    UploadFailAlertDialog dialog;

    @Override
    public void onDelete(UploadInfo info, int position) {
        if (dialog.uploadInfos != null)
        {
            dialog.uploadInfos.remove(position);
            if (dialog.uploadInfos.size() == 0)
            {

            }

            dialog.countText.setText(dialog.uploadInfos.size() + "张图片上传失败，可重新上传");
            dialog.adapter.setInfos(dialog.uploadInfos);
            dialog.adapter.notifyDataSetInvalidated();
        }
    }
}
