package cn.garmevio.qrcodepage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QRUtilsTest
{
	/** The QR code made for the card's text reads back as that text. */
	@Test
	public void qrCodeDecodesToItsText() throws Exception
	{
		Bitmap qr = QRUtils.createQrCode("http://example.test/work?id=12", null);
		assertEquals(400, qr.getWidth());
		assertEquals("http://example.test/work?id=12", QRUtils.decodeQrCode(RuntimeEnvironment.getApplication(), qr));
	}
}
