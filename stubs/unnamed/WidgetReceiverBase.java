package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Stand-in for Glance's app-widget receiver (see androidx/glance/Glance.kt): an update renders its
 * widget for each placed id.
 */
public abstract class WidgetReceiverBase extends AppWidgetProvider {
    public static final int $stable = 0;

    public abstract ComposeWidget getGlanceAppWidget();

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // Renders each id at once, unlike Glance's receiver, which updates asynchronously.
        for (int id : ids) {
            WidgetUpdates.update(getGlanceAppWidget(), context, manager, id);
        }
    }
}
