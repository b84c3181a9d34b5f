package com.pelralor.prilodgenie;

/**
 * GameViewModel persists these values by ordinal. Reordering or inserting constants changes the
 * meaning of values that were already saved.
 */
public enum GameState {
    GAME,
    WIN,
    GAME_OVER,
    PAUSE
}
