package cn.garmevio.puzzle;

import cn.garmevio.pagePhotoPicker.ImageStore;

/**
 * Pairs an image path with a rotation; path starts null and rotation 0.
 */
public class RotationImg
{
	public String path = null;
	public int rotation = 0;

	/** The photo picker's records of these images, as its page args hold them in slot 0. */
	public static ImageStore.ImageInfo[] toPickerInfos(RotationImg[] imgs)
	{
		ImageStore.ImageInfo[] infos = new ImageStore.ImageInfo[imgs.length];
		for(int i = 0; i < imgs.length; i++)
		{
			infos[i] = new ImageStore.ImageInfo();
			infos[i].path = imgs[i].path;
			infos[i].rotation = imgs[i].rotation;
		}
		return infos;
	}
}
