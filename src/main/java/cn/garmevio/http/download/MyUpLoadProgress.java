/*
 * Forwards each progress pair to the owning thread's handler as message 6.
 */
package cn.garmevio.http.download;

class MyUpLoadProgress implements UploadProgress{
	MyUpLoadThread thread;
	@Override
    public void onProgress(long totalSize, long progress) {
		long[] tmp = new long[]{totalSize,progress};
    	thread.handler.obtainMessage(6, tmp).sendToTarget();
    }

}
