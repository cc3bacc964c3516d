/*
 * A play-status control that stacks three views of the same size (a status icon, a loading spinner
 * and a circular progress ring) and uses showLoading, showProgress and setPlayStatusIcon to leave
 * one of them visible. initView inflates the layout and registers this object as the ring's
 * progress source, so the ring reads position and duration through the two provider methods, which
 * ask the player service.
 */
package com.iflytek.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.iflytek.essentialring.R;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.helper.PlayerHelper;

/**
 * 播放状态控件。显示播放,暂停和loading三个状态。
 */
public class PlayButton extends RelativeLayout implements CircleProgress.ProgressProvider {
	private ImageView iconView;
	private ProgressBar loadingBar;
	/**
	 * The ring gets this object as its provider in initView.
	 */
	private CircleProgress progressRing;
	/**
	 * Kept so setLoadingRes can resolve drawables after construction.
	 */
	private Context context;

	public PlayButton(Context context) {
		super(context);
		initView(context);
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化UI
	 * <p>step:</p>1.生成View对象
	 * <p>step:</p>2.添加View对象到自定义viewgroup中
	 */
	@SuppressWarnings("deprecation")
	private void initView(Context c) {
		this.context = c;
		// Any exception during inflation is only printed, and the view fields stay unset.
		try {
			LayoutInflater inflater = LayoutInflater.from(c);
			if (inflater != null) {
				// The layout is inflated without a parent and then attached with addView, so its
				// root becomes this RelativeLayout's child.
				View view = inflater.inflate(R.layout.playbutton, null, false);

				iconView = (ImageView) view.findViewById(R.id.icon);
				loadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);
                // The spinner and the ring start hidden, leaving only the icon shown until a state
                // method runs.
                loadingBar.setVisibility(View.INVISIBLE);
				progressRing = (CircleProgress) view.findViewById(R.id.roundbar);
				// 设置监听
				progressRing.setProvider(this);
                progressRing.setVisibility(View.INVISIBLE);
				
				addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示loading状态
	 */
	public void showLoading() {
		iconView.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
		// The ring is stopped before it is hidden so it no longer advances while invisible.
		progressRing.stopProgress();
		progressRing.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示播放进度
	 */
	public void showProgress(int second) {
		iconView.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		progressRing.setVisibility(View.VISIBLE);
		// The given seconds go straight to the ring, which is already visible.
		progressRing.startProgress(second);
	}

	/**
	 * 获取当前播放进度
	 */
	@Override
	public int getCurProgressInMilli() {
		PlayerService ps = PlayerHelper.getPlayerService(null);
		// With no player service, both callbacks return 0, so the ring sees 0 of 0.
		return ps == null ? 0 : ps.getCurrentPosition();
	}

	/**
	 * 获取总的播放时间
	 */
	@Override
	public int getMaxProgressInMilli() {
		PlayerService ps = PlayerHelper.getPlayerService(null);
		return ps == null ? 0 : ps.getDuration();
	}

	/**
	 * 设置控件内容大小
	 * 
	 * @param contentSize
	 *            内容大小
	 */
	public void setContentSize(int contentSize) {
		// icon设置大小
		RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		// The casts need the views to sit in a RelativeLayout. All three views get the same square
		// size so they overlap exactly; for example, 48 makes each one 48 by 48.
		iconParam.height = contentSize;
		iconParam.width = contentSize;
		iconView.setLayoutParams(iconParam);
		// roundbar的大小改变
		RelativeLayout.LayoutParams roundbarParam = (RelativeLayout.LayoutParams) progressRing.getLayoutParams();
		roundbarParam.height = contentSize;
		roundbarParam.width = contentSize;
		progressRing.setLayoutParams(roundbarParam);
		// loading
		RelativeLayout.LayoutParams loadingParam = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
		loadingParam.height = contentSize;
		loadingParam.width = contentSize;
		loadingBar.setLayoutParams(loadingParam);
	}

	/**
	 * 设置正在加载动画资源ID
	 * 
	 * @param loadingResID
	 *            加载动画资源ID
	 */
	public void setLoadingRes(int loadingResID) {
		// The drawable is resolved through the context saved in initView.
		Drawable drawable = context.getResources().getDrawable(loadingResID);
		loadingBar.setIndeterminateDrawable(drawable);
	}

	/**
     * @param pauseBgImgResourceId
     *            Progress选中部分背景图片
     */
	public void setPauseBgImg(int pauseBgImgResourceId){
	    progressRing.setBackgroundResource(pauseBgImgResourceId);
	}
	
	/**
	 * 设置播放状态图标
	 * 
	 * @param statusIconRes
	 *            播放状态的图标资源
	 */
	public void setPlayStatusIcon(int statusIconRes) {
		// The icon is set as the view's background rather than its image source.
		iconView.setBackgroundResource(statusIconRes);
		iconView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
		progressRing.stopProgress();
		progressRing.setVisibility(View.INVISIBLE);
	}
}
