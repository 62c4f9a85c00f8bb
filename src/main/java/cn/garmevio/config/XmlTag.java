package cn.garmevio.config;

import java.util.ArrayList;

/**
 * One element of config.xml as Configure.saveConfig builds it: a tag holding text-only values
 * and child tags. Values are written as they are (booleans as 1 or 0), without escaping.
 */
public class XmlTag
{
	private static int nextId = 0;

	public final int id;
	public final int parentId;
	private final String name;
	private final ArrayList<String[]> values = new ArrayList<String[]>();
	private final ArrayList<XmlTag> children = new ArrayList<XmlTag>();

	public XmlTag(int parentId, String name)
	{
		this.id = nextId++;
		this.parentId = parentId;
		this.name = name;
	}

	public void addValue(String key, String value)
	{
		values.add(new String[]{key, value == null ? "" : value});
	}

	public void addValue(String key, boolean value)
	{
		addValue(key, value ? "1" : "0");
	}

	public void addValue(String key, long value)
	{
		addValue(key, String.valueOf(value));
	}

	public void addChild(XmlTag child)
	{
		children.add(child);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if(parentId == -1)
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append('<').append(name).append(">\n");
		for(String[] v : values)
			sb.append('<').append(v[0]).append('>').append(v[1]).append("</").append(v[0]).append(">\n");
		for(XmlTag child : children)
			sb.append(child);
		sb.append("</").append(name).append(">\n");
		return sb.toString();
	}
}
