/*
 * Keeps reusable objects in a fixed array used as a stack: release pushes onto the top, and
 * acquire pops the most recently released object.
 */
package pool

import androidx.core.util.Pools

open class SimplePool<T : Any> : Pools.Pool<T> {
    val pool: Array<Any?>
    val strategy: Int
    /**
     * Slots 0 until size hold instances, and every slot above them is null.
     */
    var size = 0

    /**
     * Creates a pool with a bounded maximum capacity
     *
     * @param maxPoolSize The max capacity of the pool.
     */
    constructor(maxPoolSize: Int) {
        strategy = STRATEGY_BOUNDED
        // Zero or a negative size throws IllegalArgumentException.
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    /**
     * Creates a pool with a maximum capacity of 256.
     */
    constructor() {
        strategy = STRATEGY_UNBOUNDED
        pool = arrayOfNulls(MAX_POOL_SIZE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        return when (strategy) {
            // Both strategies pop the same way; for example, after releasing a and then b, acquire
            // returns b, then a, then null.
            STRATEGY_BOUNDED -> when {
                size > 0 -> {
                    val element = pool[size - 1] as T
                    pool[size - 1] = null
                    size--
                    element
                }
                else -> null
            }
            else -> when {
                size > 0 -> {
                    val element = pool[size - 1] as T?
                    pool[size - 1] = null
                    size--
                    element
                }
                else -> null
            }
        }
    }

    override fun release(instance: T): Boolean {
        // This identity scan makes each release linear in size, and it throws
        // IllegalStateException for an instance already pooled.
        for (i in 0 until size) {
            if (pool[i] === instance) {
                error("Already in the pool!")
            }
        }

        // When every slot is taken, the instance is not stored and false is returned.
        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }

        return false
    }

    /**
     * Skips the duplicate scan and silently drops the instance when the pool is full.
     */
    fun releaseUnchecked(instance: T) {
        if (size < pool.size) {
            pool[size] = instance
            size++
        }
    }

    companion object {
        private const val STRATEGY_BOUNDED = 0
        private const val STRATEGY_UNBOUNDED = 1

        private const val MAX_POOL_SIZE = 256
    }
}
