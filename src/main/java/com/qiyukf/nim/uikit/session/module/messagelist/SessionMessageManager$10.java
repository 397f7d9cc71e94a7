package com.qiyukf.nim.uikit.session.module.messagelist;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

final class SessionMessageManager$10 implements Observer<IMMessage> {
    final SessionMessageManager manager;

    SessionMessageManager$10(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(IMMessage message) {
        // Only messages that shouldHandleMessage accepts reach handleMessage; the rest are dropped
        // silently.
        if (manager.shouldHandleMessage(message)) {
            manager.handleMessage(message);
        }
    }
}
