package cn.garmevio.clipImagePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.puzzle.RotationImg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClipPageTest
{
	/** T7: ok hands back the square under the crop frame (3/4 of the shorter side of the view). */
	@Test
	public void cropsTheSquareUnderTheFrame() throws Exception
	{
		MainActivity activity = AppStart.start();
		File file = new File(activity.getCacheDir(), "photo.png");
		Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		RotationImg img = new RotationImg();
		img.path = file.getPath();

		final Bitmap[] clipped = new Bitmap[1];
		ClipPage page = new ClipPage(activity);
		page.init(null, img, new ClipPage.clipCallBack()
		{
			@Override
			public void onClip(Bitmap bmp)
			{
				clipped[0] = bmp;
			}
		});
		activity.showPopPage(page);
		final ClipView clip = AppStart.find(page, ClipView.class);
		clip.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		clip.layout(0, 0, 400, 600);
		clip.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));
		AppStart.idleUntil(new BooleanSupplier()
		{
			public boolean getAsBoolean() { return clip.getClipBitmap() != null; }
		}, 5000);
		findOk(page).performClick();
		assertNotNull(clipped[0]);
		assertEquals(300, clipped[0].getWidth());
		assertEquals(300, clipped[0].getHeight());
	}

	static TextView findOk(View view)
	{
		TextView text = AppStart.find(view, TextView.class);
		return (TextView)((android.view.ViewGroup)text.getParent()).getChildAt(1);
	}
}
