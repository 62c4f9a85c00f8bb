/*
 * Holds one bitmap with its point, a key id, its creation time, an active flag and a free tag.
 * Setting the active flag also updates the attached point.
 */
package cn.garmevio.bmp.cache;

import android.graphics.Bitmap;

public class XqBitmap {

	public Bitmap bitmap;

	public XqBitmapPoint point;

	public long keyId;

	public long whenTime;

	public XqBitmap() {
		// The creation time is stamped here only, never when the bitmap is assigned later.
		whenTime = System.currentTimeMillis();
		isActive = false;
	}

	public boolean isActive;

	public XqBitmapPoint getPoint() {
		return point;
	}

	public void setPoint(XqBitmapPoint point) {
		this.point = point;
	}

	public long getKeyId() {
		return keyId;
	}

	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * Only the active flag is copied to the point. The point's keyId and whenTime are set apart
	 * from this object.
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
		if (point != null) {
			point.setActive(isActive);
		}
	}
	public Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		// Fields are joined with no separator between one value and the next label.
		StringBuilder sb = new StringBuilder();

		sb.append("bitmap=>");
		sb.append(bitmap != null ? bitmap.toString() : "null");

		sb.append("whenTime=>");
		sb.append(whenTime);

		sb.append("isActive=>");
		sb.append(isActive);

		sb.append("keyId=>");
		sb.append(keyId);
		
		sb.append("tag=>");
		sb.append(tag != null ? tag.toString() : "null");
		return sb.toString();
	}

}
