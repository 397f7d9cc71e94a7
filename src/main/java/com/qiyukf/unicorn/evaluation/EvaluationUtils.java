/*
 * Static helpers for the evaluation flow. They read a message's type from its extension, send an
 * attachment as either an important or an ordinary custom notification, and give the current
 * session id with a "-1" fallback. They also hold the session module used to check whether sending
 * is allowed, and run message dispatch on TaskExecutor.
 */
package com.qiyukf.unicorn.evaluation;

import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.model.attach.CustomAttachment;
import com.qiyukf.unicorn.storage.SessionPreferences;
import com.qiyukf.unicorn.utils.TaskExecutor;

import org.json.JSONObject;

public final class EvaluationUtils {

    /**
     * Null until setSessionModule is called, in which case canSendMessage returns false.
     */
    static com.qiyukf.nim.uikit.session.module.b sessionModule;

    /**
     * Returns 0 when there is no extension or when it has no "type" key, because optInt defaults
     * to 0.
     */
    public static int getMessageType(IMMessage message) {
        JSONObject extension = message.getExtension();
        if (extension != null) {
            return extension.optInt("type");
        }
        return 0;
    }

    /**
     * With instant set, the notification goes out as an important one. The returned future lets
     * the caller attach a send callback, as resubmitEvaluation does.
     */
    public static InvocationFuture<Void> sendNotification(CustomAttachment attachment, String sessionId, boolean instant) {
        CustomNotification notification = MessageBuilder.createCustomNotification(attachment, sessionId);
        if (instant) {
            return NIMClient.getService(MsgService.class).sendImportantNotification(notification);
        } else {
            return NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }
    }

    /**
     * Returns "-1" when the stored current session is null or empty.
     */
    public static String getCurrentSessionId() {
        String currentId = SessionPreferences.getCurrentSession();
        if (!TextUtils.isEmpty(currentId)) {
            return currentId;
        }
        return "-1";
    }

    public static void setSessionModule(com.qiyukf.nim.uikit.session.module.b module) {
        sessionModule = module;
    }

    /**
     * Runs DispatchMessageTask on TaskExecutor, so the caller does not wait for the dispatch.
     */
    public static void dispatchMessage(IMMessage message) {
        TaskExecutor.execute(new DispatchMessageTask(message));
    }

    public static boolean canSendMessage() {
        return sessionModule != null && sessionModule.isAllowSendMessage(false);
    }
}
