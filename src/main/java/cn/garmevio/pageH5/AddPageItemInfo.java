/*
 * Mutable description of one tile bound by AddPageIconItem.setItemInfo: type picks which layer the
 * tile shows, and for image items position, index, localImage, path, dimmed and enabled drive the
 * preview, badge and buttons.
 */
package cn.garmevio.pageH5;

public class AddPageItemInfo
{
	public String path = null;
	public boolean localImage = false;
	public boolean dimmed = false;
	/**
	 * Type codes matched against type; the default type -1 matches none of them.
	 */
	public static int TYPE_EMPTY = 0;
	public static int TYPE_IMAGE = 1;
	public static int TYPE_ADD = 2;
	public static int TYPE_LOADING = 3; 
	public int type = -1;
	public int position = -1;
	public int index = -1;
	public boolean enabled = true; 
	
	public boolean addDisabled = false; 
	/**
	 * Compared with position to choose between the lone remove button (deleteType) and the copy
	 * and delete pair (copyType).
	 */
	public int deleteType = 0;
	public int copyType = 1;
	
	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean getDimmed() {
		return dimmed;
	}

	public void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public boolean getLocalImage() {
		return localImage;
	}
	
	public void setLocalImage(boolean localImage)
	{
		this.localImage = localImage;
	}

	public int getType()
	{
		return type;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Copies only path, localImage, dimmed, type, position and index; the copy gets the defaults
	 * enabled true, addDisabled false, deleteType 0 and copyType 1.
	 */
	public static AddPageItemInfo copyOf(AddPageItemInfo itemInfo) {
		AddPageItemInfo info = new AddPageItemInfo();
		info.path = itemInfo.path;
		info.localImage = itemInfo.localImage;
		info.dimmed = itemInfo.dimmed;
		info.type = itemInfo.type;
		info.position = itemInfo.position;
		info.index = itemInfo.index;
		return info;
	}
}
