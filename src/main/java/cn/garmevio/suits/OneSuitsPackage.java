/*
 * Describes one downloadable suit package: its name, id, image and zip paths, statistics URLs, and
 * download, lock and hidden flags, plus the fonts it needs and a reference to its theme. The
 * fields are private behind getters and setters, except fontList and themeRef, which callers reach
 * directly. clone and copy both produce a shallow copy through Object.clone.
 */
package cn.garmevio.suits;

import java.util.ArrayList;

public class OneSuitsPackage implements Cloneable {

	private String packageName;
	private String previewPath;
	private String thumbPath;
	private String iconPath;
	private String coverPath;
	private String zipPath;
	private String extra;
	private boolean downloaded = false;
	private boolean locked = false;

	/**
	 * A shallow copy shares this list with the original, so a font added through either one shows
	 * in both.
	 */
	public ArrayList<oneNeedDownFont> fontList = new ArrayList<oneNeedDownFont>();//字体的下载列表

	private boolean visible = false;
	/**
	 * Also shared by reference after copy: the copy and the original point to the same theme
	 * object.
	 */
	public OneSuitsTheme themeRef;//对于PackageJson, 其中的唯一主题的一个引用

	private String packageId;




	/**
	 * Overrides clone to reuse copy, so both methods give the same shallow result.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public String getPackageName() {
		return packageName;
	}
	/**
	 * Object.clone copies every field value, so strings and flags are independent afterwards but
	 * fontList and themeRef are shared. Because the class implements Cloneable, super.clone
	 * succeeds, and the null return is reached only if it throws.
	 */
	public OneSuitsPackage copy() throws CloneNotSupportedException {
		try {
			return (OneSuitsPackage)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}


	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/** Set from the suit list's "recommend": the "more recommend" suit square lists these packages. */
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * These fields start null or false and change only through their setters.
	 */
	private String tjCode;
	private String packageThemeId;
	private boolean needDownLoad = false;
	private String portfolioUrl;
	private String tjCodeShow;
	private String tjCodeEnter;
	private String previewLock;
	private boolean hidden = false;

	/**
	 * tjCode is written here and read back through getStatId.
	 */
	public void setTJcode(String tjCode) {
		this.tjCode = tjCode;
	}

	public String getStatId() {
		return tjCode;
	}

	/** The package's link (packagePortfolioUrl). */
	public String getUrl() {
		return portfolioUrl;
	}

	/** The statistics URL to call when the package is shown (tj_code_show). */
	public String getShowCountUrl() {
		return tjCodeShow;
	}

	/** The statistics URL to call when the package is opened (tj_code_enter). */
	public String getClickCountUrl() {
		return tjCodeEnter;
	}

	/** No package is hidden unless marked so; nothing in the suit lists marks one. */
	public boolean isHidden() {
		return hidden;
	}

	public String getPackageThemeId() {
		return packageThemeId;
	}

	public void setPackageThemeId(String packageThemeId) {
		this.packageThemeId = packageThemeId;
	}

	public boolean isNeedDownLoad() {
		return needDownLoad;
	}

	public void setNeedDownLoad(boolean needDownLoad) {
		this.needDownLoad = needDownLoad;
	}

	public void setPortfolioUrl(String portfolioUrl) {
		this.portfolioUrl = portfolioUrl;
	}

	public void setTjCodeShow(String tjCodeShow) {
		this.tjCodeShow = tjCodeShow;
	}

	public void setTjCodeEnter(String tjCodeEnter) {
		this.tjCodeEnter = tjCodeEnter;
	}

	public void setPreviewLock(String previewLock) {
		this.previewLock = previewLock;
	}
}
