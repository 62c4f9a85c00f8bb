/*
 * Every field here is static, so all pages read and write the same draft lists and editing flags.
 * copyDraft and copyDraftList turn one draft or a list of drafts into new records, and the copy
 * can be edited while the source stays as it was. The nested classes are plain field holders, with
 * most values kept as strings.
 */
package cn.garmevio.DraftBox;

import android.graphics.RectF;

import cn.garmevio.cardpage.CardInfo;

import java.util.ArrayList;

/**
 * Process-wide draft state: the drafts of the work being edited (one per page), the drafts of every
 * saved work, and which draft the puzzle page is editing. The nested records hold one draft as
 * DraftBoxUtils writes and reads it.
 */
public class DraftBoxDatas
{
	/**
	 * MODE_COVER and MODE_INNER are values for editMode, which starts at MODE_COVER (0).
	 */
	public static final int MODE_COVER = 0;
	public static final int MODE_INNER = 1;

	/** The drafts of the work being edited, one per page. */
	public static ArrayList<draftdata> drafts = new ArrayList<draftdata>();
	/** The drafts of every saved work, paired by index with AllPageBeans.allPages. */
	public static ArrayList<ArrayList<draftdata>> pageDrafts = new ArrayList<ArrayList<draftdata>>();
	/** The draft being edited on the puzzle page, or null. */
	public static draftdata currentDraft;
	/** The work being edited was opened from the draft box. */
	public static boolean isFromDraft = false;
	/** The puzzle page edits an existing draft (and replaces it) instead of adding one. */
	public static boolean isEditingDraft = false;
	public static boolean hasNewDraft = false;
	public static boolean isSaving = false;
	public static int editMode = MODE_COVER;
	/**
	 * Starts at -1, which is outside the range of any list index.
	 */
	public static int editIndex = -1;
	/** jsonName of the draft being edited. */
	public static String curJsonName;
	public static String draftData;

	/**
	 * One draft's fields. rectWidth, rectHeight, clrBackground, cardsCheckCount and fontIndex are
	 * ints, and the rest are strings or lists. The four lists are empty, not null, on a new
	 * instance.
	 */
	public static class draftdata
	{
		public String saveSmallPic;
		public int rectWidth;
		public int rectHeight;
		public String jsonName;
		public String jsonId;
		public String colorIndex;
		public String wenIndex;
		public String repeatIndex;
		public String color;
		public String isModify;
		public int clrBackground;
		public String background;
		public String pic3x4;
		public String picSize;
		public String waterColor;
		public String memoryTextAlign;
		public String headerPic;
		public String isEffDefault;
		public String effDefaultIndex;
		public String effAlpha;
		public String maskFgPic;
		public String qrcodePic;
		public int cardsCheckCount;
		public ArrayList<ImgsData> imgs = new ArrayList<ImgsData>();
		public ArrayList<LinkData> hotLinks = new ArrayList<LinkData>();
		public ArrayList<textData> texts = new ArrayList<textData>();
		/**
		 * One inner list of cards per entry. An inner list may be null, and copyDraft keeps it as
		 * null.
		 */
		public ArrayList<ArrayList<CardInfo>> cards = new ArrayList<ArrayList<CardInfo>>();
		public String type;
		public String styleIndex;
		public String styleName;
		public String isH5;
		public String editFlag;
		public String hasCardText;
		public String waterInfo;
		public String ratio;
		public String nickName;
		/**
		 * Starts at -1, not 0. copyDraft carries the source's value over unchanged.
		 */
		public int fontIndex = -1;
		public String maskVisible;
		public String maxCount;
		public String templateId;
	}

	public static class ImgsData
	{
		public String pic;
		public String copyPic;
		public String oriRotation;
		public String effectIndex;
		public int effectAlpha;
		public String xOffset;
		public String yOffset;
		public String rotation;
		public String scale;
		public String minScale;
		public String xInvert;
		public int isReload;
		public String state;
		public String angle;
		public int savedToH5;
	}

	public static class textData
	{
		public String fontColor;
		public String autoStr;
		public String font;
		public String layoutHeight;
		public String layoutWidth;
		public String maxFontSize;
		public String minFontSize;
		public String alignment;
		public String saveTextAlign;
		public String lineSpace;
		public String leftLineDistance;
		public String saveStr;
		public String downFont;
		public String defaultSize;
		public String isSizeChanged;
		public String isUserName;
		public String topLayer;
		public String fixedFontSize;
		public String content;
		public String style;
		public String textKey;
		public String direction;
		public String movable;
		public String textType;
	}

	public static class LinkData
	{
		public String linkText;
		/**
		 * May be null. copyDraft gives the copy its own RectF when it is set.
		 */
		public RectF rect;
	}

	public static class waterPoint
	{
		public String points;
	}

	/**
	 * A copy that shares no list, image, text or link record with the source; card entries are
	 * shared.
	 */
	public static draftdata copyDraft(draftdata src)
	{
		// src must not be null, and neither may its imgs, hotLinks, texts or cards lists, or the
		// loops below throw NullPointerException. Strings are immutable, so sharing them by
		// assignment does not tie the two drafts together.
		draftdata d = new draftdata();
		d.saveSmallPic = src.saveSmallPic;
		d.rectWidth = src.rectWidth;
		d.rectHeight = src.rectHeight;
		d.jsonName = src.jsonName;
		d.jsonId = src.jsonId;
		d.colorIndex = src.colorIndex;
		d.wenIndex = src.wenIndex;
		d.repeatIndex = src.repeatIndex;
		d.color = src.color;
		d.isModify = src.isModify;
		d.clrBackground = src.clrBackground;
		d.background = src.background;
		d.pic3x4 = src.pic3x4;
		d.picSize = src.picSize;
		d.waterColor = src.waterColor;
		d.memoryTextAlign = src.memoryTextAlign;
		d.headerPic = src.headerPic;
		d.isEffDefault = src.isEffDefault;
		d.effDefaultIndex = src.effDefaultIndex;
		d.effAlpha = src.effAlpha;
		d.maskFgPic = src.maskFgPic;
		d.qrcodePic = src.qrcodePic;
		d.cardsCheckCount = src.cardsCheckCount;
		d.type = src.type;
		d.styleIndex = src.styleIndex;
		d.styleName = src.styleName;
		d.isH5 = src.isH5;
		d.editFlag = src.editFlag;
		d.hasCardText = src.hasCardText;
		d.waterInfo = src.waterInfo;
		d.ratio = src.ratio;
		d.nickName = src.nickName;
		d.fontIndex = src.fontIndex;
		d.maskVisible = src.maskVisible;
		d.maxCount = src.maxCount;
		d.templateId = src.templateId;
		// Each image record is rebuilt field by field. A field added to ImgsData, textData or
		// LinkData has to be copied in its loop here too, or every copy will leave it at its
		// default.
		for(ImgsData s : src.imgs)
		{
			ImgsData i = new ImgsData();
			i.pic = s.pic;
			i.copyPic = s.copyPic;
			i.oriRotation = s.oriRotation;
			i.effectIndex = s.effectIndex;
			i.effectAlpha = s.effectAlpha;
			i.xOffset = s.xOffset;
			i.yOffset = s.yOffset;
			i.rotation = s.rotation;
			i.scale = s.scale;
			i.minScale = s.minScale;
			i.xInvert = s.xInvert;
			i.isReload = s.isReload;
			i.state = s.state;
			i.angle = s.angle;
			i.savedToH5 = s.savedToH5;
			d.imgs.add(i);
		}
		for(LinkData s : src.hotLinks)
		{
			LinkData l = new LinkData();
			l.linkText = s.linkText;
			// new RectF gives the copy its own rectangle, so moving a link in one draft does not
			// move it in the other. A null rect stays null instead of throwing.
			l.rect = s.rect == null ? null : new RectF(s.rect);
			d.hotLinks.add(l);
		}
		for(textData s : src.texts)
		{
			textData t = new textData();
			t.fontColor = s.fontColor;
			t.autoStr = s.autoStr;
			t.font = s.font;
			t.layoutHeight = s.layoutHeight;
			t.layoutWidth = s.layoutWidth;
			t.maxFontSize = s.maxFontSize;
			t.minFontSize = s.minFontSize;
			t.alignment = s.alignment;
			t.saveTextAlign = s.saveTextAlign;
			t.lineSpace = s.lineSpace;
			t.leftLineDistance = s.leftLineDistance;
			t.saveStr = s.saveStr;
			t.downFont = s.downFont;
			t.defaultSize = s.defaultSize;
			t.isSizeChanged = s.isSizeChanged;
			t.isUserName = s.isUserName;
			t.topLayer = s.topLayer;
			t.fixedFontSize = s.fixedFontSize;
			t.content = s.content;
			t.style = s.style;
			t.textKey = s.textKey;
			t.textType = s.textType;
			t.direction = s.direction;
			t.movable = s.movable;
			d.texts.add(t);
		}
		// Each inner list is a new ArrayList holding the same CardInfo objects. Adding or removing
		// cards in the copy leaves the source alone, but changing a CardInfo itself shows in both
		// drafts.
		for(ArrayList<CardInfo> s : src.cards)
		{
			d.cards.add(s == null ? null : new ArrayList<CardInfo>(s));
		}
		return d;
	}

	public static ArrayList<draftdata> copyDraftList(ArrayList<draftdata> src)
	{
		ArrayList<draftdata> out = new ArrayList<draftdata>();
		// The src != null test in the loop condition makes a null source give an empty list. For
		// example, a list of three drafts yields three new copies in the same order. A null
		// element inside src throws in copyDraft.
		for(int i = 0; src != null && i < src.size(); i++)
		{
			out.add(copyDraft(src.get(i)));
		}
		return out;
	}
}
