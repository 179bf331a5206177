package androidx.compose.runtime

import elnovia.ElnoviaKey
import elnovia.ReadScope

/**
 * A value that a context's bindings hold under [key], read through `current`.
 */
abstract class CompositionLocal<T>(
    val key: ElnoviaKey<StoredValue<T>>,
    private val defaultFactory: () -> T,
) {
  /**
   * The provided value, even a provided null, where the scope's bindings hold the key; else the
   * default.
   */
  fun getCurrent(scope: ReadScope): T {
    // An absent key calls the factory on every read; a provided null is a StoredValue holding
    // null, so it is returned.
    val stored = scope.bindings[key] ?: return defaultFactory()
    return stored.value
  }
}

abstract class ProvidableCompositionLocal<T>(
    key: ElnoviaKey<StoredValue<T>>,
    defaultFactory: () -> T,
) : CompositionLocal<T>(key, defaultFactory) {
  /**
   * canOverride true lets this value replace one already bound to the key.
   */
  infix fun provides(value: T): ProvidedValue<T> = ProvidedValue(this, value, canOverride = true)
}

/**
 * Each instance makes its own key with no array slot, so two locals never share a binding.
 */
class StaticProvidableCompositionLocal<T>(
    defaultFactory: () -> T,
) : ProvidableCompositionLocal<T>(ElnoviaKey(), defaultFactory)

class DynamicProvidableCompositionLocal<T>(
    val policy: SnapshotMutationPolicy<T>,
    defaultFactory: () -> T,
) : ProvidableCompositionLocal<T>(ElnoviaKey(), defaultFactory)

/**
 * Its key has the array slot [lookupIndex], and applies [capture] to the stored value when bindings
 * are captured.
 */
class StaticOptimizedProvidableCompositionLocal<T>(
    lookupIndex: Int,
    capture: ((T) -> T)?,
    defaultFactory: () -> T,
) : ProvidableCompositionLocal<T>(
    ElnoviaKey(lookupIndex, capture?.let { { stored -> StoredValue(it(stored.value)) } }),
    defaultFactory,
)

/**
 * Wraps a provided value, so that a provided null is still a binding.
 */
data class StoredValue<T>(val value: T)

fun interface SnapshotMutationPolicy<T> {
  fun equivalent(a: T, b: T): Boolean
}

/**
 * Values count as equivalent when equal by ==, not by identity.
 */
fun <T> structuralEqualityPolicy(): SnapshotMutationPolicy<T> = SnapshotMutationPolicy { a, b -> a == b }
