package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar parts every screen shares. The app has a single theme, index 0, which the
 * manifest sets, so the theme calls leave the bar as the theme draws it.
 */
public final class ActionBarHelper
{
  /**
   * Static helpers only; this class is never instantiated.
   */
  private ActionBarHelper()
  {
  }

  /**
   * Returns the index of the current theme; there is only theme 0.
   */
  public static int getThemeId(Context context)
  {
    return 0;
  }

  /**
   * Shows the home icon as Up when homeAsUp is true.
   */
  public static void setupActionBar(ActionBar actionBar, boolean unused, boolean homeAsUp)
  {
    // The second argument has no effect.
    actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
  }

  /**
   * Applies the theme to the action bar; the single theme is the one the manifest sets.
   */
  public static void applyTheme(Activity activity, ActionBar actionBar, int themeId)
  {
  }

  /**
   * Returns the title shown in the action bar, which is the screen's title.
   */
  public static String getAppTitle(Activity activity, int themeId)
  {
    // String.valueOf turns a null title into the text null instead of throwing.
    return String.valueOf(activity.getTitle());
  }

  /**
   * Adds the menu items all screens share; every item a screen shows is in its own menu.
   */
  public static void addMenuItems(MenuInflater inflater, Menu menu)
  {
  }

  /**
   * Handles Up: goes back to the parent screen named in the manifest. Other items are left to
   * the caller.
   *
   * @return true if the item was handled
   */
  public static boolean handleMenuItem(Activity activity, MenuItem item)
  {
    // Up is handled only when the manifest names a parent; otherwise false lets the caller handle
    // the item.
    if ((item.getItemId() == android.R.id.home) && (NavUtils.getParentActivityName(activity) != null))
    {
      // navigateUpFromSameTask finishes this screen and brings up the parent in the current task.
      NavUtils.navigateUpFromSameTask(activity);
      return true;
    }
    return false;
  }

  /**
   * Sets the app name and icon of the current theme on the action bar; the single theme keeps
   * those of the manifest.
   */
  public static void updateTheme(ActionBar actionBar, int themeId)
  {
  }
}
