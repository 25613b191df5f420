/*
 * A view that draws nothing: both constructors give it a fully transparent background, first as
 * color 0 and then as a color-0 ColorDrawable.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

public class HideView extends View
{
	public HideView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setBackgroundColor(0);
		ColorDrawable dr =  new ColorDrawable(0);
		
		this.setBackgroundDrawable(dr);
	}
	
	public HideView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setBackgroundColor(0);
		ColorDrawable dr =  new ColorDrawable(0);
		
		this.setBackgroundDrawable(dr);
	}
}
