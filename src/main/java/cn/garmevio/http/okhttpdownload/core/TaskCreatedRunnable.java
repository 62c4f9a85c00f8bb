/*
 * Runnable that calls the task listener's onStart with the task's info and swallows any exception;
 * task must be set before run.
 */
package cn.garmevio.http.okhttpdownload.core;

class TaskCreatedRunnable implements Runnable {

	DownLoaderTask task;

	public TaskCreatedRunnable() {

	}

	@Override
	public void run() {
		if (task.loadingListener != null) {
			try {
				task.loadingListener.onStart(task.info);
			} catch (Exception e) {
			}
		}

	}
}
