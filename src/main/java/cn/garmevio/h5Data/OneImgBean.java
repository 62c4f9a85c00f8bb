package cn.garmevio.h5Data;

import android.graphics.Bitmap;

/**
 * One element of a page: an image, text, QR code or background layer, its box, animation and
 * the paths of its files. AllPageBean.copyOneImg, h5Utils and H5DraftBoxUtils read and write it.
 */
public class OneImgBean {
	public float rotation;
	public float scale = 1;
	public int animType;

	public String name;
	public String netName;
	public String path;
	public String netPath;
	public String relativePath;
	public String iconPath;
	public String picPath;
	public Bitmap bitmap;
	public float left;
	public float top;
	public float width;
	public float height;
	public float atlasX;
	public float atlasY;
	public float area;
	public float delay;
	public float cumulativeProbability;
	public int type;
	public int index;
	public int maskMode;
	public boolean visible = true;
	public boolean aligned = false;
	public boolean groupA = false;
	public boolean groupB = false;
	public boolean groupC = false;
	public boolean groupD = false;
	public boolean hasMask = false;
	public boolean hasLink = false;
	public boolean isSpecialShape = false;
	public boolean isXorYSame = false;
	public String linkUrl;
	public String maskName;
	public String maskPath;
	public String maskFilePath;
	public String qrName;
	public String qrPath;
}
