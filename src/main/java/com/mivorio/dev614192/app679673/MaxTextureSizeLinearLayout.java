/*
 * Layout that draws once to record the canvas's maximum bitmap size in TextureLimits, then stops
 * drawing itself.
 */
package com.mivorio.dev614192.app679673;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// Limits are taken only from hardware-accelerated canvases on API 14 and later;
			// otherwise TextureLimits keeps its earlier values.
			if (canvas.isHardwareAccelerated())
			{
				// initialize shared max texture dimensions
				TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
			}
		}
		
		// Turning drawing off means onDraw does not run on later passes.
		setWillNotDraw(true);
	}
}
