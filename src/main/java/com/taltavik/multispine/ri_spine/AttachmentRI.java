/*
 * Declares an empty public class; BoundingBoxAttachmentRI extends it.
 */
package com.taltavik.multispine.ri_spine;

public class AttachmentRI {
}
