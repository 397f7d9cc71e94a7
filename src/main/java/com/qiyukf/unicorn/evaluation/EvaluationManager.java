/*
 * Coordinates satisfaction evaluation for chat sessions. An invite becomes a locally inserted
 * received message, and the session's evaluation config style then decides what follows: style 1
 * only leaves the card, style 2 hands the invite to an external listener, and style 0 opens a
 * rating dialog. A dialog opens only for the session bound through bindFragment, and invites for
 * other sessions wait in pendingMessages until that session is bound. Submissions build an
 * EvaluationAttachment, send it as a custom notification, and register a result callback keyed by
 * the attachment's session id, which takeCallback later removes and returns. Per-session
 * evaluation and message state is read from and written to SessionPreferences rather than held
 * here.
 */
package com.qiyukf.unicorn.evaluation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;

import com.qiyukf.basesdk.utils.JsonUtils;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.api.evaluation.EvaluationApi;
import com.qiyukf.unicorn.api.evaluation.entry.EvaluationOpenEntry;
import com.qiyukf.unicorn.model.attach.config.EvaluationConfig;
import com.qiyukf.unicorn.model.attach.evaluation.EvaluationAttachment;
import com.qiyukf.unicorn.model.attach.event.AlternativeEvaluationAttachment;
import com.qiyukf.unicorn.model.attach.event.EvaluationInviteAttachment;
import com.qiyukf.unicorn.storage.SessionPreferences;
import com.qiyukf.unicorn.ui.evaluate.EvaluationDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EvaluationManager {

    /**
     * Host page, set by bindFragment and cleared by reset; its context is used to open the dialog
     * and to call the open-evaluation listener.
     */
    private Fragment fragment;

    /**
     * Session bound to the visible page; an invite for this id can open a dialog at once, while
     * invites for any other id are queued.
     */
    private String currentSessionId;

    /**
     * Only set through setEvaluateDialog, since showEvaluateDialog does not store the dialog it
     * opens; while it is non-null, invites and binds open no new dialog.
     */
    private EvaluationDialog evaluateDialog;

    /**
     * Holds at most one queued invite per session id; a later invite for an id that is already
     * queued is dropped, so the first one wins until bindFragment removes it.
     */
    private Map<String, IMMessage> pendingMessages = new HashMap<>();

    /**
     * Keyed by the attachment's long session id, so a second submission for the same id replaces
     * the callback of the first.
     */
    private LongSparseArray<RequestCallbackWrapper<String>> callbacks = new LongSparseArray<>();

    /**
     * Falls back to EvaluationConfig.createDefault() when SessionPreferences has nothing stored
     * for the session.
     */
    public static EvaluationConfig getSessionInfo(String sessionId) {
        EvaluationConfig info = SessionPreferences.getEvaluationConfig(sessionId);
        if (info == null) {
            info = EvaluationConfig.createDefault();
        }
        return info;
    }

    private void putCallback(long serial, RequestCallbackWrapper<String> callback) {
        callbacks.put(serial, callback);
    }

    /**
     * Worked example: at state 2 an outgoing message makes it 3 and an incoming one leaves it at
     * 2; at state 3 an incoming message makes it 4, after which no message moves it.
     */
    public static void advanceSessionState(IMMessage message) {
        String sessionId = message.getSessionId();
        int want = SessionPreferences.getMessageState(sessionId);
        // 状态为 -1 或 4 时不推进；消息方向与状态奇偶相符时状态加一
        if (want != -1 && want != 4) {
            MsgDirectionEnum direct = message.getDirect();
            if ((direct == MsgDirectionEnum.Out && want % 2 == 0) || (direct == MsgDirectionEnum.In && want % 2 == 1)) {
                SessionPreferences.setMessageState(sessionId, want + 1);
            }
        }
    }

    /**
     * Removes the entry as it reads it, so each registered callback is handed out at most once;
     * returns null when nothing is registered under the serial.
     */
    public final RequestCallbackWrapper<String> takeCallback(long serial) {
        RequestCallbackWrapper<String> callback = callbacks.get(serial);
        callbacks.remove(serial);
        return callback;
    }

    /**
     * Only unbinds the page and session; pendingMessages and evaluateDialog are kept, so queued
     * invites can still open on the next bindFragment.
     */
    public final void reset() {
        this.fragment = null;
        this.currentSessionId = null;
    }

    /**
     * Every invite is first inserted as a received message with score -1, the session config, and
     * the tip text stored both under "richTextInvite" in the rich-text JSON and as the plain
     * invite text. The staffId goes into the attachment's session id, and the time passed in
     * becomes the message time. Style 1 stops after inserting an AlternativeEvaluationAttachment,
     * while other styles continue only when isEvaluateSession is true.
     */
    public final void onEvaluationInvite(long time, String sessionId, long staffId, boolean isEvaluateSession, int auto, String tips) {
        EvaluationConfig sessionInfo = getSessionInfo(sessionId);
        if (sessionInfo.getStyle() == 1) {
            AlternativeEvaluationAttachment evaluation = new AlternativeEvaluationAttachment();
            evaluation.setScore(-1);
            evaluation.setConfig(getSessionInfo(sessionId));
            JsonUtils.put(evaluation.getConfig().getRichTextJson(), "richTextInvite", tips);
            evaluation.getConfig().setInviteText(tips);
            evaluation.setSource("android");
            evaluation.setSessionId(staffId);
            evaluation.setAuto(auto);
            com.qiyukf.nimlib.h.a message = MessageBuilder.createCustomReceivedMessage(sessionId, SessionTypeEnum.Ysf, null, evaluation, time);
            com.qiyukf.nimlib.h.c.a(message);
            return;
        }
        EvaluationAttachment evaluation = new EvaluationAttachment();
        evaluation.setScore(-1);
        evaluation.setConfig(getSessionInfo(sessionId));
        JsonUtils.put(evaluation.getConfig().getRichTextJson(), "richTextInvite", tips);
        evaluation.getConfig().setInviteText(tips);
        evaluation.setSource("android");
        evaluation.setSessionId(staffId);
        evaluation.setAuto(auto);
        com.qiyukf.nimlib.h.a message = MessageBuilder.createCustomReceivedMessage(sessionId, SessionTypeEnum.Ysf, null, evaluation, time);
        com.qiyukf.nimlib.h.c.a(message);
        // Invites that should not prompt leave only the card in the chat, with no dialog and no
        // listener call.
        if (!isEvaluateSession) {
            return;
        }
        if (sessionInfo.getStyle() == 2) {
            // 开放式评价，交给外部监听处理；没有绑定的页面时只保留邀请消息
            if (fragment == null || EvaluationApi.getInstance().getOnEvaluationEventListener() == null) {
                return;
            }
            EvaluationApi.OnEvaluationEventListener listener = EvaluationApi.getInstance().getOnEvaluationEventListener();
            // The exchange is the chat session id string, while the entry's session id below is
            // the staffId stored in the attachment.
            String exchange = message.getSessionId();
            EvaluationOpenEntry entry = new EvaluationOpenEntry();
            entry.setEvaluationEntryList(evaluation.getConfig().getEntryList());
            entry.setExchange(exchange);
            entry.setLastRemark(evaluation.getRemark());
            entry.setLastSource(evaluation.getSource());
            entry.setSessionId(evaluation.getSessionId());
            entry.setTitle(evaluation.getConfig().getTitle());
            entry.setType(evaluation.getConfig().getType());
            entry.setResolvedEnabled(evaluation.getConfig().isResolvedEnabled());
            entry.setResolvedRequired(evaluation.getConfig().isResolvedRequired());
            listener.onEvaluationMessageClick(entry, fragment.getContext());
        } else if (sessionInfo.getStyle() == 0) {
            // After reset, currentSessionId is null, so equals is false and the invite goes to the
            // queue.
            if (message.getSessionId().equals(currentSessionId)) {
                if (evaluateDialog == null) {
                    showEvaluateDialog(fragment.getContext(), message);
                }
            } else if (!pendingMessages.containsKey(message.getSessionId())) {
                pendingMessages.put(message.getSessionId(), message);
            }
        }
    }

    /**
     * The message must carry an EvaluationAttachment, or the cast throws. The dialog cannot be
     * dismissed by touching outside it, and its submit button goes through SubmitListener to
     * resubmitEvaluation.
     */
    public final void showEvaluateDialog(Context context, IMMessage message) {
        EvaluationDialog dialog = new EvaluationDialog(context, (EvaluationAttachment) message.getAttachment());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnSubmitListener(new SubmitListener(this, dialog, message, context));
        dialog.show();
    }

    /**
     * Binding flushes the queued invite for this session. The entry is removed even when no dialog
     * opens because one is already tracked, so that invite is not offered again on a later bind.
     */
    public final void bindFragment(Fragment fragment, String sessionId) {
        this.fragment = fragment;
        this.currentSessionId = sessionId;
        if (pendingMessages.containsKey(sessionId)) {
            IMMessage message = pendingMessages.remove(sessionId);
            if (evaluateDialog == null && message != null && message.getAttachment() instanceof EvaluationAttachment) {
                showEvaluateDialog(fragment.getContext(), message);
            }
        }
    }

    /**
     * Both branches build a fresh EvaluationAttachment from the invite's config and session id,
     * with scoreToast stored as the remark. They send it as an important notification and register
     * a result callback keyed by that session id. Only the EvaluationAttachment branch saves the
     * suggestion locally after a successful send; the alternative branch drops the send outcome
     * and the suggestion.
     */
    public final void resubmitEvaluation(IMMessage message, int score, String scoreToast, List<String> labels, String suggestion, int tag, RequestCallbackWrapper<String> callback) {
        if (message.getAttachment() instanceof EvaluationAttachment) {
            EvaluationAttachment request = (EvaluationAttachment) message.getAttachment();
            EvaluationAttachment attachment = new EvaluationAttachment();
            attachment.setScore(score);
            attachment.setConfig(request.getConfig());
            attachment.setRemark(scoreToast);
            attachment.setSource("android");
            attachment.setSessionId(request.getSessionId());
            attachment.setLabels(labels);
            attachment.setTag(tag);
            String sessionId = message.getSessionId();
            // Snapshot of the session's latest local message, taken before sending; the result
            // callback compares the invite against it to decide whether to notify the evaluation
            // listener.
            final IMMessage localLastMessage = NIMClient.getService(MsgService.class).queryLastMessage(sessionId, SessionTypeEnum.Ysf);
            EvaluationUtils.sendNotification(attachment, sessionId, true).setCallback(new TextMessageCallback(this, message, suggestion));
            putCallback(attachment.getSessionId(), new EvaluationResubmitCallback(this, request, message, attachment, sessionId, localLastMessage, callback));
        } else if (message.getAttachment() instanceof AlternativeEvaluationAttachment) {
            AlternativeEvaluationAttachment request = (AlternativeEvaluationAttachment) message.getAttachment();
            EvaluationAttachment attachment = new EvaluationAttachment();
            attachment.setScore(score);
            attachment.setConfig(request.getConfig());
            attachment.setRemark(scoreToast);
            attachment.setSource("android");
            attachment.setSessionId(request.getSessionId());
            attachment.setLabels(labels);
            attachment.setTag(tag);
            String sessionId = message.getSessionId();
            final IMMessage localLastMessage = NIMClient.getService(MsgService.class).queryLastMessage(sessionId, SessionTypeEnum.Ysf);
            EvaluationUtils.sendNotification(attachment, sessionId, true).setCallback(new NoopRequestCallback(this));
            putCallback(attachment.getSessionId(), new SessionResubmitCallback(this, request, message, attachment, sessionId, localLastMessage, callback));
        }
    }

    public final void setEvaluateDialog(EvaluationDialog dialog) {
        this.evaluateDialog = dialog;
    }

    /**
     * Looks up the stored service session id for the chat session and delegates, so the result is
     * tied to the latest service session.
     */
    public final void submitEvaluation(String sessionId, int score, String scoreToast, List<String> labels, int tag, RequestCallbackWrapper<String> callback) {
        long sessionServiceId = SessionPreferences.getSessionId(sessionId);
        sendEvaluation(sessionId, sessionServiceId, score, scoreToast, labels, tag, callback);
    }

    /**
     * Unlike resubmitEvaluation, this uses the session's current config and a regular custom
     * notification whose own send outcome is not observed; the evaluation result is handled by
     * SendEvaluationCallback.
     */
    public final void sendEvaluation(String sessionId, long sessionServiceId, int score, String scoreToast, List<String> labels, int tag,
                                     RequestCallbackWrapper<String> callback) {
        EvaluationAttachment attachment = new EvaluationAttachment();
        attachment.setScore(score);
        attachment.setConfig(getSessionInfo(sessionId));
        attachment.setRemark(scoreToast);
        attachment.setSource("android");
        attachment.setSessionId(sessionServiceId);
        attachment.setLabels(labels);
        attachment.setTag(tag);
        EvaluationUtils.sendNotification(attachment, sessionId, false);
        putCallback(attachment.getSessionId(), new SendEvaluationCallback(this, attachment, sessionId, callback));
    }

    /**
     * Forwards the invite when the stored evaluation state is 1 or the config enables invites.
     * Whether a dialog or listener follows comes from attachment.shouldPrompt(), and the message
     * time is the current time.
     */
    public final void sendEvaluationIfNeeded(String sessionId, EvaluationInviteAttachment attachment) {
        EvaluationConfig sessionInfo = getSessionInfo(sessionId);
        if (sessionInfo == null) {
            return;
        }
        int sessionState = SessionPreferences.getEvaluationState(sessionId);
        if (sessionState == 1 || sessionInfo.isInviteEnabled()) {
            onEvaluationInvite(System.currentTimeMillis(), sessionId, attachment.getSessionId(), attachment.shouldPrompt(), attachment.getAuto(), attachment.getInviteText());
        }
    }

    /**
     * Cancels only a tracked dialog that is still showing; the field itself is not cleared here.
     */
    public final void dismissEvaluateDialog() {
        if (evaluateDialog != null && evaluateDialog.isShowing()) {
            evaluateDialog.cancel();
        }
    }
}
