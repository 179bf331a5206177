package elnovia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import elnovia.impl.ElnoviaState

/**
 * Takes the updates that a live composition schedules; the caller runs them when it chooses.
 */
fun interface UpdateQueue {
  /**
   * The scheduled update only marks the composition; its content runs on the next
   * ElnoviaState.update.
   */
  fun schedule(update: () -> Unit)
}

interface TestElnovia : AutoCloseable {
  fun update()
}

/**
 * Provided true where errors are to be thrown rather than handled quietly.
 */
val localElnoviaThrowExceptions: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Starts a live composition: runs [content] now on a root context with [bindings], and again on
 * [ElnoviaState.update] once a cell it read has changed.
 */
fun elnovia(
    bindings: Bindings,
    updateQueue: UpdateQueue,
    content: @Composable ElnoviaContext.() -> Unit,
): ElnoviaState =
  ElnoviaState(updateQueue) { state -> ElnoviaContextImpl(state, bindings).content() }.apply { run() }
