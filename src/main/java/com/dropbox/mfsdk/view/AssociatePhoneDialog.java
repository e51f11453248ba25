/*
 * Lets the user link a phone number: pick a calling prefix, type the number, request a
 * verification code, then submit the code. sendCode posts the prefix and number through ApiService
 * and, on message code 10000, starts a 60-second countdown that keeps the send button disabled.
 * bindPhone posts the trimmed code and reports the outcome to the optional
 * OnAssociatePhoneListener. Both requests parse the reply as a BaseResponse and show failures in
 * the shared error TextView, which edits in either field clear. Back and outside touches do not
 * close the dialog; only the close icon or a successful bind does.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.MFOnResponseListener;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

/**
 *      关联手机号码
 */
public class AssociatePhoneDialog extends Dialog {

    private TextView tvSend;
    private TextView tvConfirm;
    private TextView tvError;
    private EditText etPhone,etVerification;           //输入电话，验证码
    private String sendPhone;
    /**
     * The default equals the first spinner entry with its "+" removed, so it is correct before any
     * selection event arrives.
     */
    private String selectedPrefix = "886";
    /**
     * Built in onCreate; sendCode starts it only after a successful send.
     */
    private CountDownTimer countDownTimer;                  //倒计时
    /**
     * Null when the dialog is built with the first two constructors, so every use checks for null.
     */
    private OnAssociatePhoneListener mListener;
    private Spinner spinner;

    public AssociatePhoneDialog(Context context) {
        super(context);
    }

    public AssociatePhoneDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AssociatePhoneDialog(Context context, int themeResId , OnAssociatePhoneListener listener){
        super(context, themeResId);
        mListener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        String pkg = getContext().getPackageName();
        View view = LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_dialog_bind_phone", "layout", pkg), null);
        setContentView(view);
        // Blocks the back key and outside touches, so the close icon is the way out before a bind
        // succeeds.
        setCancelable(false);
        ImageView ivClose = view.findViewById(ResourceUtils.getId(getContext(), "mf_dialog_close"));
        etPhone = view.findViewById(ResourceUtils.getId(getContext(), "mf_et_phone"));
        etVerification=view.findViewById(ResourceUtils.getId(getContext(), "mf_et_verification"));
        ImageView ivClear = view.findViewById(ResourceUtils.getId(getContext(), "mf_clear_phone"));
        tvSend = view.findViewById(ResourceUtils.getId(getContext(), "mf_send_code"));
        tvConfirm=view.findViewById(ResourceUtils.getId(getContext(), "tv_confirm"));
        tvError=view.findViewById(ResourceUtils.getId(getContext(), "mf_error"));
        spinner=view.findViewById(ResourceUtils.getId(getContext(), "spinner"));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
                etPhone.requestFocus();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               bindPhone();
            }
        });
        // Editing either field clears the last error, so a stale server message does not stay
        // beside new input.
        etVerification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //60秒倒计时
        countDownTimer=new CountDownTimer(60*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; for example, 59500 ms remaining shows "59s".
                tvSend.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish() {
                // Only this re-enables the send button after a successful send, so a new code can
                // be requested no sooner than 60 seconds later.
                tvSend.setEnabled(true);
                tvSend.setText(ResourceUtils.getStringText(getContext(),"mf_send_code"));
            }
        };
        //选择电话前缀
        List<String> phonePrefix=new ArrayList<>();
        phonePrefix.add("+886");
        phonePrefix.add("+852");
        phonePrefix.add("+853");
        phonePrefix.add("+65");
        phonePrefix.add("+60");
        phonePrefix.add(ResourceUtils.getStringText(getContext(),"mf_other"));

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getContext(),
                ResourceUtils.getLayoutId(getContext(),"mf_item_spinner"), phonePrefix);
        spinner.setAdapter(adapter);

        //Spinner事件监听器
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView< ?> parent, View view, int position, long id) {
                // Index 5 is the last entry, the localized "other" label, which maps to an empty
                // prefix sent with the number.
                if (position==5){
                    selectedPrefix="";
                }else {
                    // Strips the plus sign, so "+852" becomes "852".
                    selectedPrefix=phonePrefix.get(position).replace("+","");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Callbacks for the bind result; onFailed receives the server message, the raw failure body or
     * a fixed text.
     */
    public interface OnAssociatePhoneListener{
        void onSuccess();
        void onFailed(String reason);
    }

    /**
     * 绑定手机
     */
    private void bindPhone(){
        // A blank code shows an error and sends nothing.
        if (etVerification.getText().toString().trim().isEmpty()){
            tvError.setText(ResourceUtils.getStringText(getContext(),"mf_code_empty_toast"));
        }else {
            tvError.setText("");
            // Disabled to stop repeated submits while the request runs; onFinish below enables it
            // again on every outcome.
            tvConfirm.setEnabled(false);
            // Only the code is sent here; the number and prefix go out earlier in sendCode.
            ApiService.associatePhone(getContext(), etVerification.getText().toString().trim(), new MFOnResponseListener() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    SDKLogger.e("response: ",response.get());
                    BaseResponse<String> res = null;
                    try {
                        // A parse exception leaves res null, so the null branch below replaces
                        // "ParseError" with "Error" and reports "Result null" to the listener.
                        res = JSONObject.parseObject(response.get(), new TypeReference<BaseResponse<String>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvError.setText("ParseError");
                    }
                    if (res == null) {
                        if(mListener!=null){
                            mListener.onFailed("Result null");
                        }
                        tvError.setText("Error");
                        return;
                    }
                    // 10000 is the only message code treated as success: the listener is told
                    // first, then the server message is toasted, then the dialog closes.
                    if (res.messageCode == 10000) {
                        if(mListener!=null){
                            mListener.onSuccess();
                        }
                        Toast.makeText(getContext(), res.message, Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        if (mListener!=null){
                            mListener.onFailed(res.message);
                        }
                        tvError.setText(res.message);
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // A non-null failure body is shown and passed on as is; otherwise a fixed
                    // network message is used.
                    if (response.get()!=null){
                        tvError.setText(response.get());
                        if(mListener!=null){
                            mListener.onFailed(response.get());
                        }
                    }else {
                        tvError.setText("Network error!");
                        if(mListener!=null){
                            mListener.onFailed("Network error.");
                        }
                    }
                }

                @Override
                public void onFinish(int what) {
                    super.onFinish(what);
                    tvConfirm.setEnabled(true);
                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode(){
        // The trimmed number is kept in sendPhone; blank input stops here with an error.
        sendPhone=etPhone.getText().toString().trim();
        if (sendPhone.isEmpty()){
            tvError.setText(ResourceUtils.getStringText(getContext(),"mf_phone_empty_toast"));
        }else {
            tvError.setText("");
            // Stays disabled until the countdown ends or a failure branch below enables it.
            tvSend.setEnabled(false);
            // Sends whichever prefix the spinner last set, which may be empty for the "other"
            // entry.
            ApiService.sendVerificationCode(getContext(), selectedPrefix, sendPhone, new MFOnResponseListener() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    SDKLogger.e("response: ",response.get());
                    BaseResponse<String> res = null;
                    try {
                        res=JSONObject.parseObject(response.get(),new TypeReference<BaseResponse<String>>(){});
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvError.setText("ParseError");
                        tvSend.setEnabled(true);
                    }
                    // Reached after a parse failure or an empty body; either way the button comes back.
                    if (res==null){
                        tvError.setText("ParseError");
                        tvSend.setEnabled(true);
                        return;
                    }
                    // On success the button is not re-enabled here; the countdown's onFinish does
                    // that.
                    if (res.messageCode==10000){
                        countDownTimer.start();
                        Toast.makeText(getContext(),res.message, Toast.LENGTH_SHORT).show();
                    }else {
                        tvError.setText(res.message);
                        tvSend.setEnabled(true);
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // A failed request re-enables the button at once so the user can retry.
                    tvSend.setEnabled(true);
                    if (response.get()!=null){
                        tvError.setText(response.get());
                    }else {
                        tvError.setText("Network error!");
                    }
                }
            });
        }
    }
}
