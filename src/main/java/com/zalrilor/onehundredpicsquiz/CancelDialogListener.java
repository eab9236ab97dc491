/*
 * Dialog button handler that cancels its dialog; the StoreActivity stays open.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final StoreActivity activity;

    CancelDialogListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

}
