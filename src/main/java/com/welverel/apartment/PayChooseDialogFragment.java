/*
 * Dialog version of the payment channel picker with two mutually exclusive radio buttons. Submit
 * dismisses the dialog and reports "wx" or "alipay" through ChooseCallBack; the host activity must
 * implement it, because getActivity() is cast to it.
 */
package com.welverel.apartment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class PayChooseDialogFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private RadioButton pay_weixin_rb;
    private RadioButton pay_zhifubao_rb;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one button unchecks the other; the nested callback sets the first button to the
        // value it already has, so the calls stop there.
        if (buttonView == pay_weixin_rb) {
            pay_zhifubao_rb.setChecked(!isChecked);
        } else {
            pay_weixin_rb.setChecked(!isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_bt:
                getDialog().dismiss();
                // Any state other than weixin checked reports "alipay".
                String channel = pay_weixin_rb.isChecked() ? "wx" : "alipay";
                ((ChooseCallBack)getActivity()).chooseChannel(channel);
                break;
            case R.id.cancel_bt:
                getDialog().dismiss();
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar before the content view is inflated and returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view=inflater.inflate(R.layout.dialog_paychoose, null);
        pay_weixin_rb = (RadioButton) view.findViewById(R.id.pay_weixin_rb);
        pay_zhifubao_rb = (RadioButton) view.findViewById(R.id.pay_zhifubao_rb);
        pay_weixin_rb.setOnCheckedChangeListener(this);
        pay_zhifubao_rb.setOnCheckedChangeListener(this);
        view.findViewById(R.id.submit_bt).setOnClickListener(this);
        view.findViewById(R.id.cancel_bt).setOnClickListener(this);
        return view;
    }


    /**
     * MainActivity implements this and posts the channel together with its pending order id.
     */
    public interface ChooseCallBack{
        public void chooseChannel(String channel);
    }
}
