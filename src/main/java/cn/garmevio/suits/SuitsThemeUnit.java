/*
 * One entry in a theme's unit list: an id, a JSON name and an optional Suit. OneSuitsTheme.copy
 * copies all three, passing suit through Suit.copy only when it is non-null.
 */
package cn.garmevio.suits;

import java.io.Serializable;

public class SuitsThemeUnit implements Serializable{
	
	private String themeUnitId;//主题包ID
	
	private String themeUnitJsonName;//主题包的json名字
	
	public String getThemeUnitId() {
		return themeUnitId;
	}

	public void setThemeUnitId(String themeUnitId) {
		this.themeUnitId = themeUnitId;
	}

	public String getThemeUnitJsonName() {
		return themeUnitJsonName;
	}

	public void setThemeUnitJsonName(String themeUnitJsonName) {
		this.themeUnitJsonName = themeUnitJsonName;
	}

	public Suit suit;
}
