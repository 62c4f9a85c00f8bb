/*
 * Calls animateIn on the held dialog; the dialog field must be set before run.
 */
package cn.garmevio.pageCloudAlbum;

class AnimateInRunnable implements Runnable {
    UploadFailDialog dialog;
    @Override
    public void run() {
        dialog.animateIn();
    }
}
