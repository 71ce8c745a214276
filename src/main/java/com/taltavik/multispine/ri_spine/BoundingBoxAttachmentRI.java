/*
 * Declares an empty subclass of AttachmentRI with no members of its own.
 */
package com.taltavik.multispine.ri_spine;

public class BoundingBoxAttachmentRI extends AttachmentRI {
}
