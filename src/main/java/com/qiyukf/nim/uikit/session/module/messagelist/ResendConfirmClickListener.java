/*
 * Confirmation handler for resending a message: option 0 calls the menu's resend with the stored
 * message, and any other option does nothing.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

final class ResendConfirmClickListener implements UnicornDialog.OnClickListener {
    final IMMessage message;
    final SessionMessageManager.MessageActionMenu menu;

    ResendConfirmClickListener(SessionMessageManager.MessageActionMenu menu, IMMessage message) {
        this.menu = menu;
        this.message = message;
    }

    @Override
    public final void onClick(int i) {
        if (i == 0) {
            this.menu.resend(this.message);
        }
    }
}
