/*
 * A frame that inflates cell_content into itself and, when the size string resource reads "large",
 * makes itself square by reusing its width as its height. Its setters forward text and color to
 * the calendar_tv label found inside.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SquareTextView extends FrameLayout
{

	public SquareTextView(Context context)
	{
		super(context);

		init();
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		init();
	}

	public SquareTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	protected void init()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.cell_content, this, true);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		String size = getResources().getString(R.string.size);
		if ("large".equals(size))
		{
			// Passing the width spec twice makes the measured height equal the width.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		String size = getResources().getString(R.string.size);
		if ("large".equals(size))
		{
			// Reports the width as the new height too, so size handling below sees a square.
			super.onSizeChanged(w, w, oldw, oldh);
		}
		else
		{
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setTextColor(int color)
	{
		TextView textView = (TextView) findViewById(R.id.calendar_tv);
		// When the inflated content has no calendar_tv label, the call does nothing.
		if (textView != null)
		{
			textView.setTextColor(color);
		}
	}

	public void setTextColor(ColorStateList color)
	{
		TextView textView = (TextView) findViewById(R.id.calendar_tv);
		if (textView != null)
		{
			textView.setTextColor(color);
		}
	}

	public void setText(int resId)
	{
		TextView textView = (TextView) findViewById(R.id.calendar_tv);
		if (textView != null)
		{
			textView.setText(resId);
		}
	}

	public void setText(CharSequence text)
	{
		TextView textView = (TextView) findViewById(R.id.calendar_tv);
		if (textView != null)
		{
			textView.setText(text);
		}
	}

}
