/*
 * Forwards each storage callback to every CloudListener registered through the static addListener,
 * in registration order. The list is static, so all receiver instances share it, and a listener
 * stays registered until removeListener is called.
 */
package cn.garmevio.cloudStorage;

import cn.garmevio.storage.AbsStorageReceiver;
import cn.garmevio.storage.CloudListener;

import java.util.ArrayList;

public class StorageReceiver extends AbsStorageReceiver
{
	/**
	 * Filled in the static block, so it exists before any instance or static call.
	 */
	protected static ArrayList<CloudListener> listeners;// 客户端注册监听器

	static
	{
		listeners = new ArrayList<CloudListener>();
	}

	@Override
	public void onProgress(int type, int acid, int id, int progress)
	{
		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onProgress(type, acid, id, progress);
		}
	}

	@Override
	public void onCompleted(int type, final int acid, final String userId, final String path, final String url, final int id, final int folderId)
	{
		// Logs the finished item to standard output before notifying listeners.
		System.out.println("OnComplete path : " + path);
		System.out.println("OnComplete url : " + url);
		System.out.println("OnComplete id :" + id);
		System.out.println("OnComplete acid :" + acid);
		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onCompleted(type, acid, userId, path, url, id, folderId);
		}
	}

	/**
	 * Task updates are received but not passed on to listeners.
	 */
	@Override
	public void onTaskUpdate(int type, int acid, String userId, String path, String url, int id, int folderId)
	{

	}

	@Override
	public void onFailed(int type, int acid, String userId, String path, String url, int id)
	{

		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onFailed(type, acid, userId, path, url, id);
		}
	}

	@Override
	public void onInvalid(int type, int acid, String userId)
	{
		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onInvalid(type, acid, userId);
		}
	}

	/**
	 * 添加监听
	 */
	public static void addListener(CloudListener l)
	{
		// Removing first means a listener added twice is still notified only once;
		// ArrayList.remove matches by equals.
		removeListener(l);
		listeners.add(l);
	}

	/**
	 * 移除监听
	 */
	public static void removeListener(CloudListener l)
	{
		listeners.remove(l);
	}
}
