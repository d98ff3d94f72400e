/*
 * Copies the playback service's position into Audio66787's seek bar and time text, then reposts
 * updateProgressRunnable one second later while the service is still playing. The chain therefore
 * stops on the first run after playback ends.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class AltProgressUpdater
  implements Runnable
{
  final Audio66787 audio;

  AltProgressUpdater(Audio66787 audio)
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
        // A position of -1 shows the text 0:00 instead of a formatted time.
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
          this.audio.seekBar.postDelayed(this.audio.updateProgressRunnable, 1000L);
      }
      else
      {
        Audio66787.logStatus();
      }
    }
  }
}
