/*
 * Plays the shake animation resource on a view, loaded through that view's context, so the view
 * must be non-null.
 */
package com.iflytek.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.iflytek.essentialring.R;

public class ViewAnimator {
	
	public final static void shakeView(View v){  
		Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake);//加载动画资源文件  
		v.startAnimation(shake); //给组件播放动画效果  
	} 
}
