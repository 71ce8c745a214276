package http.multipart

import java.io.File

/**
 * A [Part] that represents a file upload.
 *
 * @param name The form field name.
 * @param file The file to be attached.
 */
class FilePart(name: String, override val file: File) : Part(name) {

    override val isFile: Boolean = true
    override val isText: Boolean = false

    override val text: String? = null
    /**
     * Read on each access, so it tracks the file's current length, and yields 0 if the file is
     * missing.
     */
    override val size: Long get() = file.length()
    override val fileName: String get() = file.name
}
