/*
 * Mutable holder of integer settings and counters for a session. Values are filled through setters
 * and read through getters or, from the same package, directly through the package-private fields.
 * describe() flattens most of them into one pipe-separated line.
 */
package com.zalrilor.onehundredpicsquiz;

public class SessionStats {

    /**
     * All fields start at 0 until a setter assigns them. day and banners have setters but no
     * getters, so code outside the package can see them only through describe().
     */
    int day;
    int banners;
    int pic1;
    int pic2;
    int pic3;
    int pic4;
    int pic5;
    int pic6;
    int pic7;
    int pic8;
    int pic9;
    int pic10;
    int pic11;
    int freePackVideo;
    int paidPackVideo;

    int sessionStart;
    int gameStart;

    int returnFromGame;

    int returnFromPP;

    int minAdIntervalSeconds;

    public void setDay(int day) {
        this.day = day;
    }

    public void setBanners(int banners) {
        this.banners = banners;
    }

    public int getPic1() {
        return pic1;
    }

    public void setPic1(int pic1) {
        this.pic1 = pic1;
    }

    public int getPic2() {
        return pic2;
    }

    public void setPic2(int pic2) {
        this.pic2 = pic2;
    }

    public int getPic3() {
        return pic3;
    }

    public void setPic3(int pic3) {
        this.pic3 = pic3;
    }

    public int getPic4() {
        return pic4;
    }

    public void setPic4(int pic4) {
        this.pic4 = pic4;
    }

    public int getPic5() {
        return pic5;
    }

    public void setPic5(int pic5) {
        this.pic5 = pic5;
    }

    /**
     * pic6 to pic11 have setters only and are not part of describe(), so their values can be read
     * only through the fields from within the package.
     */
    public void setPic6(int pic6) {
        this.pic6 = pic6;
    }

    public void setPic7(int pic7) {
        this.pic7 = pic7;
    }

    public void setPic8(int pic8) {
        this.pic8 = pic8;
    }

    public void setPic9(int pic9) {
        this.pic9 = pic9;
    }

    public void setPic10(int pic10) {
        this.pic10 = pic10;
    }

    public void setPic11(int pic11) {
        this.pic11 = pic11;
    }

    public int getFreePackVideo() {
        return freePackVideo;
    }

    public void setFreePackVideo(int freePackVideo) {
        this.freePackVideo = freePackVideo;
    }

    public int getPaidPackVideo() {
        return paidPackVideo;
    }

    public void setPaidPackVideo(int paidPackVideo) {
        this.paidPackVideo = paidPackVideo;
    }

    public int getSessionStart() {
        return sessionStart;
    }

    public void setSessionStart(int sessionStart) {
        this.sessionStart = sessionStart;
    }

    public int getGameStart() {
        return gameStart;
    }

    public void setGameStart(int gameStart) {
        this.gameStart = gameStart;
    }

    public int getReturnFromGame() {
        return returnFromGame;
    }

    public void setReturnFromGame(int returnFromGame) {
        this.returnFromGame = returnFromGame;
    }

    public int getReturnFromPP() {
        return returnFromPP;
    }

    public void setReturnFromPP(int returnFromPP) {
        this.returnFromPP = returnFromPP;
    }

    public int getMinAdIntervalSeconds() {
        return minAdIntervalSeconds;
    }

    public void setMinAdIntervalSeconds(int minAdIntervalSeconds) {
        this.minAdIntervalSeconds = minAdIntervalSeconds;
    }

    /**
     * Builds the summary by plain concatenation in a fixed order, each part as "Label: value"
     * joined by " | ". The order is day, banners, the two video counts, the session, game and
     * return values, pic1 to pic5, then minAdIntervalSeconds.
     */
    public String describe() {
        return "Day: " + day + " | Banners: " + banners + " | FreePackVideo: " + freePackVideo + " | PaidPackVideo: " + paidPackVideo + " | Session Start: " + sessionStart + " | Game Start: " + gameStart + " | Return from Game: " + returnFromGame + " | Return from PP: " + returnFromPP + " | Pic1: " + pic1 + " | Pic2: " + pic2 + " | Pic3: " + pic3 + " | Pic4: " + pic4 + " | Pic5: " + pic5 + " | MinAdIntervalSeconds: " + minAdIntervalSeconds;
    }
}
