/*
 * Shows the create screen's three entries: the local music editor, the ring recorder, and a
 * promotion dialog. onResume hides the promotion entry when there is no edit-type AppImport and
 * shows it otherwise. Tapping that entry builds an AppPromoDialog from the import, in a form
 * chosen by the import's pop-window style. It then logs event 434 under the same label it gives
 * the dialog as its page name.
 */
package com.iflytek.ui.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.control.dialog.AppPromoDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryimports.AppImport;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.ActionLogger;

public class CreateFragment extends BaseFragment implements View.OnClickListener{
	private View mCutView;
	private View mRecordView;
	private View mStartView;
	
	private AppPromoDialog mConductDlg;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.create_fragment, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mCutView = view.findViewById(R.id.music_cut);
		mRecordView = view.findViewById(R.id.record_change_voice);
		mStartView = view.findViewById(R.id.start_endorsment);
		
		mCutView.setOnClickListener(this);
		mRecordView.setOnClickListener(this);
		mStartView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mCutView){
			Intent i = new Intent(mActivity, LocalMusicEditActivity.class);
			mActivity.startActivity(i);
		}else if(v == mRecordView){
			Intent i = new Intent(mActivity, RecordRingActivity.class);
			mActivity.startActivity(i);
		} else if (v == mStartView) {
			showDialog();
		}
	}
	
	private void showDialog() {
		// The NoDefault lookup can return null, and onResume uses that null to hide this entry.
		AppImport appImport = AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_EDIT);
		if(mConductDlg != null)
			mConductDlg = null;
		int style = appImport.getPopWindowStyle();
		// Style 3 uses the full-screen dialog theme constructor, and any other style value is
		// passed through to the dialog.
		if (style != 3) {
			mConductDlg = new AppPromoDialog(mActivity,appImport,style);
		} else {
			mConductDlg = new AppPromoDialog(mActivity, R.style.Dialog_Fullscreen,appImport);
		}
		// Back presses and outside taps do not close the dialog, so only its own controls can
		// close it.
		mConductDlg.setCancelable(false);
		mConductDlg.setPageName("剪辑|明星代言");
		mConductDlg.show();
		analyseEvt("434");
	}

	private void analyseEvt(String name) {
		ActionLogger.getInstance().logEvent("剪辑|明星代言", null, "剪辑|明星代言",
				null, null, null, name, 0, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is checked on every resume, so the entry follows an import that appears or
		// disappears while the screen is not shown.
		if (mStartView != null && AppImport.getCurAppImportNoDefault(AppImport.IMPORT_TYPE_EDIT) == null) {
			mStartView.setVisibility(View.GONE);
		}else {
			mStartView.setVisibility(View.VISIBLE);
		}
	}
}
