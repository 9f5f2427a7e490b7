/*
 * Click handler for the OK choice of a ConfirmDialog. It wakes one thread waiting on the dialog's
 * lock and then dismisses the dialog.
 */
package com.newland.me.emv.internal;

import android.content.DialogInterface;

class ConfirmDialogOkListener implements DialogInterface.OnClickListener {

    final ConfirmDialog owner;

    ConfirmDialogOkListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // notify may only be called while holding the lock's monitor, so the call sits inside this
        // block.
        synchronized (owner.lock) {
            owner.lock.notify();
        }
        dialog.dismiss();
    }
}
