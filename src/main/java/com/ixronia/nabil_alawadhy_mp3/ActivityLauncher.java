/*
 * Starts a screen from a ready Intent, or from a class name resolved inside the app's package. In
 * both cases it calls ActivityTracker.onActivityLaunch first and then hands an IntentLaunchAction
 * to ActivityTracker.runAction. A name that resolves to a class that is not an Activity is
 * instantiated instead, and its runIntent method is invoked with the current activity.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
  public static void launchIntent(Activity currentActivity, Intent targetIntent)
  {
    ActivityTracker.onActivityLaunch();
    ActivityTracker.runAction(currentActivity, new IntentLaunchAction(currentActivity, targetIntent));
  }

  public static void launchByName(Activity currentActivity, String className, String friendlyName)
  {
    // The class name is relative to the app package: for package "a.b" and className "Player", the
    // class loaded is "a.b.Player".
    String fullClassName = currentActivity.getPackageName() + "." + className;
    try
    {
      Class<Activity> activityClass = Activity.class;
      Class<?> dynamicClass = Class.forName(fullClassName);
      if (activityClass.isAssignableFrom(dynamicClass))
      {
        Intent dynamicActivity = new Intent(currentActivity, dynamicClass);
        // If the target activity is already in the task, the activities above it are closed rather
        // than a second copy being stacked.
        dynamicActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        ActivityTracker.onActivityLaunch();
        ActivityTracker.runAction(currentActivity, new IntentLaunchAction(currentActivity, dynamicActivity));
      }
      else
      {
        // Classes that are not activities are instantiated and their runIntent method is invoked
        Object target = dynamicClass.newInstance();

        Method[] methods = dynamicClass.getDeclaredMethods();
        for (Method method : methods)
        {
          // Methods are matched by name only. Analytics.trackScreen is reached only when the
          // invocation returns without throwing.
          if (method.getName().equals("runIntent"))
          {
            try
            {
              method.invoke(target, currentActivity);
              Analytics.trackScreen(friendlyName);
            }
            catch (InvocationTargetException e)
            {
            }
          }
        }
      }
    }
    catch (ClassNotFoundException cnfe)
    {
      String message = "Unknown class '" + fullClassName + "' for '" + friendlyName + "' activity.";
    }
    catch (InstantiationException e)
    {
    }
    catch (IllegalAccessException e)
    {
    }
  }
}
