/*
 * Handles cancellation rather than dismissal: cancelling the attached dialog clears the player's
 * showingTrackInfo flag, as a button click does.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class Audio66780DismissListener implements
    DialogInterface.OnCancelListener {

    final Audio66780 player;

    Audio66780DismissListener(final Audio66780 player) {
        this.player = player;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

}
