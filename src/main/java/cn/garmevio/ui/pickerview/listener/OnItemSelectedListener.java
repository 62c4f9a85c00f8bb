package cn.garmevio.ui.pickerview.listener;

/** Told the index of the item a WheelView settles on. */
public interface OnItemSelectedListener
{
	void onItemSelected(int index);
}
