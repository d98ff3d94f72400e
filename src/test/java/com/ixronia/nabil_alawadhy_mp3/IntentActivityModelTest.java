/*
 * Tests share-target ranking: two fake handlers answer a send intent, a history file written
 * beforehand favours com.b, and the model loads it on another thread. Choosing com.a records a
 * newer choice that makes it the default, and the history file is then rewritten with both
 * records, com.b before com.a.
 */
package com.ixronia.nabil_alawadhy_mp3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentActivityModelTest
{
  /**
   * Activity name is package plus ".Share", matching the "package/name" form of the history
   * records.
   */
  private static ResolveInfo handler(String packageName)
  {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    info.activityInfo.packageName = packageName;
    info.activityInfo.name = packageName + ".Share";
    return info;
  }

  private static String defaultPackage(IntentActivityModel model)
  {
    return model.getDefaultActivity().activityInfo.packageName;
  }

  @Test
  public void ranksBySavedHistoryAndRecordsEachChoice() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
    shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, handler("com.a"));
    shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, handler("com.b"));
    // The model's name "share_test" is read from this file with ".xml" added.
    FileOutputStream out = context.openFileOutput("share_test.xml", Context.MODE_PRIVATE);
    out.write(("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><historical-records>"
        + "<historical-record activity=\"com.b/com.b.Share\" time=\"1\" weight=\"1.0\" />"
        + "</historical-records>").getBytes(StandardCharsets.UTF_8));
    out.close();

    final IntentActivityModel model = IntentActivityModel.getInstance(context, "share_test");
    // History is loaded asynchronously, so the intent is set only after the single record is in.
    HomeActivityTest.waitFor(() -> model.historicalRecords.size() == 1);
    model.setIntent(share);
    assertEquals("com.b", defaultPackage(model));

    // The newer choice outweighs the older record.
    assertEquals(new ComponentName("com.a", "com.a.Share"), model.chooseActivity(1).getComponent());
    assertEquals("com.a", defaultPackage(model));

    final File file = new File(context.getFilesDir(), "share_test.xml");
    // "(?s)" lets "." cross line breaks; the rewrite is asynchronous, hence the wait.
    HomeActivityTest.waitFor(() -> new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
        .matches("(?s).*com\\.b/com\\.b\\.Share.*com\\.a/com\\.a\\.Share.*"));
  }
}
