/*
 * Holds one board's id and a list of score entries, appended by addScore in call order.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

import com.taltavik.platform.ArrayList;

public class LeaderBoardInfo {
    public int boardId;
    public ArrayList scores;

    public LeaderBoardInfo(int boardID) {
        boardId = boardID;
        scores = new ArrayList();
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.add(score);
    }
}
