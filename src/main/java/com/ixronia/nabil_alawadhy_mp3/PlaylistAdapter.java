package com.ixronia.nabil_alawadhy_mp3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * An album screen's track list: one row per playlist item, row position = playlist index. A row
 * shows the item's title (text1) and description (text2); the current track's title is bold, so
 * the rows follow playback when the screen redraws the list. The playlist may be null (no rows).
 */
public class PlaylistAdapter extends BaseAdapter
{
  private final LayoutInflater inflater;
  private final int rowLayoutId;
  private Playlist playlist;

  public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId)
  {
    this.inflater = LayoutInflater.from(context);
    this.playlist = playlist;
    this.rowLayoutId = rowLayoutId;
  }

  public void setPlaylist(Playlist playlist)
  {
    this.playlist = playlist;
    // The view then redraws every row, including the bold current track.
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return playlist != null ? playlist.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return playlist != null ? playlist.getItem(position) : null;
  }

  @Override
  public long getItemId(int position)
  {
    // The ids are only positions, so they do not stay with a track after setPlaylist.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
    // getView is called only when getCount() is above 0, so playlist is not null here.
    AudioItem item = playlist.getItem(position);
    TextView title = (TextView) row.findViewById(android.R.id.text1);
    title.setText(item.getTitle());
    // Both branches set the typeface, so a recycled row never keeps the bold of a former current
    // track.
    title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
    ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
    return row;
  }
}
