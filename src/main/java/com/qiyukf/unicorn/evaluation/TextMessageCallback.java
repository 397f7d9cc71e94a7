/*
 * Stores the user's suggestion as a local text message in the invite's chat session once the
 * important notification for an EvaluationAttachment resubmission is sent. Send failures and
 * exceptions are ignored, so the suggestion is then not recorded.
 */
package com.qiyukf.unicorn.evaluation;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.RequestCallback;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;

final class TextMessageCallback implements RequestCallback {
    final EvaluationManager manager;
    final IMMessage message;
    final String text;

    TextMessageCallback(EvaluationManager manager, IMMessage message, String text) {
        this.manager = manager;
        this.message = message;
        this.text = text;
    }

    @Override
    public final void onSuccess(Object param) {
        IMMessage local = MessageBuilder.createTextMessage(message.getSessionId(), SessionTypeEnum.Ysf, text);
        // The message is only saved locally, never sent, so it is marked success to display as
        // delivered.
        local.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(local, true);
    }

    @Override
    public final void onFailed(int code) {
    }

    @Override
    public final void onException(Throwable exception) {
    }
}
