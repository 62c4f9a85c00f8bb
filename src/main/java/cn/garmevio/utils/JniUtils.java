package cn.garmevio.utils;

import android.graphics.Bitmap;

import cn.garmevio.image.filter;
import cn.garmevio.imagecore.ImageUtils2Java;

import java.io.File;

/** Java versions of the native "utilitys" library's calls. */
public class JniUtils
{
	/**
	 * 高级透明位图读取
	 * 
	 * @param byte_picture
	 *            图片输入数据
	 * @param zoom_value
	 *            当图片过大时，将图片按倍数缩小显示
	 * @return null if proccess fail
	 */
	public static Bitmap readAlphaBitmap(byte[] byte_picture, int zoom_value)
	{
		// Callers hand in the file path as bytes.
		return ImageUtils2Java.decodeImage(new String(byte_picture), zoom_value);
	}

	/**
	 * 将input对应的bitmap置于alpha文件中
	 * 
	 * @param input
	 *            输入的bitmap
	 * @param mask
	 *            alpha内容bitmap
	 * @return 操作是否成功
	 */
	public static boolean getMaskedBitmap(Bitmap input, Bitmap mask)
	{
		if(input == null || mask == null || !input.isMutable())
		{
			return false;
		}
		filter.applyShapeMatting(input, mask);
		return true;
	}

	/**
	 * 判断filepath 下文件或文件夹是否存在
	 * 
	 * @param filepath
	 *            可由docpath,sdcardpath等拼凑而成
	 * @return 存在true 不存在false
	 */
	public static boolean isFileExist(String filepath)
	{
		return new File(filepath).exists();
	}
}
