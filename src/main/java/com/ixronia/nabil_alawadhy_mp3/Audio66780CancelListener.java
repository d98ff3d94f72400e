/*
 * When the dialog is cancelled while a track-info task exists, it cancels that task with
 * interruption, updates the info dialog, clears the task and removes dialog 3. Without a task it
 * does nothing.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class Audio66780CancelListener implements
        DialogInterface.OnCancelListener {

    final Audio66780 player;

    Audio66780CancelListener(final Audio66780 player) {
        this.player = player;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.updateInfoDialog();
            player.clearInfoTask();
            player.removeDialog(3);
        }
        return;
    }

}
