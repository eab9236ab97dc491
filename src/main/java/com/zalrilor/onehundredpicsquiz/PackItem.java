package com.zalrilor.onehundredpicsquiz;

/**
 * One notification row for PackListAdapter: who it is from ("0" for the game itself), its
 * message and the pack whose picture it shows.
 */
public class PackItem {
    /**
     * Sender's Facebook id, taken from GameRequest.getFromFacebookId.
     */
    public String fromId;
    public String message;
    public int packImageId;
}
