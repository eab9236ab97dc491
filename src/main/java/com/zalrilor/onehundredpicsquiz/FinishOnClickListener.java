/*
 * Closes the activity of the splash task it was built with when a dialog button is tapped,
 * whichever dialog or button fired it.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final SplashLoadTask task;

    FinishOnClickListener(SplashLoadTask task)
    {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        task.activity.finish();
    }
}
