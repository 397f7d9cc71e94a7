package com.qiyukf.nim.uikit.session.module.messagelist;

import android.view.View;

final class SessionMessageManager$4 implements Runnable {
    final SessionMessageManager manager;

    SessionMessageManager$4(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Unlike the click listener, this does not check tipView for null.
        manager.tipView.setVisibility(View.GONE);
    }
}
