/*
 * Builds a test harness where scheduled updates pile up in an atomic persistent list instead of
 * running; the returned TestElnovia's update drains them before updating the elnovia, close
 * destroys it, and drop gives an anchor the current updater.
 */
@file:JvmName("TestUtilKt")
package elnovia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import fleet.util.AtomicRef
import kotlinx.collections.immutable.persistentListOf

fun testElnovia(bindings: Bindings = Bindings.empty, content: @Composable ElnoviaContext.() -> Unit): TestElnovia {
  val scheduledUpdates = AtomicRef(persistentListOf<() -> Unit>())
  val updateQueue = UpdateQueue { update ->
    scheduledUpdates.updateAndGet { it.add(update) }
  }

  val elnovia = elnovia(bindings, updateQueue) {
    CompositionLocalProvider(arrayOf(localElnoviaThrowExceptions provides true)) { content() }
  }
  return object : TestElnovia {
    override fun update() {
      // Draining repeats because running one batch may schedule more updates; elnovia.update runs
      // only once the queue is empty.
      while (true) {
        // getAndSet swaps in an empty list atomically, so an update scheduled while a batch runs
        // lands in the next batch instead of being lost.
        val updatesToRun = scheduledUpdates.getAndSet(persistentListOf())
        if (updatesToRun.isEmpty()) {
          return elnovia.update()
        }
        else {
          updatesToRun.forEach { it() }
        }
      }
    }

    override fun close() {
      elnovia.destroy()
    }
  }
}

@Composable
fun ElnoviaContext.drop(anchor: Anchor) {
  anchor.setUpdater(updater())
}
