package com.dropbox.mfsdk.myinterface;

/**
 * EvaluationDialog's buttons: evaluate with the chosen stars, or close.
 */
public interface OnEvaluationDialogClickListener {

    void onEvaluat(float stars);

    void onCancel();

}
