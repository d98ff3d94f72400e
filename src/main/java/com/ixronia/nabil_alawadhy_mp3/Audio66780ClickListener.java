/*
 * A click on any button of the attached dialog clears the player's showingTrackInfo flag,
 * whichever button index was pressed.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.DialogInterface;

final class Audio66780ClickListener implements DialogInterface.OnClickListener {

    final Audio66780 player;

    Audio66780ClickListener(final Audio66780 player) {
        this.player = player;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        player.showingTrackInfo = false;
    }

}
