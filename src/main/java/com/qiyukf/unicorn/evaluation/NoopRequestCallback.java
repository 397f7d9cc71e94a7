/*
 * Discards the send outcome of an alternative-style resubmission; the evaluation result itself
 * reaches the SessionResubmitCallback registered by the manager.
 */
package com.qiyukf.unicorn.evaluation;

import com.qiyukf.unicorn.api.RequestCallback;

final class NoopRequestCallback implements RequestCallback {

    final EvaluationManager manager;

    NoopRequestCallback(EvaluationManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(Object param) {
    }

    @Override
    public final void onFailed(int code) {
    }

    @Override
    public final void onException(Throwable exception) {
    }
}
