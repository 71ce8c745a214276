package com.taltavik.debug;

/**
 * Empty placeholder type with only a constructor.
 */
class DebugEntityEditor$1Slot {

    DebugEntityEditor$1Slot() {
    }
}
