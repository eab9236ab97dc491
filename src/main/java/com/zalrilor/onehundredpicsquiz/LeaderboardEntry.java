package com.zalrilor.onehundredpicsquiz;

import java.util.ArrayList;

/**
 * One leaderboard row for LeaderboardAdapter: rank label, player name, avatar id (its picture is
 * avatarId.png), whether it is the current player, and the packs the player has progress in.
 */
public class LeaderboardEntry {
    /**
     * Public fields with no defaults: the strings and packs are null until set.
     */
    public String rank;
    public String playerName;
    public String avatarId;
    public boolean isCurrentPlayer;
    public ArrayList<PackProgress> packs;
}
