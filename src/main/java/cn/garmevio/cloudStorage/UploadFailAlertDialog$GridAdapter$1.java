/*
 * Delete-button click for one grid cell: passes the entry and the position captured at bind time
 * to the adapter's delete listener, and does nothing if none is set.
 */
package cn.garmevio.cloudStorage;

import android.view.View;

class UploadFailAlertDialog$GridAdapter$1 implements View.OnClickListener {
    final UploadFailAlertDialog$GridAdapter adapter;
    final int position;

    UploadFailAlertDialog$GridAdapter$1(UploadFailAlertDialog$GridAdapter adp, int pos) {
        adapter = adp;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        if (adapter.deleteListener != null) {
            adapter.deleteListener.onDelete(adapter.infos.get(position), position);
        }
    }
}
