/*
 * Checks live compositions against a queue that only records scheduled updates until runQueue
 * drains them. This makes visible the required order: a cell change schedules, draining marks the
 * state, and update re-runs the content. It also covers destroy, untracked reads, anchors and the
 * testElnovia harness.
 */
package elnovia

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ElnoviaTest {
  private val queue = mutableListOf<() -> Unit>()
  private val updateQueue = UpdateQueue { queue += it }
  private val cell = Cell(1)

  private fun runQueue() {
    // Takes from the head, so updates run in the order they were scheduled, including any added
    // while draining.
    while (queue.isNotEmpty()) queue.removeAt(0)()
  }

  @Test
  fun `a live composition runs again after a cell it read changes, until destroyed`() {
    val key = ElnoviaKey<String>()
    val seen = mutableListOf<String>()
    // The first run happens inside elnovia and records "k1" before the cell changes.
    val state = elnovia(buildBindings { set(key, "k") }, updateQueue) { seen += "${key.value}${cell.read()}" }
    cell.set(2)
    runQueue()
    // Only after the queue has run does mustRun hold, so this update re-runs the content and
    // records "k2".
    state.update()
    assertEquals(listOf("k1", "k2"), seen)
    state.destroy()
    cell.set(3)
    // destroy removed the state from the cell's readers, so set invalidates nothing and schedules
    // nothing.
    assertTrue(queue.isEmpty())
  }

  @Test
  fun `reads through the empty or captured scope, and an update with nothing changed, make no re-run`() {
    var runs = 0
    val state = elnovia(Bindings.empty, updateQueue) {
      runs++
      with(ReadScope.empty) { cell.read() }
      with(ReadScope.withBindings(Bindings.empty)) { cell.read() }
    }
    // Nothing is scheduled yet, so mustRun is false and this update does not run the content.
    state.update()
    cell.set(2)
    // The test expects reads through these scopes to leave the composition unregistered, so the
    // change schedules nothing and runs stays 1.
    assertTrue(queue.isEmpty())
    state.update()
    assertEquals(1, runs)
  }

  @Test
  fun `an anchor makes its composition run again`() {
    val anchor = Anchor()
    var runs = 0
    val state = elnovia(Bindings.empty, updateQueue) {
      runs++
      drop(anchor)
    }
    // The anchor holds the updater that drop set for this composition; it schedules the re-run,
    // which the queue and then update carry out.
    anchor.update()
    runQueue()
    state.update()
    assertEquals(2, runs)
  }

  @Test
  fun `the test harness drains the queue, throws from content and stops on close`() {
    val seen = mutableListOf<Any>()
    val test = testElnovia {
      seen += localElnoviaThrowExceptions.current
      seen += cell.read()
    }
    cell.set(2)
    test.update()
    test.close()
    cell.set(3)
    test.update()
    // The harness provides true for throwing, and after close the later change adds nothing, so
    // only two runs are recorded.
    assertEquals(listOf(true, 1, true, 2), seen)
    assertThrows(IllegalStateException::class.java) { testElnovia { error("content failed") } }
  }
}
