/*
 * Declares a source-retained annotation whose DEFAULT points to FlagNormalizer, which reduces a
 * mask to a 0-or-1 flag.
 */
package app.geometry.flags

@Retention(AnnotationRetention.SOURCE)
annotation class FlagMarker {
    companion object {
        @JvmField val DEFAULT = FlagNormalizer
    }

    object FlagNormalizer {
        // Collapses any non-zero mask to 1.
        fun normalize(mask: Int): Int {
            return if (mask == 0) 0 else 1
        }
    }
}
