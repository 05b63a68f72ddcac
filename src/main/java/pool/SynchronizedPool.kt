/*
 * Wraps acquire and release of the bounded pool in one shared lock, so each push or pop finishes
 * before another begins.
 */
package pool

/**
 * A synchronized (thread-safe) implementation of [SimplePool].
 */
class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    val lock = Any()

    override fun acquire(): T? = synchronized(lock) {
        super.acquire()
    }

    override fun release(instance: T): Boolean = synchronized(lock) {
        super.release(instance)
    }
}
