/*
 * Plays short game sound effects from one shared SoundPool. Callers get the singleton, which is
 * built on first use, and call loadSounds once with a Context before any play method. They switch
 * sound on and off with setEnabled. enabled starts false, so nothing plays until it is set true,
 * and every play method does nothing while it is false.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;


public class SoundManager {
    private SoundPool soundPool;
    private int pingPongSound;
    private int blingSound;
    private int arcadeSound;
    private int gameOverSound;
    private int navigationSound;
    private int successSound;
    private int oneCoinSound;
    private boolean enabled;

    private static SoundManager instance;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }

    public void loadSounds(Context context){
        // Up to 10 streams can play at once. Each load call returns the id that the matching play
        // method passes later. If loadSounds has not run, soundPool is still null.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        pingPongSound = soundPool.load(context, R.raw.ping_pong_paddle, 1);
        arcadeSound = soundPool.load(context, R.raw.arcade_action, 1);
        blingSound = soundPool.load(context, R.raw.bling, 1);
        navigationSound = soundPool.load(context, R.raw.playful_navigation, 1);
        successSound = soundPool.load(context, R.raw.success_elegant, 1);
        oneCoinSound = soundPool.load(context, R.raw.one_coin_win, 1);
        gameOverSound = soundPool.load(context, R.raw.game_over, 1);
    }

    public void playPingPong() {
        if (enabled) {
            // The arguments are left and right volume 1, priority 0, loop 0 (play once) and rate
            // 1.5, so each effect plays half again faster than recorded; the other play methods
            // use the same values.
            soundPool.play(pingPongSound, 1, 1, 0,0, 1.5f);
        }
    }

    public void playBling() {
        if (enabled) {
            soundPool.play(blingSound, 1, 1, 0,0, 1.5f);
        }
    }

    public void playArcade() {
        if (enabled) {
            soundPool.play(arcadeSound, 1, 1, 0,0, 1.5f);
        }
    }

    public void playNavigation() {
        if (enabled) {
            soundPool.play(navigationSound, 1, 1, 0, 0, 1.5f);
        }
    }

    public void playSuccess() {
        if (enabled) {
            soundPool.play(successSound, 1, 1, 0, 0, 1.5f);
        }
    }

    public void playOneCoin() {
        if (enabled) {
            soundPool.play(oneCoinSound, 1, 1, 0, 0, 1.5f);
        }
    }

    public void playGameOver() {
        if (enabled) {
            soundPool.play(gameOverSound, 1, 1, 0,0, 1.5f);
        }
    }

    public void playClick() {
        // playClick has no sound of its own; it plays the navigation sound.
        playNavigation();
    }

    /**
     * The sound of a button let go, played where a popup's button closes it.
     */
    public void release() {
        // Plays the same navigation sound as playClick and, like it, stays silent while disabled.
        playClick();
    }

    public void setEnabled(Boolean value) {
        // enabled is a primitive boolean, so passing a null Boolean throws on unboxing.
        this.enabled = value;
    }
}
