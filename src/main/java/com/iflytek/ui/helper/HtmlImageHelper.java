/*
 * Builds Spanned text holding a single inline drawable, used for badge icons next to text. Each
 * build call stores the given context in the shared field. It then passes an img tag whose source
 * is the resource id to Html.fromHtml, together with a SizedImageGetter. The getter parses the id
 * back, loads the drawable through the stored context and sizes it in dp. The badge methods only
 * choose the resource and its dimensions.
 */
package com.iflytek.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import com.iflytek.essentialring.R;
import com.iflytek.ui.MyApplication;
import com.iflytek.utility.DensityUtil;

public class HtmlImageHelper {
	/**
	 * This field is shared by every call on the singleton and read later by the image getters, so
	 * it holds the context from the most recent build call.
	 */
	private Context context;
	private static HtmlImageHelper instance = null;

	public static HtmlImageHelper getInstance() {
		if (instance == null) {
			instance = new HtmlImageHelper();
		}
		return instance;
	}

	public Spanned getKuyinSpan(Context context){
		return buildSizedImageSpan(MyApplication.getInstance().getApplicationContext(), R.drawable.ringtype_kuyin, 42, 20);
	}
	
	public Spanned buildImageSpan(Context context, int resId) {
		this.context = context;
		// The default badge size is 26 by 16 dp.
		return Html.fromHtml("<img src='" + resId + "' align = 'center'/>", new SizedImageGetter(26, 16), null);
	}
	
	public Spanned buildSizedImageSpan(Context context, int resId, int widthDp, int heightDp) {
		this.context = context;
		return Html.fromHtml("<img src='" + resId + "' align = 'center'/>", new SizedImageGetter(widthDp, heightDp), null);
	}

	private class SizedImageGetter implements Html.ImageGetter {
		private int width;
		private int height;
	
		public SizedImageGetter(int widthDp, int heightDp) {
			width = widthDp;
			height = heightDp;
		}
		
		@Override
		public Drawable getDrawable(String source) {
			int id;
	
			try {
				id = Integer.parseInt(source);
			} catch (Exception ex) {
				// A source that is not a number becomes 0, and this getter then supplies no
				// drawable.
				id = 0;
			}
	
			Drawable d = null;
	
			if (id > 0) {
				d = context.getResources().getDrawable(id);
				
				//把dp高度转换成px
				int height = DensityUtil.dipToPx(this.height, context);
				//把dp宽度转换成px
				int width = DensityUtil.dipToPx(this.width, context);
				// A drawable's bounds start at zero size. Setting them to the dp sizes converted
				// to pixels decides how large the badge appears in the text.
				d.setBounds(0, 0, width, height);
			}
			return d;
		}
	}

	public Spanned getKuyinSmallSpan(Context context) {
		return buildSizedImageSpan(MyApplication.getInstance().getApplicationContext(), R.drawable.ringtype_kuyin, 32, 17);
	}

	public Spanned getColorRingSpan(Context context) {
		return buildSizedImageSpan(context, R.drawable.ring_colorring, 30, 20);
	}

	public Spanned getNewTypeSpan(Context context) {
		return buildImageSpan(context, R.drawable.ringtype_new);
	}

	public Spanned getHotSpan(Context context) {
		return buildImageSpan(context, R.drawable.ringtype_hot);
	}
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id;

			try {
				id = Integer.parseInt(source);
			} catch (Exception ex) {
				id = 0;
			}

			Drawable d = null;

			if (id > 0) {
				d = context.getResources().getDrawable(id);
				//Drawable的原始高度
				int height = d.getIntrinsicHeight();
				//Drawable的原始宽度
				int width = d.getIntrinsicWidth();
				d.setBounds(0, 0, width, height);
			}
			return d;
		}
	};
}
