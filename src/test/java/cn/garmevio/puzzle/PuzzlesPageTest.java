package cn.garmevio.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.janeplus.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzlesPageTest
{
	MainActivity activity;
	PuzzlesPage page;
	PolygonPage polygon;

	/** Opens page 3 on two photos the test writes: red left, blue right. */
	void open() throws Exception
	{
		activity = AppStart.start();
		File dir = new File(activity.getCacheDir(), "photos");
		RotationImg[] images = {photo(dir, "red.png", Color.RED), photo(dir, "blue.png", Color.BLUE)};
		StyleBean style = new StyleBean();
		style.sizeRatio = new HashMap<>();
		style.sizeRatio.put("2", "1");
		style.point = new HashMap<>();
		style.point.put("2", Arrays.asList("0.1,0.1,0.5,0.1,0.5,0.9,0.1,0.9", "0.5,0.1,0.9,0.1,0.9,0.9,0.5,0.9"));
		style.bgcolor = "ffffff";
		style.textDic = new HashMap<>();
		HashMap<String, String> text = new HashMap<>();
		String[] keys = {"Frame", "0.1,0.1,0.9,0.1,0.9,0.3,0.1,0.3", "Font", "none", "FontColor", "ff000000", "autoStr", "Title",
				"leftLineDistance", "0", "LayoutHeight", "100", "LayoutWidth", "600", "MaxFontSize", "60", "MinFontSize", "20",
				"linespace", "0", "alignment", "0"};
		for(int i = 0; i < keys.length; i += 2)
		{
			text.put(keys[i], keys[i + 1]);
		}
		style.textDic.put("2", new ArrayList<>(Arrays.asList(text)));
		style.templatePreview = new TemplatePreview();
		style.templatePreview.setTheme(1);
		style.templatePreview.setFile_tracking_id("t1");
		style.templatePreview.setId(1L);
		activity.showPuzzlesPage(images, style, false);
		page = (PuzzlesPage)activity.getCurrentPage();
		awaitPhotos();
	}

	/** Runs the looper until the page has laid out and loaded every photo. */
	void awaitPhotos() throws Exception
	{
		polygon = AppStart.find(page, PolygonPage.class);
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.puzzlesView.isReady() && !polygon.isPuzzleInitialized(), 10000));
		settle();
	}

	static RotationImg photo(File dir, String name, int color) throws Exception
	{
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		RotationImg img = new RotationImg();
		img.path = file.getPath();
		return img;
	}

	int pixel(float fx, float fy)
	{
		Bitmap out = polygon.puzzlesFrame.puzzlesView.captureView();
		return out.getPixel((int)(out.getWidth() * fx), (int)(out.getHeight() * fy));
	}

	void settle() throws Exception
	{
		for(int i = 0; i < 50; i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** P1: the page opens on the template and renders each photo in its cell. */
	@Test
	public void rendersPhotosIntoTemplateCells() throws Exception
	{
		open();
		assertEquals(2, polygon.puzzlesFrame.getTemplate().cellPoints.size());
		assertEquals(Color.RED, pixel(0.3f, 0.5f));
		assertEquals(Color.BLUE, pixel(0.7f, 0.5f));
	}

	/** P2: swapping two cells swaps the photos drawn in them. */
	@Test
	public void swapsPhotos() throws Exception
	{
		open();
		polygon.puzzlesFrame.swapImages(0, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(Color.BLUE, pixel(0.3f, 0.5f));
		assertEquals(Color.RED, pixel(0.7f, 0.5f));
	}

	/** P6: "add link" puts a hot link box on the page; its delete button removes it. */
	@Test
	public void addsAndDeletesHotLink() throws Exception
	{
		open();
		((PolygonPage.BottomBarCallback)field(page, "bottomBarCallback")).onAddLink();
		HotLinkEditView links = polygon.puzzlesFrame.getHotLinkEditView();
		assertEquals(1, polygon.puzzlesFrame.getHotLinkInfos().size());
		DragScaleView box = AppStart.find(links, DragScaleView.class);
		page.dragClickListener.onDeleteClick(links, box, 0);
		assertEquals(0, polygon.puzzlesFrame.getHotLinkInfos().size());
	}

	/** P7: tapping a QR code slot opens the QR code editor over the page. */
	@Test
	public void opensQRCodeEditor() throws Exception
	{
		open();
		((PolygonPuzzlesView.OnItemClickListener)field(polygon, "itemClickListener")).onItemLongClick(0);
		ShadowLooper.idleMainLooper();
		assertNotNull(AppStart.find(activity.getWindow().getDecorView(), cn.garmevio.qrcodepage.EditQRCodeInfoPage.class));
	}

	/** P9: choosing another template keeps the photos and applies the new layout. */
	@Test
	public void changesTemplateKeepingPhotos() throws Exception
	{
		open();
		StyleBean other = new StyleBean();
		other.sizeRatio = new HashMap<>();
		other.sizeRatio.put("2", "0.5");
		other.point = new HashMap<>();
		other.point.put("2", new ArrayList<>(Arrays.asList("0,0,1,0,1,0.5,0,0.5", "0,0.5,1,0.5,1,1,0,1")));
		other.bgcolor = "ffffff";
		other.textDic = new HashMap<>();
		other.templatePreview = new TemplatePreview();
		other.templatePreview.setTheme(1);
		page.setTempleData(other);
		awaitPhotos();
		assertEquals(0.5f, polygon.puzzlesFrame.getTemplate().ratio, 0.001f);
		assertEquals(Color.RED, pixel(0.5f, 0.25f));
		assertEquals(Color.BLUE, pixel(0.5f, 0.75f));
	}

	/** P5: picking a background colour paints the page around the cells. */
	@Test
	public void changesBackgroundColour() throws Exception
	{
		open();
		assertEquals(Color.WHITE, pixel(0.02f, 0.02f));
		ArrayList<?> buttons = (ArrayList<?>)field(page, "colorButtons");
		cn.garmevio.ui.CircleButtonV2 button = (cn.garmevio.ui.CircleButtonV2)buttons.get(3);
		((cn.garmevio.ui.CircleButtonV2.OnCkickInterface)field(page, "colorClickListener")).onToggle(button, false);
		settle();
		assertTrue(Color.WHITE != pixel(0.02f, 0.02f));
	}

	/** P10: "done" renders the page and stores its picture with the work's draft. */
	@Test
	public void savesRenderedPageToDraft() throws Exception
	{
		open();
		((android.view.View)field(page, "confirmButton")).performClick();
		AppStart.idleUntil(() -> cn.garmevio.h5Data.AllPageBeans.current.htmlName != null
				&& new File(cn.garmevio.h5Data.AllPageBeans.current.htmlName, "SmallPic").list().length > 0, 10000);
		File[] files = new File(cn.garmevio.h5Data.AllPageBeans.current.htmlName, "SmallPic").listFiles();
		assertTrue(files != null && files.length == 1);
		Bitmap saved = android.graphics.BitmapFactory.decodeFile(files[0].getPath());
		int p = saved.getPixel(saved.getWidth() * 3 / 10, saved.getHeight() / 2);
		assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
	}

	/** P4: text typed in the editor replaces the template text and is drawn on the page. */
	@Test
	public void editsTemplateText() throws Exception
	{
		open();
		Bitmap before = polygon.puzzlesFrame.puzzlesView.captureView().copy(Bitmap.Config.ARGB_8888, false);
		PolygonTemplate template = polygon.puzzlesFrame.getTemplate();
		((PolygonPuzzlesView.OnTextClickListener)field(polygon.puzzlesFrame.puzzlesView, "textClickListener")).onTextClick(0, template, new android.graphics.Rect(0, 0, 286, 286));
		settle();
		((WatermatkEditText)field(page, "watermarkEditText")).setText("Hello");
		page.inputListener.onConfirm();
		settle();
		assertEquals("Hello", template.texts.get(0).text);
		assertTrue(!before.sameAs(polygon.puzzlesFrame.puzzlesView.captureView()));
	}

	/** P8: tapping a business card slot opens the card editor over the page. */
	@Test
	public void opensBusinessCardEditor() throws Exception
	{
		open();
		((PolygonPuzzlesView.OnItemClickListener)field(polygon, "itemClickListener")).onCardClick(0, 0, new ArrayList<cn.garmevio.cardpage.CardInfo>());
		ShadowLooper.idleMainLooper();
		assertNotNull(AppStart.find(activity.getWindow().getDecorView(), cn.garmevio.cardpage.EditBusinessCardPage.class));
	}
}
