// Stand-in for Jetpack Glance's names that the Java files and RevWidgetWorker use (see
// androidx/glance/Glance.kt): colours, and the update that renders every placed widget of a kind
// and hands AppWidgetManager a RemoteViews with the texts it shows and its tap.
package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.widget.RemoteViews
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.render

interface ColorSource

class DayNightColor(val day: Int, val night: Int) : ColorSource

object ColorValues {
    @JvmStatic fun fromLong(argb: Long) = argb.toInt()

    @JvmStatic fun fromInt(argb: Int) = argb
}

object WidgetUpdates {
    /** Updates every placed instance of [widget]: each id of each receiver that serves that widget. */
    @JvmStatic fun updateAll(widget: ComposeWidget, context: Context) {
        // Runs synchronously on the caller's thread, unlike Glance's updateAll, which is a suspend
        // function.
        val manager = AppWidgetManager.getInstance(context)
        val receivers = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_RECEIVERS).receivers ?: return
        for (info in receivers) {
            val type = Class.forName(info.name)
            if (!WidgetReceiverBase::class.java.isAssignableFrom(type)) continue
            val receiver = type.getDeclaredConstructor().newInstance() as WidgetReceiverBase
            if (receiver.glanceAppWidget.javaClass != widget.javaClass) continue
            for (id in manager.getAppWidgetIds(ComponentName(context, type))) update(widget, context, manager, id)
        }
    }

    /** Renders [widget] at the size its host gave [id] and hands the result to [manager]. */
    @JvmStatic fun update(widget: ComposeWidget, context: Context, manager: AppWidgetManager, id: Int) {
        val options = manager.getAppWidgetOptions(id)
        val size = DpSize(
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH).dp,
            options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT).dp,
        )
        val rendered = render(context, size) { widget.Content() }
        // Every rendered text goes into one TextView of a platform list-item layout, one line
        // each, unlike Glance, which translates the composed tree into matching RemoteViews
        // layouts.
        val views = RemoteViews(context.packageName, android.R.layout.simple_list_item_1)
        views.setTextViewText(android.R.id.text1, rendered.texts.joinToString("\n"))
        rendered.tap?.let {
            val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            views.setOnClickPendingIntent(android.R.id.text1, PendingIntent.getActivity(context, id, it, flags))
        }
        manager.updateAppWidget(id, views)
    }
}
