/*
 * Works out once per instance whether the activity should show the action bar's home-as-up
 * control, then returns the cached answer on every later call, ignoring new arguments.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.support.v4.app.NavUtils;

public final class ActionBarHomeAsUpHelper {
    private boolean useHomeAsUp;
    private boolean initialized;

    public final boolean shouldUseHomeAsUp(Activity activity, String theme) {
        if (!this.initialized) {
            new StringBuilder("shouldUseHomeAsUp called from ").append(activity);
            // True unless theme equals "none" and NavUtils finds no parent activity for this
            // activity.
            this.useHomeAsUp = !"none".equals(theme) || NavUtils.getParentActivityName(activity) != null;
            this.initialized = true;
        }
        return this.useHomeAsUp;
    }
}
