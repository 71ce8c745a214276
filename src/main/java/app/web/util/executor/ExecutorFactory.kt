/*
 * Builds thread pools whose threads all come from a factory created from the domain string.
 * Callers choose a configurable pool, a fixed pool, or a scheduled pool.
 */
package app.web.util.executor

import app.net.request.concurrent.NamedThreadPool
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ExecutorFactory {
    fun createPool(
        corePoolSize: Int,
        maxPoolSize: Int,
        keepAliveTime: Long,
        keepAliveUnit: TimeUnit,
        domain: String
    ): NamedThreadPool {
        return NamedThreadPool(corePoolSize, maxPoolSize, keepAliveTime, keepAliveUnit, domain)
    }

    fun newFixedPool(maxPoolSize: Int, domain: String): ExecutorService {
        // The pool keeps exactly maxPoolSize threads, and extra tasks wait in an unbounded queue.
        return Executors.newFixedThreadPool(maxPoolSize, ThreadPools(domain))
    }

    fun newScheduledPool(maxPoolSize: Int, domain: String): ScheduledThreadPoolExecutor {
        // maxPoolSize becomes the core size here. Because the work queue is unbounded, the pool
        // never grows past it.
        return ScheduledThreadPoolExecutor(maxPoolSize, ThreadPools(domain))
    }
}
