package elnovia

import elnovia.impl.ElnoviaState

/**
 * A context that composable code runs in: its bindings and the live composition it belongs to, if
 * any.
 */
interface ElnoviaContext : ReadScope {
  /**
   * Null outside a live composition, as in withoutElnovia.
   */
  val elnoviaState: ElnoviaState?
}

interface ClosureContext

annotation class OptOutFromScopes

internal class ElnoviaContextImpl(
    override val elnoviaState: ElnoviaState?,
    override val bindings: Bindings,
) : ElnoviaContext

/**
 * Runs [body] on a context with this context's state and the given [bindings].
 */
internal fun <T> ElnoviaContext.withBindingsImpl(bindings: Bindings, body: ElnoviaContext.() -> T): T =
  ElnoviaContextImpl(elnoviaState, bindings).body()

/**
 * Invalidates this context's composition when called; does nothing where the context has no state.
 */
fun ElnoviaContext.updater(): () -> Unit {
  // Taken now, so the returned updater always targets this context's composition.
  val state = elnoviaState
  return { state?.invalidate() }
}
