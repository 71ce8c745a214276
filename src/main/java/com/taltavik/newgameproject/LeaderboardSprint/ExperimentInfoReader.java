/*
 * Reads the experiment name and variant from the primary remote config, returning "not_set" on any
 * exception, including a missing key or a null config.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

public class ExperimentInfoReader {
    public static String getExperimentName() {
        try {
            return RemoteConfigReader.primaryConfig.getString("experiment_name");
        } catch (Exception e) {
            return "not_set";
        }
    }

    public static String getVariant() {
        try {
            return RemoteConfigReader.primaryConfig.getString("variant");
        } catch (Exception e) {
            return "not_set";
        }
    }
}
