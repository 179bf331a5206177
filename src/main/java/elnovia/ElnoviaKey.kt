package elnovia

/**
 * A key of [Bindings]. Keys compare by identity. An [optimizedLookupIndex] of -1 means the key has no
 * array slot; any other must lie in 0..11. [capture] rewrites the value when bindings are captured;
 * null keeps it as it is.
 */
class ElnoviaKey<T>(
    val optimizedLookupIndex: Int = -1,
    val capture: ((T) -> T)? = null,
)
