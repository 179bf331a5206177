package elnovia

import kotlinx.collections.immutable.persistentHashMapOf

interface Bindings {

  operator fun <T> get(key: ElnoviaKey<T>): T?

  fun getEntries(): Set<Map.Entry<ElnoviaKey<Any>, Any>>

  fun isEmpty(): Boolean

  fun update(block: Builder.() -> Unit): Bindings

  fun capture(): CapturedBindings

  interface Builder : Bindings {
    operator fun <T : Any> set(key: ElnoviaKey<in T>, value: T)

    fun build(): Bindings
  }

  companion object {
    /**
     * Shared instance with every array slot null and an empty map. update copies the array, so
     * deriving from empty leaves it unchanged.
     */
    val empty: CapturedBindings =
        CapturedBindings(
            bindings =
                OptimizedBindings(
                    optimizedEntries = arrayOfNulls(OPTIMIZED_ENTRIES_ARRAY_SIZE),
                    map = persistentHashMapOf(),
                ))
  }
}
