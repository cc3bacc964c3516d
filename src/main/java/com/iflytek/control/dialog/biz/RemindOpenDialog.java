package com.iflytek.control.dialog.biz;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.control.dialog.BaseDialog;
import com.iflytek.essentialring.R;

/**
 * Shows a fee tip and a subtitle, both aligned with the gravity passed in, above a single confirm
 * button that only dismisses the dialog. The content is set in the constructor, so the texts are
 * fixed when the instance is created.
 */
public class RemindOpenDialog extends BaseDialog implements View.OnClickListener {

    public RemindOpenDialog(Context context,String feeTip,String subTitle,int textGravity){
        super(context);
        setContentView(R.layout.remind_open_biz_dialog_layout);
        findViewById(R.id.sure_open_btn).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.fee_tip_tv);
        tv.setGravity(textGravity);
        tv.setText(feeTip);

        TextView stv = (TextView) findViewById(R.id.remind_sub_title_tx);
        stv.setGravity(textGravity);
        stv.setText(subTitle);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; it closes the dialog without starting anything.
        switch (v.getId()){
            case R.id.sure_open_btn:
                dismiss();
                break;
        }
    }
}
