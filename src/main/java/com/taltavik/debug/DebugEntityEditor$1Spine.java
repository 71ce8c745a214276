package com.taltavik.debug;

/**
 * Empty placeholder type with only a constructor.
 */
class DebugEntityEditor$1Spine {
    DebugEntityEditor$1Spine() {
    }
}
