/*
 * Renders a retry-connect message as bound content plus an action button labelled retry connect.
 * Pressing the button asks the adapter's event listener to reconnect, marks the attachment as
 * retried and writes the message back. A later bind then finds the retried flag and shows the
 * button disabled and grey.
 */
package com.qiyukf.unicorn.ui.robot;

import android.view.View;

import com.qiyukf.basesdk.util.ui.ScreenUtil;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.protocol.msg.attach.RetryAttachment;
import com.qiyukf.unicorn.util.ImageUtils;

public class RetryConnectHolder extends BaseMessageHolder {
    @Override
    protected void bindContentView() {
        super.bindContentView();
        final RetryAttachment attachment = (RetryAttachment) this.message.getAttachment();
        ImageUtils.bindContent(this.contentContainer, attachment.getContent(), ScreenUtil.dpToPx(202.0f), this.message.getSessionId(), 0);
        // The retried flag lives on the attachment, not the view, so a reused row shows the right
        // enabled state for whichever message it is bound to.
        if (attachment.isRetried()) {
            this.actionButton.setEnabled(false);
            this.actionButton.setTextColor(this.context.getResources().getColor(R.color.ysf_grey_999999));
        } else {
            this.actionButton.setEnabled(true);
            this.actionButton.setTextColor(this.context.getResources().getColor(R.color.ysf_grey_666666));
        }
        this.actionButton.setText(R.string.ysf_retry_connect);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The attachment is marked and saved only when a listener exists, so a press with
                // no listener leaves the button enabled for another try.
                if (RetryConnectHolder.this.getAdapter().getEventListener() != null) {
                    RetryConnectHolder.this.getAdapter().getEventListener().onRetryConnect();
                    attachment.markRetried();
                    NIMClient.getService(MsgService.class).updateMessage(RetryConnectHolder.this.message, true);
                }
            }
        });
    }
}
