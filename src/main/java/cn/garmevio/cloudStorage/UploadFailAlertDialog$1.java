/*
 * Runs the dialog's show; the dialog field must be set first.
 */
package cn.garmevio.cloudStorage;

class UploadFailAlertDialog$1 implements Runnable {
    UploadFailAlertDialog dialog;

    @Override
    public void run() {
        dialog.show();
    }
}
