/*
 * Shows a short tip after a ring is liked or unliked and closes on any tap. The text follows the
 * liked flag, which is set in the constructor and can change later through setLiked; that method
 * rewrites the tip in place, or builds the view if none exists yet.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;

/**
 * 点击喜欢/取消喜欢成功后的提示对话框
 * 
 *
 */
public class LikeRingSuccessDialog extends PlainDialog implements View.OnClickListener
{
	private boolean liked = false;
	private TextView tipView;
	private Context context;
	
	public LikeRingSuccessDialog(Context context,boolean liked) {
		super(context);
		
		// Both fields must be assigned before buildView runs, because it reads context and liked.
		this.context=context;
		this.liked=liked;
		
		buildView();
	}
	
	private void buildView(){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View contentView = layoutInflater.inflate(
				R.layout.like_ring_sucess_layout2, null);
	
		tipView=(TextView) contentView.findViewById(R.id.sucess_text);
	
		// The root and the tip both listen, so a tap anywhere on the content dismisses the dialog.
		contentView.setOnClickListener(this);
		tipView.setOnClickListener(this);
		setContentView(contentView);
	
		if(liked){
			tipView.setText(context.getResources().getString(R.string.like_ring_sucess_tip));
		}else{
			tipView.setText(context.getResources().getString(R.string.canel_like_ring_sucess_tip));
		}
	}

	public void setLiked(boolean liked) {
		this.liked=liked;
		
		if(tipView!=null){
			if(liked){
				tipView.setText(context.getResources().getString(R.string.like_ring_sucess_tip));
			}else{
				tipView.setText(context.getResources().getString(R.string.canel_like_ring_sucess_tip));
			}
		}else{
			buildView();
		}
	}

	public void onClick(View v) {
		dismiss();
	}

}
