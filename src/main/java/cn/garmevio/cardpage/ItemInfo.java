/*
 * Wraps a CardInfo with view-side flags, passing name, value and key reads and writes through to
 * it; while the wrapped info is null, setters do nothing and getters return "" for the name but
 * null for value and key.
 */
package cn.garmevio.cardpage;

public class ItemInfo
{
	private CardInfo info;

	private boolean selected = false;
	private boolean editable = true;
	private int tabIndex = 0;

	public ItemInfo()
	{
		info = new CardInfo();
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getItemName()
	{
		return info != null ? info.itemName : "";
	}

	public void setItemName(String itemName)
	{
		if(info != null){
			info.itemName = itemName;
		}
	}

	public String getItemValue()
	{
		return info != null ? info.itemValue : null;
	}

	public void setItemValue(String itemValue)
	{
		if(info != null){
			info.itemValue = itemValue;
		}
	}

	public String getKey() {
		return info != null ? info.key : null;
	}

	public void setKey(String key){
		if(info != null){
			info.key = key;
		}
	}

	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Keeps its own flag and the wrapped isSel in step; isSelected reads only the local flag, so
	 * an info passed to setInfo with isSel true reads as unselected until setSelected is called.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
		if(info != null){
			info.isSel = selected;
		}
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public CardInfo getInfo() {
		return info;
	}

	public void setInfo(CardInfo info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "ItemInfo [itemName=" + (info != null ? info.itemName : "null") +
						", itemValue=" + (info != null ? info.itemValue : "null") +
						", tab=" + (info != null ? info.key : "null") +
						", selected=" + selected +
						", editable=" + editable + "]";
	}
}
