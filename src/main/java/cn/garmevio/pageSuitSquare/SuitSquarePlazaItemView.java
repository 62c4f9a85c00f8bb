/*
 * A grid cell made of an image above a divider line, stacked in a vertical LinearLayout, that
 * passes clicks to an ItemViewListener as (position, itemInfo). The owner calls bind to attach
 * data and a position and setImageSize to fix the image box. Clicks are forwarded only after
 * setLoadState(true). titleView and descView are public fields that this class never creates, so
 * bind fills them only if the owner has assigned them. MyHeadImageView draws its drawable as a
 * circle through a BitmapShader; MyCustomImageView is the plain image view the cell uses.
 */
package cn.garmevio.pageSuitSquare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.pageSquare.ItemInfo;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.Utils;

import cn.garmevio.widget.ImageViewX;

public class SuitSquarePlazaItemView extends RelativeLayout
{
	public MyCustomImageView imageView;
	public TextView          titleView;
	public TextView          descView;

	private LinearLayout container;
	private ImageView      pageLine;
	private ItemViewListener itemViewListener;
	ItemInfo itemInfo = null;
	private int                topMargin    = Utils.getRealPixel(24);
	private int                lineMargin   = Utils.dpToPx(8);
	/**
	 * -1 until bind supplies the position passed back on click.
	 */
	private int                position = -1;
	/**
	 * Forwards only clicks on the cell itself, and only when the image view exists, loadState is
	 * true and a listener is set.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			if(v == SuitSquarePlazaItemView.this && imageView != null && loadState && itemViewListener != null)
			{
				itemViewListener.onItemClick(position, itemInfo);
			}
		}
	};
	/**
	 * Set by the owner through setLoadState; while false, clicks are dropped.
	 */
	private boolean        loadState    = false;


	public SuitSquarePlazaItemView(Context context)
	{
		super(context);
		initView();
	}

	public SuitSquarePlazaItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public SuitSquarePlazaItemView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void initView()
	{
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The top margin puts a 24 real-pixel gap above each cell's content.
		relativeLayoutParams.topMargin = topMargin;
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		//1.建立最外层布局
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);//控件沿着一列垂直排列
		addView(container, relativeLayoutParams);

		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView = new MyCustomImageView(getContext());
		// FIT_XY stretches the image to whatever box setImageSize assigns.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(imageView, imageParams);

		LinearLayout.LayoutParams pageLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pageLine = new ImageView(getContext());
		pageLine.setScaleType(ImageView.ScaleType.FIT_XY);
		pageLine.setImageResource(R.drawable.pageline);
		// INVISIBLE rather than GONE, so the line still takes its space and showing it through
		// getPageLine does not shift the layout.
		pageLine.setVisibility(View.INVISIBLE);
		container.addView(pageLine, pageLineParams);

		this.setOnClickListener(clickListener);
	}


	public ItemViewListener getItemViewListener()
	{
		return itemViewListener;
	}

	public void setItemViewListener(ItemViewListener itemViewListener)
	{
		this.itemViewListener = itemViewListener;
	}

	public void setImageSize(int imageW, int imageH)
	{
		if(imageView != null)
		{
			// The cast holds because imageView was added to the LinearLayout container in
			// initView.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.width = imageW;
			layoutParams.height = imageH;
			imageView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Stores data and position for the click callback. A null title shows as empty text. A
	 * description longer than 20 characters is cut: a 25-character text shows its first 20
	 * characters plus "...", while a null description shows empty text.
	 */
	public void bind(ItemInfo itemInfo, int position)
	{
		this.itemInfo = itemInfo;
		this.position = position;

		if(titleView != null)
		{
			titleView.setText(itemInfo.title == null ? "" : itemInfo.title);
		}
		String temp = itemInfo.description;
		if(descView != null)
		{
			if(itemInfo.description != null && itemInfo.description.length() > 20)
			{
				temp = itemInfo.description.substring(0, 20) + "...";
			}
			descView.setText(itemInfo.description == null ? "" : temp);
		}
	}

	public void setLoadState(boolean loadState)
	{
		this.loadState = loadState;
	}


	/**
	 * Exposes the divider so the owner can make it visible.
	 */
	public ImageView getPageLine()
	{
		return pageLine;
	}

	public interface ItemViewListener
	{
		void onItemClick(int position, ItemInfo itemInfo);
	}


	/**
	 * Draws its drawable as a circle of diameter min(width, height), anchored at the top-left, by
	 * scaling the bitmap onto that square through a shader. It falls back to normal drawing when
	 * the drawable is neither a bitmap nor a colour.
	 */
	class MyHeadImageView extends ImageViewX
	{
		private BitmapShader shader;
		private Paint        paint;
		private Matrix       matrix;
		private Bitmap       bitmap;

		@Override
		protected void onDraw(Canvas canvas)
		{
			Bitmap src = toBitmap(getDrawable());
			if(src != null)
			{
				// Example: a 200×120 view gives w = 120, and the circle has its centre at (60, 60)
				// and radius 60.
				final int w = Math.min(getWidth(), getHeight());
				final float scale = w;
				if(shader == null || !src.equals(bitmap))
				{
					bitmap = src;
					shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				}
				if(shader != null)
				{
					// Example: a 240×240 bitmap in that 120-pixel square is scaled by 0.5 on each
					// axis.
					matrix.setScale(scale / src.getWidth(), scale / src.getHeight());
					shader.setLocalMatrix(matrix);
				}
				paint.setShader(shader);
				canvas.drawCircle(w / 2.0f, w / 2.0f, w / 2.0f, paint);
			}
			else
			{
				super.onDraw(canvas);
			}
			bitmap = null;
		}

		/**
		 * A BitmapDrawable yields its own bitmap. A ColorDrawable is painted into a new ARGB_8888
		 * bitmap the size of its bounds. Any other drawable yields null.
		 */
		private Bitmap toBitmap(Drawable drawable)
		{
			Bitmap bitmap = null;
			if(drawable instanceof BitmapDrawable)
			{
				bitmap = ((BitmapDrawable)drawable).getBitmap();
			}
			else if(drawable instanceof ColorDrawable)
			{
				Rect rect = drawable.getBounds();
				int width = rect.right - rect.left;
				int height = rect.bottom - rect.top;
				int color = ((ColorDrawable)drawable).getColor();
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
			}
			return bitmap;
		}

		protected MyHeadImageView()
		{
			super(null);

		}
	}

	/**
	 * ImageViewX subclass used for the cell image; it adds nothing of its own.
	 */
	class MyCustomImageView extends ImageViewX
	{

		public MyCustomImageView(Context context)
		{
			super(context);
		}
	}


}
