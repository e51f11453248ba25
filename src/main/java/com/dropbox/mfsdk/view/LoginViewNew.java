/*
 * Builds its content from the mf_login_layout resource, looked up by name. It keeps the ids of the
 * back, login and forget buttons and routes all three clicks through one onClick. Login sends the
 * email and password to ApiService.switchAccount while the activity's progress dialog is shown. On
 * success it serializes the User to JSON for the game's listener and closes the activity. On
 * failure it shows the server message in the error text.
 */
package com.dropbox.mfsdk.view;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.response.IResponse;

/**
 * Email and password sign-in shown by MFActivity; a success is a SWITCH to the new user.
 */
public class LoginViewNew extends LinearLayout implements View.OnClickListener {
    private MFActivity activity;
    private int id_back;
    private int id_login;
    private int id_forget;
    private EditText email;
    private EditText password;
    private TextView error;

    public LoginViewNew(MFActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    public void initView() {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        id_back = resources.getIdentifier("mf_back", "id", packageName);
        id_login = resources.getIdentifier("mf_login", "id", packageName);
        id_forget = resources.getIdentifier("mf_forget", "id", packageName);
        // inflate with this as root attaches the layout to this view and returns it, so the finds
        // below search the inflated content.
        View rootView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_login_layout", "layout", packageName), this);
        email = rootView.findViewById(resources.getIdentifier("email", "id", packageName));
        password = rootView.findViewById(resources.getIdentifier("password", "id", packageName));
        error = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        rootView.findViewById(id_back).setOnClickListener(this);
        rootView.findViewById(id_login).setOnClickListener(this);
        rootView.findViewById(id_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clears any earlier error on every click, including back and forget.
        error.setText("");
        if (view.getId() == id_back) {
            activity.onBackPressed();
        } else if (view.getId() == id_forget) {
            activity.showView(new ForgetView(activity));
        } else if (view.getId() == id_login) {
            activity.showProgress();
            // Only the email is trimmed; the password is sent as typed, so leading or trailing
            // spaces count.
            ApiService.switchAccount(email.getText().toString().trim(), password.getText().toString(), new IResponse<User>() {
                @Override
                public void onSuccess(User user) {
                    activity.dismissProgress();
                    // Reported as SWITCH because this page replaces the current account; the
                    // activity closes right after.
                    MF.mfContext.imfListener.onSuccess(IMFListener.SWITCH, JSONObject.toJSONString(user));
                    activity.finish();
                }

                @Override
                public void onFailed(int code, String message) {
                    activity.dismissProgress();
                    // A null message leaves the error text empty, as cleared at the start of the
                    // click.
                    if (message != null) {
                        error.setText(message);
                    }
                }
            });
        }
    }
}
