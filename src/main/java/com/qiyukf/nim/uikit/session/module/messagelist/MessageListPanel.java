/*
 * Holds the context, an anchor view, the message list view and a handler taken from the list
 * view's context for the message list area. When run, showRunnable makes contentView visible.
 * contentView is package-visible and is not set by the constructor, so it must be assigned before
 * showRunnable runs.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.qiyukf.nim.uikit.common.ui.listview.MessageListView;
import com.qiyukf.unicorn.util.HandlerUtil;

public final class MessageListPanel {

    View contentView;

    private Context context;
    private Handler handler;
    private MessageListView messageListView;
    private View anchorView;
    private int flag = 0;

    private Runnable showRunnable = new Runnable() {
        public final void run() {
            contentView.setVisibility(View.VISIBLE);
        }
    };

    public MessageListPanel(Context context, View anchorView, MessageListView messageListView) {
        this.context = context;

        this.anchorView = anchorView;
        this.messageListView = messageListView;

        this.handler = HandlerUtil.getHandler(messageListView.getContext());
    }
}
