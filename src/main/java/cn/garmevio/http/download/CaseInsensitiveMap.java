package cn.garmevio.http.download;

import java.util.TreeMap;

/**
 * Header map whose keys match without regard to case ("charset" finds "Charset").
 */
public class CaseInsensitiveMap<V> extends TreeMap<String, V>
{
	public CaseInsensitiveMap()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}
}
