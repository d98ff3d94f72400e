/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message, using the
 * player activity as the toast's context.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.Toast;

final class Audio66780InfoToastTask implements Runnable {

    final Audio66780 player;

    Audio66780InfoToastTask(final Audio66780 player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
