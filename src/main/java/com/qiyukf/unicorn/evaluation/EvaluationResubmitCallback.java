/*
 * Handles the result of re-submitting an evaluation for an invite that carries an
 * EvaluationAttachment. On code 200 it marks the invite evaluated and persists it, then inserts
 * the new submission, with the returned thank-you text, as a received message. It also closes the
 * session's evaluation state when the evaluated service id is still the latest. For any code it
 * then notifies the SdkCore evaluation listener if the invite belongs to the latest service
 * session or was the last local message before the submit. It finally forwards the code, text and
 * exception to the caller's callback.
 */
package com.qiyukf.unicorn.evaluation;

import com.qiyukf.basesdk.utils.JsonUtils;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.SdkCore;
import com.qiyukf.unicorn.model.attach.evaluation.EvaluationAttachment;
import com.qiyukf.unicorn.storage.SessionPreferences;

final class EvaluationResubmitCallback extends RequestCallbackWrapper {

    final EvaluationManager manager;
    final EvaluationAttachment attachment;
    final IMMessage message;
    /**
     * The newly built submission that was sent; the invite's own attachment is the separate
     * attachment field.
     */
    final EvaluationAttachment operation;
    final String sessionId;
    final RequestCallbackWrapper callback;
    /**
     * Latest local message at the time of the submit, or null if the session had none.
     */
    final IMMessage before;

    EvaluationResubmitCallback(EvaluationManager manager, EvaluationAttachment attachment, IMMessage message, EvaluationAttachment operation,
                               String sessionId, IMMessage before, RequestCallbackWrapper callback) {
        this.manager = manager;
        this.attachment = attachment;
        this.message = message;
        this.operation = operation;
        this.sessionId = sessionId;
        this.before = before;
        this.callback = callback;
    }

    /**
     * Only defers to the base class; the caller's callback is not told about this failure here.
     */
    @Override
    public final void onFailed(int code) {
        super.onFailed(code);
    }

    @Override
    public final void onResult(int code, Object result, Throwable exception) {
        // The result is taken to be the thank-you text and is cast without a check.
        String thankWords = (String) result;
        if (code == 200) {
            attachment.markEvaluated();
            NIMClient.getService(MsgService.class).updateMessage(message, true);
            JsonUtils.put(operation.getConfig().getRichTextJson(), "richTextThanks", thankWords);
            operation.getConfig().setThanksText(thankWords);
            IMMessage local = MessageBuilder.createCustomReceivedMessage(sessionId, SessionTypeEnum.Ysf, operation);
            NIMClient.getService(MsgService.class).saveMessageToLocal(local, true);
            long lastServiceId = SessionPreferences.getSessionId(sessionId);
            if (operation.getSessionId() == lastServiceId) {
                // State 2 marks the session evaluated, and message state -1 stops
                // advanceSessionState from moving it further.
                SessionPreferences.setEvaluationState(sessionId, 2);
                SessionPreferences.setMessageState(sessionId, -1);
            }
        }
        // Checked for every code, not only success, so the listener can refresh even after a
        // failed resubmission.
        long lastServiceId = SessionPreferences.getSessionId(sessionId);
        if (lastServiceId == ((EvaluationAttachment) message.getAttachment()).getSessionId() || message.isTheSame(before)) {
            SdkCore.EvaluationListener hook = SdkCore.getInstance().getEvaluationListener();
            if (hook != null) {
                hook.onEvaluationStateChanged(sessionId);
            }
        }
        if (callback != null) {
            callback.onResult(code, thankWords, exception);
        }
    }
}
