/*
 * Completes a first-time submission made by sendEvaluation. On code 200 it writes the returned
 * thank-you text into the attachment's config and saves the attachment as a received local
 * message. It closes the session's evaluation when the attachment's service id is still the latest
 * one. Unlike the resubmit callbacks, it notifies the SdkCore listener on every result without a
 * session check and marks no invite message.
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

final class SendEvaluationCallback extends RequestCallbackWrapper {

    final EvaluationManager manager;
    final EvaluationAttachment attachment;
    final String sessionId;
    final RequestCallbackWrapper callback;

    SendEvaluationCallback(EvaluationManager manager, EvaluationAttachment attachment, String sessionId,
                           RequestCallbackWrapper callback) {
        this.manager = manager;
        this.attachment = attachment;
        this.sessionId = sessionId;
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
            JsonUtils.put(attachment.getConfig().getRichTextJson(), "richTextThanks", thankWords);
            attachment.getConfig().setThanksText(thankWords);
            IMMessage local = MessageBuilder.createCustomReceivedMessage(sessionId, SessionTypeEnum.Ysf, attachment);
            NIMClient.getService(MsgService.class).saveMessageToLocal(local, true);
            long lastServiceId = SessionPreferences.getSessionId(sessionId);
            // Example: if the stored service id is 42 and the attachment carries 42, the state
            // becomes 2 and the message state -1; if a newer service session 43 is stored, both
            // states are left alone.
            if (attachment.getSessionId() == lastServiceId) {
                SessionPreferences.setEvaluationState(sessionId, 2);
                SessionPreferences.setMessageState(sessionId, -1);
            }
        }
        // Called for success and failure alike, so listeners refresh after every result.
        SdkCore.EvaluationListener hook = SdkCore.getInstance().getEvaluationListener();
        if (hook != null) {
            hook.onEvaluationStateChanged(sessionId);
        }
        if (callback != null) {
            callback.onResult(code, thankWords, exception);
        }
    }
}
