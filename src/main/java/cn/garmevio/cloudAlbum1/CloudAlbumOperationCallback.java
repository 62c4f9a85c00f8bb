/*
 * Holds process-wide static state for the album screens and two helpers that sort photos newest
 * first and group them by calendar day. Both helpers parse one timestamp string per photo as
 * seconds and sort the parsed values in descending order, with entries that failed to parse moved
 * to the end. Each value is then formatted as a day key, and photos are collected under that key
 * in a LinkedHashMap, so keys come out newest day first.
 */
package cn.garmevio.cloudAlbum1;

import cn.garmevio.storage2.entity.PhotoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudAlbumOperationCallback
{
	/**
	 * These public static mutable fields are read and written directly by other classes and keep
	 * their values for the life of the process.
	 */
	public static boolean isSelectMode = false;
	public static List<String> selectedPhotoIds = new ArrayList<String>();

	public static boolean allowSelect = true;
	public static int selectCount = 0;
	public static boolean isUploading = false;
	public static boolean isEditing = false;
	public static boolean showFolder = true;
	public static boolean showCheck = true;
	/** True until the photo picker has fetched the volume once. */
	public static boolean needRefreshVolume = true;
	public static List<TransPortInfo> transportQueue = new ArrayList<TransPortInfo>();

	protected static Map groupByCreateTime(List<PhotoInfo> list)
	{
		Map<String, List> map = new LinkedHashMap<>();
		// times and photoInfo are parallel arrays; a photo whose createAt fails to parse leaves
		// both of its slots null.
		Long[] times = new Long[list.size()];
		PhotoInfo[] photoInfo = new PhotoInfo[list.size()];
		for(int i = 0; i < list.size(); i++)
		{
			try
			{
				times[i] = Long.valueOf(list.get(i).createAt);
				photoInfo[i] = list.get(i);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		for(int i = 0; i < times.length; i++)
		{
			for(int j = i + 1; j < times.length; j++)
			{
				// Swaps whenever the later value is larger or the earlier slot is null, which
				// gives descending order with nulls last. Example: [5, null, 9] becomes [9, null,
				// 5] at i = 0 and [9, 5, null] at i = 1.
				if(times[j] != null && (times[i] == null || times[i] < times[j]))
				{
					Long temp = times[i];
					PhotoInfo info = photoInfo[i];
					times[i] = times[j];
					photoInfo[i] = photoInfo[j];
					times[j] = temp;
					photoInfo[j] = info;
				}
			}
		}
		for(int i = 0; i < list.size(); i++)
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
				// Unboxing a null slot throws here, and the catch skips it, so photos whose time
				// failed to parse never reach the map.
				long time = times[i];
				// Timestamps are treated as seconds, hence the multiply by 1000; the day is
				// formatted in the default time zone.
				String date = dateFormat.format(new Date(time * 1000l));

				if(map.containsKey(date))
				{
					map.get(date).add(photoInfo[i]);
				}
				else
				{
					List listPhoto = new ArrayList<PhotoInfo>();
					listPhoto.add(photoInfo[i]);
					map.put(date, listPhoto);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Same sorting and grouping as groupByCreateTime, keyed on updateTime instead of createAt.
	 */
	protected static Map groupByModifyTime(List<PhotoInfo> list)
	{
		Map<String, List> map = new LinkedHashMap<>();
		Long[] times = new Long[list.size()];
		PhotoInfo[] photoInfo = new PhotoInfo[list.size()];
		for(int i = 0; i < list.size(); i++)
		{
			try
			{
				times[i] = Long.valueOf(list.get(i).updateTime);
				photoInfo[i] = list.get(i);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		for(int i = 0; i < times.length; i++)
		{
			for(int j = i + 1; j < times.length; j++)
			{
				if(times[j] != null && (times[i] == null || times[i] < times[j]))
				{
					Long temp = times[i];
					PhotoInfo info = photoInfo[i];
					times[i] = times[j];
					photoInfo[i] = photoInfo[j];
					times[j] = temp;
					photoInfo[j] = info;
				}
			}
		}
		for(int i = 0; i < list.size(); i++)
		{
			try
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
				long time = times[i];
				String date = dateFormat.format(new Date(time * 1000l));

				if(map.containsKey(date))
				{
					map.get(date).add(photoInfo[i]);
				}
				else
				{
					List listPhoto = new ArrayList<PhotoInfo>();
					listPhoto.add(photoInfo[i]);
					map.put(date, listPhoto);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return map;
	}

}
