package http.multipart

import java.io.File

/**
 * A [Part] that represents a simple text form field.
 *
 * @param name The form field name.
 * @param text The string value of the field.
 */
class TextPart(name: String, override val text: String) : Part(name) {

    override val isFile: Boolean = false
    override val isText: Boolean = true

    /**
     * Counts UTF-16 chars, not encoded bytes; "é" is 1 here but 2 bytes in UTF-8.
     */
    override val size: Long = text.length.toLong()
    override val fileName: String? = null
    override val file: File? = null
}
