/*
 * Implements the UikitSupport callback interface and keeps a reference to the session message
 * manager, but declares no methods of its own.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

final class UikitSupportCallback implements com.qiyukf.nim.uikit.support.UikitSupport.Callback {
    final SessionMessageManager manager;

    UikitSupportCallback(SessionMessageManager manager) {
        this.manager = manager;
    }

}
