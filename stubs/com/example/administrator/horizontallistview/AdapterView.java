/*
 * Stand-in for the AdapterView of the horizontal list view library that the home page uses
 * (com.example.administrator.horizontallistview, not served by any registry): the members the
 * app calls, written from its callers.
 */
package com.example.administrator.horizontallistview;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public abstract class AdapterView<T extends Adapter> extends FrameLayout
{
	public interface OnItemClickListener
	{
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	protected OnItemClickListener onItemClickListener;

	public AdapterView(Context context)
	{
		super(context);
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		onItemClickListener = listener;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);
}
