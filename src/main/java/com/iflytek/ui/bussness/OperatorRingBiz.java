/*
 * Handles colour-ring setting for operators 2 and 3 as one BaseRingBiz. orderRing and
 * requestDynamic both check that the ring has data for this operator. start then stores the ring's
 * fields and asks for the user's service status. onRingStatusLoaded reads those fields back once
 * the answer arrives and chooses between sending the user to open the service, ordering a normal
 * ring, or setting the app's own ring. The fields set in start are shared state between the two
 * calls, so a second start before the answer overwrites them.
 */
package com.iflytek.ui.bussness;

import com.iflytek.control.LoadingDialog;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.orderring.OrderRingRequest;
import com.iflytek.http.protocol.querydymlist.FriendsDymInfo;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.http.protocol.s_task_sync.S_task_syncResult;
import com.iflytek.http.protocol.setcolorringbyidv3.SetColorRingByIdRequest;
import com.iflytek.stat.StatData;
import com.iflytek.stat.StatInfo;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;

/**
 * Sets a ring as colour ring with one operator. The number's services are asked first (234); a
 * number without the colour ring is sent to open it (RingSetListener.onNeedRegRingtoneUser). A
 * normal colour ring is then ordered at its fee after NormalColorRingDialog; the app's own rings,
 * which the DIY (VIP) service sets for free, are set after SetColorRingDialog. RingSetter stamps
 * both with the server time and tells the set listener the outcome.
 */
public class OperatorRingBiz extends BaseRingBiz {

	/**
	 * Operator code this instance serves, the same number SetCRBizFactory switches on; canHandle
	 * compares against it.
	 */
	protected final int operator;
	protected final AnimationActivity activity;
	protected final RingSetter.RingSetListener setListener;
	/**
	 * Bound to setListener in the constructor, so every order or open it performs reports to the
	 * caller's listener.
	 */
	protected final RingSetter ringSetter = new RingSetter();
	/**
	 * normal, fee and deadline are filled by start and read only in onRingStatusLoaded; fee and
	 * deadline are used only for normal rings.
	 */
	private boolean normal;
	private String fee;
	private String deadline;

	public OperatorRingBiz(int operator, AnimationActivity activity, RingSetter.RingSetListener setListener) {
		super(activity);
		this.operator = operator;
		this.activity = activity;
		this.setListener = setListener;
		ringSetter.setRingSetListener(setListener);
	}

	@Override
	public boolean canHandle(int paraFrom) {
		return paraFrom == operator;
	}

	/** 2 when the DIY ring is open, 1 when it can be opened. */
	@Override
	public int checkConfig(ConfigInfo cf) {
		return cf.isDiyRingUser2() ? 2 : 1;
	}

	@Override
	public void orderRing(RingResItem item, boolean isSecond, StatInfo statInfo, OnColorringListener listener) {
		this.isSecond = isSecond;
		// A ring without colour-ring data for this operator never reaches the status query; the
		// listener gets onSetOptColorringNotSupport instead.
		if (item.hasCRInfoAtOperator(operator)) {
			start(item.isNormalCR(), item.getId(), item.getTitle(), item.getFee(operator), item.getDeadLine(operator),
					statInfo, listener);
		} else {
			notSupported(listener);
		}
	}

	@Override
	public void requestDynamic(FriendsDymInfo info, StatInfo statInfo, OnColorringListener listener) {
		if (info.isCanSetColorRing(operator)) {
			start(info.isNormalCR(), info.mWorkId, info.getTitle(), info.getFee(operator), info.getDeadLine(operator),
					statInfo, listener);
		} else {
			notSupported(listener);
		}
	}

	private void notSupported(OnColorringListener listener) {
		if (listener != null) {
			listener.onSetOptColorringNotSupport();
		}
	}

	private void start(boolean normal, String id, String name, String fee, String deadline, StatInfo statInfo,
			OnColorringListener listener) {
		this.normal = normal;
		this.listener = listener;
		this.statInfo = statInfo;
		this.ringId = id;
		this.ringName = name;
		this.fee = fee;
		this.deadline = deadline;
		// "1": a colour-ring setting, whose errors go through onSetColorringError
		this.ringType = "1";
		queryRingStatus(null, 234);
	}

	@Override
	protected void onRingStatusLoaded(QueryUserRingStatusResultV5 result, StatData sd, int requestId) {
		dismissProgress();
		ConfigInfo cf = AppConfigManager.getInstance().getConfigInfo();
		// Both statuses are saved into the shared config first, so the isRingUser2 and
		// isDiyRingUser2 checks below see the fresh answer.
		cf.setUserRingStatus2(result.mCRingStatus, true);
		cf.setUserDIYRingStatus2(result.mDiyRingStatus, true, context);
		if (!cf.isRingUser2()) {
			if (setListener != null) {
				// Type 1 asks to open only the colour ring, for a normal ring or when DIY is
				// already open; 3 asks for both, in the numbering RegisterBusiness uses. The
				// second argument is "2" for a normal ring and "1" otherwise.
				setListener.onNeedRegRingtoneUser(normal || cf.isDiyRingUser2() ? 1 : 3, normal ? "2" : "1");
			}
			return;
		}
		String feeNote = cf.getOpenRingtoneFeeInfo();
		BaseRequest request;
		if (normal) {
			request = new OrderRingRequest(cf.getCaller(), ringId, ringName, fee);
			ringSetter.orderRingtone(activity, request, fee, deadline, ringName, feeNote, null, true);
		} else {
			request = new SetColorRingByIdRequest(cf.getCaller(), ringId, ringName);
			ringSetter.openRingtone(activity, request, ringName, cf.isDiyRingUser2(), feeNote, true);
		}
	}

	@Override
	protected void onTaskError(String errorMsg, S_task_syncResult result, StatData stat) {
		showToast(errorMsg);
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int requestTypeId) {
		dismissProgress();
	}
}
