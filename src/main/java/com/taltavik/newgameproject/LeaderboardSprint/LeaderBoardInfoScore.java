package com.taltavik.newgameproject.LeaderboardSprint;

/**
 * One entry of a leaderboard: the player's name, the server's entry id and the score.
 */
public class LeaderBoardInfoScore {
    public String name;
    public String entryId;
    public int score;

    public LeaderBoardInfoScore(String name, String entryId, int score) {
        this.name = name;
        this.entryId = entryId;
        this.score = score;
    }
}
