/*
 * Holds one H5 work as a plain mutable record: its switches, width and height, id lists, page
 * list, default icon and script asset URLs, and its file names and paths. The static methods build
 * a copy whose lists and nested objects are new. deepCopy assigns the work's own values, clones
 * both id lists and passes each page to copyOnePage. copyOnePage rebuilds the page's frame
 * animation and hands every image, fgBeans entry and click area to copyOneImg, copyFgBean and
 * copyClickBean, so edits to the copy's pages or images leave the source as it was.
 */
package cn.garmevio.h5Data;

import cn.garmevio.config.H5Constant;
import cn.garmevio.suits.SpecialFrameAnimation;
import cn.garmevio.utils.ArrayListToDeepClone;

import java.io.IOException;
import java.util.ArrayList;

public class AllPageBean {
	public boolean enabled = false;
	public int pageType = -2;
	public String title;
	public ArrayList<Integer> ids = new ArrayList<>();
	public ArrayList<Integer> otherIds = new ArrayList<>();
	public int width = 750;
	public int height = 1334;
	public String htmlPath;
	public String htmlNetPath;
	public String htmlName;
	public String note;
	public int flags = 0;
	public String bgPath = "";
	public String bgNetPath = null;
	public String bgName = "";
	public String bgJsPath = null;
	public String bgNetJsPath = "";
	public String musicOpenName = "music_open";
	public String musicOpenPath = "file:///android_asset/h5Floder/commonimg/music_open.png";
	public String circle1Name = "circle1_icon";
	public String circle1Path = "file:///android_asset/h5Floder/commonimg/circle1_icon.png";
	public String circle2Name = "circle2_icon";
	public String circle2Path = "file:///android_asset/h5Floder/commonimg/circle2_icon.png";
	public String musicSingName = "music_sing";
	public String musicSingPath = "file:///android_asset/h5Floder/commonimg/music_sing.png";
	public String slipIconName = "slip_icon";
	public String slipIcon0Name = "slip_icon0";
	public String slipIconPath = "file:///android_asset/h5Floder/commonimg/slip_icon.png";
	public String slipIcon0Path = "file:///android_asset/h5Floder/commonimg/slip_icon0.png";
	public String janePlusJsPath = "file:///android_asset/h5Floder/pocojs/janeplushx0.js";
	/**
	 * Read from H5Constant.jsUrl when each bean is constructed; deepCopy then takes the source
	 * bean's value, not the constant's, so a copy keeps whatever the source held.
	 */
	public String baseUrl = H5Constant.jsUrl;
	/**
	 * The work's pages in order; deepCopy rebuilds every entry through copyOnePage instead of
	 * sharing it.
	 */
	public ArrayList<OnePageBean> pages = new ArrayList<>();
	public String extraA = null;
	public String extraB = null;
	public String jsonFileName;
	public String htmlFileName;
	public String picPath;
	public String filePath;
	public int draftCount;


	/**
	 * Returns a new AllPageBean with every field taken from allPageBean: Strings, booleans and
	 * ints are assigned, the two id lists are cloned through ArrayListToDeepClone and pages is
	 * rebuilt page by page. allPageBean and its pages list must be non-null, or a
	 * NullPointerException is thrown.
	 */
	public static AllPageBean deepCopy(AllPageBean allPageBean) {
		AllPageBean bean = new AllPageBean();
		bean.pageType = allPageBean.pageType;
		bean.title = allPageBean.title;
		bean.enabled = allPageBean.enabled;
		// The checked exceptions from ArrayListToDeepClone are only printed: if copying ids
		// throws, otherIds is never attempted and both keep the new bean's empty lists; if only
		// otherIds throws, ids is already copied and the method still returns a bean.
		try {
			bean.ids = ArrayListToDeepClone.deepCopyArrayList(allPageBean.ids);
			bean.otherIds = ArrayListToDeepClone.deepCopyArrayList(allPageBean.otherIds);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bean.width = allPageBean.width;
		bean.height = allPageBean.height;
		bean.htmlPath = allPageBean.htmlPath;
		bean.htmlNetPath = allPageBean.htmlNetPath;
		bean.note = allPageBean.note;
		bean.flags = allPageBean.flags;
		bean.bgPath = allPageBean.bgPath;
		bean.htmlName = allPageBean.htmlName;
		bean.bgNetPath = allPageBean.bgNetPath;
		bean.bgName = allPageBean.bgName;
		bean.bgJsPath = allPageBean.bgJsPath;
		bean.bgNetJsPath = allPageBean.bgNetJsPath;

		bean.musicOpenName = allPageBean.musicOpenName;
		bean.musicOpenPath = allPageBean.musicOpenPath;

		bean.circle1Name = allPageBean.circle1Name;
		bean.circle1Path = allPageBean.circle1Path;
		bean.circle2Name = allPageBean.circle2Name;
		bean.circle2Path = allPageBean.circle2Path;

		bean.musicSingName = allPageBean.musicSingName;
		bean.musicSingPath = allPageBean.musicSingPath;

		bean.slipIconName = allPageBean.slipIconName;
		bean.slipIcon0Name = allPageBean.slipIcon0Name;

		bean.slipIconPath = allPageBean.slipIconPath;
		bean.slipIcon0Path = allPageBean.slipIcon0Path;

		bean.janePlusJsPath = allPageBean.janePlusJsPath;
		bean.baseUrl = allPageBean.baseUrl;

		bean.extraA = allPageBean.extraA;
		bean.extraB = allPageBean.extraB;
		bean.jsonFileName = allPageBean.jsonFileName;
		bean.htmlFileName = allPageBean.htmlFileName;
		bean.picPath = allPageBean.picPath;
		bean.filePath = allPageBean.filePath;
		bean.draftCount = allPageBean.draftCount;

		//深copy pages
		ArrayList<OnePageBean> x = allPageBean.pages;
		// A fresh list filled in source order, so adding or removing pages on one bean leaves the
		// other's list alone; an empty source list yields an empty copy.
		ArrayList<OnePageBean> y = new ArrayList<OnePageBean>();
		for (int i = 0; i < x.size(); i++) {
			y.add(AllPageBean.copyOnePage(x.get(i)));
		}
		bean.pages = y;
		return bean;
	}

	/**
	 * Builds a new OnePageBean field by field. The source's frameAnimation and each of its lists
	 * must be non-null, as OnePageBean's initializers make them, or the step reading it throws a
	 * NullPointerException. Every list is rebuilt with the same order and length, each entry
	 * copied by its own helper.
	 */
	public static OnePageBean copyOnePage(OnePageBean bean) {
		OnePageBean x = new OnePageBean();
		x.isLocked = bean.isLocked;
		x.netPath = bean.netPath;
		x.jsPath = bean.jsPath;
		x.netJsPath = bean.netJsPath;
		x.name = bean.name;
		x.path = bean.path;
		x.enabled = bean.enabled;


		x.bgColor = bean.bgColor;
		x.hasMusic = bean.hasMusic;
		x.bgPath = bean.bgPath;
		x.bgNetPath = bean.bgNetPath;
		x.bgName = bean.bgName;
		x.iconPath = bean.iconPath;
		x.iconNetPath = bean.iconNetPath;
		x.width = bean.width;
		x.height = bean.height;


		// This list is copied into a new list object, so a change made through one page does not
		// show through the other.
		x.ids = new ArrayList<>(bean.ids);

		// A new SpecialFrameAnimation gets the source's enabled flag, image name and path, start
		// and end times, animation name, frame count and rate, so changing them on the copy leaves
		// the source's animation untouched.
		SpecialFrameAnimation f = new SpecialFrameAnimation();
		f.enabled = bean.frameAnimation.enabled;
		f.imageName = bean.frameAnimation.imageName;
		f.imagePath = bean.frameAnimation.imagePath;
		f.startTime = bean.frameAnimation.startTime;
		f.endTime = bean.frameAnimation.endTime;
		f.animationName = bean.frameAnimation.animationName;
		f.frameCount = bean.frameAnimation.frameCount;
		f.frameRate = bean.frameAnimation.frameRate;
		x.frameAnimation = f;


		// The eight groups imgsA through imgsH get the same treatment: a new list whose entries
		// come from copyOneImg, so moving an image on the copy does not move it on the source
		// page.
		ArrayList<OneImgBean> imgsA = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> ia = bean.imgsA;
		for (int i = 0; i < ia.size(); i++) {
			imgsA.add(AllPageBean.copyOneImg(ia.get(i)));
		}
		x.imgsA = imgsA;


		ArrayList<OneImgBean> imgsB = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> ib = bean.imgsB;
		for (int i = 0; i < ib.size(); i++) {
			imgsB.add(AllPageBean.copyOneImg(ib.get(i)));
		}
		x.imgsB = imgsB;

		ArrayList<OneImgBean> imgsC = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> ic = bean.imgsC;
		for (int i = 0; i < ic.size(); i++) {
			imgsC.add(AllPageBean.copyOneImg(ic.get(i)));
		}
		x.imgsC = imgsC;

		ArrayList<OneImgBean> imgsD = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> id = bean.imgsD;
		for (int i = 0; i < id.size(); i++) {
			imgsD.add(AllPageBean.copyOneImg(id.get(i)));
		}
		x.imgsD = imgsD;

		ArrayList<OneImgBean> imgsE = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> ie = bean.imgsE;
		for (int i = 0; i < ie.size(); i++) {
			imgsE.add(AllPageBean.copyOneImg(ie.get(i)));
		}
		x.imgsE = imgsE;

		ArrayList<OneImgBean> imgsF = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> iF = bean.imgsF;
		for (int i = 0; i < iF.size(); i++) {
			imgsF.add(AllPageBean.copyOneImg(iF.get(i)));
		}
		x.imgsF = imgsF;

		ArrayList<OneImgBean> imgsG = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> iG = bean.imgsG;
		for (int i = 0; i < iG.size(); i++) {
			imgsG.add(AllPageBean.copyOneImg(iG.get(i)));
		}
		x.imgsG = imgsG;

		ArrayList<OneImgBean> imgsH = new ArrayList<OneImgBean>();
		ArrayList<OneImgBean> iH = bean.imgsH;
		for (int i = 0; i < iH.size(); i++) {
			imgsH.add(AllPageBean.copyOneImg(iH.get(i)));
		}
		x.imgsH = imgsH;

		// fgBeans and clicks follow the same pattern with copyFgBean and copyClickBean.
		ArrayList<fgBean> fgBeans = new ArrayList<fgBean>();
		ArrayList<fgBean> iB = bean.fgBeans;
		for (int i = 0; i < iB.size(); i++) {
			fgBeans.add(AllPageBean.copyFgBean(iB.get(i)));
		}
		x.fgBeans = fgBeans;

		ArrayList<clickBean> iCl = new ArrayList<clickBean>();
		ArrayList<clickBean> iclick = bean.clicks;
		for (int i = 0; i < iclick.size(); i++) {
			iCl.add(AllPageBean.copyClickBean(iclick.get(i)));
		}
		x.clicks = iCl;

		return x;
	}

	/**
	 * Copies the fields the page's readers use (box, animation, names, file paths) by
	 * assignment. Strings are immutable in Java, so sharing them between copy and source cannot
	 * carry edits across.
	 */
	public static OneImgBean copyOneImg(OneImgBean bean) {
		OneImgBean x = new OneImgBean();
		x.type = bean.type;
		x.name = bean.name;
		x.index = bean.index;
		x.left = bean.left;
		x.top = bean.top;
		x.width = bean.width;
		x.height = bean.height;
		x.atlasX = bean.atlasX;
		x.atlasY = bean.atlasY;
		x.rotation = bean.rotation;
		x.scale = bean.scale;
		x.area = bean.area;
		x.delay = bean.delay;
		x.maskPath = bean.maskPath;
		x.animType = bean.animType;
		x.maskName = bean.maskName;
		x.path = bean.path;
		x.qrName = bean.qrName;
		x.qrPath = bean.qrPath;

		return x;
	}

	/**
	 * Returns a new fgBean with all twelve of its fields assigned from bean; each is a String,
	 * boolean, int or float, so the copy shares nothing that could be changed through it.
	 */
	public static fgBean copyFgBean(fgBean bean) {
		fgBean x = new fgBean();
		x.fgPath = bean.fgPath;
		x.fgNetPath = bean.fgNetPath;
		x.fgJsPath = bean.fgJsPath;
		x.fgNetJsPath = bean.fgNetJsPath;
		x.fgName = bean.fgName;
		x.isAgain = bean.isAgain;
		x.startWaitNum = bean.startWaitNum;
		x.intervalWaitNum = bean.intervalWaitNum;
		x.picNum = bean.picNum;
		x.speed = bean.speed;
		x.fgStartX = bean.fgStartX;
		x.fgStartY = bean.fgStartY;
		return x;
	}

	/**
	 * Returns a new clickBean carrying all five of clickBean's fields: text and the x, y, width,
	 * height box.
	 */
	public static clickBean copyClickBean(clickBean bean) {
		clickBean x = new clickBean();
		x.text = bean.text;
		x.x = bean.x;
		x.y = bean.y;
		x.width = bean.width;
		x.height = bean.height;
		return x;
	}
}
