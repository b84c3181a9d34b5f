/*
 * Holds one round's hero and bot lives and its GameState in memory, and mirrors them to
 * SharedPreferences under lifeHero, lifeBot and gameStatus. restore loads them, the setters change
 * only memory, and save or reset writes them back. The win and game-over tallies are different:
 * they are read and written straight through the preferences on every call and never held in
 * fields.
 */
package com.pelralor.prilodgenie;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class GameViewModel extends ViewModel {
    private int heroLife;
    private int botLife;
    private GameState gameStatus;
    /**
     * The single store for both the round and the lifetime counters; it is supplied by the caller
     * and never replaced.
     */
    private final SharedPreferences preferences;

    public GameViewModel(SharedPreferences sharedPreferences) {
        // Throws when the preferences are null, before the field is assigned, so every later
        // method can use the store without a check.
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        this.preferences = sharedPreferences;
        // Until restore runs, both lives are 0 and the status is GAME.
        this.gameStatus = GameState.GAME;
    }

    public final void restore() {
        Log.d("myapp", "restore");
        // Falls back to 3 lives for each side when nothing has been saved yet, the same value
        // reset uses.
        this.heroLife = this.preferences.getInt("lifeHero", 3);
        this.botLife = this.preferences.getInt("lifeBot", 3);

        // The stored ordinal indexes values() directly. A missing key gives 0, which is GAME. A
        // stored value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.gameStatus = GameState.values()[this.preferences.getInt("gameStatus", 0)];
    }

    public final void save() {
        Log.d("myapp", "save");
        // Each line opens its own editor and applies it asynchronously, so the three keys are
        // written as three separate edits.
        this.preferences.edit().putInt("lifeHero", this.heroLife).apply();
        this.preferences.edit().putInt("lifeBot", this.botLife).apply();
        // Stores the enum ordinal, which restore maps back through values(); reordering the
        // GameState constants would change what already saved ordinals mean.
        this.preferences.edit().putInt("gameStatus", this.gameStatus.ordinal()).apply();
    }

    public final void reset() {
        this.botLife = 3;
        this.heroLife = 3;
        this.gameStatus = GameState.GAME;

        // Reset writes to preferences at once. The setters below change only memory until save is
        // called.
        save();
    }

    public final int getBotLife() {
        return this.botLife;
    }

    public final void setHeroLife(int lifeNum) {
        // No range check is done, so any int, zero or negative included, is kept and later saved
        // as is.
        this.heroLife = lifeNum;
    }

    public final int getHeroLife() {
        return this.heroLife;
    }

    public final void setBotLife(int lifeNum) {
        this.botLife = lifeNum;
    }

    public final void setGameStatus(GameState gameState) {

        // Rejecting null keeps gameStatus non-null, so the ordinal() call in save cannot fail on
        // it.
        Intrinsics.checkNotNullParameter(gameState, "<set-?>");

        this.gameStatus = gameState;
    }

    public final GameState getGameStatus() {
        return this.gameStatus;
    }

    /**
     * The win and game-over counters live only in preferences. Reset and save never touch them, so
     * they persist across restarts and resets.
     */
    public final void incrementGameOverCount() {
        // This is a read and then a write. Consecutive calls still count correctly because apply
        // updates the in-memory preferences at once. A missing key reads as 0, so the first call
        // stores 1.
        int count = this.preferences.getInt("gameOverCount", 0);
        this.preferences.edit().putInt("gameOverCount", count + 1).apply();
    }

    public final int getGameOverCount() {
        // Read fresh on each call, so the result includes increments made through any other
        // GameViewModel that shares this store.
        return this.preferences.getInt("gameOverCount", 0);
    }

    public final void incrementWinCount() {
        int count = this.preferences.getInt("winCount", 0);
        this.preferences.edit().putInt("winCount", count + 1).apply();
    }

    public final int getWinCount() {
        return this.preferences.getInt("winCount", 0);
    }
}
