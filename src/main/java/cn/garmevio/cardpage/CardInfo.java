/*
 * Holds one contact-card entry as a key, a display name, a value and a selection flag, with three
 * ways to make a field-by-field copy that shares the same String instances.
 */
package cn.garmevio.cardpage;

import java.io.Serializable;

public class CardInfo implements  Serializable
{
	public String key = "";
	public String itemValue = "";
	public String itemName = "";
	public boolean isSel = false;

	/**
	 * Delegates to copy() rather than Object.clone, so no CloneNotSupportedException is thrown
	 * even though Cloneable is not implemented.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CardInfo [key=");
		builder.append(key);
		builder.append(", itemValue=");
		builder.append(itemValue);
		builder.append(", itemName=");
		builder.append(itemName);
		builder.append(", isSel=");
		builder.append(isSel);
		builder.append("]");
		return builder.toString();
	}

	public CardInfo copy()
	{
		CardInfo info = new CardInfo();
		info.key = this.key;
		info.itemName = this.itemName;
		info.itemValue = this.itemValue;
		info.isSel = this.isSel;

		return info;
	}

	/**
	 * Same as copy() but static; a null src throws NullPointerException.
	 */
	public static CardInfo copyOf(CardInfo src)
	{
		CardInfo info = new CardInfo();
		info.key = src.key;
		info.itemName = src.itemName;
		info.itemValue = src.itemValue;
		info.isSel = src.isSel;

		return info;

	}
}
