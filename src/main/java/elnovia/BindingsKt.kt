/*
 * Creates captured bindings by running a block on a fresh optimized builder.
 */
@file:JvmName("BindingsKt")

package elnovia

internal const val OPTIMIZED_ENTRIES_ARRAY_SIZE = 12

fun buildBindings(builder: Bindings.Builder.() -> Unit): CapturedBindings =
    CapturedBindings(OptimizedBindings.Builder().apply(builder).build())
