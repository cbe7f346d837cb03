/*
 * Accumulates betting figures for one user id over a session: each accepted bet replaces the last
 * bet and win, adds to the running totals and counts a round.
 */
package com.obretor.bigwheelcasino.model;

public class GameSessionModel {
    private final String userId;
    private long lastWin = 0;
    private long lastBet = 0;
    private long totalBet = 0;
    private long netWin = 0;

    private int roundPlayed=0;
    public  GameSessionModel(String uid){
        this.userId = uid;
    }

    /**
     * Ignores zero or negative bets, so they neither count as a round nor add their win. Example:
     * addBet(100, 250) then addBet(50, 0) gives totalBet 150, netWin 250 and roundPlayed 2.
     */
    public void addBet(long lastBet, long lastWin) {
        if(lastBet <= 0)return;
        this.lastBet = lastBet;
        this.lastWin = lastWin;
        totalBet+=lastBet;
        netWin += lastWin;
        roundPlayed++;
    }

    public long getLastWin() {
        return lastWin;
    }

    public long getLastBet() {
        return lastBet;
    }

    public long getTotalBet() {
        return totalBet;
    }

    public long getNetWin() {
        return netWin;
    }

    public int getRoundPlayed() {
        return roundPlayed;
    }

    @Override
    public String toString() {
        return "{lastBet:"+lastBet+" |  lastWin:"+lastWin+" | totalBet:"+totalBet+" | netWin:"+netWin+" | round Played:"+roundPlayed+"}";
    }
}
