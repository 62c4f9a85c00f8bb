package cn.garmevio.utils;

public class MyStringUtils
{
	/** Drops every whitespace character, e.g. " 255, 0 " gives "255,0". */
	public static String removeSpace(String str)
	{
		return str == null ? null : str.replaceAll("\\s", "");
	}

	/** Keeps only the digits and minus signs, e.g. " 12px" gives "12", ready for Integer.parseInt. */
	public static String cleanNumber(String str)
	{
		return str == null ? null : str.replaceAll("[^0-9-]", "");
	}
}
