package com.taltavik.riextensions.ui.dialogbox;

/**
 * Marks the game's provider of localized texts (set as ExtensionManager.localizedTextProvider).
 */
public interface GetLocalizedText {
}
