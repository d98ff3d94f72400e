package com.ixronia.nabil_alawadhy_mp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Reads tags from an asset file descriptor in the background and hands the resulting TrackMetadata
 * to the listener on the main thread. Cancelling drops the listener. onPostExecute checks both the
 * cancelled state and the listener, so no callback arrives after cancellation.
 */
public final class MetadataTask extends AsyncTask
  implements TrackInfoTask
{
  private MetadataCallback2 listener;

  public MetadataTask(MetadataCallback2 callback)
  {
    listener = callback;
  }

  /**
   * Only the first descriptor is read. The retriever is limited to that descriptor's offset and
   * length, so it reads just that range of the file. A null descriptor, or any failure while
   * reading, yields TrackMetadata.empty(). Once a descriptor was given, the retriever is released
   * on every path.
   */
  private static TrackMetadata extractMetadata(AssetFileDescriptor... sources)
  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    if (sources[0] != null)
    {
      try
      {
        AssetFileDescriptor assetFileDescriptor = sources[0];
        FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
        long offset = assetFileDescriptor.getStartOffset();
        long length = assetFileDescriptor.getLength();
        retriever.setDataSource(fileDescriptor, offset, length);

        // Falls back to the album artist when no artist is set
        return new MetadataBuilder().setTitle(retriever.extractMetadata(7))
                .setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13))
                .setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9))
                .setGenre(retriever.extractMetadata(6)).build();
      }
      catch (IllegalArgumentException iae)
      {
        iae.printStackTrace();
      }
      catch (RuntimeException re)
      {
        re.printStackTrace();
      }
      finally
      {
        try
        {
          retriever.release();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }

    return TrackMetadata.empty();
  }

  protected final Object doInBackground(Object... sources)
  {
    // The first execute argument is cast to a single AssetFileDescriptor and passed on as a
    // one-element array.
    return extractMetadata((AssetFileDescriptor)sources[0]);
  }

  protected final void onCancelled()
  {
    listener = null;
  }

  protected final void onPostExecute(Object result)
  {
    TrackMetadata metadata = (TrackMetadata)result;
    if ((!isCancelled()) && (listener != null))
    {
      listener.onMetadataLoaded(metadata);
    }
  }
}
