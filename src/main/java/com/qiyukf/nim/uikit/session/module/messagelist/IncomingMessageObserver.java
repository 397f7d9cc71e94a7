/*
 * Observer for incoming SDK messages that asks the session manager whether each message concerns
 * it, and passes it to handleMessage only when shouldHandleMessage returns true.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

final class IncomingMessageObserver implements Observer<IMMessage> {
    final SessionMessageManager manager;

    IncomingMessageObserver(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(IMMessage message) {
        if (manager.shouldHandleMessage(message)) {
            manager.handleMessage(message);
        }
    }
}
