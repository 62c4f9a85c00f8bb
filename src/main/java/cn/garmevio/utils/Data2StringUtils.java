package cn.garmevio.utils;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.cardpage.CardResource;

/** Text for template fields and times. */
public class Data2StringUtils
{
	/**
	 * The value the user entered on the business card for this field (key such as the text
	 * type of a template text); null when the card has none.
	 */
	public static String getCardText(String textType)
	{
		if(CardResource.cards == null)
		{
			CardResource.loadCards();
		}
		if(CardResource.cards != null && textType != null)
		{
			for(CardInfo card : CardResource.cards)
			{
				if(textType.equals(card.key) && card.itemValue != null && card.itemValue.length() > 0)
				{
					return card.itemValue;
				}
			}
		}
		return null;
	}

	/** The text a template text's data holds; null for no data. */
	public static String toText(Object data)
	{
		return data != null ? data.toString() : null;
	}

	/** The time from start to end (ms) as days, hours and minutes, e.g. "2天3小时5分". */
	public static String getTimeSpan(long start, long end)
	{
		long minutes = Math.max(0, end - start) / 60000;
		return (minutes / 1440) + "天" + (minutes / 60 % 24) + "小时" + (minutes % 60) + "分";
	}
}
