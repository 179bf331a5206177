/*
 * Creates composition locals of three kinds, and provides values to content by deriving new
 * bindings from the context's current ones, then running content under them through
 * withBindingsImpl. Each provided value is stored under its composition local's key, wrapped in
 * StoredValue.
 */
package androidx.compose.runtime

import elnovia.ElnoviaContext
import elnovia.withBindingsImpl

@OptIn(ExperimentalComposeRuntimeApi::class)
@Suppress("DEPRECATION_ERROR")
fun <T> staticOptimizedCompositionLocalOf(
    lookupIndex: Int,
    capture: ((T) -> T)? = null,
    defaultFactory: () -> T,
): ProvidableCompositionLocal<T> =
    StaticOptimizedProvidableCompositionLocal(
        lookupIndex,
        capture,
        defaultFactory,
    )

fun <T> compositionLocalOf(
    policy: SnapshotMutationPolicy<T> = structuralEqualityPolicy(),
    defaultFactory: () -> T,
): ProvidableCompositionLocal<T> = DynamicProvidableCompositionLocal(policy, defaultFactory)

fun <T> staticCompositionLocalOf(defaultFactory: () -> T): ProvidableCompositionLocal<T> =
    StaticProvidableCompositionLocal(defaultFactory)

@Composable
fun <T> ElnoviaContext.CompositionLocalProvider(
    values: Array<ProvidedValue<*>>,
    content: @Composable ElnoviaContext.() -> T,
): T =
  withBindingsImpl(
      bindings.update {
        for (value in values) {
          @Suppress("UNCHECKED_CAST")
          val providedValue = value as ProvidedValue<Any?>
          // A value that may not override is only bound when the context has no binding for its key yet
          if (providedValue.canOverride || bindings[providedValue.compositionLocal.key] == null) {
            this[providedValue.compositionLocal.key] = StoredValue(providedValue.value)
          }
        }
      },
      content,
  )
