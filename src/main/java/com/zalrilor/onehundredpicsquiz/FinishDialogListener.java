/*
 * Dialog button handler that closes the whole StoreActivity, whichever button it is attached to.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final StoreActivity activity;

    FinishDialogListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }

}
