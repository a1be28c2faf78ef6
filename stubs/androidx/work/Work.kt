// Stand-in for WorkManager, under the real API's names: enqueued unique periodic work runs at once
// and then every period on a background thread, the worker made from its class with the
// application context; KEEP leaves work already enqueued under the name alone.
package androidx.work

import android.content.Context
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

class WorkerParameters internal constructor()

abstract class ListenableWorker(val applicationContext: Context, val workerParameters: WorkerParameters) {
    abstract fun startWork(): Result

    class Result private constructor() {
        companion object {
            @JvmStatic fun success() = Result()
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result

    /**
     * Runs doWork blocking on the scheduler thread, whereas CoroutineWorker runs it on
     * Dispatchers.Default.
     */
    final override fun startWork() = runBlocking { doWork() }
}

class PeriodicWorkRequest private constructor(val workerClass: Class<out ListenableWorker>, val periodMillis: Long) {
    class Builder(private val workerClass: Class<out ListenableWorker>, private val interval: Long, private val unit: TimeUnit) {
        /**
         * Keeps the interval as given, whereas WorkManager raises periodic intervals below 15
         * minutes to 15.
         */
        fun build() = PeriodicWorkRequest(workerClass, unit.toMillis(interval))
    }
}

enum class ExistingPeriodicWorkPolicy { KEEP }

class WorkManager private constructor(private val context: Context) {
    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "work-manager").apply { isDaemon = true } }
    private val unique = HashMap<String, ScheduledFuture<*>>()

    @Synchronized
    fun enqueueUniquePeriodicWork(name: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        if (unique.containsKey(name)) return
        unique[name] = scheduler.scheduleAtFixedRate({ run(request) }, 0, request.periodMillis, TimeUnit.MILLISECONDS)
    }

    /** A run that throws has failed; the next period runs again. */
    private fun run(request: PeriodicWorkRequest) {
        try {
            request.workerClass
                .getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters())
                .startWork()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var instance: WorkManager? = null

        /** One WorkManager for each application. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}
