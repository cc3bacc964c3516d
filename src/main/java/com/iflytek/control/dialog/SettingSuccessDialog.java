/*
 * Wraps a BaseDialog that shows a success tip, a formatted help line and an OK button. The tip
 * shows text, coloring the last occurrence of highlight when it is found, and falls back to title
 * only when text is blank. Any click routed to onClick dismisses the dialog, and the OkListener
 * runs first only for the OK button.
 */
package com.iflytek.control.dialog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.essentialring.R;
import com.iflytek.utility.TextUtil;

public class SettingSuccessDialog implements View.OnClickListener {
    Context context;
    private BaseDialog dialog;
    private TextView tipText;
    private TextView helpText;
    private View okButton;
    private String title;
    private String text;
    private String highlight;

    public SettingSuccessDialog(Context context, String title, String text,
                                String highlight) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.highlight = highlight;
        initView();
    }

    /**
     * Reads title, text and highlight, which the constructor assigns before calling this.
     */
    protected void initView() {
        dialog = new BaseDialog(context);
        View view = LayoutInflater.from(context).inflate(
                R.layout.seting_success_dialog, null);
        tipText = (TextView) view.findViewById(R.id.tipdlgtip);
        helpText = (TextView) view.findViewById(R.id.tipwxhelp);
        okButton = view.findViewById(R.id.tipdlgok);
        okButton.setOnClickListener(this);
        dialog.setContentView(view);

        if (TextUtil.isNotBlank(text)) {
            // 整段话
            if (TextUtil.isNotBlank(highlight)) {
                // 高亮部分
                int hStartIndex = text.lastIndexOf(highlight);
                if (hStartIndex != -1) {
                    SpannableString sBuilder = new SpannableString(text);
                    sBuilder.setSpan(
                            new ForegroundColorSpan(context.getResources()
                                    .getColor(
                                            R.color.set_colorring_effecttime_color)),
                            hStartIndex, hStartIndex + highlight.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tipText.setText(sBuilder);
                } else {
                    tipText.setText(text);
                }
            } else {
                tipText.setText(text);
            }
        } else {
            // 没有一段话
            if (TextUtil.isNotBlank(title)) {
                tipText.setText(title);
            }
        }
        // The help line fills the format string's placeholder with the second string resource.
        helpText.setText(String.format(
                context.getString(R.string.set_colorring_success_tip_help),
                context.getString(R.string.open_kuyin_server_weixin)));
    }

    public interface OkListener {
        void onClickOk();
    }

    private OkListener okListener;

    /**
     * Can be set after show, since onClick reads the listener at click time.
     */
    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens even when no listener is set.
        if ((v == okButton) && okListener != null) {
            okListener.onClickOk();
        }
        dialog.dismiss();
    }
}
