package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Makes the screens' dialog 0, a message dialog: the app's name over the screen's title, closed by
 * OK.
 */
public final class DialogFactory
{
  private DialogFactory()
  {
  }

  public static Dialog create(Activity activity)
  {
    // The title is read when the dialog is made. A later title change is not shown, since prepare
    // does nothing.
    return new AlertDialog.Builder(activity)
        .setTitle(R.string.app_name)
        .setMessage(activity.getTitle())
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }

  /**
   * The dialog holds nothing that changes between showings, so there is nothing to prepare.
   */
  public static void prepare(Dialog dialog)
  {
  }
}
