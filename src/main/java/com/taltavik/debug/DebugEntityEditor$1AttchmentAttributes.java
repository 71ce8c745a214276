package com.taltavik.debug;

/**
 * Empty placeholder type that the bounding box attachment extends.
 */
class DebugEntityEditor$1AttchmentAttributes {

    DebugEntityEditor$1AttchmentAttributes() {
    }
}
