/*
 * Stores bindings as an immutable map plus a twelve-slot array for keys that carry an optimized
 * lookup index, so those keys are read by array index. The builder writes such keys to both
 * places, so the map alone holds every entry and backs getEntries and isEmpty. Updates and
 * captures never mutate the receiver; they copy the array and build a new instance.
 */
package elnovia

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.persistentHashMapOf

internal data class OptimizedBindings(
    val optimizedEntries: Array<Any?>,
    val map: PersistentMap<ElnoviaKey<*>, Any>,
) : Bindings {
  @Suppress("UNCHECKED_CAST")
  override operator fun <T> get(key: ElnoviaKey<T>): T? =
      if (key.optimizedLookupIndex != -1) {
        optimizedEntries[key.optimizedLookupIndex] as T?
      } else {
        map[key] as T?
      }

  @Suppress("UNCHECKED_CAST")
  override fun getEntries(): Set<Map.Entry<ElnoviaKey<Any>, Any>> =
      map.entries as Set<Map.Entry<ElnoviaKey<Any>, Any>>

  override fun isEmpty(): Boolean = map.isEmpty()

  override fun update(block: Bindings.Builder.() -> Unit): Bindings =
      OptimizedBindings.Builder(
              optimizedEntries = optimizedEntries.copyOf(),
              mutableMap = map.builder(),
          )
          .apply(block)
          .build()

  override fun capture(): CapturedBindings {
    val entries = getEntries()
    return CapturedBindings(
        update {
          // Only keys with a capture function are rewritten, each with capture applied to its
          // current value; other entries carry over unchanged from the copy.
          for ((key, value) in entries) {
            key.capture?.let { capture -> set(key, capture(value)) }
          }
        })
  }

  override fun equals(other: Any?): Boolean =
      this === other ||
          other is OptimizedBindings &&
              optimizedEntries.contentEquals(other.optimizedEntries) &&
              map == other.map

  override fun hashCode(): Int {
    var result = optimizedEntries.contentHashCode()
    result = 31 * result + map.hashCode()
    return result
  }

  class Builder(
      val optimizedEntries: Array<Any?> = arrayOfNulls(OPTIMIZED_ENTRIES_ARRAY_SIZE),
      val mutableMap: PersistentMap.Builder<ElnoviaKey<*>, Any> = persistentHashMapOf<ElnoviaKey<*>, Any>().builder(),
  ) : Bindings.Builder {
    // Keys with an optimized index go into the array as well as into the map
    override operator fun <T : Any> set(key: ElnoviaKey<in T>, value: T) {
      key.optimizedLookupIndex
          .takeUnless { it == -1 }
          ?.let { optimizedIndex -> optimizedEntries[optimizedIndex] = value }
      mutableMap[key] = value
    }

    /**
     * The array is copied so that later set calls on this builder don't alter bindings already
     * built.
     */
    override fun build(): Bindings =
        OptimizedBindings(
            optimizedEntries = optimizedEntries.copyOf(),
            map = mutableMap.build(),
        )

    @Suppress("UNCHECKED_CAST")
    override operator fun <T> get(key: ElnoviaKey<T>): T? =
        if (key.optimizedLookupIndex != -1) {
          optimizedEntries[key.optimizedLookupIndex] as T?
        } else {
          mutableMap[key] as T?
        }

    @Suppress("UNCHECKED_CAST")
    override fun getEntries(): Set<Map.Entry<ElnoviaKey<Any>, Any>> =
        mutableMap.entries as Set<Map.Entry<ElnoviaKey<Any>, Any>>

    override fun isEmpty(): Boolean = mutableMap.isEmpty()

    /**
     * Building the map first and starting a fresh builder from it leaves this builder's own map
     * untouched by the block.
     */
    override fun update(block: Bindings.Builder.() -> Unit): Bindings =
        OptimizedBindings.Builder(
                optimizedEntries = optimizedEntries.copyOf(),
                mutableMap = mutableMap.build().builder(),
            )
            .apply(block)
            .build()

    override fun capture(): CapturedBindings =
        CapturedBindings(
            update {
              // Entries come from the outer builder, not the new one being filled, so the loop
              // never reads a map it is writing.
              for ((key, value) in this@Builder.getEntries()) {
                key.capture?.let { capture -> set(key, capture(value)) }
              }
            })

    /**
     * A builder equals only another builder, never a built OptimizedBindings with the same
     * contents.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
            other is OptimizedBindings.Builder &&
                optimizedEntries.contentEquals(other.optimizedEntries) &&
                mutableMap == other.mutableMap

    override fun hashCode(): Int {
      var result = optimizedEntries.contentHashCode()
      result = 31 * result + mutableMap.hashCode()
      return result
    }
  }
}
