package cn.garmevio.utils;

import android.graphics.Bitmap;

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
	public static native Bitmap readAlphaBitmap(byte[] byte_picture, int zoom_value);

	/**
	 * 将input对应的bitmap置于alpha文件中
	 * 
	 * @param input
	 *            输入的bitmap
	 * @param mask
	 *            alpha内容bitmap
	 * @return 操作是否成功
	 */
	public static native boolean getMaskedBitmap(Bitmap input, Bitmap mask);

	/**
	 * 判断filepath 下文件或文件夹是否存在
	 * 
	 * @param filepath
	 *            可由docpath,sdcardpath等拼凑而成
	 * @return 存在true 不存在false
	 */
	public static native boolean isFileExist(String filepath);

	/**
	 * The library loads when the class initializes. If it cannot load, the first use of this class
	 * fails with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("utilitys");
	}
}
