package app.ui.util

/**
 * Invokes an operation for each pair
 */
inline fun <A, B> List<Pair<A, B>>.forEachPair(operation: (A, B) -> Unit) {
    // Each pair is destructured so the operation gets its two parts separately.
    forEach { (a, b) -> operation(a, b) }
}
