/*
 * Applies user drags on the seek bar. The time text follows the thumb, but the service only seeks
 * when isPlayingCurrentPlaylist holds.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.widget.SeekBar;

final class SeekBarListener3
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio66786 audio;

  SeekBarListener3(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made through setProgress report fromUser as false and are ignored, as are all
    // changes while there is no service.
    if ((fromUser) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingCurrentPlaylist())
        this.audio.audioService.seekTo(progress);
      this.audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
