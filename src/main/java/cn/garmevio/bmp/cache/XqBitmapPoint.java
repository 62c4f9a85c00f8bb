/*
 * Light marker holding a key id, a time, an active flag and a tag. Its fields are package-private,
 * so code in the same package may set them directly.
 */
package cn.garmevio.bmp.cache;

public class XqBitmapPoint {

	long keyId;
	long whenTime;
	boolean active;
	Object tag;

	public long getKeyId() {
		return keyId;
	}

	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public long getWhenTime() {
		return whenTime;
	}

	public void setWhenTime(long whenTime) {
		this.whenTime = whenTime;
	}
}
