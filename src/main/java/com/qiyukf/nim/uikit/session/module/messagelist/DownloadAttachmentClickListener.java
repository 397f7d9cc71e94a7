/*
 * Dialog click handler that starts an SDK attachment download for one message when the first
 * dialog option is chosen.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.msg.attachment.FileAttachment;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

final class DownloadAttachmentClickListener implements UnicornDialog.OnClickListener {
    final IMMessage message;
    final SessionMessageManager.MessageActionMenu menu;

    DownloadAttachmentClickListener(SessionMessageManager.MessageActionMenu menu, IMMessage message) {
        this.menu = menu;
        this.message = message;
    }

    @Override
    public final void onClick(int i) {
        // Index 0 is the confirming option; any other index, a missing attachment or an attachment
        // that is not a FileAttachment makes the click do nothing.
        if (i == 0 && this.message.getAttachment() != null && (this.message.getAttachment() instanceof FileAttachment)) {
            NIMClient.getService(MsgService.class).downloadAttachment(this.message, true);
        }
    }
}
