// Stand-in for com.bigkoo:alertview (not served by any registry here): its Alert style drawn with android.app.AlertDialog.
// Cancel is the negative button (position -1); the destructive then the other items are positions 0..n-1: up to two
// as the positive and neutral buttons, more as a list.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        Alert
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
                     Style style, final OnItemClickListener onItemClickListener) {
        final List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
        if (cancel != null) {
            builder.setNegativeButton(cancel, (d, which) -> click(onItemClickListener, -1));
        }
        if (items.size() <= 2) {
            builder.setMessage(msg);
            if (items.size() > 0) {
                builder.setPositiveButton(items.get(0), (d, which) -> click(onItemClickListener, 0));
            }
            if (items.size() > 1) {
                builder.setNeutralButton(items.get(1), (d, which) -> click(onItemClickListener, 1));
            }
        } else {
            builder.setItems(items.toArray(new String[0]), (d, which) -> click(onItemClickListener, which));
        }
        dialog = builder.create();
    }

    private void click(OnItemClickListener listener, int position) {
        if (listener != null) {
            listener.onItemClick(this, position);
        }
    }

    public AlertView setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
