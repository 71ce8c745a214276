package http.multipart

import java.io.File

/**
 * Base class for a single part in a multipart HTTP request body.
 *
 * @param name The form field name for this parameter.
 */
abstract class Part(val name: String) {

    /**
     * Subclasses keep isText and isFile mutually exclusive, with exactly one of them true.
     */
    abstract val isText: Boolean
    abstract val isFile: Boolean

    /**
     * Only the field matching the kind is non-null: text for text parts, file for file parts.
     */
    abstract val text: String?
    abstract val file: File?
    abstract val size: Long

    /**
     * Null for text parts, since they have no file behind them.
     */
    abstract val fileName: String?
}
