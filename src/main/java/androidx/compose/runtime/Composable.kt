package androidx.compose.runtime

/**
 * Marks a function that runs in an elnovia context. No compiler plugin reads it here.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

/**
 * Marks a composable that only reads, such as a getter of a local's current value.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
annotation class ReadOnlyComposable

/**
 * Marks API that callers must opt in to before they can use it.
 */
@RequiresOptIn
annotation class ExperimentalComposeRuntimeApi
