/*
 * End-to-end Robolectric tests that drive MainActivity through the main menu, the rating screen,
 * the game screen and the win, game-over and pause dialogs. The Choreographer is paused and the
 * main looper is advanced in 50 ms steps, so animations and the bot move only while a test calls
 * idle. Helpers read state back through the activity's GameViewModel, GameFragment's
 * CollisionTracker fields taken by reflection, and the app's SharedPreferences. recreate rebuilds
 * the activity from a saved Bundle to check what a round keeps across that.
 */
package com.pelralor.prilodgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's jobs, started as Android starts it (Applic from the manifest, then MainActivity) and
 * played through clicks. The bot chooses at random, so waits on it are bounded.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * livesShown counts the visible views among these ids. The tests expect the third marker to be
     * the first one hidden.
     */
    private static final int[] HERO_LIVES = {R.id.lifeHero1, R.id.lifeHero2, R.id.lifeHero3};
    private static final int[] BOT_LIVES = {R.id.lifeBot1, R.id.lifeBot2, R.id.lifeBot3};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // With the Choreographer paused and a 16 ms frame delay, frames and therefore animations
        // advance only as the looper clock moves.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // setup() runs create, start, resume and visible in order, as a normal launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the start destination settle before any test inspects its views.
        idle(100);
    }

    @After
    public void tearDown() {
        GlobalContextKt.stopKoin();
    }

    private void idle(long millis) {
        // A value that is not a multiple of 50 rounds up: 120 runs three steps, for 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private boolean waitFor(long millis, BooleanSupplier condition) {
        // Checks before each step, so a condition that is already true costs no time. A timeout
        // returns the final check as false instead of throwing.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so the assertion also fails
        // for a view with no listener.
        assertTrue(activity.findViewById(id).performClick());
        idle(100);
    }

    private int destination() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment_container)
                .getCurrentDestination().getId();
    }

    private GameViewModel model() {
        // Resolved again on each call, so after recreate it returns the view model held by the new
        // activity.
        return new ViewModelProvider(activity).get(GameViewModel.class);
    }

    private CollisionTracker tracker(String name) throws ReflectiveOperationException {
        // The game fragment is the primary navigation fragment of the nav host, which is itself
        // the activity's primary navigation fragment.
        Fragment game = activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
        // Reads GameFragment's field by its name, so renaming hero or bot there breaks these
        // helpers.
        Field field = GameFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return (CollisionTracker) field.get(game);
    }

    private int background(CollisionTracker tracker) {
        // Returns the drawable resource id that the background was created from, so tests can
        // compare against R.drawable ids.
        return shadowOf(tracker.getOwner().getView().getBackground()).getCreatedFromResId();
    }

    private AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was shown and then dismissed counts as none, so null means nothing is
        // currently up.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void clickInDialog(int id) {
        // Throws NullPointerException when no dialog is showing, which fails the test at the
        // click.
        assertTrue(dialog().findViewById(id).performClick());
        idle(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int livesShown(int[] ids) {
        int shown = 0;
        for (int id : ids) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) shown++;
        }
        return shown;
    }

    private void recreate() {
        Bundle state = new Bundle();
        // Runs pause, state save, stop and destroy in teardown order, then builds a new activity
        // from the same Bundle.
        controller.pause().saveInstanceState(state).stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        activity = controller.get();
        // A longer wait gives the restored navigation, and any dialog it shows, time to appear.
        idle(400);
    }

    private void play() {
        click(R.id.playButton);
        idle(400);
        assertEquals(R.id.gameFragment, destination());
    }

    /** Fires at the bot until its lives fall to target, restarting a round the hero loses. */
    private boolean fireUntilBotLife(int target, int startLife) {
        // Setting the life directly means only startLife minus target hits are needed. For
        // example, from 1 down to 0 takes a single hit.
        model().setBotLife(startLife);
        // Up to 120 s of game time is allowed, because whether a star lands depends on the bot's
        // random moves.
        return waitFor(120_000, () -> {
            // If the hero has lost in the meantime, the round is restarted and the bot's life is
            // set again, since a restart puts it back to 3.
            if (model().getGameStatus() == GameState.GAME_OVER) {
                clickInDialog(R.id.gameOverRestartButton);
                model().setBotLife(startLife);
            }
            // The click's return value is ignored: a tap while a star is still in flight adds
            // none, so repeated taps do no harm.
            activity.findViewById(R.id.fireClickHalfArea).performClick();
            return model().getBotLife() == target;
        });
    }

    private void assertNewRound() {
        assertEquals(GameState.GAME, model().getGameStatus());
        assertEquals(3, model().getHeroLife());
        assertEquals(3, model().getBotLife());
        assertEquals(3, livesShown(HERO_LIVES));
        assertEquals(3, livesShown(BOT_LIVES));
    }

    private void assertBackOnMenuWithRoundReset() {
        assertEquals(R.id.mainMenuFragment, destination());
        // The same file the app uses: named after the package and opened in private mode.
        SharedPreferences saved = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // A default of 0 stops a missing key from passing as 3.
        assertEquals(3, saved.getInt("lifeHero", 0));
        assertEquals(3, saved.getInt("lifeBot", 0));
    }

    @Test
    public void startShowsMainMenuInStickyImmersiveMode() {
        View decor = activity.getWindow().getDecorView();
        assertEquals(R.id.mainMenuFragment, destination());
        assertTrue(activity.findViewById(R.id.playButton).isShown());
        // 5894 is the flag set the activity is expected to apply to the decor view.
        assertEquals(5894, decor.getSystemUiVisibility());

        // After the flags are cleared and the change is reported, the activity must set them
        // again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(5894, decor.getSystemUiVisibility());

        // Regaining window focus must also restore the flags.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(5894, decor.getSystemUiVisibility());
    }

    @Test
    public void playOpensGameScreen() {
        play();
        assertTrue(activity.findViewById(R.id.gameMainContainer).isShown());
        assertNewRound();
    }

    @Test
    public void ratingShowsEachCountAndPercentInItsOwnField() {
        click(R.id.ratingButton);
        assertEquals(R.id.ratingFragment, destination());
        // With no games recorded, the rating screen is expected to show 0 wins and 50 for both
        // percents.
        assertEquals("0", text(R.id.winCountText));
        assertEquals("50", text(R.id.winPercentText));
        assertEquals("50", text(R.id.gameOverPercentText));

        // commit writes synchronously, so the values are in place before the rating screen is
        // built again.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("winCount", 3).putInt("gameOverCount", 1).commit();
        activity.onBackPressed();
        idle(400);
        click(R.id.ratingButton);
        assertEquals("3", text(R.id.winCountText));
        assertEquals("1", text(R.id.gameOverCountText));
        // 3 wins and 1 game over make 4 games, giving 3/4 as 75 and 1/4 as 25.
        assertEquals("75", text(R.id.winPercentText));
        assertEquals("25", text(R.id.gameOverPercentText));
    }

    @Test
    public void gameScreenPlacesHeroAndBotOnOneBaselineAndTheBotActs() throws Exception {
        play();
        CollisionTracker hero = tracker("hero");
        CollisionTracker bot = tracker("bot");
        View heroView = hero.getOwner().getView();
        View botView = bot.getOwner().getView();
        // Equal Y puts both on one baseline, and the next check keeps the whole hero left of the
        // bot.
        assertEquals(heroView.getY(), botView.getY(), 0f);
        assertTrue(heroView.getHeight() > 0 && heroView.getX() + heroView.getWidth() < botView.getX());
        assertEquals(R.drawable.img_berry, background(hero));
        assertEquals(R.drawable.img_banana, background(bot));
        assertEquals(3, livesShown(HERO_LIVES));
        assertEquals(3, livesShown(BOT_LIVES));
        // The bot is expected to jump or fire on its own within 5 s.
        assertTrue(waitFor(5_000, () -> bot.isJumping() || bot.isFiring()));
    }

    @Test
    public void leftTapJumpsOnceInAnArcAndLands() throws Exception {
        play();
        CollisionTracker hero = tracker("hero");
        View view = hero.getOwner().getView();
        float ground = view.getY();

        activity.findViewById(R.id.jumpClickHalfArea).performClick();
        // Kept so the test can show that a second tap mid-jump does not replace the animator.
        Object arc = hero.getOwner().getAnimator();
        idle(400);
        // Smaller Y is higher on screen, so after 400 ms the hero is above the ground.
        assertTrue(view.getY() < ground);
        assertEquals(R.drawable.img_berry_jump, background(hero));
        activity.findViewById(R.id.jumpClickHalfArea).performClick();
        assertSame(arc, hero.getOwner().getAnimator());

        idle(1_000);
        // A second later the jump has ended, and the hero is back at exactly its starting Y with
        // the standing image.
        assertEquals(ground, view.getY(), 0f);
        assertFalse(hero.isJumping());
        assertEquals(R.drawable.img_berry, background(hero));
    }

    @Test
    public void rightTapFiresOneStarAtATimeAndAHitCostsTheBotALife() throws Exception {
        play();
        CollisionTracker hero = tracker("hero");
        activity.findViewById(R.id.jumpClickHalfArea).performClick();
        activity.findViewById(R.id.fireClickHalfArea).performClick();
        // A fire tap made during a jump is expected not to fire.
        assertFalse(hero.isFiring());
        idle(1_200);

        activity.findViewById(R.id.fireClickHalfArea).performClick();
        // The star in flight is the first entry in the bot's overlap list, and a second tap must
        // not add another.
        Sprite star = tracker("bot").getOverlaps().get(0);
        activity.findViewById(R.id.fireClickHalfArea).performClick();
        assertEquals(1, tracker("bot").getOverlaps().size());
        idle(100);
        // After 100 ms the star has moved to the right of the hero, toward the bot.
        assertTrue(star.getView().getX() > hero.getOwner().getView().getX());

        assertTrue(fireUntilBotLife(2, 3));
        assertEquals(2, livesShown(BOT_LIVES));
        // A lost life hides its marker with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lifeBot3).getVisibility());
    }

    @Test
    public void theBotsStarCostsTheHeroALife() {
        play();
        // With no input, the bot's fire costs the hero a life; 10 s allows for the bot's random
        // timing.
        assertTrue(waitFor(10_000, () -> model().getHeroLife() == 2));
        assertEquals(2, livesShown(HERO_LIVES));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lifeHero3).getVisibility());
    }

    @Test
    public void botsLastLifeWinsAndTheWinDialogRestartsOrExits() {
        play();
        assertTrue(fireUntilBotLife(0, 1));
        idle(100);
        assertEquals(GameState.WIN, model().getGameStatus());
        assertEquals(1, model().getWinCount());
        assertEquals(0, livesShown(BOT_LIVES));

        // Counting the dialogs shown so far lets the test check that recreate shows exactly one
        // more.
        int dialogs = ShadowDialog.getShownDialogs().size();
        recreate();
        // After the rebuild, both the status and the win count come back from preferences.
        assertEquals(GameState.WIN, model().getGameStatus());
        assertEquals(1, model().getWinCount());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        clickInDialog(R.id.winRestartButton);
        assertNewRound();

        assertTrue(fireUntilBotLife(0, 1));
        idle(100);
        // Wins accumulate across rounds, so a second win makes 2.
        assertEquals(2, model().getWinCount());
        clickInDialog(R.id.winExitButton);
        idle(400);
        assertBackOnMenuWithRoundReset();
    }

    @Test
    public void herosLastLifeEndsTheGameAndItsDialogRestartsOrExits() {
        play();
        // With no input, the bot wears down all three hero lives; 30 s bounds its random timing.
        assertTrue(waitFor(30_000, () -> dialog() != null));
        assertEquals(GameState.GAME_OVER, model().getGameStatus());
        assertEquals(1, model().getGameOverCount());
        assertEquals(0, livesShown(HERO_LIVES));

        clickInDialog(R.id.gameOverRestartButton);
        assertNewRound();

        assertTrue(waitFor(30_000, () -> dialog() != null));
        assertEquals(2, model().getGameOverCount());
        clickInDialog(R.id.gameOverExitButton);
        idle(400);
        assertBackOnMenuWithRoundReset();
    }

    @Test
    public void pauseStopsTheRoundAndItsDialogContinuesRestartsOrExits() {
        play();
        click(R.id.pauseButton);
        assertEquals(GameState.PAUSE, model().getGameStatus());
        int heroLife = model().getHeroLife();
        // While the game is paused, 3 s of game time must cost the hero nothing.
        idle(3_000);
        assertEquals(heroLife, model().getHeroLife());

        clickInDialog(R.id.pauseContinueButton);
        assertEquals(GameState.GAME, model().getGameStatus());
        assertTrue(dialog() == null);
        // After continue, the bot's fire resumes and the hero loses another life.
        assertTrue(waitFor(10_000, () -> model().getHeroLife() < heroLife));

        click(R.id.pauseButton);
        clickInDialog(R.id.pauseRestartButton);
        assertNewRound();

        click(R.id.pauseButton);
        clickInDialog(R.id.pauseExitButton);
        idle(400);
        assertBackOnMenuWithRoundReset();
    }

    @Test
    public void recreatedGameScreenRestoresTheSavedRoundAsPaused() {
        play();
        assertTrue(waitFor(10_000, () -> model().getHeroLife() == 2));

        recreate();

        assertEquals(R.id.gameFragment, destination());
        // The rebuilt round comes back paused with its lost life intact, and the pause dialog is
        // showing.
        assertEquals(GameState.PAUSE, model().getGameStatus());
        assertEquals(2, model().getHeroLife());
        assertEquals(2, livesShown(HERO_LIVES));
        assertNotNull(dialog().findViewById(R.id.pauseContinueButton));
    }
}
