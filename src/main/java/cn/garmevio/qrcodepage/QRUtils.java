/*
 * Builds a QR code bitmap from text with an optional logo painted over its centre, reads QR text
 * back out of a bitmap, and writes bitmaps to PNG files. Encoding turns each module of a ZXing
 * BitMatrix into a black or white pixel and copies the scaled logo over a central square. Decoding
 * hands the bitmap's pixels to ZXing. On each miss it recurses on a black/white copy made with a
 * stricter threshold. The static fields are shared by all calls, and decoding recycles the bitmap
 * it is given.
 */
package cn.garmevio.qrcodepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class QRUtils
{
	/**
	 * Half the side of the central logo square, in pixels; the logo is scaled to twice this and
	 * drawn around the matrix centre.
	 */
	private static int centerHalfSize = 50;
	/**
	 * Computed once at class load from centerHalfSize, so 100; scaleBitmap skips scaling for a
	 * source already this size on both sides.
	 */
	public static int targetSize = centerHalfSize * 2;
	/**
	 * Rewritten by every createQrCode call before its pixel loop; it picks whether the central
	 * square shows plain modules or logo pixels.
	 */
	private static boolean noLogo = false;
	private static int retryCount = 5;

	/**
	 * Returns a new ARGB bitmap the size of the encoded matrix. A null or recycled centerBitmap
	 * gives a plain code; the logo bitmap passed in is not drawn on.
	 */
	public static Bitmap createQrCode(String text, Bitmap centerBitmap) throws WriterException
	{
		// A recycled logo is handled the same as no logo.
		if(centerBitmap != null && !centerBitmap.isRecycled())
		{
			noLogo = false;
			// After scaling to 100x100, the offsets computed in the loop fall inside the logo
			// bitmap.
			centerBitmap = scaleBitmap(centerBitmap, centerHalfSize);
		}
		else
		{
			noLogo = true;
		}

		Hashtable hints = new Hashtable();
		// Level H is the highest ZXing error correction, so the code can still be read with part
		// of it hidden under the logo.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// The margin is a quiet zone of one module around the symbol.
		hints.put(EncodeHintType.MARGIN, 1);

		int px = 400;
		// The matrix is at least 400 pixels on each side; ZXing makes it larger if the symbol
		// needs more.
		BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, px, px, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int halfW = width / 2;
		int halfH = height / 2;
		int[] pixels = new int[width * height];
		int pixel;

		/**
		 * 读取图片的所有像素信息
		 */
		for(int y = 0; y < height; y++)
		{
			for(int x = 0; x < width; x++)
			{
				// The bounds are strict, so the square is 99 pixels wide: with a width of 400,
				// halfW is 200 and x runs from 151 to 249.
				if(x > halfW - centerHalfSize && x < halfW + centerHalfSize && y > halfH - centerHalfSize && y < halfH + centerHalfSize)
				{
					if(noLogo)
					{
						if(matrix.get(x, y))
						{
							pixels[y * width + x] = Color.BLACK;
						}
						else
						{
							pixels[y * width + x] = Color.WHITE;
						}
					}
					else
					{
						// Maps the square onto the logo: x 151 with halfW 200 reads logo column 1,
						// and x 249 reads column 99.
						pixel = centerBitmap.getPixel(x - halfW + centerHalfSize, y - halfH + centerHalfSize);
						// isLogoPixel returns false for every pixel, so each pixel of the central
						// square takes the logo colour, alpha included.
						if(isLogoPixel(pixel))
						{
							if(matrix.get(x, y))
							{
								pixels[y * width + x] = Color.BLACK;
							}
							else
							{
								pixels[y * width + x] = Color.WHITE;
							}
						}
						else
						{
							pixels[y * width + x] = pixel;
						}

					}


				}
				else
				{
					if(matrix.get(x, y))
					{
						pixels[y * width + x] = Color.BLACK;
					}
					else
					{
						pixels[y * width + x] = Color.WHITE;
					}
				}
			}
		}
		// ARGB_8888 keeps the alpha copied from the logo pixels.
		Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		dstBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return dstBitmap;
	}

	/**
	 * Returns false for any input.
	 */
	private static boolean isLogoPixel(int pixel)
	{
		return false;
	}

	/**
	 * Returns src itself when both sides already equal targetSize. Otherwise it returns a new
	 * bitmap stretched to halfSize * 2 on both sides, and the aspect ratio is not kept. For
	 * example, 200x100 with halfSize 50 is scaled by 0.5 and 1.0.
	 */
	public static Bitmap scaleBitmap(Bitmap src, int halfSize)
	{
		Bitmap bitmap;

		if(src.getWidth() == targetSize && src.getHeight() == targetSize)
		{
			bitmap = src;
		}
		else
		{
			Matrix matrix2 = new Matrix();
			matrix2.setScale((halfSize * 2.0f) / src.getWidth(), (halfSize * 2.0f) / src.getHeight());
			bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix2, true);
		}

		return bitmap;
	}

	/**
	 * Returns null when context or bitmap is null or the bitmap is recycled. Otherwise it makes up
	 * to five decode attempts with one shared pixel array. This works because every black/white
	 * copy has the same size as the original. The bitmap passed in is recycled either way.
	 */
	public static String decodeQrCode(Context context, Bitmap bitmap)
	{
		String ret = null;

		if(context != null && bitmap != null && !bitmap.isRecycled())
		{
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			ret = decodeWithRetries(context, bitmap, pixels, 5, null, 0);
		}

		return ret;
	}

	/**
	 * Decodes bitmap and, on NotFoundException, recurses with retries one lower on toBlackWhite of
	 * the kept colour copy. With retries 5, it decodes the original and then copies at thresholds
	 * 230, 205, 180 and 155. The sixth call, at 130, arrives with retries 0 and only recycles.
	 */
	public static String decodeWithRetries(Context context, Bitmap bitmap, int[] pixels, int retries, Bitmap last2, int index)
	{
		String result = null;
		if(bitmap != null && !bitmap.isRecycled() && retries > 0)
		{
			retries--;

			// pixels must hold at least width * height entries.
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

			RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));

			Result result1 = null;
			try
			{
				Map<DecodeHintType, Object> hints = new HashMap<>();
				hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
				result1 = new MultiFormatReader().decode(bitmap1, hints);
			}
			catch(NotFoundException e)
			{
				e.printStackTrace();

				// Not found: retry on a black/white version with a stricter threshold
				Bitmap last = null;
				// The first miss copies the original into last2 and later passes reuse it, so each
				// threshold is applied to the original colours and not to an earlier black/white
				// result.
				if(last2 == null)
				{
					last = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				else
				{
					last = last2;
				}

				if(bitmap != null && !bitmap.isRecycled())
				{
					// On the first miss this recycles the caller's bitmap; the colour copy made
					// above is kept.
					bitmap.recycle();
				}

				// index counts the misses so far and raises the threshold step each time.
				Bitmap bmp = toBlackWhite(last, ++index);
				// Returning here skips the cleanup below in this frame; the deepest call recycles
				// the shared copy and the last black/white bitmap.
				return decodeWithRetries(context, bmp, pixels, retries, last, index);
			}
			if(result1 != null)
			{
				result = result1.getText();
			}
		}

		// Reached on a successful decode, on a miss that is not a NotFoundException, and when
		// retries has run out.
		if(last2 != null && !last2.isRecycled())
		{
			last2.recycle();
		}
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}

		return result;
	}

	/**
	 * Returns a new opaque RGB_565 bitmap of the same size as bmp, or null if bmp is null or
	 * recycled. Each pixel is drawn white or black, one point at a time.
	 */
	public static Bitmap toBlackWhite(Bitmap bmp, int scan)
	{
		Bitmap bmpReturn = null;
		if(bmp != null && !bmp.isRecycled())
		{
			int grey;
			int r, g, b;
			bmpReturn = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas1 = new Canvas(bmpReturn);
			Paint paint1 = new Paint();
			paint1.setARGB(255, 255, 255, 255);
			Paint paint2 = new Paint();
			paint2.setARGB(255, 0, 0, 0);
			for(int i = 0; i < bmp.getHeight(); i++)
			{
				for(int j = 0; j < bmp.getWidth(); j++)
				{
					grey = bmp.getPixel(j, i);

					// 分离三原色
					r = ((grey & 0xFF0000) >> 16);
					g = ((grey & 0xFF00) >> 8);
					b = (grey & 0xFF);

					// 转化成灰度像素
					grey = (int)(r * 0.3f + g * 0.59f + b * 0.11f);
					grey = 0xFF000000 | (grey << 16) | (grey << 8) | grey;

					// top is 230 for scan 1 and 180 for scan 3. After the grey packing r, g and b
					// are equal, so the three tests act as one: grey 124 is black at every scan up
					// to 5.
					int top = 255 - (scan * 25);
					if(((grey & 0xFF0000) >> 16) >= top && ((grey & 0xFF00) >> 8) >= top && (grey & 0xFF) >= top)
					{
						canvas1.drawPoint(j, i, paint1);
					}
					else
					{
						canvas1.drawPoint(j, i, paint2);
					}
				}
			}
		}

		return bmpReturn;
	}

	/**
	 * outDir is opened as the output file path. When it is null, a file named by the current time
	 * in the external storage root is used. Errors are printed, not thrown.
	 */
	public static void saveBitmapAsPng(String outDir, Bitmap bmp)
	{
		if(outDir == null)
		{
			outDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + new Date().getTime();
		}

		try
		{
			//创建字节数组输出流
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The source is drawn onto a new ARGB_8888 bitmap, and the PNG is encoded from that
			// copy; bmp itself is only read.
			Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(bmp, 0, 0, null);
			// PNG is lossless, so Android ignores the quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			byte[] b = os.toByteArray();

			//创建字节数组输入流
			ByteArrayInputStream is = new ByteArrayInputStream(b);

			//定义输出文件
			FileOutputStream fos = new FileOutputStream(outDir);

			//创建缓冲区
			byte[] buffer = new byte[1024];

			//判断输入流中的数据是否已经读完的标识
			int length = 0;

			//循环将输入流读入到缓冲区当中，(len=in.read(buffer))>0
			//就表示in里面还有数据
			while((length = is.read(buffer)) > 0)
			{
				//使用FileOutputStream将缓冲区的数据写入到指定的文件当中
				fos.write(buffer, 0, length);
			}

			//关闭输入流
			is.close();
			//关闭输出流
			fos.close();
			bitmap.recycle();

		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
