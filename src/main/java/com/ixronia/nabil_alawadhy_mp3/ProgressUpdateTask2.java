/*
 * Copies the service's playback position into the seek bar and the current-time text. While the
 * service is playing, it reposts seekUpdater one second later; once playback stops, posting ends.
 * Nothing happens without a service or seek bar.
 */
package com.ixronia.nabil_alawadhy_mp3;

final class ProgressUpdateTask2
  implements Runnable
{
  final Audio66788 audio;

  ProgressUpdateTask2(Audio66788 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    if (audio.audioService != null)
    {
      if (audio.seekBar != null)
      {
        int position = audio.audioService.getPosition();
        // A position of -1 is shown as the fixed text 0:00 instead of being formatted.
        if (position != -1)
        {
          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText(TimeFormatter.format(position));
        }
        else
        {
          audio.seekBar.setProgress(position);
          audio.setCurrentTimeText("0:00");
        }
        if (audio.audioService.isPlaying())
          audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
      }
    }
  }
}
