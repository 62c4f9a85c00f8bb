package cn.garmevio.cloudStorage;

import cn.garmevio.storage.AbsStorageReceiver;
import cn.garmevio.storage.CloudListener;

import java.util.ArrayList;

public class StorageReceiver extends AbsStorageReceiver
{
	/**
	 * Static, so registrations are shared by every receiver instance.
	 */
	protected static ArrayList<CloudListener> listeners;// 客户端注册监听器

	static
	{
		listeners = new ArrayList<CloudListener>();
	}

	@Override
	public void onProgress(int type, int acid, int index, int status)
	{
		// Each callback is forwarded to all listeners in registration order.
		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onProgress(type, acid, index, status);
		}
	}

	@Override
	public void onCompleted(int type, final int acid, final String uri, final String md5, final String full_uri, final int index, final int status)
	{
		System.out.println("OnComplete path : " + md5);
		System.out.println("OnComplete url : " + full_uri);
		System.out.println("OnComplete id :" + index);
		System.out.println("OnComplete acid :" + acid);
		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onCompleted(type, acid, uri, md5, full_uri, index, status);
		}
	}

	@Override
	public void onTaskUpdate(int type, int acid, String uri, String md5, String full_uri, int index, int status)
	{

	}

	@Override
	public void onFailed(int type, int acid, String uri, String md5, String full_uri, int index)
	{

		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onFailed(type, acid, uri, md5, full_uri, index);
		}
	}

	@Override
	public void onInvalid(int type, int acid, String msg)
	{
		int l = listeners.size();
		for(int i = 0; i < l; i++)
		{
			listeners.get(i).onInvalid(type, acid, msg);
		}
	}

	/**
	 * 添加监听
	 */
	public static void addListener(CloudListener l)
	{
		// Removing first keeps a listener registered at most once; re-adding moves it to the end.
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
