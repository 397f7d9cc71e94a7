/*
 * Runnable that hides the session manager's tip view by setting it to GONE, which also removes the
 * space it took in the layout.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.view.View;

final class HideTipRunnable implements Runnable {
    final SessionMessageManager manager;

    HideTipRunnable(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.tipView.setVisibility(View.GONE);
    }
}
