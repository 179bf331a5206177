/*
 * Marks Compose content as read-only by providing true to a private composition local, which
 * isReadOnly reads back; withoutElnovia runs a block under that flag against a ReadOnlyElnovia.
 */
@file:JvmName("ReadonlyKt")
package elnovia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticOptimizedCompositionLocalOf

private val IsElnoviaReadOnlyCompositionLocal: ProvidableCompositionLocal<Boolean> =
  staticOptimizedCompositionLocalOf(3) { false }

@Composable
fun <T> ElnoviaContext.withReadOnly(body: @Composable (ElnoviaContext) -> T): T =
  CompositionLocalProvider(arrayOf(IsElnoviaReadOnlyCompositionLocal provides true), body)

/**
 * Runs the block once against a fresh ReadOnlyElnovia built from the captured bindings, returning
 * its result.
 */
fun <T> withoutElnovia(bindings: CapturedBindings, block: @Composable (ElnoviaContext) -> T): T =
  ReadOnlyElnovia(bindings).withReadOnly(block)

@OptOutFromScopes
@Composable
fun ElnoviaContext.isReadOnly(): Boolean {
  return IsElnoviaReadOnlyCompositionLocal.current
}
