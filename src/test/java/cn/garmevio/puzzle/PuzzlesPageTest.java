package cn.garmevio.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import cn.garmevio.cardpage.CardResource;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.Works;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.StartJobsTest;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartJobsTest.ShadowAssetFolders.class)
public class PuzzlesPageTest
{
	public MainActivity activity;
	public PuzzlesPage page;
	public PolygonPage polygon;

	/**
	 * Opens page 3 as a new user does: create, the editor's cover row, the served cover template id (2003 two photos
	 * side by side under a title, 2010 stacked, 2011 with a QR code slot, 2012 with a business card slot),
	 * the red and then the blue photo.
	 */
	void open(String id) throws Exception
	{
		if(activity == null)
		{
			activity = Works.start();
		}
		page = Works.coverPage(activity, id);
		awaitPhotos();
	}

	/** Runs the looper until the page has laid out and loaded every photo. */
	public void awaitPhotos() throws Exception
	{
		polygon = AppStart.find(page, PolygonPage.class);
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.puzzlesView.isReady() && !polygon.isPuzzleInitialized(), 10000));
		settle();
	}

	public int pixel(float fx, float fy)
	{
		Bitmap out = polygon.puzzlesFrame.puzzlesView.captureView();
		return out.getPixel((int)(out.getWidth() * fx), (int)(out.getHeight() * fy));
	}

	/** Runs the looper a second on (frames wait for its clock). */
	public void settle() throws Exception
	{
		AppStart.idleUntil(() -> false, 1000);
	}

	static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The page opens on the template and renders each photo in its cell; no loading dialog stays up. */
	@Test
	public void rendersPhotosIntoTemplateCells() throws Exception
	{
		open("2003");
		assertEquals(2, polygon.puzzlesFrame.getTemplate().cellPoints.size());
		assertEquals(Color.RED, pixel(0.3f, 0.6f));
		assertEquals(Color.BLUE, pixel(0.7f, 0.6f));
		// the load's "加载图片中" dialog closed; no other left blocking the page
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** Touches view v through the window as a finger does: down at (fx0, fy0), moving to (fx1, fy1) if that differs, up there (fractions of v). */
	void touch(View v, float fx0, float fy0, float fx1, float fy1) throws Exception
	{
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View decor = activity.getWindow().getDecorView();
		float x0 = at[0] + v.getWidth() * fx0, y0 = at[1] + v.getHeight() * fy0, x1 = at[0] + v.getWidth() * fx1, y1 = at[1] + v.getHeight() * fy1;
		decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		if(x0 != x1 || y0 != y1)
		{
			decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x0 + 1, y0, 0));
			decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
		}
		decor.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
		settle();
	}

	/** A photo dragged onto the other cell swaps places with that cell's photo. */
	@Test
	public void swapsPhotos() throws Exception
	{
		open("2003");
		touch(polygon.puzzlesFrame.puzzlesView, 0.3f, 0.6f, 0.7f, 0.6f);
		assertEquals(Color.BLUE, pixel(0.3f, 0.6f));
		assertEquals(Color.RED, pixel(0.7f, 0.6f));
	}

	/** The "add link" button puts a link box on the page; its delete corner removes it; a link typed for a box is kept in the page's draft on "done". */
	@Test
	public void addsDeletesAndSavesHotLink() throws Exception
	{
		open("2003");
		HotLinkEditView links = polygon.puzzlesFrame.getHotLinkEditView();
		((View)field(polygon, "linkButton")).performClick();
		settle();
		DragScaleView box = AppStart.find(links, DragScaleView.class);
		float fx = 1 - box.getBorderHorOffset() / (float)box.getWidth(), fy = box.getBorderVerOffset() / (float)box.getHeight();
		touch(box, fx, fy, fx, fy);
		assertEquals(0, polygon.puzzlesFrame.getHotLinkInfos().size());
		((View)field(polygon, "linkButton")).performClick();
		settle();
		touch(AppStart.find(links, DragScaleView.class), 0.5f, 0.5f, 0.5f, 0.5f);
		assertEquals(View.VISIBLE, ((View)field(page, "bottomPanel")).getVisibility());
		((android.widget.EditText)field(page, "linkEditText")).setText("http://example.com/p6");
		((View)field(page, "linkConfirmButton")).performClick();
		done(activity, page, 0);
		ArrayList<DraftBoxDatas.draftdata> saved = draft(0);
		assertEquals("http://example.com/p6", saved.get(0).hotLinks.get(0).linkText);
	}

	/** Taps the lower half of each photo cell: the tap opens that cell's menu, not the editor of the slot the photos lie over; a second tap closes it. */
	private void tapsCellsNot(Class<? extends View> slotEditor) throws Exception
	{
		View menu = (View)field(polygon, "controlMenu");
		for(android.graphics.PointF[] cell : polygon.puzzlesFrame.getTemplate().cellPoints)
		{
			float fx = (cell[0].x + cell[2].x) / 2, fy = cell[0].y + (cell[2].y - cell[0].y) * 3 / 4;
			touch(polygon.puzzlesFrame.puzzlesView, fx, fy, fx, fy);
			assertEquals(View.VISIBLE, menu.getVisibility());
			assertTrue(AppStart.find(activity.getWindow().getDecorView(), slotEditor) == null);
			touch(polygon.puzzlesFrame.puzzlesView, fx, fy, fx, fy); // a second tap closes the menu
			assertEquals(View.GONE, menu.getVisibility());
		}
	}

	/**
	 * A tap on the template's QR code slot opens the QR editor; a link typed there and confirmed is drawn in the slot as its QR code and kept on the template for the draft; "done" renders it into the work's QR layer.
	 * The QR lies under the photos: a tap on the lower half of each photo cell opens that cell's menu, not the QR editor.
	 */
	@Test
	public void addsQRCodeToPage() throws Exception
	{
		open("2011");
		PolygonPuzzlesView view = polygon.puzzlesFrame.puzzlesView;
		tapsCellsNot(cn.garmevio.qrcodepage.EditQRCodeInfoPage.class);
		touch(view, 0.5f, 0.78f, 0.5f, 0.78f);
		View decor = activity.getWindow().getDecorView();
		Object editor = AppStart.find(decor, cn.garmevio.qrcodepage.EditQRCodeInfoPage.class);
		((cn.garmevio.ui.CheckBoxV1)field(field(editor, "linkItem"), "checkBox")).getCompoundButton().performClick();
		((android.widget.EditText)field(editor, "inputEdit")).setText("http://example.com/p7");
		((View)field(editor, "addButton")).performClick();
		settle();
		((View)field(AppStart.find(decor, cn.garmevio.qrcodepage.EditQRCodeImgPage.class), "okButton")).performClick();
		settle();
		Bitmap out = view.captureView();
		Bitmap code = Bitmap.createBitmap(out, 0, out.getHeight() * 5 / 8, out.getWidth(), out.getHeight() * 5 / 16);
		assertEquals("http://example.com/p7", cn.garmevio.qrcodepage.QRUtils.decodeQrCode(activity, code.copy(Bitmap.Config.ARGB_8888, true)));
		assertTrue(new File((String)polygon.puzzlesFrame.getTemplate().qrCodePics.get(0)).isFile());
		assertEquals("http://example.com/p7", cn.garmevio.qrcodepage.QRUtils.decodeQrCode(activity, layer(done(activity, page, 0).imgsG.get(0))));
	}

	/** A secure link typed in the QR editor is made into a code of that link, with no "http://" put before it. */
	@Test
	public void keepsHttpsLinkInQRCode() throws Exception
	{
		open("2011");
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.78f, 0.5f, 0.78f);
		View decor = activity.getWindow().getDecorView();
		Object editor = AppStart.find(decor, cn.garmevio.qrcodepage.EditQRCodeInfoPage.class);
		((cn.garmevio.ui.CheckBoxV1)field(field(editor, "linkItem"), "checkBox")).getCompoundButton().performClick();
		((android.widget.EditText)field(editor, "inputEdit")).setText("https://example.com/p7");
		((View)field(editor, "addButton")).performClick();
		settle();
		Bitmap code = (Bitmap)field(AppStart.find(decor, cn.garmevio.qrcodepage.EditQRCodeImgPage.class), "qrBitmap");
		assertEquals("https://example.com/p7", cn.garmevio.qrcodepage.QRUtils.decodeQrCode(activity, code.copy(Bitmap.Config.ARGB_8888, true)));
	}

	/** Taps the template's text (the page's top), types text in the text editor and saves it. */
	public void editText(String text) throws Exception
	{
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.2f, 0.5f, 0.2f);
		((WatermatkEditText)field(page, "watermarkEditText")).setText(text);
		((View)field(field(page, "watermarkEditText"), "saveButton")).performClick();
		settle();
	}

	/** Choosing another template keeps the photos, applies the new layout and carries an edited text to its slot of that type. */
	@Test
	public void changesTemplateKeepingPhotos() throws Exception
	{
		open("2003");
		editText("Hello");
		((View)field(polygon, "templateButton")).performClick();
		Works.useTemplate(activity, "2010");
		assertTrue(AppStart.idleUntil(() -> {
			PolygonPage shown = AppStart.find(page, PolygonPage.class);
			return shown != null && shown.puzzlesFrame.getTemplate() != null && shown.puzzlesFrame.getTemplate().cellPoints.get(0)[1].x == 0.9f;
		}, 10000));
		awaitPhotos();
		assertEquals(0.5622f, polygon.puzzlesFrame.getTemplate().ratio, 0.001f);
		assertEquals("Hello", polygon.puzzlesFrame.getTemplate().texts.get(0).text);
		assertEquals(Color.RED, pixel(0.5f, 0.5f));
		assertEquals(Color.BLUE, pixel(0.5f, 0.8f));
	}

	/** Back from page 3 and a new pick: a text given its own font (the served one) is remembered on leaving page 3 and shown on the page opened for photos picked again. */
	@Test
	public void keepsTextAfterBackAndNewPick() throws Exception
	{
		open("2003");
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.2f, 0.5f, 0.2f);
		WatermatkEditText editor = (WatermatkEditText)field(page, "watermarkEditText");
		editor.setText("Hello");
		((View)field(editor, "textShowButton")).performClick();
		((View)field(editor, "fontTab")).performClick();
		((ListView)field(editor, "fontList")).performItemClick(null, 1, 1);
		((View)field(editor, "saveButton")).performClick();
		settle();
		activity.onBackPressed();
		Works.pick(activity);
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof PuzzlesPage, 10000));
		page = (PuzzlesPage)activity.getCurrentPage();
		awaitPhotos();
		assertEquals("Hello", polygon.puzzlesFrame.getTemplate().texts.get(0).text);
	}

	/**
	 * A filter picked in the effect bar changes the selected cell only; "apply to all" then
	 * changes the other cell. OLINA darkens a photo's edges (a pure red or blue keeps its colour in
	 * the middle), so the cells are probed near their top-left corners.
	 */
	@Test
	public void filtersAllPhotos() throws Exception
	{
		open("2003");
		touch(polygon.puzzlesFrame.puzzlesView, 0.3f, 0.6f, 0.3f, 0.6f);
		((android.view.View)field(polygon, "changeEffectButton")).performClick();
		final android.view.ViewGroup strip = (android.view.ViewGroup)field(polygon, "effectItemsLayout");
		assertTrue(AppStart.idleUntil(() -> strip.getChildCount() > 1, 10000));
		strip.getChildAt(1).performClick();
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getImagesInfo()[0].effectIndex == 1, 10000));
		assertTrue(pixel(0.12f, 0.37f) != Color.RED);
		assertEquals(Color.BLUE, pixel(0.52f, 0.37f));
		((android.view.View)field(polygon, "effectAllButton")).performClick();
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getImagesInfo()[1].effectIndex == 1, 10000));
		assertTrue(pixel(0.52f, 0.37f) != Color.BLUE);
	}

	/** The effect bar, opened on a photo, closes by its back button and, opened again, by a tap on the page beside the photos; the template, background and link buttons come back. */
	@Test
	public void closesEffectBar() throws Exception
	{
		open("2003");
		View bar = (View)field(polygon, "effectLayout"), buttons = (View)field(polygon, "bottomBar");
		for(int i = 0; i < 2; i++)
		{
			touch(polygon.puzzlesFrame.puzzlesView, 0.3f, 0.6f, 0.3f, 0.6f);
			((View)field(polygon, "changeEffectButton")).performClick();
			settle();
			assertEquals(View.INVISIBLE, buttons.getVisibility());
			if(i == 0)
			{
				((View)field(polygon, "effectBackButton")).performClick();
				settle();
			}
			else
			{
				touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.95f, 0.5f, 0.95f);
			}
			assertEquals(View.GONE, bar.getVisibility());
			assertEquals(View.VISIBLE, buttons.getVisibility());
		}
	}

	/** Taps a colour (colorButtons) or texture (wenliButtons) button of the background panel as a user does. */
	public void tap(String buttons, int index) throws Exception
	{
		View button = ((android.view.ViewGroup)((ArrayList<?>)field(page, buttons)).get(index)).getChildAt(0);
		touch(button, 0.5f, 0.5f, 0.5f, 0.5f);
	}

	/** A colour button paints the page around the cells in that colour; a texture button lays a texture over it. */
	@Test
	public void changesBackgroundColour() throws Exception
	{
		open("2003");
		assertEquals(Color.WHITE, pixel(0.02f, 0.02f));
		((View)field(polygon, "backgroundButton")).performClick();
		settle();
		tap("colorButtons", 3);
		assertTrue(AppStart.idleUntil(() -> pixel(0.02f, 0.02f) == ColorWenliConstant.colorValues[3], 10000));
		tap("wenliButtons", 1);
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getTemplate().sizeIndex == ColorWenliConstant.wenliTextureIds[1], 10000));
	}

	/** "done" renders the page and stores its picture with the work's draft; the work's background is its own file, in the colour picked. */
	@Test
	public void savesRenderedPageToDraft() throws Exception
	{
		open("2003");
		((View)field(polygon, "backgroundButton")).performClick();
		settle();
		tap("colorButtons", 3);
		assertTrue(AppStart.idleUntil(() -> pixel(0.02f, 0.02f) == ColorWenliConstant.colorValues[3], 10000));
		int bg = layer(done(activity, page, 0).imgsA.get(0)).getPixel(10, 10), picked = ColorWenliConstant.colorValues[3];
		assertTrue(Math.abs(Color.red(bg) - Color.red(picked)) + Math.abs(Color.green(bg) - Color.green(picked)) + Math.abs(Color.blue(bg) - Color.blue(picked)) < 12);
		File[] files = new File(cn.garmevio.h5Data.AllPageBeans.current.htmlName, "SmallPic").listFiles();
		assertTrue(files != null && files.length == 1);
		Bitmap saved = android.graphics.BitmapFactory.decodeFile(files[0].getPath());
		int p = saved.getPixel(saved.getWidth() * 3 / 10, saved.getHeight() * 3 / 5);
		assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
	}

	/** Text typed in the editor replaces the template text and is drawn on the page. */
	@Test
	public void editsTemplateText() throws Exception
	{
		open("2003");
		Bitmap before = polygon.puzzlesFrame.puzzlesView.captureView().copy(Bitmap.Config.ARGB_8888, false);
		PolygonTemplate template = polygon.puzzlesFrame.getTemplate();
		editText("Hello");
		assertEquals("Hello", template.texts.get(0).text);
		assertTrue(!before.sameAs(polygon.puzzlesFrame.puzzlesView.captureView()));
		// the editor reopened on that text shows the edit, not the template's default
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.2f, 0.5f, 0.2f);
		assertEquals("Hello", ((WatermatkEditText)field(page, "watermarkEditText")).getTextString());
	}

	/** A long word typed on the line after a line with a space wraps whole lines of it, not at that space's place. */
	@Test
	public void wrapsLongWordAfterLineBreak() throws Exception
	{
		open("2003");
		editText("ab cd\n" + "m".repeat(60));
		polygon.puzzlesFrame.puzzlesView.captureView(); // lays the text out
		ArrayList<String> lines = polygon.puzzlesFrame.getTemplate().texts.get(0).lines;
		assertEquals("ab cd", lines.get(0));
		assertTrue(lines.toString(), lines.get(1).length() > 2); // not cut where the space of "ab cd" stood
	}

	/**
	 * A tap on the business card slot opens the card editor; a name typed, ticked and confirmed there is drawn
	 * in the slot and, on "done", in the work's card lines layer. A row lifted there by a long press on its handle and
	 * dropped two rows down comes to the slot, and to the saved cards, in its new place. The card lies under the photos:
	 * a tap on the lower half of each photo cell opens that cell's menu, not the card editor; the work shows both photos, the card and the head slot.
	 */
	@Test
	public void fillsBusinessCardOnPage() throws Exception
	{
		open("2012");
		PolygonPuzzlesView view = polygon.puzzlesFrame.puzzlesView;
		tapsCellsNot(cn.garmevio.cardpage.EditBusinessCardPage.class);
		Bitmap before = view.captureView().copy(Bitmap.Config.ARGB_8888, false);
		touch(view, 0.5f, 0.75f, 0.5f, 0.75f);
		cn.garmevio.cardpage.EditBusinessCardPage editor = AppStart.find(activity.getWindow().getDecorView(), cn.garmevio.cardpage.EditBusinessCardPage.class);
		final ListView rows = (ListView)field(editor, "listView");
		assertTrue(AppStart.idleUntil(() -> rows.getChildCount() > 0, 10000));
		// the first row asks for the name
		AppStart.find(rows.getChildAt(0), android.widget.EditText.class).setText("Wang Lei");
		AppStart.find(rows.getChildAt(0), android.widget.CheckBox.class).performClick();
		settle();
		String moved = ((android.widget.TextView)rows.getChildAt(1).findViewById(2)).getText().toString();
		View handle = rows.getChildAt(1).findViewById(1), decor = activity.getWindow().getDecorView();
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f, down = rows.getChildAt(1).getHeight() * 2;
		long t = android.os.SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		settle(); // a long press lifts the row
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + down, 0));
		ShadowLooper.idleMainLooper();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 1020, MotionEvent.ACTION_UP, x, y + down, 0));
		// the drop animation reposts itself at once: the clock moves on between its frames
		for(int i = 0; i < 50; i++)
		{
			ShadowLooper.runMainLooperOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
		}
		((View)field(editor, "doneButton")).performClick();
		settle();
		PolygonCardData card = polygon.puzzlesFrame.getTemplate().cards.get(0);
		assertEquals("Wang Lei", card.selectedCardInfos.get(0).itemValue);
		assertEquals(1, card.cardCount);
		assertEquals(moved, card.selectedCardInfos.get(3).itemName);
		CardResource.cards = null; // read back the cards "done" saved
		CardResource.loadCards();
		assertEquals(card.selectedCardInfos.get(3).key, CardResource.cards.get(3).key);
		assertTrue(!before.sameAs(view.captureView()));
		cn.garmevio.h5Data.OnePageBean work = done(activity, page, 0);
		java.util.List<cn.garmevio.h5Data.OneImgBean> layers = work.imgsE;
		Bitmap lines = layer(layers.get(layers.size() - 1));
		assertTrue(ink(lines, 0, 0, lines.getWidth(), lines.getHeight(), 1334)[1] > 0);
		assertEquals(2, work.imgsB.size());
		assertEquals(1, work.imgsH.size());
	}

	/** A tap on the template's head photo slot opens the photo picker; the photo tapped there opens the crop page, whose ok puts the square under its frame (3/4 of the view's shorter side) in the slot. */
	@Test
	public void cropsPhotoIntoHeaderSlot() throws Exception
	{
		open("2012");
		assertTrue(pixel(0.5f, 0.95f) != Color.RED);
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.95f, 0.5f, 0.95f);
		View decor = activity.getWindow().getDecorView();
		android.widget.GridView grid = AppStart.find(AppStart.find(decor, cn.garmevio.pagePhotoPicker.PhotoPickerPage.class), android.widget.GridView.class);
		assertTrue(AppStart.idleUntil(() -> grid.getCount() > 0, 10000));
		grid.performItemClick(null, 0, 0); // the red photo
		cn.garmevio.clipImagePage.ClipView clip = AppStart.find(decor, cn.garmevio.clipImagePage.ClipView.class);
		assertTrue(AppStart.idleUntil(() -> clip.getHeight() > 0, 5000));
		touch(clip, 0.5f, 0.5f, 0.5f, 0.5f); // a touch before the photo is decoded does nothing
		clip.draw(new android.graphics.Canvas(Bitmap.createBitmap(clip.getWidth(), clip.getHeight(), Bitmap.Config.ARGB_8888))); // the screen's frame starts its decoding
		assertTrue(AppStart.idleUntil(() -> clip.getClipBitmap() != null, 10000));
		((View)AppStart.findText(decor, "确定")).performClick();
		assertTrue(AppStart.idleUntil(() -> pixel(0.5f, 0.95f) == Color.RED, 10000));
		assertTrue(AppStart.find(decor, cn.garmevio.pagePhotoPicker.PhotoPickerPage.class) == null); // back on the page
		PolygonTemplate template = polygon.puzzlesFrame.getTemplate();
		assertTrue(AppStart.idleUntil(() -> template.headerPic instanceof String, 10000));
		Bitmap head = android.graphics.BitmapFactory.decodeFile((String)template.headerPic);
		int side = Math.min(clip.getWidth(), clip.getHeight()) * 3 / 4;
		assertEquals(side, head.getWidth());
		assertEquals(side, head.getHeight());
	}

	/** Types a new title and, in the editor's style lists ("A"), picks the second size, an orange and the first listed font (the bundled one), then saves. */
	void styleTitle(String text) throws Exception
	{
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.2f, 0.5f, 0.2f);
		WatermatkEditText editor = (WatermatkEditText)field(page, "watermarkEditText");
		editor.setText(text);
		((View)field(editor, "textShowButton")).performClick();
		((View)field(editor, "sizeTab")).performClick();
		settle(); // the size rows are drawn
		((ListView)field(editor, "sizeList")).performItemClick(null, 1, 0);
		((View)field(editor, "colorTab")).performClick();
		((android.view.ViewGroup)((ArrayList<?>)field(editor, "colorButtons")).get(8)).getChildAt(0).performClick();
		((View)field(editor, "fontTab")).performClick();
		((ListView)field(editor, "fontList")).performItemClick(null, 0, 0);
		((View)field(editor, "saveButton")).performClick();
		settle();
	}

	/** The ink in b's area (x, y, w, h): {height, width} as fractions of the page height ph, and the count of orange (c26400) pixels. */
	static float[] ink(Bitmap b, int x0, int y0, int w, int h, float ph)
	{
		int top = h, bottom = -1, left = w, right = -1, orange = 0;
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int p = b.getPixel(x0 + x, y0 + y);
				if(Color.alpha(p) > 128 && Color.red(p) + Color.green(p) + Color.blue(p) < 600)
				{
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
					left = Math.min(left, x);
					right = Math.max(right, x);
					orange += Color.red(p) - Color.green(p) > 30 && Color.green(p) - Color.blue(p) > 30 ? 1 : 0;
				}
			}
		}
		return new float[]{(bottom - top + 1) / ph, (right - left + 1) / ph, orange};
	}

	/** The ink of page 3's title band (its top third). */
	float[] title()
	{
		Bitmap shown = polygon.puzzlesFrame.puzzlesView.captureView();
		return ink(shown, 0, 0, shown.getWidth(), shown.getHeight() / 3, shown.getHeight());
	}

	/** The ink of the work's page i's text layer (drawn on a 1334 high page, in the page's overlay atlas), which matches page 3's shown ink in height and width. */
	static float[] rendered(int i, float[] shown)
	{
		Bitmap layer = layer(AllPageBeans.current.pages.get(i).imgsE.get(0));
		float[] rendered = ink(layer, 0, 0, layer.getWidth(), layer.getHeight(), 1334);
		assertEquals(shown[0], rendered[0], shown[0] / 4);
		assertEquals(shown[1], rendered[1], shown[1] / 4);
		return rendered;
	}

	/**
	 * A new title given the second size (A -> 字号), a colour and the bundled font shows on page 3 in that size and colour,
	 * drawn in the font's file; "done" renders it, not the template's own, into the work's page as page 3 shows it, and its draft keeps text, colour,
	 * font and size. A title typed on the next page ("+") with no size picked is rendered into the work's page too.
	 */
	@Test
	public void rendersStyledTitleIntoWork() throws Exception
	{
		open("2003");
		float[] before = title();
		styleTitle("Hi");
		float[] shown = title();
		// the second of the five sizes is half the template's largest, which the title had
		assertTrue(shown[0] < before[0] * 0.6f);
		assertTrue(shown[2] > 0);
		PolygonTextInfo text = polygon.puzzlesFrame.getTemplate().texts.get(0);
		assertEquals("BAUBODN.TTF", text.font);
		assertSame(android.graphics.Typeface.createFromAsset(activity.getAssets(), "Fonts/BAUBODN.TTF"), Painter.typefaceCache.get(text.font));
		done(activity, page, 0);
		assertTrue(rendered(0, shown)[2] > 0);
		ArrayList<DraftBoxDatas.draftdata> saved = draft(0);
		DraftBoxDatas.textData data = saved.get(0).texts.get(0);
		assertEquals("Hi", data.saveStr);
		assertEquals("c26400", data.fontColor);
		assertEquals(text.font, data.font);
		assertEquals("1", data.fixedFontSize);
		assertEquals(text.fontSize, Float.parseFloat(data.defaultSize), 0.01f);

		ListView list = (ListView)field(activity.getCurrentPage(), "pageListView");
		Works.click(list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list), "addImage");
		page = Works.templatePage(activity, "2004");
		awaitPhotos();
		editText("Quay Days");
		shown = title();
		done(activity, page, 1);
		rendered(1, shown);
	}

	/** Taps page 3's "done" and waits for the editor and the written draft of the work's page i; that page, with the layers the render gave it. */
	public static cn.garmevio.h5Data.OnePageBean done(MainActivity activity, PuzzlesPage page, int i) throws Exception
	{
		((View)field(page, "confirmButton")).performClick();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2 && DraftBoxDatas.drafts.size() == i + 1
				&& draft(i).size() == 1, 10000));
		return AllPageBeans.current.pages.get(i);
	}

	/** A layer of the work's page: its part of the file it names (its own file, or the page's overlay atlas). */
	public static Bitmap layer(cn.garmevio.h5Data.OneImgBean z)
	{
		Bitmap file = android.graphics.BitmapFactory.decodeFile(z.path.substring("file://".length()));
		return Bitmap.createBitmap(file, (int)z.atlasX, (int)z.atlasY, (int)z.width, (int)z.height).copy(Bitmap.Config.ARGB_8888, true);
	}

	/** The draft of the work's page i as its file reads (one entry once it is completely written). */
	static ArrayList<DraftBoxDatas.draftdata> draft(int i)
	{
		String dir = AllPageBeans.current.htmlName + "/DraftBox/" + DraftBoxDatas.drafts.get(i).jsonName;
		ArrayList<DraftBoxDatas.draftdata> out = new ArrayList<>();
		DraftBoxUtils.parseDraftJsonFile(dir + dir.substring(dir.lastIndexOf('/')) + ".txt", out);
		return out;
	}
}
