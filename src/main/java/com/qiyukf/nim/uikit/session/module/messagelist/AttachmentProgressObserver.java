/*
 * Forwards every attachment transfer progress event from the messaging SDK straight to the session
 * message manager's updateProgress, with no filtering.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import com.qiyukf.nimlib.sdk.Observer;
import com.qiyukf.nimlib.sdk.msg.model.AttachmentProgress;

final class AttachmentProgressObserver implements Observer<AttachmentProgress> {
    final SessionMessageManager manager;

    AttachmentProgressObserver(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(AttachmentProgress progress) {
        manager.updateProgress(progress);
    }
}
