/*
 * Caches decoded bitmaps by integer key with least-recently-used eviction, and loads missing ones
 * through two message handlers. requestLoad stamps a new Item with the next sequence value, pushes
 * it on the queue and posts one message. LoadHandler pops one item per message, skips keys already
 * cached, asks the callback to decode, stores the result with putItem and passes the item to
 * NotifyHandler. NotifyHandler reports the key through onLoaded while running is true. The
 * sequence counter serves as the recency clock for getBitmap and putItem, and both of those are
 * synchronized on the loader instance.
 */
package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import cn.garmevio.tianutils.ProcessQueue;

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
	 * Returns null when the key is absent or the map is null. With touch true, a hit is marked
	 * most recent; the load handler's existence check passes false and leaves recency unchanged.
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
				// Linear scan for the smallest lastUsed; for example, stamps 7, 3 and 9 evict the
				// item stamped 3. Its bitmap is recycled, so nobody may keep drawing a bitmap
				// whose key could have left the cache.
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

	static class NotifyHandler extends Handler
	{
		AsynImgLoader loader;

		@Override
		public void handleMessage(Message msg) {
			if(this.loader.running) {
				AsynImgLoader.Item item = (AsynImgLoader.Item)msg.obj;
				if(item != null && this.loader.callback != null) {
					this.loader.callback.onLoaded(item.key);
				}
			}

		}
	}

	static class LoadHandler extends Handler
	{
		AsynImgLoader loader;

		@Override
		public void handleMessage(Message msg) {
			// Each requestLoad posts one message, so each message handles at most one queued item;
			// a null pop simply returns.
			AsynImgLoader.Item item = (AsynImgLoader.Item)this.loader.queue.pop();
			if(item != null) {
				Bitmap bitmap = this.loader.getBitmap(item.key, false);
				if(bitmap == null && this.loader.callback != null) {
					bitmap = this.loader.callback.decode(item);
					if(bitmap != null) {
						item.bitmap = bitmap;
						this.loader.putItem(item);
						Message notifyMsg = this.loader.notifyHandler.obtainMessage();
						notifyMsg.obj = item;
						this.loader.notifyHandler.sendMessage(notifyMsg);
					}
				}
			}

		}
	}
}
