/*
 * Stands in for an inline HTML image. It reserves a screen-wide box and draws the bundled default
 * image until URLImageGetter2 replaces its drawable field with the loaded picture.
 */
package com.talrinex.aixinpeihu.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talrinex.aixinpeihu.R;
import com.yeyclude.tools.DensityUtil;

public class URLDrawable2 extends BitmapDrawable{
	protected Drawable drawable;
	int space = 0;
	int[] Aspect;

	public URLDrawable2(Context context, int width, int[] aspect){
		space = width;
		Aspect = aspect;
		setBounds(getDefaultImageBounds(context));
		drawable = context.getResources().getDrawable(R.drawable.default_image);
		drawable.setBounds(getDefaultImageBounds(context));
	}

	@Override
	public void draw(Canvas canvas) {
		if(drawable != null) {
			drawable.draw(canvas);
		}
	}
	
	/**
	 * Width is the screen width minus space dp. Height follows Aspect as w:h, so 1020 px wide with
	 * {4,3} gives 765, and the box stays square when Aspect is short or w is zero.
	 */
	public Rect getDefaultImageBounds(Context context){
		int width = context.getResources().getDisplayMetrics().widthPixels
				- DensityUtil.dip2px(context, space);
		int height = width;
		if( Aspect!=null && Aspect.length>1 ){
			int w = Aspect[0];
			int h = Aspect[1];
			if( w!=0 ){
				height = width*h/w;
			}
		}
		return new Rect(0, 0, width, height);
	}
}
