package vuid.sdk.client.core.base.util

import java.util.concurrent.Executors

/** Runs the SDK's network work in order, on one background thread. */
class TaskExecutor private constructor() {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "vuid-task").apply { isDaemon = true } }

    fun execute(task: Runnable) = executor.execute(task)

    object Holder {
        val instance = TaskExecutor()
    }
}
