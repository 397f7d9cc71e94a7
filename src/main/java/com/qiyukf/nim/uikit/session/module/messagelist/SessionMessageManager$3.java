package com.qiyukf.nim.uikit.session.module.messagelist;

/**
 * Keeps only the manager reference; no callback methods are overridden here.
 */
final class SessionMessageManager$3 implements com.qiyukf.nim.uikit.support.UikitSupport.Callback {
    final SessionMessageManager manager;

    SessionMessageManager$3(SessionMessageManager manager) {
        this.manager = manager;
    }

}
