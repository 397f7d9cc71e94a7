/*
 * Turns message list view events into session actions: collapsing the input panel, hiding the
 * keyboard, and scrolling to the bottom after the list changes size.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import com.qiyukf.basesdk.common.util.KeyboardUtil;
import com.qiyukf.basesdk.common.util.ScreenUtil;
import com.qiyukf.nim.uikit.common.ui.listview.ListViewUtil;
import com.qiyukf.nim.uikit.common.ui.listview.MessageListView;

final class ListViewEventListener implements MessageListView.OnListViewEventListener {
    final SessionMessageManager manager;

    ListViewEventListener(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCollapseInputPanel() {
        manager.session.messageListPanel.shouldCollapseInputPanel();
    }

    @Override
    public final void onSizeChanged(int visibleItemCount, int totalItemCount) {
        // Scrolls when the gap between the two counts exceeds the status bar height plus the
        // navigation bar height, or when the manager reports it should scroll. For example, with
        // counts 2 and 10, the gap of 8 is compared with that sum.
        if (totalItemCount - visibleItemCount > ScreenUtil.getStatusBarHeight() + ScreenUtil.getNavigationBarHeight() || manager.shouldScrollToBottom()) {
            ListViewUtil.scrollToBottom(manager.listView);
        }

    }

    @Override
    public final void onHideKeyboard() {
        KeyboardUtil.hideKeyboard(manager.session.fragment);
    }
}
