/*
 * Connects the evaluation dialog to EvaluationManager. On submit it locks the dialog and
 * re-submits against the invite message the dialog was built for. SubmitResultCallback then closes
 * the dialog on success or unlocks it on failure.
 */
package com.qiyukf.unicorn.evaluation;

import android.content.Context;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ui.evaluate.EvaluationDialog;

import java.util.List;

final class SubmitListener implements EvaluationDialog.OnSubmitListener {
    final EvaluationManager manager;
    final EvaluationDialog dialog;
    final IMMessage message;
    final Context context;

    SubmitListener(EvaluationManager manager, EvaluationDialog dialog, IMMessage message,
                   Context context) {
        this.manager = manager;
        this.dialog = dialog;
        this.message = message;
        this.context = context;
    }

    @Override
    public final void onSubmit(int score, List<String> labels, String scoreToast, String suggestion, int tag) {
        // Disabled before sending so repeated taps cannot send duplicate submissions; only
        // SubmitResultCallback re-enables it, after a failure.
        dialog.setSubmitEnabled(false);
        dialog.setSubmitting(true);
        // The user's suggestion goes through separately from scoreToast and, for
        // EvaluationAttachment invites, is saved as a local text message after sending.
        manager.resubmitEvaluation(message, score, scoreToast, labels, suggestion, tag, new SubmitResultCallback(this));
    }
}
