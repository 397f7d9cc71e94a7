/*
 * Applies a resubmission result to the dialog: code 200 closes it; any other code re-enables
 * submitting and shows a network error toast.
 */
package com.qiyukf.unicorn.evaluation;

import com.qiyukf.basesdk.utils.ui.ToastUtil;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.unicorn.R;

final class SubmitResultCallback extends RequestCallbackWrapper {

    final SubmitListener listener;

    SubmitResultCallback(SubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResult(int code, Object result, Throwable exception) {
        if (code == 200) {
            listener.dialog.cancel();
        } else {
            // If the dialog was already closed, the failure is ignored rather than touching a
            // dialog that is gone.
            if (listener.dialog.isShowing()) {
                listener.dialog.setSubmitEnabled(true);
                listener.dialog.setSubmitting(false);
                ToastUtil.showToast(listener.context.getString(R.string.ysf_network_error));
            }
        }
    }
}
