/*
 * Describes one page: its local and network paths, background, icon, size, eight image groups,
 * fgBeans entries, click areas and a frame animation. Every list and the frame animation start as
 * new empty objects, which AllPageBean.copyOnePage and replaceResPath rely on, since both read
 * them directly. replaceResPath rewrites a chosen set of resource strings on a page in place.
 */
package cn.garmevio.h5Data;

import cn.garmevio.suits.SpecialFrameAnimation;
import cn.garmevio.utils.FileUtils;

import java.util.ArrayList;

public class OnePageBean {
	public boolean enabled = false;
	public boolean isLocked = false;

	public String name;
	public String path;
	public String netPath;
	public String jsPath;
	public String netJsPath;
	/**
	 * A hex color string; new pages default to white.
	 */
	public String bgColor = "#FFFFFF";
	public String bgPath;
	public String bgNetPath;
	public String bgName;

	public boolean hasMusic = false;
	public String iconPath;
	public String iconNetPath;
	public int width;
	public int height;
	public float scale = 0;
	public ArrayList<Integer> ids = new ArrayList<>();

	/**
	 * imgsA through imgsH are separate groups; replaceResPath and AllPageBean.copyOnePage each
	 * walk every group on its own, so a group added here must be added to both.
	 */
	public ArrayList<OneImgBean> imgsA = new ArrayList<>();
	public ArrayList<OneImgBean> imgsB = new ArrayList<>();
	public ArrayList<OneImgBean> imgsC = new ArrayList<>();
	public ArrayList<OneImgBean> imgsD = new ArrayList<>();
	public ArrayList<OneImgBean> imgsE = new ArrayList<>();
	public ArrayList<OneImgBean> imgsF = new ArrayList<>();
	public ArrayList<OneImgBean> imgsG = new ArrayList<>();
	public ArrayList<OneImgBean> imgsH = new ArrayList<>();
	public ArrayList<fgBean> fgBeans = new ArrayList<>();
	public SpecialFrameAnimation frameAnimation = new SpecialFrameAnimation();
	public ArrayList<clickBean> clicks = new ArrayList<>();


	/**
	 * Changes o in place and returns that same object, so the caller's page is modified, not a
	 * copy. Each listed field goes through FileUtils.replaceFirstOccurrence with the two prefixes.
	 * Only the page's background and icon fields and each image's maskPath and path are
	 * touched. The page's path, netPath, jsPath, netJsPath, fgBeans, clicks and frameAnimation
	 * keep their values.
	 */
	public static OnePageBean replaceResPath(OnePageBean o, String localPrefix, String netPrefix) {
		// Each field is overwritten with whatever FileUtils.replaceFirstOccurrence returns, so
		// that method's handling of a null or non-matching string decides what the page keeps.
		o.bgPath = FileUtils.replaceFirstOccurrence(o.bgPath, localPrefix, netPrefix);
		o.iconPath = FileUtils.replaceFirstOccurrence(o.iconPath, localPrefix, netPrefix);
		o.iconNetPath = FileUtils.replaceFirstOccurrence(o.iconNetPath, localPrefix, netPrefix);
		o.bgNetPath = FileUtils.replaceFirstOccurrence(o.bgNetPath, localPrefix, netPrefix);
		o.bgName = FileUtils.replaceFirstOccurrence(o.bgName, localPrefix, netPrefix);

		// The new paths are written onto the OneImgBean objects themselves, so any other page or
		// list holding the same objects sees them too; copying the page with
		// AllPageBean.copyOnePage first keeps the source's images unchanged.
		for (int i = 0; i < o.imgsA.size(); i++) {
			o.imgsA.get(i).maskPath = FileUtils.replaceFirstOccurrence(o.imgsA.get(i).maskPath, localPrefix, netPrefix);
			o.imgsA.get(i).path = FileUtils.replaceFirstOccurrence(o.imgsA.get(i).path, localPrefix, netPrefix);
		}
		for (int j = 0; j < o.imgsB.size(); j++) {
			o.imgsB.get(j).maskPath = FileUtils.replaceFirstOccurrence(o.imgsB.get(j).maskPath, localPrefix, netPrefix);
			o.imgsB.get(j).path = FileUtils.replaceFirstOccurrence(o.imgsB.get(j).path, localPrefix, netPrefix);
		}
		for (int k = 0; k < o.imgsC.size(); k++) {
			o.imgsC.get(k).maskPath = FileUtils.replaceFirstOccurrence(o.imgsC.get(k).maskPath, localPrefix, netPrefix);
			o.imgsC.get(k).path = FileUtils.replaceFirstOccurrence(o.imgsC.get(k).path, localPrefix, netPrefix);
		}
		for (int l = 0; l < o.imgsD.size(); l++) {
			o.imgsD.get(l).maskPath = FileUtils.replaceFirstOccurrence(o.imgsD.get(l).maskPath, localPrefix, netPrefix);
			o.imgsD.get(l).path = FileUtils.replaceFirstOccurrence(o.imgsD.get(l).path, localPrefix, netPrefix);
		}
		for (int m = 0; m < o.imgsE.size(); m++) {
			o.imgsE.get(m).maskPath = FileUtils.replaceFirstOccurrence(o.imgsE.get(m).maskPath, localPrefix, netPrefix);
			o.imgsE.get(m).path = FileUtils.replaceFirstOccurrence(o.imgsE.get(m).path, localPrefix, netPrefix);
		}
		for (int n = 0; n < o.imgsF.size(); n++) {
			o.imgsF.get(n).maskPath = FileUtils.replaceFirstOccurrence(o.imgsF.get(n).maskPath, localPrefix, netPrefix);
			o.imgsF.get(n).path = FileUtils.replaceFirstOccurrence(o.imgsF.get(n).path, localPrefix, netPrefix);
		}
		for (int p = 0; p < o.imgsG.size(); p++) {
			o.imgsG.get(p).maskPath = FileUtils.replaceFirstOccurrence(o.imgsG.get(p).maskPath, localPrefix, netPrefix);
			o.imgsG.get(p).path = FileUtils.replaceFirstOccurrence(o.imgsG.get(p).path, localPrefix, netPrefix);
		}
		for (int q = 0; q < o.imgsH.size(); q++) {
			o.imgsH.get(q).maskPath = FileUtils.replaceFirstOccurrence(o.imgsH.get(q).maskPath, localPrefix, netPrefix);
			o.imgsH.get(q).path = FileUtils.replaceFirstOccurrence(o.imgsH.get(q).path, localPrefix, netPrefix);
		}

		return o;
	}
}
