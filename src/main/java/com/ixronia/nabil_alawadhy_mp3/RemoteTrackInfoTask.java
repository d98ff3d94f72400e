package com.ixronia.nabil_alawadhy_mp3;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status in the background from its server's SHOUTcast status page,
 * http://host:port/7.html, whose body is
 * "current,status,peak,max,unique,bitrate,song title" inside html tags, and hands it to the
 * listener. Any failure gives StreamInfo.empty().
 */
final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamInfo>
  implements TrackInfoTask
{
  private static final int TIMEOUT_MILLIS = 15000;

  private MetadataCallback3 listener;

  RemoteTrackInfoTask(MetadataCallback3 callback)
  {
    listener = callback;
  }

  @Override
  protected final StreamInfo doInBackground(String... uris)
  {
    HttpURLConnection connection = null;
    try
    {
      URL stream = new URL(uris[0]);
      URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
      connection = (HttpURLConnection) page.openConnection();
      // SHOUTcast servers send players the stream itself; browsers get the page.
      connection.setRequestProperty("User-Agent", "Mozilla/5.0");
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);

      // The page is one short line; more than a buffer-full is not the page.
      InputStream in = connection.getInputStream();
      byte[] buffer = new byte[4096];
      int length = 0;
      int count;
      // Reading stops at end of stream or once 4096 bytes are in, whichever comes first.
      while ((length < buffer.length) && ((count = in.read(buffer, length, buffer.length - length)) > 0))
      {
        length += count;
      }
      in.close();

      // The song title is last and may itself hold commas.
      String[] fields = new String(buffer, 0, length, "UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
      // Fewer fields fall through to empty(). A non-numeric field throws NumberFormatException,
      // which is caught below and also gives empty().
      if (fields.length == 7)
      {
        return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
            Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
            Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
    return StreamInfo.empty();
  }

  @Override
  protected final void onCancelled()
  {
    // Dropping the listener keeps a cancelled task from calling back.
    listener = null;
  }

  @Override
  protected final void onPostExecute(StreamInfo info)
  {
    // The isCancelled check covers a result that arrives after cancel but before onCancelled has
    // run.
    if ((!isCancelled()) && (listener != null))
    {
      listener.onStreamInfoLoaded(info);
    }
  }
}
