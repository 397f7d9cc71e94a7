/*
 * Handles the result of re-submitting an evaluation for an invite that carries an
 * AlternativeEvaluationAttachment. On code 200 it marks that card evaluated and persists it, then
 * inserts the new EvaluationAttachment, with the returned thank-you text, as a received message.
 * It also closes the session's evaluation when the service id is still the latest. It notifies the
 * SdkCore listener when the card belongs to the latest service session or was the last local
 * message before the submit. The caller's callback hears both onResult and onFailed.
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
import com.qiyukf.unicorn.model.attach.event.AlternativeEvaluationAttachment;
import com.qiyukf.unicorn.storage.SessionPreferences;

final class SessionResubmitCallback extends RequestCallbackWrapper {

    final EvaluationManager manager;
    /**
     * The invite card's attachment, which gets marked evaluated; operation is the submission
     * actually sent.
     */
    final AlternativeEvaluationAttachment attachment;
    final IMMessage message;
    final EvaluationAttachment operation;
    final String sessionId;
    final RequestCallbackWrapper callback;
    /**
     * Latest local message at the time of the submit, used as a second reason to notify the
     * listener.
     */
    final IMMessage before;

    SessionResubmitCallback(EvaluationManager manager, AlternativeEvaluationAttachment attachment, IMMessage message,
                            EvaluationAttachment operation, String sessionId, IMMessage before, RequestCallbackWrapper callback) {
        this.manager = manager;
        this.attachment = attachment;
        this.message = message;
        this.operation = operation;
        this.sessionId = sessionId;
        this.before = before;
        this.callback = callback;
    }

    @Override
    public final void onFailed(int code) {
        super.onFailed(code);
        // Unlike EvaluationResubmitCallback, the failure code is also passed on to the caller.
        callback.onFailed(code);
    }

    @Override
    public final void onResult(int code, Object result, Throwable exception) {
        String thankWords = (String) result;
        if (code == 200) {
            attachment.markEvaluated();
            // Persists the card after markEvaluated so the stored copy shows the evaluated state.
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
        long lastServiceId = SessionPreferences.getSessionId(sessionId);
        // The cast matches the invite type that resubmitEvaluation chose for this callback; the
        // check runs for every code.
        if (lastServiceId == ((AlternativeEvaluationAttachment) message.getAttachment()).getSessionId() || message.isTheSame(before)) {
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
