/*
 * Wraps bindings and forwards every Bindings call to the wrapped instance.
 */
package elnovia

data class CapturedBindings(
    val bindings: Bindings,
) : Bindings by bindings
