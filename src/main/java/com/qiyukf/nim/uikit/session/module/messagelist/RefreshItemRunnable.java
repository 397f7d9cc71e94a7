/*
 * Redraws a single message row in place by finding that row's visible child view and calling
 * refreshCurrentItem on its view holder.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.widget.ListView;

import com.qiyukf.nim.uikit.session.viewholder.MessageViewHolder;

final class RefreshItemRunnable implements Runnable {
    final int position;
    final SessionMessageManager manager;

    RefreshItemRunnable(SessionMessageManager manager, int position) {
        this.manager = manager;
        this.position = position;
    }

    @Override
    public final void run() {
        if (position < 0) {
            return;
        }
        ListView listView = manager.listView;
        // Adapter positions exclude header views, so the header count is subtracted from the
        // list's visible range. For example, first visible 5 with one header gives 4.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        int last = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();
        Object tag;
        // A row outside the visible range has no child view, so it gets no tag and is skipped.
        if (position < first || position > last) {
            tag = null;
        } else {
            // position minus first is the child index; for example, position 6 with first 4 is
            // child 2.
            tag = listView.getChildAt(position - first).getTag();
        }
        // If the tag is not a MessageViewHolder, nothing is refreshed.
        if (tag instanceof MessageViewHolder) {
            ((MessageViewHolder) tag).refreshCurrentItem();
        }
    }
}
