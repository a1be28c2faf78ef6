/*
 * A WorkManager job that asks WidgetUpdates to refresh the next-step widget and then the
 * next-flight widget, and always reports success; it sets no schedule itself.
 */
package be.welvevex.app.companion

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import unnamed.WidgetUpdates

/** Rafraîchit les compte à rebours des widgets. */
class RevWidgetWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        WidgetUpdates.updateAll(NextStepWidget(), applicationContext)
        WidgetUpdates.updateAll(NextFlightWidget(), applicationContext)
        return Result.success()
    }
}
