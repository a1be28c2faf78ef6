package be.welvevex.app.companion

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import unnamed.mp4

/** Rafraîchit les compte à rebours des widgets. */
class RevWidgetWorker(appContext: Context, params: WorkerParameters) :
    CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        // If the first call throws, the second widget is skipped and the run fails.
        mp4.b(NextStepWidget(), applicationContext)
        mp4.b(NextFlightWidget(), applicationContext)
        return Result.success()
    }
}
