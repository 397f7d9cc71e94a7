/*
 * Scrolls the manager's list view to the adapter count position, either with animation or as an
 * immediate jump, depending on the smooth flag.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.os.Build;
import android.widget.ListView;

import com.qiyukf.nim.uikit.common.ui.listview.ListViewUtil;

final class ScrollToBottomRunnable implements Runnable {
    final boolean smooth;
    final SessionMessageManager manager;

    ScrollToBottomRunnable(SessionMessageManager manager, boolean smooth) {
        this.manager = manager;
        this.smooth = smooth;
    }

    @Override
    public final void run() {
        if (smooth) {
            ListView listView = manager.listView;
            int count = manager.adapter.getCount();
            // smoothScrollToPositionFromTop exists only from Honeycomb on, so older devices jump
            // with setSelection instead; the 100 is the scroll duration in milliseconds and 0 is
            // the offset from the top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                listView.smoothScrollToPositionFromTop(count, 0, 100);
                return;
            }
            listView.setSelection(count);
            return;
        }
        // The non-smooth path uses the shared ListViewUtil helper instead of positioning by the
        // adapter count.
        ListViewUtil.scrollToBottom(manager.listView);
    }
}
