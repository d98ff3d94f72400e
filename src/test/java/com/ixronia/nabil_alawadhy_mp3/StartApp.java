package com.ixronia.nabil_alawadhy_mp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric (not a test; the normal test run leaves it out):
 * {@code mvn -B -q test -Dtest=StartApp [-Dalbum=Audio46760]}. It starts HomeActivity as the
 * launcher would, prints the rows of its list, saves target/home.png, and taps the row of the
 * album named by -Dalbum, opening that screen with the intent the tap started and running the
 * services it binds and starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  @Test
  public void start() throws Exception
  {
    // setup() runs create, start, resume and makes the window visible, so the list and decor view
    // are laid out before the rows are read and the window is drawn.
    HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    ListAdapter rows = home.getListAdapter();
    System.out.println(home.getTitle() + ":");
    for (int i = 0; i < rows.getCount(); i++)
    {
      // classNames is read by row index, so it must stay in the same order as the adapter's rows;
      // the -Dalbum lookup below depends on that order too.
      System.out.println("  " + rows.getItem(i) + "  (" + home.classNames[i] + ")");
    }
    // The icons are loaded on worker threads and delivered through the main looper.
    for (int i = 0; i < 50; i++)
    {
      // Fifty rounds of 10 ms give the worker threads about half a second to post their icons
      // before the screenshot.
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    save(home, "target/home.png");

    String album = System.getProperty("album");
    if (album == null || album.isEmpty())
    {
      return;
    }
    int position = Arrays.asList(home.classNames).indexOf(album);
    if (position < 0)
    {
      System.out.println("No row for " + album);
      return;
    }
    ListView list = home.getListView();
    // A null convertView makes the adapter build a fresh row; the position also serves as the row
    // id.
    list.performItemClick(rows.getView(position, null, list), position, position);
    // Null here means the click handler called no startActivity.
    Intent intent = shadowOf(home).getNextStartedActivity();
    if (intent == null)
    {
      System.out.println(album + " is not in this build: the tap started nothing");
      return;
    }
    // The services the screen binds and starts run as a device would run them.
    Activity screen = new AlbumTestSupport().open(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    System.out.println("Opened " + screen.getTitle());
    save(screen, "target/" + album + ".png");
  }

  /** Draws the activity's window into a PNG. */
  private static void save(Activity activity, String path) throws Exception
  {
    View root = activity.getWindow().getDecorView();
    // createBitmap throws on a zero width or height, so this only works on a window that has been
    // laid out.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    FileOutputStream out = new FileOutputStream(path);
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    System.out.println("Screenshot: " + path);
  }
}
