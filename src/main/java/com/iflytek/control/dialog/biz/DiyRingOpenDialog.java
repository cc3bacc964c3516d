/*
 * Shows a dialog offering to open the DIY ring service, alone or bundled with the color ring, as
 * selected by the bizCode bit mask. onCreate builds the title, descriptions and fee text from
 * ConfigInfo and QueryConfigsResult, and it stores coloringStr and fee, which confirmOpen reads
 * later, so onCreate must run first. Tapping open records statistics and calls confirmOpen. That
 * method either goes straight to openBizPage or first shows an AskDialog2 second confirmation when
 * the config's orderdiyconf is "1". openBizPage then launches BizCordovaActivity for a result or
 * notifies OpenListener, and it dismisses the dialog.
 */
package com.iflytek.control.dialog.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.control.dialog.AskDialog2;
import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.loadconfig.RingBusinessInfo;
import com.iflytek.http.protocol.loadconfig.UserBusinessInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.BizCordovaActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.HtmlImageHelper;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.PicCodeGenerator;
import com.iflytek.utility.StatisticsUtil;
import com.iflytek.utility.TextUtil;

public class DiyRingOpenDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Called by openBizPage instead of launching an activity when chargeType is neither "8" nor
	 * "1", bit 1 of bizCode is clear, and bit 2 or bit 4 is set.
	 */
	public interface OpenListener {
		public void onOpen();
	}

	private Fragment fragment;

	private View closeView;

	private TextView openButton;

	private String phoneNumber;

	private String chargeId;

	private String chargeCode;

	private String chargeType;

	private Context hostContext;

	private OpenListener listener;

	/**
	 * Shifts the request codes in openBizPage: 1001 becomes 1002 and 1003 becomes 1004.
	 */
	private boolean secondOpen;

	// bit mask of the services to open
	private int bizCode;

	/**
	 * Set in onCreate from ConfigInfo; it is used in the dialog texts and in the
	 * second-confirmation description.
	 */
	private String coloringStr;
	
	/**
	 * When true, onCreate draws a picture code and the open click checks the typed text against
	 * it; when false, the picture-code layout is hidden.
	 */
	private boolean needPicCode = false;

	private EditText picCodeEdit = null;

	private ImageView picCodeImage = null;

	/**
	 * The code last drawn by picCodeGenerator; typed input is compared with it case-insensitively.
	 */
	private String picCode;
	
	private PicCodeGenerator picCodeGenerator = null;

	/**
	 * Pixel sizes converted from 68 dp by 32 dp; they are set only when needPicCode is true.
	 */
	private int picWidth = 0;

	private int picHeight = 0;
	
	/**
	 * Set to "6" when bit 2 of bizCode is set, otherwise to the config's DIY fee; it is formatted
	 * into the fee line and the confirmation title.
	 */
	private String fee;

	public DiyRingOpenDialog(Context context, Fragment frag, String phoneNumber,
			int bizCode, String chargeId, String chargeCode, String chargeType,
			boolean secondOpen, OpenListener listener) {
		super(context);

		this.hostContext = context;
		this.fragment = frag;
		this.phoneNumber = phoneNumber;
		this.bizCode = bizCode;
		this.chargeId = chargeId;
		this.chargeCode = chargeCode;
		this.chargeType = chargeType;
		this.listener = listener;
		this.secondOpen = secondOpen;
	}

	/**
	 * Uses the configured caller list when it is non-empty. Two or more entries give the first two
	 * joined by mCallerSep, or by "、" if the separator is blank; one entry gives that entry alone;
	 * a null or empty list falls back to a string resource. For example, [a, b, c] with a blank
	 * separator yields "a、b", and c is ignored.
	 */
	private String getCallerText() {
		QueryConfigsResult configsResult = MyApplication.getInstance()
				.getConfigsResult();

		if (configsResult != null && configsResult.mCallerList != null
				&& !configsResult.mCallerList.isEmpty()) {
			if (configsResult.mCallerList.size() >= 2) {
				String callersep = configsResult.mCallerSep;
				if (TextUtil.isBlank(callersep)) {
					callersep = "、";
				}
				return String.format("客服电话：%s", configsResult.mCallerList.get(0)
						+ callersep + configsResult.mCallerList.get(1));
			} else {
				return String.format("客服电话：%s",
						configsResult.mCallerList.get(0));
			}
		}

		return String.format("客服电话：%s",
				hostContext.getString(R.string.open_kuyin_server_caller_num));
	}

	/**
	 * True when bit 1 is set together with bit 2 or bit 4. For example, 3 and 5 give true, while 1
	 * and 6 give false.
	 */
	private boolean isColorRingBiz() {
		return (bizCode & 1) == 1
				&& ((bizCode & 2) == 2
						|| (bizCode & 4) == 4);
	}

	/**
	 * isConfirm becomes true only when every link from ConfigInfo down to RingBusinessInfo is
	 * non-null and orderdiyconf equals "1", ignoring case; any null means the page opens without a
	 * second confirmation.
	 */
	private void confirmOpen() {
		boolean isConfirm = false;
		ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
		if (info != null) {
			UserBusinessInfo bussInfo = info.getUserBussnessInfo();
			if (bussInfo != null) {
				RingBusinessInfo bizInfo = bussInfo.getBusinessInfo();
				if (bizInfo != null) {
					isConfirm = "1".equalsIgnoreCase(
							bizInfo.getOrderdiyconf());
				}
			}
		}
		if (!isConfirm) {
			this.openBizPage();
			return;
		}

		String title = null;
		String desc = null;

		// This is reached only when info was non-null above, so the repeated getConfigInfo calls
		// rely on it still returning config. The title is the same in both branches; a description
		// is added only for a color-ring bundle that is not free to open.
		if (isColorRingBiz()
				&& !AppConfigManager.getInstance().getConfigInfo()
						.isCurLoginCallerCRingFreeOpen()) {
			title = String.format(
					getContext().getString(
							R.string.open_diyring_second_confirm),
							fee);
			desc = String
					.format(getContext().getString(
							R.string.open_diyring_colorring_second_confirm_desc_formobile),
							coloringStr,
							AppConfigManager.getInstance().getConfigInfo()
									.getOptCompanyName());
		} else {
			title = String.format(
					getContext().getString(
							R.string.open_diyring_second_confirm),
							fee);
			desc = null;
		}

		AskDialog2 diog = new AskDialog2(getContext(), title, desc, false);
		// OK proceeds to openBizPage; cancel dismisses this dialog as well as the confirmation.
		diog.setActionListener(new AskDialog2.DialogActionListener() {

			@Override
			public void onClickOk() {
				openBizPage();
			}

			@Override
			public void onClickCancel() {
				dismiss();
			}
		});
		diog.show();
	}

	/**
	 * For chargeType "8" or "1", the full bizCode is passed and the request code is 1001 or 1002.
	 * Otherwise the request code is 1003 or 1004. If bit 1 is set, the biz_code extra is
	 * overwritten with 1 and the activity is launched; if only bit 2 or 4 is set, the listener
	 * runs instead. For example, chargeType "2", bizCode 3 and secondOpen true send biz_code 1
	 * with request 1004. A bizCode of 6 notifies the listener, and a bizCode of 8 only dismisses.
	 */
	private void openBizPage() {
		Context ctx = getContext();
		Intent intent = new Intent(ctx, BizCordovaActivity.class);
		intent.putExtra("com.iflytek.phone_number", phoneNumber);
		intent.putExtra("com.iflytek.charge_id", chargeId);
		intent.putExtra("com.iflytek.charge_code", chargeCode);
		intent.putExtra("com.iflytek.biz_code", bizCode);
		intent.putExtra("com.iflytek.charge_type", chargeType);
		if ("8".equals(chargeType) || "1".equals(chargeType)) {
			int requestCode = 1001;
			if (secondOpen) {
				requestCode = 1002;
			}
			if (this.fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				if (this.hostContext != null
						&& this.hostContext instanceof Activity) {
					((Activity) hostContext).startActivityForResult(intent,
							requestCode);
				} else {
					ctx.startActivity(intent);
				}
			}
		} else {
			int requestCode = 1003;
			if (secondOpen) {
				requestCode = 1004;
			}
			if ((bizCode & 1) == 1) {
				intent.putExtra("com.iflytek.biz_code", 1);
				if (this.fragment != null) {
					fragment.startActivityForResult(intent, requestCode);
				} else {
					if (this.hostContext != null
							&& this.hostContext instanceof Activity) {
						((Activity) hostContext).startActivityForResult(intent,
								requestCode);
					} else {
						ctx.startActivity(intent);
					}
				}
			} else if ((bizCode & 4) == 4
					|| (bizCode & 2) == 2) {
				if (this.listener != null) {
					this.listener.onOpen();
				}
			}
		}
		// Every branch ends here, so the dialog closes even when nothing was launched.
		dismiss();
	}

	/**
	 * In picture-code mode, blank or mismatched input shows a hint toast. Otherwise a
	 * bundle-specific statistics event is logged, followed by set_vipring_open_ok, and then
	 * confirmOpen runs.
	 */
	public void onClick(View v) {
		if (v == openButton) {
			if(needPicCode) {
				String inputStr = picCodeEdit.getText().toString();
				if(TextUtil.isBlank(inputStr)) {
					showToast(R.string.hint_empty_pic_code);
				}
				else if(!inputStr.equalsIgnoreCase(this.picCode)) {
					showToast(R.string.hint_error_pic_code);
				}
			} else {
				if (isColorRingBiz()) {
					StatisticsUtil.onEvent(getContext(), "click_open_al_biz");
				} else if ((bizCode & 2) == 2
						|| (bizCode & 4) == 4) {
					StatisticsUtil.onEvent(getContext(), "click_open_diy_biz");
				}

				StatisticsUtil.onEvent(getContext(), "set_vipring_open_ok");
				confirmOpen();
			}
		} else if (v == closeView) {
			// hide keeps the dialog instance rather than dismissing it.
			this.hide();
		} else if(v == picCodeImage) {
			// Redrawing replaces picCode, so a previously shown code is no longer accepted.
			Bitmap bitmap = picCodeGenerator.generate(picWidth, picHeight);
			picCodeImage.setImageBitmap(bitmap);
			this.picCode = picCodeGenerator.getCode();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.open_diyring_layout_new);

		TextView titleText = (TextView) findViewById(R.id.title);
		TextView desc1Text = (TextView) findViewById(R.id.desc1);
		TextView desc2Text = (TextView) findViewById(R.id.desc2);
		TextView desc3Text = (TextView) findViewById(R.id.desc3);
		openButton = (TextView) findViewById(R.id.open);
		TextView feeText = (TextView) findViewById(R.id.fee);
		closeView = findViewById(R.id.close);
		closeView.setOnClickListener(this);
		openButton.setOnClickListener(this);

		ConfigInfo configInfo = AppConfigManager.getInstance().getConfigInfo();
		// ConfigInfo is not null-checked here; coloringStr must be set before the texts below are
		// built.
		coloringStr = configInfo.getColoringStr(getContext());

		titleText.append(getContext().getString(R.string.open_diyring_title1));
		// The title is assembled by appending text, an inline image span, and then formatted text,
		// in that order.
		titleText.append(HtmlImageHelper.getInstance().getKuyinSmallSpan(getContext()));
		titleText.append(String.format(getContext().getString(
				R.string.open_diyring_title2), coloringStr));
		desc1Text.setText(String.format(getContext().getString(
				R.string.open_diyring_desc1), coloringStr));
		desc2Text.setText(String.format(getContext().getString(
				R.string.open_diyring_desc2), coloringStr));
		desc3Text.setText(String.format(getContext().getString(
				R.string.open_diyring_desc3), coloringStr));

		if ((bizCode & 2) == 2) {
			fee = "6";
		} else {
			fee = AppConfigManager.getInstance().getConfigInfo().getDiyFee();
		}
		String feeInfo = String.format(getContext()
				.getString(R.string.open_diyring_fee),
				fee);
		String feeDesc = getCallerText();
		// There are three layouts for the fee text. A free color-ring bundle shows the fee, the
		// free notice and the caller line. A paid color-ring bundle shows the fee, the caller line
		// and an extra fee notice. Any other bizCode shows the fee and the caller line.
		if (isColorRingBiz()) {
			if (configInfo.isCurLoginCallerCRingFreeOpen()) {
				feeText.setText(feeInfo);
				feeText.append(String.format(getContext().getString(
						R.string.open_colorring_fee_free), coloringStr)
						+ "\n" + feeDesc);
			} else {
				feeText.setText(feeInfo
						+ "\n"
						+ feeDesc
						+ "\n"
						+ getContext().getString(
								R.string.open_colorring_only_fee_cmm));
			}
		} else {
			feeText.setText(feeInfo + "\n" + feeDesc);
		}

		openButton.setText("确认开通");
		
		picCodeEdit = (EditText)findViewById(R.id.pic_code_et);
		picCodeImage = (ImageView)findViewById(R.id.ran_code_pic);
		
		QueryConfigsResult result = MyApplication.getInstance().getConfigsResult();
		// A missing config result counts as level 0, which gives a numeric keyboard; any other
		// level allows text with capital letters.
		int picTipLvl = result != null ? result.mPicCodeLvl : 0;
		switch(picTipLvl) {
			case 0:
				picCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			default:
				picCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				break;
			}
		if(needPicCode) {
			this.picWidth = DensityUtil.dipToPx(68.0F, MyApplication.getInstance());
			this.picHeight = DensityUtil.dipToPx(32.0F, MyApplication.getInstance());
			
			picCodeGenerator = new PicCodeGenerator();
			Bitmap bitmap = picCodeGenerator.generate(picWidth, picHeight);
			picCodeImage.setImageBitmap(bitmap);
			this.picCode = picCodeGenerator.getCode();
			
			picCodeImage.setOnClickListener(this);
		} else {
			findViewById(R.id.pic_code_layout).setVisibility(View.GONE);
		}
	}
}
