package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{
    /**
     * Despite its name this field holds the task; the activity to finish is reached through it.
     */
    final SplashLoadTask activity;

    FinishOnClickListener(SplashLoadTask activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        activity.activity.finish();
    }
}
