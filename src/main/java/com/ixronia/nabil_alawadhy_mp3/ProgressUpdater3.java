/*
 * Copies the service position into Audio66786's seek bar and time text, and reposts seekUpdater
 * one second later while the service is playing. A -1 position shows 0:00, and a null service or
 * seek bar skips the run entirely.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ProgressUpdater3
  implements Runnable
{
  final Audio66786 audio;

  ProgressUpdater3(Audio66786 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar != null)
      {
        int position = this.audio.audioService.getPosition();
        if (position != -1)
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.audio.seekBar.setProgress(position);
          this.audio.setCurrentTimeText("0:00");
        }
        if (this.audio.audioService.isPlaying())
          this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
      }
    }
  }
}
