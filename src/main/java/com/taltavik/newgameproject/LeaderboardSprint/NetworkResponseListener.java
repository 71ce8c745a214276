/*
 * Callback interface that receives a response as one string.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

public interface NetworkResponseListener {
    void onResponse(String response);
}
