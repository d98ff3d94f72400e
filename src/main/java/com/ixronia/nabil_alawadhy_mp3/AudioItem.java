package com.ixronia.nabil_alawadhy_mp3;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is a file name under the playlist's asset folder, or the URL
 * of a remote file or live stream; it is also the track's key in the audio cache. It travels in
 * intents and saved state, so it is Parcelable.
 */
public final class AudioItem implements Parcelable
{
  /**
   * Its URI is empty, so isSameItem is false for it against every item, itself included.
   */
  private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, "", "", "");

  private final String uri;
  private final String title;
  private final String description;
  private final TrackType trackType;
  private final String artist;
  private final String album;
  private final String year;

  /**
   * Nothing is checked here. uri must not be null for isSameItem, and trackType must not be null
   * for showsUri and writeToParcel.
   */
  public AudioItem(String uri, String title, String description, TrackType trackType,
      String artist, String album, String year)
  {
    this.uri = uri;
    this.title = title;
    this.description = description;
    this.trackType = trackType;
    this.artist = artist;
    this.album = album;
    this.year = year;
  }

  /** A placeholder that matches no real item. */
  public static AudioItem empty()
  {
    return EMPTY;
  }

  public String getUri()
  {
    return uri;
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public TrackType getTrackType()
  {
    return trackType;
  }

  public String getArtist()
  {
    return artist;
  }

  public String getAlbum()
  {
    return album;
  }

  public String getYear()
  {
    return year;
  }

  public boolean isAsset()
  {
    return trackType == TrackType.ASSET;
  }

  /** Only remote files may be downloaded to the cache. */
  public boolean isDownloadable()
  {
    return trackType == TrackType.FILE;
  }

  /** A live stream's URL is shown beside its title. */
  public boolean showsUri()
  {
    return trackType.isLiveStream();
  }

  /** True for the same track: same object, or the same non-empty URI. */
  public boolean isSameItem(AudioItem other)
  {
    // An empty URI never matches, not even on the same object. So a placeholder never counts as
    // the loaded or current track.
    return other == this ? uri.length() > 0
        : other != null && uri.length() > 0 && uri.equals(other.uri);
  }

  public static boolean isSameItem(AudioItem a, AudioItem b)
  {
    // False when either argument is null.
    return a != null && a.isSameItem(b);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    // The write order must match the reads in createFromParcel. The track type travels by constant
    // name, so renaming a TrackType constant breaks parcels written with the old name.
    out.writeString(uri);
    out.writeString(title);
    out.writeString(description);
    out.writeString(trackType.name());
    out.writeString(artist);
    out.writeString(album);
    out.writeString(year);
  }

  public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
  {
    @Override
    public AudioItem createFromParcel(Parcel in)
    {
      // Java evaluates arguments left to right, so the reads follow the write order. valueOf
      // throws IllegalArgumentException for a name TrackType no longer has.
      return new AudioItem(in.readString(), in.readString(), in.readString(),
          TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
    }

    @Override
    public AudioItem[] newArray(int size)
    {
      return new AudioItem[size];
    }
  };
}
