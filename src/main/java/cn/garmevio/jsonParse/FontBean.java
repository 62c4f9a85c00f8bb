/*
 * Holds one font resource record, with a toString for logging.
 */
package cn.garmevio.jsonParse;

import java.util.HashMap;

public class FontBean
{
	public int id;
	public String fileTrackId;
	public String name;
	public int type;
	public String resType;
	public int resTypeId;
	public int order;
	public int trackingCode;
	public String tags;
	public String thumb80;
	public String thumb120;
	/**
	 * Free-form extra data; toString prints only the value stored under the key info.
	 */
	public HashMap<String, Object> info;

	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append("FontBean [id=").append(id);
		buffer.append(", fileTrackId=").append(fileTrackId);
		buffer.append(", name=").append(name);
		buffer.append(", type=").append(type);
		buffer.append(", resType=").append(resType);
		buffer.append(", resTypeId=").append(resTypeId);
		buffer.append(", order=").append(order);
		buffer.append(", trackingCode=").append(trackingCode);
		buffer.append(", tags=").append(tags);
		buffer.append(", thumb80=").append(thumb80);
		buffer.append(", thumb120=").append(thumb120);
		// A null map prints the text null; a map without an info key prints null too, since
		// HashMap.get returns null.
		buffer.append(", info=").append(info == null ? "null" : info.get("info"));
		buffer.append("]");
		return buffer.toString();
	}

}
