/*
 * Plain mutable holder for one displayed list entry: title, subtitle, image path, ratio, label,
 * color, an attached preview and a set of display flags, each read and written only through its
 * getter and setter with no checks and no derived state.
 */
package cn.garmevio.textPage;

import cn.garmevio.dao.TemplatePreview;

/**
 * 显示的item
 */
public class ListItemInfo {
	private String title;
	private String subTitle;
	private float ratio;
	private String imagePath;
	private String label;
	private TemplatePreview preview;
	/**
	 * All boolean flags start false and change only through their own setters; setting one never
	 * touches another.
	 */
	private boolean selected = false;
	/**
	 * Null until setColor is called; the string is stored as given, with no format check.
	 */
	private String color = null;

	private boolean checked = false;

	private boolean visible = false;

	private boolean enabled = false;
	private boolean locked = false;

	private boolean modified = false;

	private boolean pinned = false;

	private boolean highlighted = false;

	/**
	 * Starts at -1 rather than 0 until setPosition is called; any float, negative included, is
	 * stored unchanged.
	 */
	private float position = -1;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public float getPosition() {
		return position;
	}

	public void setPosition(float position) {
		this.position = position;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public TemplatePreview getPreview() {
		return preview;
	}

	public void setPreview(TemplatePreview preview) {
		this.preview = preview;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Always returns null here; it reads no field, not even preview.
	 */
	public Object getData() {
		return null;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
