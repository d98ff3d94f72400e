package com.ixronia.nabil_alawadhy_mp3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: lists the albums with their icons, and a tap opens the album's screen. The three
 * arrays activity_000_classes, activity_000_titles and activity_000_icons run in the same order.
 */
public class HomeActivity extends SherlockListActivity
{
  String[] classNames;
  String[] titles;
  private IconLoader iconLoader;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    classNames = getResources().getStringArray(R.array.activity_000_classes);
    titles = getResources().getStringArray(R.array.activity_000_titles);
    iconLoader = new IconLoader(new LruIconCache(this), this);
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1, titles)
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View row = super.getView(position, convertView, parent);
        // The tag marks which row the icon is for, so a recycled row never shows another's icon.
        ImageView icon = (ImageView)row.findViewById(android.R.id.icon);
        // A recycled row still holds the previous row's drawable. Clearing it leaves this row
        // blank until its own icon arrives.
        icon.setImageDrawable(null);
        icon.setTag(Integer.valueOf(position));
        iconLoader.loadIcon(position, new IconTagTarget(icon, position));
        return row;
      }
    });
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // The row position indexes both arrays. That holds only while activity_000_classes and
    // activity_000_titles keep the same length and order as the list's titles.
    ActivityLauncher.launchByName(this, classNames[position], titles[position]);
  }

  @Override
  protected void onDestroy()
  {
    // The icons are recycled before super.onDestroy(), while the loader is still usable.
    iconLoader.recycleIcons();
    super.onDestroy();
  }
}
