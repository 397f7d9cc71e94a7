/*
 * Runnable that tells the manager's adapter that its data changed, so the list rebinds its visible
 * rows.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

final class NotifyAdapterRunnable implements Runnable {
    final SessionMessageManager manager;

    NotifyAdapterRunnable(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.adapter.notifyDataSetChanged();
    }
}
