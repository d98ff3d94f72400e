package com.ixronia.nabil_alawadhy_mp3;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file path or a remote file's URL in the background and hands them to the
 * listener. Any failure gives TrackMetadata.empty().
 */
final class FileInfoTask extends AsyncTask<String, Void, TrackMetadata>
  implements TrackInfoTask
{
  private MetadataCallback2 listener;

  FileInfoTask(MetadataCallback2 callback)
  {
    listener = callback;
  }

  @Override
  protected final TrackMetadata doInBackground(String... uris)
  {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try
    {
      String uri = uris[0];
      // URLs use the overload that takes headers. Any other string is read as a file path.
      if (uri.startsWith("http://") || uri.startsWith("https://"))
      {
        retriever.setDataSource(uri, new HashMap<String, String>());
      }
      else
      {
        retriever.setDataSource(uri);
      }

      // Falls back to the album artist when no artist is set
      String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
      return new MetadataBuilder()
          .setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
          .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
          .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).build();
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
    }
    finally
    {
      try
      {
        // Runs on every path. The IOException that release declares is only logged.
        retriever.release();
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
    }
    return TrackMetadata.empty();
  }

  @Override
  protected final void onCancelled()
  {
    // Dropping the listener keeps a cancelled task from calling back.
    listener = null;
  }

  @Override
  protected final void onPostExecute(TrackMetadata metadata)
  {
    // Both are checked, so a cancelled task never reaches the listener.
    if ((!isCancelled()) && (listener != null))
    {
      listener.onMetadataLoaded(metadata);
    }
  }
}
