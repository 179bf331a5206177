/*
 * Exposes captured bindings as a context with no state.
 */
package elnovia

import elnovia.impl.ElnoviaState

internal class ReadOnlyElnovia(bindings: CapturedBindings) : ElnoviaContext {
  override val elnoviaState: ElnoviaState? = null
  override val bindings: Bindings = bindings
}
