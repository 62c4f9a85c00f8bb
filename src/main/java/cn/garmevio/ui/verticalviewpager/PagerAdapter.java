/*
 * Base adapter that supplies pages to a pager container and lets it observe data changes through a
 * DataSetObservable. Each ViewGroup-typed lifecycle call forwards to a View-typed overload, so
 * subclasses may override either one. instantiateItem and destroyItem throw unless overridden. The
 * update, primary-item and state hooks default to no-ops or fixed values.
 */
package cn.garmevio.ui.verticalviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
	private DataSetObservable observable;

	public PagerAdapter() {
		this.observable = new DataSetObservable();
	}

	public void startUpdate(ViewGroup container) {
		this.startUpdate((View) container);
	}

	public Object instantiateItem(ViewGroup container, int position) {
		return this.instantiateItem((View) container, position);
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		this.destroyItem((View) container, position, object);
	}

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		this.setPrimaryItem((View) container, position, object);
	}

	public void finishUpdate(ViewGroup container) {
		this.finishUpdate((View) container);
	}

	public void startUpdate(View container) {

	}

	/**
	 * Subclasses must override this or its ViewGroup overload; otherwise every page request
	 * throws.
	 */
	public Object instantiateItem(View container, int position) {
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	public void destroyItem(View container, int position, Object object) {
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	public void setPrimaryItem(View container, int position, Object object) {

	}

	public void finishUpdate(View container) {

	}

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract int getCount();

	public float getPageWidth(int position) {
		return 1.0F;
	}

	public float getPageOffset(int position) {
		return 1.0F;
	}

	public Parcelable saveState() {
		return null;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	public int getItemPosition(Object object) {
		return -1;
	}

	/**
	 * Package-private, so only classes in this package can attach observers to the adapter's
	 * observable.
	 */
	void registerDataSetObserver(DataSetObserver observer) {
		this.observable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		this.observable.unregisterObserver(observer);
	}
}
