package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import cn.garmevio.tianutils.ProcessQueue;

/**
 * Bounded cache of decoded bitmaps keyed by int. Requests are queued and decoded through
 * loadHandler, and each result is announced through notifyHandler.
 */
public class AsynImgLoader
{
	public interface ControlCallback
	{
		public abstract void onLoaded(int key);

		public abstract Bitmap decode(Item item);
	}

	public static class Item
	{
		public int key;
		public Bitmap bitmap;
		public long lastUsed;
		public Object tag;

		public Item(int key, Object tag)
		{
			this.key = key;
			this.tag = tag;
		}
	}

	boolean running;
	protected ProcessQueue queue;
	protected long sequence;
	protected SparseArray<Item> items;
	protected int cacheSize;
	protected ControlCallback callback;
	protected Handler notifyHandler;
	protected Handler loadHandler;

	/**
	 * With touch set, the item becomes the most recently used, so putItem evicts it last. Returns
	 * null for a key that is not cached.
	 */
	public synchronized Bitmap getBitmap(int key, boolean touch)
	{
		if(items != null)
		{
			Item item = items.get(key);
			if(item != null)
			{
				if(touch) item.lastUsed = sequence++;
				return item.bitmap;
			}
		}
		return null;
	}

	protected synchronized void putItem(Item item)
	{
		if(items != null && item != null)
		{
			int size = items.size();
			//缓存已满时移除最久未使用的项
			if(size >= cacheSize)
			{
				int oldIndex = -1;
				long mintime = Long.MAX_VALUE;
				Item temp;
				for(int i = 0; i < size; i++)
				{
					temp = items.valueAt(i);
					if(temp != null)
					{
						if(temp.lastUsed < mintime)
						{
							mintime = temp.lastUsed;
							oldIndex = i;
						}
					}
				}
				if(oldIndex >= 0)
				{
					temp = items.valueAt(oldIndex);
					items.remove(temp.key);
					if(temp.bitmap != null)
					{
						temp.bitmap.recycle();
						temp.bitmap = null;
					}
				}
			}
			items.put(item.key, item);
		}
	}

	public void requestLoad(int key, Object tag)
	{
		if(running && queue != null)
		{
			Item item = new Item(key, tag);
			item.lastUsed = sequence++;
			queue.push(item);
			Message msg = loadHandler.obtainMessage();
			loadHandler.sendMessage(msg);
		}
	}
}
