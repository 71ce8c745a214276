package com.taltavik.debug;

/**
 * Adds nothing to the attachment base type beyond its constructor.
 */
class DebugEntityEditor$1BoundingBoxAttachment extends DebugEntityEditor$1AttchmentAttributes {

    DebugEntityEditor$1BoundingBoxAttachment() {
        super();
    }
}
