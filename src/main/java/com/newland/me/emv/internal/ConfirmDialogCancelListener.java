/*
 * Click handler for the cancel choice of a ConfirmDialog; it keeps a reference to that dialog so
 * the click can reach the dialog's state.
 */
package com.newland.me.emv.internal;

import android.content.DialogInterface;

class ConfirmDialogCancelListener implements DialogInterface.OnClickListener {

    final ConfirmDialog owner;

    ConfirmDialogCancelListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.confirmed = owner.confirmed;
    }
}
