/*
 * Offers to open the personalized-ring service. Type 2 and type 3 change the texts, and type 3
 * also shows the colour-ring fee. The dialog is built lazily on show. The action button either
 * opens the ring for the logged-in number through OpenRingHandler (when caller is blank) or
 * submits a colour-ring task through ColorRingTaskSubmitter. In both cases this object registers
 * itself on the shared handler from BusinessManager. On success the dialog is dismissed, config
 * and caches are updated, and OnOpenDiyRingListener is notified; task success also shows
 * DiyRingTipDialog. The back view and cancel stop the service when freeTips is set and report the
 * cancel.
 */
package com.iflytek.control.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cache.AudioInfoCache;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.DiyRingtoneListener;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.openring.OpenRingResult;
import com.iflytek.http.protocol.querytaskstatus.QueryTaskStatusResult;
import com.iflytek.http.protocol.submitcolorringtask.SubmitColorringTaskResult;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BusinessStatusQuery;
import com.iflytek.ui.KuRingManagerService;
import com.iflytek.ui.bussness.BusinessManager;
import com.iflytek.ui.bussness.ColorRingTaskSubmitter;
import com.iflytek.ui.bussness.OpenRingHandler;
import com.iflytek.ui.data.NotificationHelper;
import com.iflytek.ui.helper.HtmlImageHelper;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

/**
 * 开通个性化铃音对话框
 * 
 */
public class OpenDiyRingDialog2 implements DialogInterface.OnCancelListener, View.OnClickListener,
		OpenRingHandler.OpenRingListener, ColorRingTaskSubmitter.TaskResultListener {
	// 开通类别
	private int type;
	// 为空时按本机号码开通
	private String caller;
	// 铃音名称
	private String ringName;
	// 铃音编号
	private String ringId;
	// 其他额外信息
	private String extraInfo;
	/**
	 * Passed unchanged to submitTask.
	 */
	private boolean flag;
	private Context context;
	/**
	 * Null until the first show and again after dismissDialog; show builds a new one when it is
	 * null.
	 */
	private BaseDialog dialog;

	private View backView;
	private TextView desc1View;
	private TextView desc2View;
	private View clickButton;
	private TextView clickTitle;
	private TextView vipFeeView;
	private TextView colorringFeeView;
	private ListView descList;
	/**
	 * Set only when the config is present and logged in; otherwise it stays null when used in the
	 * success tip.
	 */
	private String coloringStr = null;

	private OnOpenDiyRingListener listener;

	public OpenDiyRingDialog2(Context context, int type, String caller,
			String ringName, String ringId, String extraInfo, boolean flag,
			OnOpenDiyRingListener listener) {
		this.context = context;
		this.type = type;
		this.caller = caller;
		this.ringName = ringName;
		this.ringId = ringId;
		this.extraInfo = extraInfo;
		this.flag = flag;
		this.listener = listener;
	}

	private void initView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.open_diyring_layout, null);

		backView = contentView.findViewById(R.id.mp_back);
		desc1View = (TextView) contentView.findViewById(R.id.desc1);
		desc2View = (TextView) contentView.findViewById(R.id.desc2);
		clickButton = contentView.findViewById(R.id.click_btn);
		clickTitle = (TextView) contentView.findViewById(R.id.click_title);
		vipFeeView = (TextView) contentView.findViewById(R.id.kuyin_vip_fee);
		colorringFeeView = (TextView) contentView.findViewById(R.id.colorring_fee);
		descList = (ListView) contentView.findViewById(R.id.desc_list);

		// A new dialog is made on every initView, so onOpenDiyRingEnter fires on each rebuild, not
		// just once.
		this.dialog = new BaseDialog(context);
		this.dialog.setOnCancelListener(this);
		this.dialog.setContentView(contentView);

		backView.setOnClickListener(this);
		clickButton.setOnClickListener(this);

		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// When there is no config or the user is not logged in, the texts keep their layout
		// defaults and only the description list adapter is set.
		if (configInfo != null && configInfo.isLogin()) {
			coloringStr = configInfo.getColoringStr(context);

			String nickName = configInfo.getNickName();
			String caller = configInfo.getCaller();
			String simpOptName = configInfo.getOptSimpCompanyName();
			String text = String.format(context.getString(R.string.open_kuyin_vip_user_tip1), simpOptName, caller);
			SpannableString spanText = new SpannableString(text);
			// 标红显示
			if (caller != null) {
				// Red runs from a fixed index 7 to the end of the text, whatever the length of the
				// operator name. For example, a 25-character text has characters 7 to 24 coloured.
				// A text shorter than 7 characters would make setSpan throw.
				int nStart = 7;
				int nEnd = text.length();
				ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
						R.color.client_normal_red));
				spanText.setSpan(span, nStart, nEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
			desc1View.setText(spanText);
			vipFeeView.setText(String.format(context.getString(R.string.open_kuyin_vip_fee), configInfo.getDiyFee()));
			// For types other than 2 or 3, the fee view, click title and desc2 are left as the
			// layout sets them.
			if (type == 2) {
				// 不显示开通彩铃资费
				colorringFeeView.setVisibility(View.GONE);
				clickTitle.setText(R.string.open_kuyin_vip_click_desc);
				desc2View.append(context.getString(R.string.open_kuyin_vip_user_tip2));
				desc2View.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(context));
				desc2View.append("的" + coloringStr);
			} else if (type == 3) {
				colorringFeeView.setVisibility(View.VISIBLE);
				colorringFeeView.setText(String.format(context.getString(R.string.open_colorring_fee), coloringStr));
				clickTitle.setText(String.format(context.getString(R.string.open_kuyin_vip_click_desc1), coloringStr));
				desc2View.append(String.format(context.getString(R.string.open_kuyin_vip_user_tip3), coloringStr));
				desc2View.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(context));
				desc2View.append("的" + coloringStr);
			}
		}
		descList.setAdapter(new VipDescAdapter(context));

		if (listener != null) {
			listener.onOpenDiyRingEnter(type);
		}
	}

	private void submitDiyRing() {
		ColorRingTaskSubmitter submiterHandler = BusinessManager.getInstance()
				.getColorRingTaskSubmitter();
		// The submitter is shared, so setting the listener replaces any earlier one and results go
		// to the most recent dialog.
		submiterHandler.setTaskResultListener(this);
		submiterHandler.submitTask(context, type, caller, ringId, ringName,
				extraInfo, flag, "0001");
	}

	private void openByCaller() {
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// Opens for the logged-in number from the config, not the caller field, which is blank on
		// this path.
		String caller = configInfo.getCaller();
		OpenRingHandler handler = BusinessManager.getInstance()
				.getOpenRingHandler();
		handler.setListener(this);
		handler.openRing(context, caller, null, type,
				"0001", "");
	}

	private void stopKuRingService() {
		// The service is stopped only while freeTips is non-null; onSuccess clears it, so after a
		// successful submit this does nothing.
		if (BusinessStatusQuery.freeTips != null) {
			KuRingManagerService.stopService(context);
		}
	}

	public void show() {
		// 如果dialog为null，创建一个新的对话框
		if (this.dialog == null) {
			// Builds the views on the first show, or after dismissDialog has dropped the previous
			// dialog.
			initView();
		}
		this.dialog.show();
	}

	// ========================提交彩铃订购成功回调========================//
	@Override
	public void onSuccess(SubmitColorringTaskResult result) {
		// Order on success: close this dialog, post a notification, cache a pending task, start
		// status polling, clear freeTips, then show the tip dialog.
		dismissDialog();
		// 提示状态查询业务受理中
		String text = context.getString(R.string.submit_openbusiness_tip);
		NotificationHelper.showTextNotification(context, "√ " + text);
		// 把业务受理中的铃音编号添加到缓存中
		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		if (configInfo != null) {
			String myRingCaller = configInfo.getCaller();
			if (myRingCaller != null && !"".equals(myRingCaller.trim())) {
				// A placeholder task item with fixed id and status strings is saved only when none
				// is cached for this number, so an existing entry is not overwritten.
				QueryTaskStatusResult.TaskItem cachedTaskItem = AudioInfoCache.getTaskItem(myRingCaller);
				if (cachedTaskItem == null) {
					QueryTaskStatusResult.TaskItem taskItem = new QueryTaskStatusResult.TaskItem();
					taskItem.mCaller = myRingCaller;
					taskItem.mTaskId = "1";
					taskItem.mTaskStatus = "2";
					AudioInfoCache.saveTaskItem(taskItem);
				}
			}
		}
		// 启动服务开始查询状态
		KuRingManagerService.startQueryTaskStatus(context);
		// 清空提示信息
		BusinessStatusQuery.freeTips = null;

		String tip = String.format(context
				.getString(R.string.open_diyring_and_setring_success_tip),
				coloringStr, ringName);
		// The tip shows its second line and hides the free-flow third line.
		// onOpenDiyRingTaskSuccess fires only when that tip is closed by OK or by cancel.
		DiyRingTipDialog tipDlg = new DiyRingTipDialog(context, tip, true,
				false);
		tipDlg.setListener(new DiyRingTipDialog.OnTipOkListener() {
			@Override
			public void onTipOk() {
				if (listener != null) {
					listener.onOpenDiyRingTaskSuccess(result, type);
				}
			}
		});
		tipDlg.show();
	}

	// ========================彩铃订购失败回调========================//
	@Override
	public void onError(String errMsg) {
		// The toast is shown directly, so this callback must arrive on the main thread. The dialog
		// stays open so the user can retry.
		Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
	}

	// ========================开通个性化铃音成功回调========================//
	@Override
	public void onDiyRingtoneSuccess(int id, DiyRingtoneListener diyListener,
			BaseResult result) {
		final BaseResult ret = result;
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();

				// The result must be an OpenRingResult, or the cast throws.
				OpenRingResult registeRingResult = (OpenRingResult) ret;
				ConfigInfo configInfo = AppConfigManager.getInstance()
						.getConfigInfo();
				configInfo.setUserBussnessInfo(registeRingResult
						.getUserBussnessInfo());
				// Marks both the personalized-ring status and the ring status as "1" in the
				// config, then saves the same value in the caches under the user id.
				configInfo.setUserDIYRingStatus2("1", true, context);
				configInfo.setUserRingStatus2("1", true);
				// 设置我的铃音缓存
				AudioInfoCache.saveDiyRingStatus("1", configInfo.getUserId());
				AudioInfoCache.saveRingStatus("1", configInfo.getUserId());
				if (listener != null) {
					listener.onOpenDiyRingSuccess(type);
				}
			}
		});
	}

	/**
	 * Intentionally empty; no action is taken for this case.
	 */
	@Override
	public void onNeedRegRingtoneUser(int id, String errMsg) {

	}

	@Override
	public void onDiyTipError(final String errMsg) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Dropping the reference makes the next show build a fresh dialog and fire
			// onOpenDiyRingEnter again.
			dialog = null;
		}
	}

	/**
	 * Unlike the back view path, the dialog field is kept here. The next show therefore reuses the
	 * same dialog without rebuilding it or firing onOpenDiyRingEnter.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// 停掉服务
		stopKuRingService();
		StatisticsUtil.onEvent(context, "click_back_in_biz_open");
		if (listener != null) {
			listener.onOpenDiyRingClickCancel(type);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == clickButton) {
			// A blank caller means opening for the user's own number; otherwise a task is
			// submitted for the given caller.
			if (TextUtil.isBlank(caller)) {
				openByCaller();
			} else {
				submitDiyRing();
			}
			// The statistics event depends on type; other types log nothing.
			if (type == 2) {
				StatisticsUtil.onEvent(context, "click_open_diy_biz");
			} else if (type == 3) {
				StatisticsUtil.onEvent(context, "click_open_al_biz");
			}
			if (listener != null) {
				// Fires right after the request starts, before any result arrives; the dialog
				// stays open until a success callback closes it.
				listener.onOpenDiyRingClickOK(type);
			}
		} else if (v == backView) {
			// Same steps as onCancel, except this path dismisses and drops the dialog itself.
			dismissDialog();
			// 停掉服务
			stopKuRingService();
			StatisticsUtil.onEvent(context, "click_back_in_biz_open");
			if (listener != null) {
				listener.onOpenDiyRingClickCancel(type);
			}
		}
	}

	// 回调接口
	public interface OnOpenDiyRingListener {
		// (进入页面触发)
		public void onOpenDiyRingEnter(int type);
		// (点击返回或取消对话框时触发)
		public void onOpenDiyRingClickCancel(int type);
		// (点击开通按钮时触发)
		public void onOpenDiyRingClickOK(int type);
		// (提交彩铃任务成功后，关闭提示框时触发)
		public void onOpenDiyRingTaskSuccess(SubmitColorringTaskResult result,
				int type);
		// (开通个性化铃音成功时触发)
		public void onOpenDiyRingSuccess(int type);
	}
}
