/*
 * Shows a live composition that prints a provided greeting, a user name from bindings and a cell's
 * count. Changing the cell, draining the queue and calling update prints the line again with count
 * 2.
 */
package example

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import elnovia.Cell
import elnovia.ElnoviaKey
import elnovia.UpdateQueue
import elnovia.buildBindings
import elnovia.elnovia

private val userKey = ElnoviaKey<String>()
private val localGreeting = staticCompositionLocalOf { "Hello" }

fun main() {
  val count = Cell(1)
  val queue = ArrayDeque<() -> Unit>()
  val state = elnovia(buildBindings { set(userKey, "Ada") }, UpdateQueue { queue.add(it) }) {
    CompositionLocalProvider(arrayOf(localGreeting provides "Hi")) {
      println("${localGreeting.current}, ${userKey.value}: count is ${count.read()}")
    }
  }
  count.set(2)
  while (queue.isNotEmpty()) queue.removeFirst()()
  state.update()
  state.destroy()
  // After destroy the composition is no longer a reader of the cell, so the last line reports 0.
  count.set(3)
  println("after destroy, ${queue.size} updates are scheduled")
}
