/*
 * Tests the home screen's album list: HomeActivity is built through its full setup, its 12 rows
 * show titles and icons loaded off the main thread, and a tap starts the screen named in
 * classNames with FLAG_ACTIVITY_CLEAR_TOP, or nothing when the name resolves to no class. waitFor
 * is shared with IntentActivityModelTest for conditions met by worker threads posting to the main
 * looper.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
  /** A screen that exists only in the tests, for the home list to start. */
  public static class AlbumScreen extends Activity
  {
  }

  private HomeActivity home;

  /** Runs the main looper until the condition holds, while worker threads post to it. */
  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    // Fails after 5 s; each round sleeps first so worker posts can arrive, then runs them.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.call())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Before
  public void startHome()
  {
    home = Robolectric.buildActivity(HomeActivity.class).setup().get();
  }

  private View row(int position)
  {
    // Passing no view to reuse makes the adapter build a new row each call.
    return home.getListAdapter().getView(position, null, home.getListView());
  }

  @Test
  public void listShowsTheAlbumTitlesWithTheirIcons() throws Exception
  {
    ListAdapter adapter = home.getListAdapter();
    assertEquals(12, adapter.getCount());
    assertEquals("Album 46760", adapter.getItem(0));
    assertEquals("Album 66792", ((TextView)row(11).findViewById(android.R.id.text1)).getText().toString());
    // The second row for the same position takes the cached icon.
    for (int i = 0; i < 2; i++)
    {
      // Each pass builds a new row for position 3, so the second pass shows the icon is set again
      // for a new view.
      final ImageView icon = (ImageView)row(3).findViewById(android.R.id.icon);
      waitFor(() -> icon.getDrawable() != null);
      assertNull(icon.getTag());
    }
  }

  @Test
  public void tapStartsTheNamedScreen()
  {
    // The name is given without a package; the started component's full class name shows the
    // activity adds it.
    home.classNames[1] = "HomeActivityTest$AlbumScreen";
    ListView list = home.getListView();
    // Arguments are the row view, its position 1 and id 1.
    list.performItemClick(row(1), 1, 1);
    Intent started = shadowOf(home).getNextStartedActivity();
    assertNotNull(started);
    assertEquals(AlbumScreen.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void unknownClassNameStartsNothing()
  {
    home.classNames[1] = "Audio00000";
    home.getListView().performItemClick(row(1), 1, 1);
    assertNull(shadowOf(home).getNextStartedActivity());
  }
}
