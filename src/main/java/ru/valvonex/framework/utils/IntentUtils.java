/*
 * Reports whether at least one activity can handle the intent, counting only those that accept the
 * default category, as startActivity needs.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

    public static boolean isTargetAvailable(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();

        final List<ResolveInfo> activitiesList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // A null list from the query counts as no target.
        return (activitiesList != null) && !activitiesList.isEmpty();
    }
}
