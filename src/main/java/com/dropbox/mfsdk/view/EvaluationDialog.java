/*
 * Asks the user for a rating on a five-star bar preset to full, and routes a press of the evaluate
 * button by that rating: exactly five stars goes to MF.evaluateByCore, anything lower to
 * MF.feedback. The Builder gathers the title, body, button text and listener, and builds the
 * dialog with the CustomDialog style. onCreate resolves view ids by name into fields that onClick
 * then compares against. The listener hears onEvaluat with the star value, or onCancel from the
 * close button.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.utils.ConvertUtils;

public class EvaluationDialog extends Dialog implements View.OnClickListener {


    private static final float FIVE_STAR = 5.0F;
    private Context mContext;
    private int buttonEvaluatId;
    private int titleId;
    private int contentId;
    private int ratingId;
    private int buttonCloseId;
    private String notice = "";
    private String packageName = "";
    /**
     * Starts at five, so pressing evaluate without touching the bar takes the five-star path.
     */
    private float stars = FIVE_STAR;
    private String content;
    private String buttonText;
    private OnEvaluationDialogClickListener listener;


    private EvaluationDialog(Context context,
                             int themeResId,
                             String appPackage,
                             String msgNotice,
                             String msgContent,
                             String msgButt,
                             OnEvaluationDialogClickListener listener) {
        super(context, themeResId);
        mContext = context;
        notice = msgNotice;
        packageName = appPackage;
        content = msgContent;
        this.listener = listener;
        buttonText = msgButt;
    }

    public EvaluationDialog(Context context,
                            String appPackage,
                            String msgNotice,
                            String msgContent,
                            String msgButt,
                            OnEvaluationDialogClickListener listener) {
        // Resolves the "CustomDialog" style from the app package; a missing style yields id 0 and
        // the default dialog theme.
        this(context, context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()), appPackage, msgNotice, msgContent, msgButt, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        String pkg = getContext().getPackageName();
        View view = LayoutInflater.from(getContext()).inflate(resources.getIdentifier("dialog_evaluation", "layout", pkg), null);
        setContentView(view);
        // Back and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Only the width is fixed, at 280dp; the height stays as the layout gives it.
        layoutParams.width = ConvertUtils.dp2px(getContext(), 280.0F);
        dialogWindow.setAttributes(layoutParams);
        buttonEvaluatId = resources.getIdentifier("btn_evaluat", "id", pkg);
        buttonCloseId = resources.getIdentifier("btn_close", "id", pkg);
        titleId = resources.getIdentifier("tv_title", "id", pkg);
        contentId = resources.getIdentifier("tv_content", "id", pkg);
        ratingId = resources.getIdentifier("rating_bar", "id", pkg);

        TextView title = findViewById(titleId);
        // Layout texts are replaced only by non-empty strings, so the Builder's "" defaults for
        // notice and content leave the layout's own text in place.
        if (notice != null && !TextUtils.isEmpty(notice)) {
            title.setText(notice);
        }
        TextView toolContent = findViewById(contentId);
        if (content != null && !TextUtils.isEmpty(content)) {
            toolContent.setText(content);
        }
        Button buttonEvaluat = findViewById(buttonEvaluatId);
        // buttonText has no Builder default, so it stays null and the layout label remains unless
        // setButtonText is called.
        if (buttonText != null && !TextUtils.isEmpty(buttonText)) {
            buttonEvaluat.setText(buttonText);
        }
        Button buttonClose = findViewById(buttonCloseId);
        buttonEvaluat.setOnClickListener(this);
        buttonClose.setOnClickListener(this);

        RatingBar ratingBar = findViewById(ratingId);
        ratingBar.setRating(FIVE_STAR);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps the latest rating for onClick; the bar's step decides which values can
                // occur.
                stars = rating;
                Log.d("RATING", String.valueOf(rating));
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == buttonEvaluatId) {

            // Exact float comparison: 4.5, or any other value below 5.0, goes to feedback.
            if (stars == FIVE_STAR) {
                MF.evaluateByCore(mContext);
            } else {
                MF.feedback(mContext);
            }

            // Here the listener is told before dismiss; for the close button it is told after
            // dismiss.
            if (null != listener) {
                listener.onEvaluat(stars);
            }
            dismiss();
        } else if (v.getId() == buttonCloseId) {
            dismiss();
            if (null != listener) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Setters return the builder for chaining; build passes packageName, notice, content,
     * buttonText and listener in the public constructor's order.
     */
    public static class Builder {

        private Context context;
        private String buttonText,content = "",notice = "";
        private String packageName = "";
        private OnEvaluationDialogClickListener listener;
        private EvaluationDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setButtonText(String text) {
            buttonText = text;
            return this;
        }

        public Builder setNotice(String notice) {
            this.notice = notice;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnEvaluationDialogClickListener(OnEvaluationDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public EvaluationDialog build() {
            dialog = new EvaluationDialog(context, packageName, notice, content, buttonText, listener);
            return dialog;
        }

        /**
         * Returns null until build has been called, and after that the most recently built dialog.
         */
        public EvaluationDialog getDialog(){
            return dialog;
        }
    }

}
