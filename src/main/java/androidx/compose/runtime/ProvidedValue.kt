/*
 * Pairs a composition local with a value and whether it may override.
 */
package androidx.compose.runtime

class ProvidedValue<T>(
    val compositionLocal: CompositionLocal<T>,
    val value: T,
    val canOverride: Boolean,
)
