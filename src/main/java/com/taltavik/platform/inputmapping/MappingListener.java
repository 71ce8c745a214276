package com.taltavik.platform.inputmapping;

/**
 * Receives the actions that an input device mapping resolves from raw input.
 */
interface MappingListener {
    /**
     * Called with the press and release swapped by the shown implementations; see
     * InputToGameMapper.
     */
    void onActionPressed(AG2Action action, int playerNumber);

    void onActionReleased(AG2Action action, int playerNumber);
}
