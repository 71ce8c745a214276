package com.taltavik.debug;

/**
 * Empty placeholder type with only a constructor.
 */
class DebugEntityEditor$1Skeleton {

    DebugEntityEditor$1Skeleton() {
    }
}
