// Stand-in for com.bigkoo:alertview (not served by any registry here): the click listener of AlertView.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /**
     * @param o        the AlertView
     * @param position -1 for the cancel button, else the index in destructive then others
     */
    void onItemClick(Object o, int position);
}
