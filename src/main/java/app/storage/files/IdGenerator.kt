/*
 * Produces random identifiers: fixed-length strings built by repeatedly picking a random index
 * into an uppercase-and-digit or a URL-safe alphabet, plus UUID strings.
 */
package app.storage.files

import java.util.Random
import java.util.UUID

object IdGenerator {

    @JvmStatic
    fun randomAlphanumeric(length: Int) =
        with(StringBuilder()) {
            val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"
            val random = Random()

            // this.length is the builder's length, distinct from the parameter; a requested length
            // of zero or less returns an empty string.
            while (this.length < length) {
                this.append(
                    alphabet.elementAt(
                        getIndex(
                            random,
                            alphabet.length
                        )
                    )
                )
            }
            toString()
        }

    /**
     * Generates an 18 character long ID
     */
    @JvmStatic
    fun generateMediumId() = randomAlphanumeric(18)

    /**
     * Generate an UUID
     */
    fun generateUuid() = randomUuid()

    /**
     * Generate a GUID
     */
    fun generateGuid() = randomUuid()

    /**
     * Generates an URL safe token
     */
    fun generateUrlToken() : String {
        with(StringBuilder()) {
            val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_abcdefghijklmnopqrstuvwxyz"
            val random = Random()

            // Ten characters drawn from the 64-symbol alphabet.
            while (length < 10) {
                append(alphabet.elementAt(getIndex(random, alphabet.length)))
            }

            return toString()
        }
    }

    /**
     * Generates a 10 character long ID
     */
    fun generateShortId() = randomAlphanumeric(10)

    fun randomUuid() = UUID.randomUUID().toString()

    /**
     * nextFloat is in [0, 1), so the truncated product stays below length; for example 0.5 times
     * 36 gives 18, which picks 'S'.
     */
    private fun getIndex(random: Random, length: Int) = (random.nextFloat() * length).toInt()
}
