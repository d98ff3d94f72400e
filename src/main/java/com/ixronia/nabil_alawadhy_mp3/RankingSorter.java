/*
 * Scores resolved activities from a history list and sorts them in place by their own ordering.
 * Each call resets every weight to zero and maps the activities by package name, so a later
 * activity from the same package replaces an earlier one and only the later one gets scored.
 */
package com.ixronia.nabil_alawadhy_mp3;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RankingSorter
  implements ListPairCallback
{
  final IntentActivityModel model;
  private final Map weights;

  private RankingSorter(IntentActivityModel model)
  {
    this.model = model;
    this.weights = new HashMap();
  }

  RankingSorter(IntentActivityModel model, byte unused)
  {
    this(model);
  }

  @Override
  public final void onResult(List activities, List history)
  {
    Map packageToActivity = this.weights;
    packageToActivity.clear();
    int size = activities.size();
    for (int i = 0; i < size; i++)
    {
      WeightedResolveInfo activity = (WeightedResolveInfo)activities.get(i);
      activity.weight = 0.0F;
      packageToActivity.put(activity.resolveInfo.activityInfo.packageName, activity);
    }
    // Newest history entries count most; each older entry is weighted 0.95 times less
    float factor = 1.0F;
    for (int k = history.size() - 1; k >= 0; k--)
    {
      ComponentTimeWeight record = (ComponentTimeWeight)history.get(k);
      WeightedResolveInfo activity = (WeightedResolveInfo)packageToActivity.get(record.component.getPackageName());
      if (activity != null)
      {
        // Example: three matching records of weight 1, newest first, add 1, 0.95 and 0.9025.
        // Records with no matching package do not shrink the factor.
        activity.weight += factor * record.weight;
        factor *= 0.95F;
      }
    }
    Collections.sort(activities);
  }
}
