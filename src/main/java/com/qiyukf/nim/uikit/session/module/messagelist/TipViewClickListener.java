/*
 * Click listener that hides the manager's tip view when tapped; the null check makes a click
 * before the tip view exists do nothing.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.view.View;

final class TipViewClickListener implements View.OnClickListener {
    final SessionMessageManager manager;

    TipViewClickListener(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(View v) {
        if (this.manager.tipView != null) {
            this.manager.tipView.setVisibility(View.GONE);
        }
    }
}
