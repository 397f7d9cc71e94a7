/*
 * Renders a robot answer with its evaluation items, plus a useful/useless rating row and a comment
 * line. bindContentView shows the row only when the attachment holds a positive result and its
 * session id still matches the chat's current session or robot session. Clicks pass canEvaluate,
 * then selectEvaluation sends an EvaluationRequest; after a 200 reply it stores the result on the
 * attachment and updates the message. A useless rating then opens the comment dialog or sends an
 * empty FeedbackRequest, and the dialog's submit path sends the typed text and saves it as the
 * comment once the reply is 200.
 */
package com.qiyukf.unicorn.ui.robot;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qiyukf.basesdk.util.ui.ToastUtil;
import com.qiyukf.nimlib.sdk.NIMClient;
import com.qiyukf.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.nimlib.sdk.msg.MsgService;
import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.SessionManager;
import com.qiyukf.unicorn.api.msg.MsgStatusEnum;
import com.qiyukf.unicorn.evaluation.EvaluationUtils;
import com.qiyukf.unicorn.model.EvaluationItem;
import com.qiyukf.unicorn.protocol.msg.attach.RobotEvaluationAttachment;
import com.qiyukf.unicorn.protocol.msg.request.EvaluationContentRequest;
import com.qiyukf.unicorn.protocol.msg.request.EvaluationRequest;
import com.qiyukf.unicorn.protocol.msg.request.FeedbackRequest;
import com.qiyukf.unicorn.widget.dialog.EvaluationDialog;

import java.util.List;

public class RobotEvaluationHolder extends BaseRobotHolder {
    private View evaluationLayout;
    TextView evaluationText;
    View usefulView;
    View uselessView;

    /**
     * Called on every bind with the stored result, and from selectEvaluation with the newly chosen
     * flag before the server replies, so the comment line follows the choice at once.
     */
    private void updateEvaluation(int flag) {
        final RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) message.getAttachment();
        // The comment line appears only for a useless result (3) with comments enabled; any other
        // result hides it.
        if (flag != 3 || !attachment.isCommentEnabled()) {
            this.evaluationText.setVisibility(View.GONE);
            return;
        }
        this.evaluationText.setVisibility(View.VISIBLE);
        this.evaluationText.setText(attachment.getComment());
        // length() is read after setText, so a null or empty comment shows the attachment's hint
        // and any saved comment clears it.
        this.evaluationText.setHint(this.evaluationText.length() == 0 ? attachment.getCommentHint(this.context) : null);
        this.evaluationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The session check is repeated at click time because the session can change after
                // the row was bound.
                if (RobotEvaluationHolder.this.canEvaluate(attachment)) {
                    RobotEvaluationHolder.this.showFeedbackDialog();
                } else {
                    ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                }
            }
        });
    }

    // flag 2 marks the answer as useful, 3 as useless
    private void selectEvaluation(final int flag) {
        // The selection shows at once, but the attachment's stored result changes only in the 200
        // callback, so a later rebind shows whatever was stored.
        this.usefulView.setSelected(flag == 2);
        this.uselessView.setSelected(flag == 3);
        final RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) this.message.getAttachment();
        EvaluationRequest request = new EvaluationRequest();
        request.setMessageId(this.message.getUuid());
        request.setEvaluation(flag);
        EvaluationUtils.sendNotification(request, this.message.getSessionId(), false).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public final void onResult(int code, Void result, Throwable exp) {
                // Only code 200 counts as success; any other code, with or without an exception,
                // shows the network error toast.
                if (code == 200) {
                    attachment.setEvaluateResult(flag);
                    if (flag == 2) {
                        // A useful rating drops any earlier comment, since the comment line is
                        // shown only for a useless result.
                        attachment.setComment((String) null);
                    }
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(RobotEvaluationHolder.this.message, false);
                    // Follow-up runs only for a useless rating in a still-current session: with
                    // comments enabled the user is asked for text, otherwise feedback with empty
                    // content is sent at once.
                    if (flag == 2 || !RobotEvaluationHolder.this.canEvaluate(attachment)) {
                        return;
                    }
                    if (attachment.isCommentEnabled()) {
                        RobotEvaluationHolder.this.showFeedbackDialog();
                        return;
                    }
                    FeedbackRequest request = new FeedbackRequest();
                    request.setMessageId(RobotEvaluationHolder.this.message.getUuid());
                    request.setContent("");
                    EvaluationUtils.sendNotification(request, RobotEvaluationHolder.this.message.getSessionId(), false);
                    return;
                }
                ToastUtil.showToast(R.string.ysf_network_error);
            }
        });
        // Runs right after the request is sent, not in its callback, so the comment line appears
        // before the reply arrives.
        updateEvaluation(flag);
        if (flag == 3) {
            // The container hears about a useless rating straight away, whether or not the request
            // later succeeds.
            getAdapter().getContainer().onEvaluationUseless();
        }
    }

    /**
     * Allows rating only while the attachment's session id equals either the session id or the
     * robot session id that SessionManager reports for this chat; an id of 0 is always refused.
     * Example: attachment id 42 with robot session 42 gives true; once both lookups return other
     * ids, it gives false.
     */
    private boolean canEvaluate(RobotEvaluationAttachment attachment) {
        if (attachment.getSessionId() == 0) {
            return false;
        }
        String sessionId = this.message.getSessionId();
        return attachment.getSessionId() == SessionManager.getInstance().getSessionId(sessionId) || attachment.getSessionId() == SessionManager.getInstance().getRobotSessionId(sessionId);
    }

    /**
     * The dialog is prefilled with the saved comment and the hint. Both skip and submit recheck
     * canEvaluate, because the dialog can stay open while the session moves on.
     */
    private void showFeedbackDialog() {
        final RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) this.message.getAttachment();
        new EvaluationDialog(this.context).setContent(attachment.getComment(), attachment.getCommentHint(this.context)).setListener(new EvaluationDialog.Listener() {
            @Override
            public final void onSkip() {
                if (RobotEvaluationHolder.this.canEvaluate(attachment)) {
                    FeedbackRequest request = new FeedbackRequest();
                    request.setMessageId(RobotEvaluationHolder.this.message.getUuid());
                    request.setContent("");
                    EvaluationUtils.sendNotification(request, RobotEvaluationHolder.this.message.getSessionId(), false);
                    return;
                }
                ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
            }

            @Override
            public final void onSubmit(final String content) {
                if (RobotEvaluationHolder.this.canEvaluate(attachment)) {
                    // The comment line is updated before the request, while the attachment keeps
                    // the text only after a 200 reply, so a failed send shows the text until the
                    // next bind.
                    RobotEvaluationHolder.this.evaluationText.setText(content);
                    RobotEvaluationHolder.this.evaluationText.setHint(RobotEvaluationHolder.this.evaluationText.length() == 0 ? attachment.getCommentHint(RobotEvaluationHolder.this.context) : null);
                    FeedbackRequest request = new FeedbackRequest();
                    request.setMessageId(RobotEvaluationHolder.this.message.getUuid());
                    request.setContent(content);
                    EvaluationUtils.sendNotification(request, RobotEvaluationHolder.this.message.getSessionId(), false).setCallback(new RequestCallbackWrapper<Void>() {
                        @Override
                        public final void onResult(int code, Void result, Throwable exp) {
                            if (code == 200) {
                                ToastUtil.showToast("感谢您的反馈");
                                attachment.setComment(content);
                                NIMClient.getService(MsgService.class).updateIMMessageStatus(RobotEvaluationHolder.this.message, true);
                                return;
                            }
                            ToastUtil.showToast(R.string.ysf_network_error);
                        }
                    });
                    return;
                }
                ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
            }
        }).show();
    }

    /**
     * The base holder hands back EvaluationItem objects, so each option row shows the item's name.
     */
    @Override
    protected final void bindText(TextView textView, Object object) {
        textView.setText(((EvaluationItem) object).name);
    }

    /**
     * In service mode 1 the choice goes out as a custom EvaluationContentRequest carrying the item
     * id, the item name and the answered message's uuid. In any other mode it becomes a plain text
     * message with the item name, marked success before the container sends it.
     */
    @Override
    protected final void sendEvaluation(Object object) {
        IMMessage evaluationMessage;
        EvaluationItem evaluationItem = (EvaluationItem) object;
        if (SessionManager.getInstance().getServiceMode(this.message.getSessionId()) == 1) {
            EvaluationContentRequest request = new EvaluationContentRequest();
            request.setItemId(evaluationItem.id);
            request.setItemName(evaluationItem.name);
            request.setMessageId(this.message.getUuid());
            evaluationMessage = MessageBuilder.createCustomMessage(this.message.getSessionId(), this.message.getSessionType(), request);
        } else {
            evaluationMessage = MessageBuilder.createTextMessage(this.message.getSessionId(), this.message.getSessionType(), evaluationItem.name);
            evaluationMessage.setStatus(MsgStatusEnum.success);
        }
        getAdapter().getContainer().sendMessage(evaluationMessage);
    }

    /**
     * With empty content and exactly one item that has a description, that description is the
     * summary. Example: content "" and one item described "Reset in settings" gives "Reset in
     * settings". Otherwise it returns the content, or null when the content is empty.
     */
    @Override
    protected final String getSummaryText() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) this.message.getAttachment();
        List<EvaluationItem> items = attachment.getItems();
        if (TextUtils.isEmpty(attachment.getContent()) && items != null && items.size() == 1 && !TextUtils.isEmpty(items.get(0).description)) {
            return items.get(0).description;
        }
        if (TextUtils.isEmpty(attachment.getContent())) {
            return null;
        }
        return attachment.getContent();
    }

    /**
     * The click listeners are set again on every bind, so they act on the attachment of the
     * message currently bound.
     */
    @Override
    protected void bindContentView() {
        super.bindContentView();
        final RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) this.message.getAttachment();
        // The rating row stays hidden when no positive result is stored or the attachment's
        // session is no longer current.
        if (attachment.getEvaluateResult() <= 0 || !canEvaluate(attachment)) {
            this.evaluationLayout.setVisibility(View.GONE);
            return;
        }
        this.evaluationLayout.setVisibility(View.VISIBLE);
        this.usefulView.setSelected(attachment.getEvaluateResult() == 2);
        this.uselessView.setSelected(attachment.getEvaluateResult() == 3);
        updateEvaluation(attachment.getEvaluateResult());
        this.usefulView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clicking the option that is already selected does nothing, so a request is sent
                // only when the rating changes.
                if (!RobotEvaluationHolder.this.usefulView.isSelected()) {
                    if (RobotEvaluationHolder.this.canEvaluate(attachment)) {
                        RobotEvaluationHolder.this.selectEvaluation(2);
                    } else {
                        ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                    }
                }
            }
        });
        this.uselessView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Same guard as the useful button: a repeat click on the selected option sends
                // nothing, and a stale session only shows a toast.
                if (!RobotEvaluationHolder.this.uselessView.isSelected()) {
                    if (RobotEvaluationHolder.this.canEvaluate(attachment)) {
                        RobotEvaluationHolder.this.selectEvaluation(3);
                    } else {
                        ToastUtil.showToast(R.string.ysf_robot_evaluate_disable);
                    }
                }
            }
        });
    }

    @Override
    protected final String getTitle() {
        return ((RobotEvaluationAttachment) this.message.getAttachment()).getTitle();
    }

    /**
     * Uses the same test as getSummaryText and returns null when it holds, so a lone described
     * item is shown as summary text and not as an option. The two tests must change together.
     */
    @Override
    protected final List<EvaluationItem> getEvaluationItems() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) this.message.getAttachment();
        List<EvaluationItem> items = attachment.getItems();
        return (TextUtils.isEmpty(attachment.getContent()) && items != null && items.size() == 1 && !TextUtils.isEmpty(items.get(0).description)) ? null : items;
    }

    @Override
    protected final boolean isBubbleVisible() {
        this.message.getAttachment();
        return true;
    }

    @Override
    protected final boolean isFeedbackEnabled() {
        return ((RobotEvaluationAttachment) this.message.getAttachment()).isFeedbackEnabled();
    }

    /**
     * Falls back to 0 when the message has no attachment.
     */
    @Override
    protected final int getEvaluationState() {
        RobotEvaluationAttachment attachment = (RobotEvaluationAttachment) this.message.getAttachment();
        if (attachment != null) {
            return attachment.getEvaluationState();
        }
        return 0;
    }

    /**
     * Adds the rating row to contentContainer after the base content views and caches its three
     * child views. This must run before bindContentView, which uses those fields.
     */
    @Override
    protected void inflateContentView() {
        super.inflateContentView();
        this.evaluationLayout = LayoutInflater.from(this.context).inflate(R.layout.ysf_message_item_robot_evaluation, this.contentContainer, false);
        this.usefulView = this.evaluationLayout.findViewById(R.id.ysf_robot_evaluate_useful);
        this.uselessView = this.evaluationLayout.findViewById(R.id.ysf_robot_evaluate_useless);
        this.evaluationText = (TextView) this.evaluationLayout.findViewById(R.id.ysf_robot_evaluation_content);
        this.contentContainer.addView(this.evaluationLayout);
    }
}
