/*
 * Lets the user change their nickname: the screen fills in the current formatted nickname, limits
 * its length to 12 through a watcher and a check on submit, and sends a ModifyUserInfoRequest when
 * the right button is pressed. On success it stores the returned account info and finishes with
 * RESULT_OK; failures only close the wait dialog, with a toast on network errors.
 */
package com.iflytek.ui;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.HttpRequestListener;
import com.iflytek.http.protocol.HttpRequestSender;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.modifyuserinfo.ModifyUserInfoRequest;
import com.iflytek.http.protocol.modifyuserinfo.ModifyUserInfoResult;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.utility.NicknameLengthWatcher;
import com.iflytek.utility.StrLengthUtils;

public class ModifyNickNameActivity extends CustomBaseActivity implements
		HttpRequestListener {

	private EditText nicknameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayoutRes(R.layout.modify_nickname);
		nicknameEdit = (EditText) findViewById(R.id.edit_user_nickname);
		String formatNickName = AppConfigManager.getInstance().getConfigInfo()
				.getAccountInfo().formatNickName();
		nicknameEdit.setText(formatNickName);

		nicknameEdit.addTextChangedListener(new NicknameLengthWatcher(this,
				nicknameEdit, 12));
		// The cursor is moved to the end of the text; a failure here is printed, not thrown.
		int length = nicknameEdit.getText().toString().length();

		try {
			nicknameEdit.setSelection(length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitleText("昵称修改");
		setRightButtonVisibility(View.VISIBLE);
	}

	@Override
	public void onRightButtonClick() {
		// Null text becomes "". A nickname that is too long stops here, one equal to the stored
		// nickname shows a toast, and anything else is submitted.
		Editable text = nicknameEdit.getText();
		String nickname = "";
		if (text != null) {
			nickname = text.toString();
			if (nickname == null) {
				nickname = "";
			}
		}
		if (isNicknameTooLong(nickname)) {
			return;
		} else {
			String nickName = AppConfigManager.getInstance().getConfigInfo()
					.getNickName();
			if (nickname.equals(nickName)) {
				Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show();
			} else {
				submitNickname(nickname);
			}
		}
	}

	private boolean isNicknameTooLong(String nickname) {
		// Length is measured with StrLengthUtils.getCharLength rather than String.length, against
		// the same limit of 12 that the watcher uses.
		if (nickname != null && StrLengthUtils.getCharLength(nickname) > 12) {
			Toast.makeText(this, getString(R.string.outof_rename_num),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	public void onHttpRequestCompleted(final BaseResult response,
			int requestCode) {
		// The callback is handled on the UI thread through runOnUiThread. Only request code 117 is
		// processed; any other code just closes the wait dialog.
		if (117 == requestCode) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ModifyNickNameActivity.this, response.getReturnDesc(),
							Toast.LENGTH_SHORT).show();
					if (response.requestSuccess()) {
						nicknameEdit.setEnabled(false);
						dismissWaitDialog();
						ModifyUserInfoResult result = (ModifyUserInfoResult) response;
						ConfigInfo info = AppConfigManager.getInstance()
								.getConfigInfo();
						// The stored ring statuses are copied into the new account info before it
						// replaces the old one, so the server reply does not reset them. A reply
						// without account info leaves the stored one in place.
						String setring = info.getUserDiyRingStatus2();
						String ring = info.getUserRingStatus2();
						AccountInfo accountInfo = result.getAccountInfo();
						if (accountInfo != null) {
							accountInfo.setUserDIYRingStatus2(setring, true,
									ModifyNickNameActivity.this);
							accountInfo.setUserRingStatus2(ring, true);
							info.setAccountInfo(accountInfo);
							ConfigInfo.save(ModifyNickNameActivity.this, info);
						}
						ModifyNickNameActivity.this.setResult(RESULT_OK);
						ModifyNickNameActivity.this.finish();
					
					} else {
						dismissWaitDialog();
					}
				}
			});
		} else {
			dismissWaitDialog();
		}
	}

	private void submitNickname(String nickname) {
		// Empty and whitespace-only nicknames are rejected with a toast and nothing is sent.
		if (nickname != null && !"".equals(nickname.trim())) {
			ModifyUserInfoRequest request = new ModifyUserInfoRequest();
			request.setUserId(AppConfigManager.getInstance().getConfigInfo()
					.getUserId());
			request.setNickName(nickname);
			// The handle is stored in pendingRequest, and the wait dialog is shown after the send.
			pendingRequest = HttpRequestSender.send(request, this,
					request.buildContent(), this);
			showWaitDialog(0, true);
		} else {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onHttpRequestError(int exception, int requestCode,
			String requestString) {
		// Every error closes the wait dialog and shows the retry toast on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissWaitDialog();
				Toast.makeText(ModifyNickNameActivity.this, R.string.network_exception_retry_later, Toast.LENGTH_SHORT).show();

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}
}
