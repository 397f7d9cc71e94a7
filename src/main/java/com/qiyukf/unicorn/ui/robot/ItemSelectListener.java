/*
 * Turns a pick in an item-select dialog into a sent choice: the dialog reports a position, which
 * is looked up in the stored list and sent, together with the message, through the static
 * RobotSelectHolder.sendItem.
 */
package com.qiyukf.unicorn.ui.robot;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.model.EvaluationOption;
import com.qiyukf.unicorn.widget.dialog.ItemSelectDialog;

import java.util.List;

final class ItemSelectListener implements ItemSelectDialog.Listener {
    final IMMessage message;
    final List items;
    final RobotSelectHolder owner;

    ItemSelectListener(RobotSelectHolder holder, IMMessage message, List list) {
        this.owner = holder;
        this.message = message;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int position) {
        // The position indexes the list directly, so the dialog must show these items in the same
        // order, and each entry must be an EvaluationOption or the cast fails.
        RobotSelectHolder.sendItem(this.message, (EvaluationOption) this.items.get(position));
    }
}
