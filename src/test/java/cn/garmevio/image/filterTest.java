/*
 * Checks filter's blending and shape cutting on 4×4 solid bitmaps, reading a single pixel after
 * each call.
 */
package cn.garmevio.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class filterTest
{
	private static Bitmap filled(int color)
	{
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	/** Blending by mode and opacity, and cutting a picture to a shape's alpha. */
	@Test
	public void blendsByModeAndCutsToTheShape()
	{
		Bitmap dst = filled(0xff804020);
		filter.composite(dst, filled(0xff808080), 0, filter.MULTIPLY, 255);
		// Multiply by mid-grey scales each channel by about 128/255: 0x80 gives 0x40, 0x40 gives
		// 0x20 and 0x20 gives 0x10.
		assertEquals(0xff402010, dst.getPixel(1, 1));

		dst = filled(0xff000000);
		filter.composite(dst, filled(0xffffffff), 0, filter.NORMAL, 128);
		// Normal mode at opacity 128 of 255 lays white about halfway over black, so each channel
		// becomes 0x80.
		assertEquals(0xff808080, dst.getPixel(1, 1));

		Bitmap shape = filled(0x00000000);
		shape.setPixel(0, 0, 0xff000000);
		Bitmap pic = filter.applyShapeMatting(filled(0xffff0000), shape);
		assertEquals(0xffff0000, pic.getPixel(0, 0));
		// Only the top byte is checked: where the shape is transparent the picture's alpha must be
		// 0, whatever its colour bytes.
		assertEquals(0, pic.getPixel(1, 1) >>> 24);
	}
}
