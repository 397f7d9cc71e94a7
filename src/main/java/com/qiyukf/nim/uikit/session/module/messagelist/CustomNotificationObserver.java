/*
 * Passes custom notifications to the session message manager, but only those whose session id
 * matches the manager's current session and whose session type is Ysf.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.CustomNotification;

final class CustomNotificationObserver implements Observer<CustomNotification> {
    final SessionMessageManager manager;

    CustomNotificationObserver(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(CustomNotification notification) {
        // TextUtils.equals treats two nulls as equal, so the id check also passes when both ids
        // are null.
        if (TextUtils.equals(this.manager.session.sessionId, notification.getSessionId()) && notification.getSessionType() == SessionTypeEnum.Ysf) {
            this.manager.handleCustomNotification(notification);
        }
    }
}
