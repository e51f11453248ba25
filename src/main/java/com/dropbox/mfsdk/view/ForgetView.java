/*
 * Provides the forgot-password screen shown inside MFActivity. It has back, clear and next
 * buttons, an email field and an error line. initView resolves every id and the layout by name,
 * wires all three buttons to this view, and picks a header logo from UpdateInfo.theme and the
 * screen orientation. Pressing next sends the typed email through ApiService.forgotPassword while
 * a progress indicator shows. On success it toasts and swaps in a new LoginViewNew; on failure it
 * writes the server message into the error line. Either way it then hides the progress.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.enums.MFTheme;
import com.dropbox.mfsdk.response.IResponse;

public class ForgetView extends LinearLayout implements View.OnClickListener {
    private String packageName;
    private Context context;
    private Resources resources;
    private View rootView;
    private int id_back;
    private int id_clear;
    private int id_find_psw;
    private EditText email;
    private TextView error;
    private MFActivity activity;
    public ForgetView(Context context) {
        super(context);
        this.context=context;
        // The cast requires an MFActivity; any other Context throws ClassCastException here.
        activity=(MFActivity)context;
        initView();
    }
    public void initView(){
        resources=context.getResources();
        packageName=context.getPackageName();
        id_find_psw=resources.getIdentifier("mf_next","id",packageName);
        id_back=resources.getIdentifier("mf_back","id",packageName);
       id_clear=resources.getIdentifier("clear_email","id",packageName);
        // Id of the header image, used only when one of the theme checks below matches.
        int id = resources.getIdentifier("mf_top", "id", packageName);
        rootView=LayoutInflater.from(context).inflate(resources.getIdentifier("mf_forgot_password_layout","layout",packageName),this);
        email=rootView.findViewById(resources.getIdentifier("email","id",packageName));
        error=rootView.findViewById(resources.getIdentifier("mf_error","id",packageName));
        rootView.findViewById(id_back).setOnClickListener(this);
        rootView.findViewById(id_find_psw).setOnClickListener(this);
       rootView.findViewById(id_clear).setOnClickListener(this);
       // The three theme checks are independent. If none matches, the header keeps the image set
       // in the layout. Each one chooses the landscape drawable or, for any other orientation, the
       // vertical one.
       if(UpdateInfo.theme.equals(MFTheme.lky.string())){
            int logo_id=0;
            if(resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                logo_id=resources.getIdentifier("login_top_billion","drawable",packageName);
            }else{
                logo_id=resources.getIdentifier("login_top_billion_vertical","drawable",packageName);
            }

            ImageView imageView = rootView.findViewById(id);
            imageView.setImageDrawable(resources.getDrawable(logo_id));
        }

        if(UpdateInfo.theme.equals(MFTheme.hms.string())){
            int logo_id=0;
            if(resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                logo_id=resources.getIdentifier("login_top_hmz","drawable",packageName);
            }else{
                logo_id=resources.getIdentifier("login_top_vertical_hmz","drawable",packageName);
            }
            ImageView imageView = rootView.findViewById(id);
            imageView.setImageDrawable(resources.getDrawable(logo_id));
        }

        if(UpdateInfo.theme.equals(MFTheme.emt.string())){
            int logo_id=0;
            if(resources.getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                logo_id=resources.getIdentifier("login_top_emt","drawable",packageName);
            }else{
                logo_id=resources.getIdentifier("login_top_vertical_emt","drawable",packageName);
            }
            ImageView imageView = rootView.findViewById(id);
            imageView.setImageDrawable(resources.getDrawable(logo_id));
        }
    }

    @Override
    public void onClick(View view) {
        // Clears the previous error on every click, so an old failure message does not linger
        // after a new action.
        if(error!=null){
            error.setText("");
        }
        if(view.getId()==id_back){
            activity.onBackPressed();
        }
        else if(view.getId()==id_find_psw){
            // The field text is sent exactly as typed, with no trimming or format check here.
            String email_str=email.getText().toString();
            activity.showProgress();
            ApiService.forgotPassword(email_str, new IResponse<String>() {
                @Override
                public void onSuccess(String s) {
                    // The int overload of makeText takes a string resource id, which is resolved
                    // by name like the views.
                    Toast.makeText(getContext(),resources.getIdentifier("mf_send_email_success","string",packageName),Toast.LENGTH_LONG).show();
                    // On success this view is replaced by a fresh login view before the progress
                    // indicator is dismissed.
                    activity.showView(new LoginViewNew(activity));
                    activity.dismissProgress();
                }

                @Override
                public void onFailed(int code, String message) {
                    // The server message goes through showError, which drops a null message.
                    showError(message);
                    activity.dismissProgress();
                }
            });

        }

        else if(view.getId()==id_clear){
            email.setText("");
        }

    }

    /**
     * Writes the text through runOnUiThread, so the TextView is touched on the UI thread whatever
     * thread the callback arrives on. Nothing happens when the error view or the text is null.
     */
    private void showError(final String text){
        if(error!=null&&text!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    error.setText(text);
                }
            });
        }
    }

}
