/*
 * Handles a choice from a message's action menu by comparing the chosen label with the labels the
 * menu supplied: resend, copy, speaker toggle, translate or delete. Matching is by text rather
 * than by position, so the items array may hold any subset of these labels in any order. Resend
 * asks for confirmation through a second dialog that ResendConfirmClickListener handles. The other
 * actions run at once against the SDK message service, the clipboard, the audio settings or the
 * activity's fragment manager.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.text.TextUtils;

import com.qiyukf.basesdk.common.util.ClipboardUtil;
import com.qiyukf.basesdk.common.util.KeyboardUtil;
import com.qiyukf.basesdk.common.util.ToastUtil;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.api.msg.MsgTypeEnum;
import com.qiyukf.unicorn.model.attachment.CopyableAttachment;
import com.qiyukf.unicorn.settings.UnicornSettings;
import com.qiyukf.unicorn.ui.fragment.TranslateFragment;
import com.qiyukf.unicorn.widget.dialog.UnicornDialog;

final class MessageActionClickListener implements UnicornDialog.OnClickListener {
    final CharSequence copyText;
    final CharSequence deleteText;
    final IMMessage message;
    final SessionMessageManager.MessageActionMenu menu;
    final CharSequence[] items;
    final CharSequence resendText;
    final CharSequence speakerText;
    final CharSequence translateText;

    /**
     * A label passed as null never matches a non-null item, because TextUtils.equals returns false
     * when exactly one side is null.
     */
    MessageActionClickListener(SessionMessageManager.MessageActionMenu menu, CharSequence[] items, CharSequence resendText, IMMessage message, CharSequence copyText, CharSequence speakerText, CharSequence translateText, CharSequence deleteText) {
        this.menu = menu;
        this.items = items;
        this.resendText = resendText;
        this.message = message;
        this.copyText = copyText;
        this.speakerText = speakerText;
        this.translateText = translateText;
        this.deleteText = deleteText;
    }

    @Override
    public final void onClick(int i) {
        // The labels are checked in a fixed order and the first match wins; an item that matches
        // none of them does nothing.
        if (TextUtils.equals(this.items[i], this.resendText)) {
            // The resend prompt appears only if the manager still finds the message by its uuid; a
            // negative index skips the prompt.
            if (menu.manager.indexOfMessage(message.getUuid()) >= 0) {
                UnicornDialog.showDialog(menu.manager.session.context, menu.manager.session.context.getString(R.string.ysf_re_send_message), true, new ResendConfirmClickListener(
                        menu,
                        message));
            }
        } else if (TextUtils.equals(this.items[i], this.copyText)) {
            // Text messages copy their content directly. Other types copy only when the attachment
            // is a CopyableAttachment that can produce its own text; otherwise nothing is copied.
            if (message.getMsgType() == MsgTypeEnum.text) {
                ClipboardUtil.copyText(menu.manager.session.context, message.getContent());
            } else if (message.getAttachment() instanceof CopyableAttachment) {
                ClipboardUtil.copyText(menu.manager.session.context, ((CopyableAttachment) message.getAttachment()).getCopyText(menu.manager.session.context));
            }
        } else if (TextUtils.equals(this.items[i], this.speakerText)) {
            // Flips the global earphone mode, then reads it back so that the tip names the mode
            // now in effect.
            UnicornSettings.setEarphoneMode(!UnicornSettings.isEarphoneMode());
            this.menu.manager.showTip(UnicornSettings.isEarphoneMode() ? R.string.ysf_audio_current_mode_is_earphone : R.string.ysf_audio_current_mode_is_speaker);
        } else if (TextUtils.equals(this.items[i], this.translateText)) {
            // An incoming message whose attachment has not finished transferring cannot be
            // translated, so a toast is shown and the method returns early.
            if (message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() != AttachStatusEnum.transferred) {
                ToastUtil.showToast(R.string.ysf_no_permission_audio_error);
                return;
            }
            // The condition reduces to "incoming and not yet read"; such a message is marked read
            // locally and the new status is passed to the SDK.
            if (!(message.getStatus() == MsgStatusEnum.read || message.getDirect() != MsgDirectionEnum.In)) {
                message.setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
            }

            // The keyboard is hidden before the translation fragment replaces the whole activity
            // content. The transaction goes on the back stack, so Back returns to the chat, and
            // commitAllowingStateLoss lets it commit even after state has been saved.
            KeyboardUtil.hideKeyboard(menu.manager.session.context);
            menu.manager.session.fragment.getActivity().getSupportFragmentManager()
                .beginTransaction().replace(android.R.id.content, TranslateFragment.newInstance(message)).addToBackStack(null).commitAllowingStateLoss();
        } else if (TextUtils.equals(this.items[i], this.deleteText)) {
            // Deletes the message from the SDK's stored history first, then removes it from the
            // adapter so that the list matches storage.
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            menu.manager.adapter.deleteItem(message);
        }
    }
}
