/*
 * Supplies images to Html.fromHtml for a TextView. Each image source gets a URLDrawable2
 * placeholder at once, while an AsyncTask downloads the picture on a worker thread and scales it
 * to fit the box the placeholder reserves. On the main thread it then puts the picture into the
 * placeholder and asks the TextView to lay out again.
 */
package com.talrinex.aixinpeihu.tools;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.yeyclude.tools.DensityUtil;

import java.io.InputStream;
import java.net.URL;

public class URLImageGetter2 implements Html.ImageGetter {

	Context context;
	TextView textView;
	int space = 0;
	int[] Aspect;

	/**
	 * width is a margin in dp that is subtracted from the screen width, and aspect is an optional
	 * {w, h} pair; both are handed to each placeholder.
	 */
	public URLImageGetter2(Context context, TextView textView, int width, int[] aspect) {
		this.context = context;
		this.textView = textView;
		space = width;
		Aspect = aspect;
	}

	@Override
	public Drawable getDrawable(String source) {
		URLDrawable2 urlDrawable = new URLDrawable2(context,space,Aspect);
		ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask(urlDrawable);
		getterTask.execute(source);
		return urlDrawable;
	}
	
	/**
	 * Uses the same box computation as URLDrawable2, so a loaded image never exceeds the space its
	 * placeholder reserved.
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

	//继承一个异步任务,完成数据的填充异步加载数据
	public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
		URLDrawable2 urlDrawable;

		public ImageGetterAsyncTask(URLDrawable2 d) {
			this.urlDrawable = d;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// A null result from a failed download or decode leaves the default image showing.
			if (result != null) {
				//用加载完成的图片替换默认图片并重新布局
				urlDrawable.drawable = result;
				URLImageGetter2.this.textView.requestLayout();
			}
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String source = params[0];
			return fetchDrawable(source);
		}

		public Drawable fetchDrawable(String urlString) {
			Drawable drawable = null;
			try {
				URL url = new URL(urlString);
				// 根据路径获得图片并存在Drawable里
				try (InputStream in = url.openStream()) {
					drawable = Drawable.createFromStream(in, null);
				}
			} catch (Exception e) {
				return null;
			}
			Rect bounds = getDefaultImageBounds(context);
			int newwidth = bounds.width();
			int newheight = bounds.height();
			if (drawable == null) {
				return null;
			} else {
				// The larger ratio wins so that both sides fit, and clamping it to 1 means images
				// are only shrunk. For a 1020x765 box, a 2040x1000 image gives factors 2 and about
				// 1.31 and is drawn at 1020x500, while a 500x300 image keeps its size.
				double factor;
				double f1 = (double) drawable.getIntrinsicWidth() / (double) newwidth;
				double f2 = (double) drawable.getIntrinsicHeight() / (double) newheight;
				if (f1 > f2) {
					factor = f1;
				} else {
					factor = f2;
				}
				if (factor < 1) {
					factor = 1;
				}
				newwidth = (int) ((double) drawable.getIntrinsicWidth() / factor);
				newheight = (int) ((double) drawable.getIntrinsicHeight() / factor);
				// 设置图片大小，后面的图片都能显示出来
				drawable.setBounds(0, 0,
						newwidth,
						newheight);
			}
			return drawable;
		}
	}
}
