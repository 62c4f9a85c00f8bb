package cn.garmevio.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.DraftBox.Page.DraftListPage;
import cn.garmevio.DraftBox.Page.GridItemView;
import cn.garmevio.h5Data.AllPageBean;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.pageH5.AddPageIconItem;
import cn.garmevio.pageH5.h5AddPage2;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.suits.h5SuitsUtils;
import cn.garmevio.utils.FileUtils;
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
	/** Business card slots of the template open() builds (none unless a test sets them). */
	HashMap<String, cn.garmevio.jsonBean.VisitCardBean> cardSlots;

	/** Opens page 3 on two photos the test writes: red left, blue right. */
	void open() throws Exception
	{
		activity = AppStart.start();
		// a new work with a suit, as the home page's "create" starts it
		AllPageBeans.current = new AllPageBean();
		DraftBoxDatas.drafts = new ArrayList<>();
		DraftBoxDatas.editIndex = -1;
		DraftBoxDatas.isFromDraft = DraftBoxDatas.isEditingDraft = false;
		TextTempInfo.memoryTexts.clear();
		TextTempInfo.hotLinks.clear();
		AllSuits.suit = h5SuitsUtils.findThemeById("4001").SuitsThemeUnitArray.get(0).suit;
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
				"linespace", "0", "alignment", "0", "textType", "name"};
		for(int i = 0; i < keys.length; i += 2)
		{
			text.put(keys[i], keys[i + 1]);
		}
		style.textDic.put("2", new ArrayList<>(Arrays.asList(text)));
		style.templatePreview = new TemplatePreview();
		style.templatePreview.setTheme(1);
		style.templatePreview.setFile_tracking_id("t1");
		style.templatePreview.setId(1L);
		style.visitCardMap = cardSlots;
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

	/** P2: a photo dragged onto the other cell swaps places with that cell's photo. */
	@Test
	public void swapsPhotos() throws Exception
	{
		open();
		touch(polygon.puzzlesFrame.puzzlesView, 0.3f, 0.5f, 0.7f, 0.5f);
		assertEquals(Color.BLUE, pixel(0.3f, 0.5f));
		assertEquals(Color.RED, pixel(0.7f, 0.5f));
	}

	/** P6: the "add link" button puts a link box on the page; its delete corner removes it; a link typed for a box is kept in the page's draft on "done". */
	@Test
	public void addsDeletesAndSavesHotLink() throws Exception
	{
		open();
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
		((View)field(page, "confirmButton")).performClick();
		assertTrue(AppStart.idleUntil(() -> DraftBoxDatas.drafts.size() == 1 && parsed(AllPageBeans.current.htmlName + "/DraftBox/" + DraftBoxDatas.drafts.get(0).jsonName), 10000));
		String dir = AllPageBeans.current.htmlName + "/DraftBox/" + DraftBoxDatas.drafts.get(0).jsonName;
		ArrayList<DraftBoxDatas.draftdata> saved = new ArrayList<>();
		DraftBoxUtils.parseDraftJsonFile(dir + dir.substring(dir.lastIndexOf('/')) + ".txt", saved);
		assertEquals("http://example.com/p6", saved.get(0).hotLinks.get(0).linkText);
	}

	/** P7: a tap on the template's QR code slot opens the QR editor; a link typed there and confirmed is drawn in the slot as its QR code and kept on the template for the draft. */
	@Test
	public void addsQRCodeToPage() throws Exception
	{
		open();
		StyleBean style = (StyleBean)field(page, "styleBean");
		HashMap<String, String> slot = new HashMap<>();
		slot.put("rect", "512,768,1024,1024");
		style.QRCodes = new HashMap<>();
		style.QRCodes.put("2", slot);
		page.setTempleData(style);
		awaitPhotos();
		PolygonPuzzlesView view = polygon.puzzlesFrame.puzzlesView;
		touch(view, 0.5f, 0.625f, 0.5f, 0.625f);
		View decor = activity.getWindow().getDecorView();
		Object editor = AppStart.find(decor, cn.garmevio.qrcodepage.EditQRCodeInfoPage.class);
		((cn.garmevio.ui.CheckBoxV1)field(field(editor, "linkItem"), "checkBox")).getCompoundButton().performClick();
		((android.widget.EditText)field(editor, "inputEdit")).setText("http://example.com/p7");
		((View)field(editor, "addButton")).performClick();
		settle();
		((View)field(AppStart.find(decor, cn.garmevio.qrcodepage.EditQRCodeImgPage.class), "okButton")).performClick();
		settle();
		Bitmap out = view.captureView();
		Bitmap code = Bitmap.createBitmap(out, out.getWidth() / 4, out.getHeight() * 3 / 8, out.getWidth() / 2, out.getHeight() / 2);
		assertEquals("http://example.com/p7", cn.garmevio.qrcodepage.QRUtils.decodeQrCode(activity, code.copy(Bitmap.Config.ARGB_8888, true)));
		assertTrue(new File((String)polygon.puzzlesFrame.getTemplate().qrCodePics.get(0)).isFile());
	}

	/** Stores a template as a download leaves it: its preview in the database, its style file on the card. */
	static void install(StyleBean style) throws Exception
	{
		String dir = "style/" + style.templatePreview.getFile_tracking_id() + "/";
		HashMap<String, Object> json = new HashMap<>();
		json.put("sizeRatio", style.sizeRatio);
		json.put("point", style.point);
		json.put("bgcolor", style.bgcolor);
		json.put("textDic", style.textDic);
		new File(FileUtils.getSdCardPath() + dir).mkdirs();
		java.nio.file.Files.write(new File(FileUtils.getSdCardPath() + dir + "style.json").toPath(), new com.google.gson.Gson().toJson(json).getBytes("UTF-8"));
		style.templatePreview.setNeedDown(false);
		style.templatePreview.setIsAssert(false);
		style.templatePreview.setStyleJsonPath(dir);
		cn.garmevio.dao.res_arr res = new cn.garmevio.dao.res_arr();
		res.setInfo("style.json");
		res.setMinPicNum(2);
		res.setMaxPicNum(2);
		style.templatePreview.setRes_arr(Arrays.asList(res));
		style.templatePreview.setOrder(0L);
		cn.garmevio.dblib.TemplatePreviewUtils.savePreviews(Arrays.asList(style.templatePreview));
		cn.garmevio.dblib.TemplatePreviewDatas.updatePreview(MainActivity.activity, style.templatePreview);
	}

	/** P9: choosing another template keeps the photos, applies the new layout and carries an edited text to its slot of that type. */
	@Test
	public void changesTemplateKeepingPhotos() throws Exception
	{
		open();
		polygon.puzzlesFrame.getTemplate().texts.get(0).text = "Hello";
		StyleBean other = new StyleBean();
		other.sizeRatio = new HashMap<>();
		other.sizeRatio.put("2", "0.5");
		other.point = new HashMap<>();
		other.point.put("2", new ArrayList<>(Arrays.asList("0,0,1,0,1,0.5,0,0.5", "0,0.5,1,0.5,1,1,0,1")));
		other.bgcolor = "ffffff";
		other.textDic = ((StyleBean)field(page, "styleBean")).textDic;
		other.templatePreview = new TemplatePreview();
		other.templatePreview.setTheme(1);
		other.templatePreview.setFile_tracking_id("t2");
		other.templatePreview.setId(2L);
		install(other);
		((View)field(polygon, "templateButton")).performClick();
		settle();
		cn.garmevio.pageModelList.ThumbItem item = cn.garmevio.pageH5.H5AddPageTest.cell(activity.getWindow().getDecorView(), "t2");
		((View)field(item, "contentLayout")).performClick();
		assertTrue(AppStart.idleUntil(() -> {
			PolygonPage shown = AppStart.find(page, PolygonPage.class);
			return shown != null && shown.puzzlesFrame.getTemplate() != null && shown.puzzlesFrame.getTemplate().ratio == 0.5f;
		}, 10000));
		awaitPhotos();
		assertEquals(0.5f, polygon.puzzlesFrame.getTemplate().ratio, 0.001f);
		assertEquals("Hello", polygon.puzzlesFrame.getTemplate().texts.get(0).text);
		assertEquals(Color.RED, pixel(0.5f, 0.25f));
		assertEquals(Color.BLUE, pixel(0.5f, 0.75f));
	}

	/** P9 by back: a text given its own font is remembered on leaving page 3 and shown on the page opened for photos picked again. */
	@Test
	public void keepsTextAfterBackAndNewPick() throws Exception
	{
		open();
		polygon.puzzlesFrame.getTemplate().texts.get(0).fontName = "SomeFont";
		polygon.puzzlesFrame.getTemplate().texts.get(0).text = "Hello";
		StyleBean style = (StyleBean)field(page, "styleBean");
		RotationImg[] images = (RotationImg[])field(page, "rotationImages");
		activity.onBackPressed();
		activity.showPuzzlesPage(images, style, false);
		page = (PuzzlesPage)activity.getCurrentPage();
		awaitPhotos();
		assertEquals("Hello", polygon.puzzlesFrame.getTemplate().texts.get(0).text);
	}

	/**
	 * P3: a filter picked in the effect bar changes the selected cell only; "apply to all" then
	 * changes the other cell. OLINA darkens a photo's edges (a pure red or blue keeps its colour in
	 * the middle), so the cells are probed near their top-left corners.
	 */
	@Test
	public void filtersAllPhotos() throws Exception
	{
		open();
		touch(polygon.puzzlesFrame.puzzlesView, 0.3f, 0.5f, 0.3f, 0.5f);
		((android.view.View)field(polygon, "changeEffectButton")).performClick();
		final android.view.ViewGroup strip = (android.view.ViewGroup)field(polygon, "effectItemsLayout");
		assertTrue(AppStart.idleUntil(() -> strip.getChildCount() > 1, 10000));
		strip.getChildAt(1).performClick();
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getImagesInfo()[0].effectIndex == 1, 10000));
		assertTrue(pixel(0.12f, 0.12f) != Color.RED);
		assertEquals(Color.BLUE, pixel(0.52f, 0.12f));
		((android.view.View)field(polygon, "effectAllButton")).performClick();
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getImagesInfo()[1].effectIndex == 1, 10000));
		assertTrue(pixel(0.52f, 0.12f) != Color.BLUE);
	}

	/** Taps a colour (colorButtons) or texture (wenliButtons) button of the background panel as a user does. */
	void tap(String buttons, int index) throws Exception
	{
		View button = ((android.view.ViewGroup)((ArrayList<?>)field(page, buttons)).get(index)).getChildAt(0);
		touch(button, 0.5f, 0.5f, 0.5f, 0.5f);
	}

	/** P5: a colour button paints the page around the cells in that colour; a texture button lays a texture over it. */
	@Test
	public void changesBackgroundColour() throws Exception
	{
		open();
		assertEquals(Color.WHITE, pixel(0.02f, 0.02f));
		((View)field(polygon, "backgroundButton")).performClick();
		settle();
		tap("colorButtons", 3);
		assertTrue(AppStart.idleUntil(() -> pixel(0.02f, 0.02f) == ColorWenliConstant.colorValues[3], 10000));
		tap("wenliButtons", 1);
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getTemplate().sizeIndex == ColorWenliConstant.wenliTextureIds[1], 10000));
	}

	/** P10: "done" renders the page and stores its picture with the work's draft. */
	@Test
	public void savesRenderedPageToDraft() throws Exception
	{
		open();
		((android.view.View)field(page, "confirmButton")).performClick();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2, 10000));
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
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.2f, 0.5f, 0.2f);
		((WatermatkEditText)field(page, "watermarkEditText")).setText("Hello");
		((View)field(field(page, "watermarkEditText"), "saveButton")).performClick();
		settle();
		assertEquals("Hello", template.texts.get(0).text);
		assertTrue(!before.sameAs(polygon.puzzlesFrame.puzzlesView.captureView()));
		// the editor reopened on that text shows the edit, not the template's default
		touch(polygon.puzzlesFrame.puzzlesView, 0.5f, 0.2f, 0.5f, 0.2f);
		assertEquals("Hello", ((WatermatkEditText)field(page, "watermarkEditText")).getTextString());
	}

	/** P8: a tap on the business card slot opens the card editor; a name typed, ticked and confirmed there is drawn in the slot. */
	@Test
	public void fillsBusinessCardOnPage() throws Exception
	{
		cn.garmevio.cardpage.CardResource.cards = null;
		cn.garmevio.jsonBean.VisitCardBean slot = new cn.garmevio.jsonBean.VisitCardBean();
		slot.rect = "204,1229,1640,615";
		slot.maxOptionCount = 3;
		slot.textColor = "000000";
		cardSlots = new HashMap<>();
		cardSlots.put("2", slot);
		open();
		PolygonPuzzlesView view = polygon.puzzlesFrame.puzzlesView;
		Bitmap before = view.captureView().copy(Bitmap.Config.ARGB_8888, false);
		touch(view, 0.5f, 0.75f, 0.5f, 0.75f);
		cn.garmevio.cardpage.EditBusinessCardPage editor = AppStart.find(activity.getWindow().getDecorView(), cn.garmevio.cardpage.EditBusinessCardPage.class);
		final ListView rows = (ListView)field(editor, "listView");
		assertTrue(AppStart.idleUntil(() -> rows.getChildCount() > 0, 10000));
		// the first row asks for the name
		AppStart.find(rows.getChildAt(0), android.widget.EditText.class).setText("Wang Lei");
		AppStart.find(rows.getChildAt(0), android.widget.CheckBox.class).performClick();
		((View)field(editor, "doneButton")).performClick();
		settle();
		PolygonCardData card = polygon.puzzlesFrame.getTemplate().cards.get(0);
		assertEquals("Wang Lei", card.selectedCardInfos.get(0).itemValue);
		assertEquals(1, card.cardCount);
		assertTrue(!before.sameAs(view.captureView()));
	}

	/** P10 and H6: a page saved with "done" reopens from the draft box (list, work editor, page 3) with its edited text and background. */
	@Test
	public void savedPageReopensFromDraftWithEdits() throws Exception
	{
		open();
		install((StyleBean)field(page, "styleBean"));
		polygon.puzzlesFrame.getTemplate().texts.get(0).text = "Hello";
		((View)field(polygon, "backgroundButton")).performClick();
		settle();
		tap("colorButtons", 3);
		tap("wenliButtons", 1);
		assertTrue(AppStart.idleUntil(() -> polygon.puzzlesFrame.getTemplate().sizeIndex == ColorWenliConstant.wenliTextureIds[1], 10000));
		int background = pixel(0.02f, 0.02f);
		((View)field(page, "confirmButton")).performClick();
		assertTrue(AppStart.idleUntil(() -> activity.getCurrentPage() instanceof h5AddPage2 && DraftBoxDatas.drafts.size() == 1
				&& parsed(AllPageBeans.current.htmlName + "/DraftBox/" + DraftBoxDatas.drafts.get(0).jsonName), 10000));
		// as "save to drafts" keeps the work in the draft box
		FileUtils.copyDirectory(AllPageBeans.current.htmlName, AllPageBeans.current.htmlName.replace("TempDraftBox", "H5DraftBox"));
		AllPageBeans.allPages.add(0, AllPageBeans.current);
		DraftBoxDatas.pageDrafts.add(0, DraftBoxDatas.drafts);
		AllPageBeans.current = new AllPageBean();
		activity.openDraftList();
		DraftListPage list = AppStart.find(activity.getWindow().getDecorView(), DraftListPage.class);
		((GridItemView.ItemViewListener)field(list, "itemViewListener")).onItemClick(0, null);
		ListView rows = (ListView)field(activity.getCurrentPage(), "pageListView");
		((AddPageIconItem)rows.getAdapter().getView(2, null, rows)).imageView.performClick();
		page = (PuzzlesPage)activity.getCurrentPage();
		awaitPhotos();
		assertEquals("Hello", polygon.puzzlesFrame.getTemplate().texts.get(0).text);
		assertEquals(background, pixel(0.02f, 0.02f));
	}

	/** True once the draft file in dir is completely written. */
	static boolean parsed(String dir)
	{
		ArrayList<DraftBoxDatas.draftdata> out = new ArrayList<>();
		DraftBoxUtils.parseDraftJsonFile(dir + dir.substring(dir.lastIndexOf('/')) + ".txt", out);
		return out.size() == 1;
	}
}
