/*
 * MultiHttpCallBack subclass whose progress override only defers to the base method.
 */
package cn.garmevio.http.download;

class ProgressCallBack extends MultiHttpCallBack {
    @Override
    public void onProgress(long count, long current) {
        super.onProgress(count, current);
    }
}
