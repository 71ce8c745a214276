package com.taltavik.riextensions.recording;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Told when RecordingManager's rules allow a recording, with the params the config gave for it.
 */
public interface RecordingListener {
    void onRecordingReady(DictionaryKeyValue params);
}
