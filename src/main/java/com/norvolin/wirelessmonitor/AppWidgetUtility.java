/*
 * Returns the ids of every widget instance bound to the given provider class, asking the platform
 * AppWidgetManager with a ComponentName built from the context.
 */
package com.norvolin.wirelessmonitor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class AppWidgetUtility {

    public static int[] getAppWidgetIds(Context context, Class appWidgetProviderClass) {
        AppWidgetManager am = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, appWidgetProviderClass);
        return am.getAppWidgetIds(cn);
    }
}
