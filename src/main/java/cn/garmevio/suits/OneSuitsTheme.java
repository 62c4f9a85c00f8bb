/*
 * Describes one suit theme: its id, name, thumbnail and download paths, package and download
 * flags, an optional lock, and a list of theme units that can each carry a Suit. copy builds an
 * independent duplicate of a given theme by copying the scalar fields and rebuilding the lock,
 * every unit and each unit's Suit.
 */
package cn.garmevio.suits;

import java.io.Serializable;
import java.util.ArrayList;

public class OneSuitsTheme implements Serializable {
	private String themeId;
	
	private String themeName;
	
	private String themeThumbImagePath; //网络加载的缩略图地址
	/**
	 * Has no accessors and is carried across only by copy.
	 */
	private String themeThumbImageLocalPath;  //本地的原始样式缩略图地址
	
	private String themeDownPath;  //主题下载地址
	
	private boolean needDownLoad = false; //该主题是否需要下载

	private boolean isPackage = false;    //是不是素材包
	
	//协议传过来的数据标签
	private String TongJi;
	
	public String getStatisticsTag() {
		return TongJi;
	}
	public void setStatisticsTag(String statisticsTag) {
		TongJi = statisticsTag;
	}

	public String getThemeThumbImagePath() {
		return themeThumbImagePath;
	}

	public void setThemeThumbImagePath(String themeThumbImagePath) {
		this.themeThumbImagePath = themeThumbImagePath;
	}

	
	//锁定状态
	public LockObject lockObject = null;


	public boolean isPackage() {
		return isPackage;
	}

	public void setPackage(boolean aPackage) {
		isPackage = aPackage;
	}

	public boolean isNeedDownLoad() {
		return needDownLoad;
	}

	public void setNeedDownLoad(boolean needDownLoad) {
		this.needDownLoad = needDownLoad;
	}

	public String getThemeDownPath() {
		return themeDownPath;
	}

	public void setThemeDownPath(String themeDownPath) {
		this.themeDownPath = themeDownPath;
	}


	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	//主题内容
	public ArrayList<SuitsThemeUnit> SuitsThemeUnitArray = new ArrayList<SuitsThemeUnit>();
	/**
	 * Returns the live list, so changes made through it alter this theme.
	 */
	public ArrayList<SuitsThemeUnit> getSuitsThemeUnits() {
		return SuitsThemeUnitArray;
	}

	/**
	 * Stores the given list itself, not a copy; passing null makes copy throw when it iterates the
	 * units.
	 */
	public void setSuitsThemeUnits(ArrayList<SuitsThemeUnit> suits) {
		this.SuitsThemeUnitArray = suits;
	}
	
	/**
	 * Reads only the argument, never this, so a.copy(b) returns a duplicate of b and leaves a
	 * unchanged. The argument must not be null.
	 */
	public OneSuitsTheme copy(OneSuitsTheme theme)
	{
		OneSuitsTheme _copy = new OneSuitsTheme();
		_copy.TongJi = theme.TongJi;
		_copy.themeId = theme.themeId;
		_copy.needDownLoad = theme.needDownLoad;
		_copy.isPackage = theme.isPackage;
		_copy.themeName = theme.themeName;
		_copy.themeThumbImagePath = theme.themeThumbImagePath;
		_copy.themeDownPath = theme.themeDownPath;
		_copy.themeThumbImageLocalPath = theme.themeThumbImageLocalPath;

		if(theme.lockObject != null)
		{
			// A fresh LockObject keeps edits to the copy's lock from reaching the original; a null
			// lock stays null.
			LockObject _lock = new LockObject();
			_lock.lockState = theme.lockObject.lockState;
			_lock.lockKey = theme.lockObject.lockKey;
			_lock.lockText = theme.lockObject.lockText;
			_lock.lockImage = theme.lockObject.lockImage;
			_copy.lockObject = _lock;
		}

		for (int i = 0; i < theme.SuitsThemeUnitArray.size(); i++) {
			SuitsThemeUnit unit = new SuitsThemeUnit();
			unit.setThemeUnitId(theme.SuitsThemeUnitArray.get(i).getThemeUnitId());
			unit.setThemeUnitJsonName(theme.SuitsThemeUnitArray.get(i).getThemeUnitJsonName());
			// Each unit's Suit goes through Suit.copy, so the duplicate's suits are separate
			// objects; a null suit stays null.
			unit.suit = theme.SuitsThemeUnitArray.get(i).suit != null ? theme.SuitsThemeUnitArray.get(i).suit.copy(theme.SuitsThemeUnitArray.get(i).suit) : null;
			_copy.SuitsThemeUnitArray.add(unit);
		}
		return _copy;
	}

	
}
