/*
 * Checks that an effect from the list MakeMixAndEffect loads at app start visibly recolours a
 * plain grey bitmap.
 */
package cn.garmevio.ImageEffect;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MakeMixAndEffectTest
{
	/** A filter from the effect list loaded at start changes the photo. */
	@Test
	public void appliesAFilterLoadedAtStart()
	{
		MainActivity activity = AppStart.start();
		// Returns once effectInfosByColor is set, or after 10 s.
		AppStart.idleUntil(new BooleanSupplier()
		{
			public boolean getAsBoolean() { return MakeMixAndEffect.effectInfosByColor != null; }
		}, 10000);
		int index = MakeMixAndEffect.indexOfColor("OLINA");
		// Above 0, so the name was found at a later position.
		assertTrue(index > 0);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Every pixel is the same grey, so any change at the centre comes from the filter.
		photo.eraseColor(0xff808080);
		Bitmap filtered = MakeMixAndEffect.applyEffectAt(activity, photo, index, true);
		assertNotEquals(0xff808080, filtered.getPixel(4, 4));
	}
}
