/*
 * Robolectric tests of the parts the end-to-end tests rest on: GameViewModel's save and restore
 * round trip and its counters, CollisionTracker.findOverlaps, and SpriteAnimator's pool reuse and
 * release. Each test builds its objects directly from the application context instead of going
 * through an activity.
 */
package com.pelralor.prilodgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: saved state, overlap tracking and the sprite pool. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        GlobalContextKt.stopKoin();
    }

    @Test
    public void gameViewModelRestoresSavesResetsAndKeepsCounts() {
        // A separate file named rules keeps this test apart from the app's own preferences.
        SharedPreferences preferences = context.getSharedPreferences("rules", Context.MODE_PRIVATE);
        GameViewModel model = new GameViewModel(preferences);
        // On an empty store, restore falls back to 3, 3 and GAME.
        model.restore();
        assertEquals(3, model.getHeroLife());
        assertEquals(3, model.getBotLife());
        assertEquals(GameState.GAME, model.getGameStatus());

        model.setHeroLife(1);
        model.setBotLife(2);
        model.setGameStatus(GameState.WIN);
        model.save();
        // A second model on the same preferences shows that the values were written to the store,
        // not only held in memory.
        GameViewModel restored = new GameViewModel(preferences);
        restored.restore();
        assertEquals(1, restored.getHeroLife());
        assertEquals(2, restored.getBotLife());
        assertEquals(GameState.WIN, restored.getGameStatus());

        model.incrementWinCount();
        model.incrementWinCount();
        model.incrementGameOverCount();
        // reset rewrites the lives and the status but leaves the counters at 2 and 1.
        model.reset();
        restored.restore();
        assertEquals(3, restored.getHeroLife());
        assertEquals(3, restored.getBotLife());
        assertEquals(GameState.GAME, restored.getGameStatus());
        assertEquals(2, restored.getWinCount());
        assertEquals(1, restored.getGameOverCount());
    }

    private Sprite sprite(float x) {
        Sprite sprite = new Sprite(new ImageView(context));
        // Laid out 64 wide at the origin and then placed by X, so the sprites differ only in
        // horizontal position.
        sprite.getView().layout(0, 0, 64, 64);
        sprite.getView().setX(x);
        return sprite;
    }

    @Test
    public void findOverlapsReportsOnlyOverlappingSpritesAndDropsRemovals() {
        // The owner spans X 0 to 64. A sprite at 64 only touches its edge, one at 32 overlaps by
        // half, and one at 16 overlaps but is queued for removal.
        CollisionTracker tracker = new CollisionTracker(sprite(0));
        Sprite touching = sprite(64);
        Sprite overlapping = sprite(32);
        Sprite removed = sprite(16);
        tracker.getOverlaps().add(touching);
        tracker.getOverlaps().add(overlapping);
        tracker.getOverlaps().add(removed);
        tracker.getRemovals().add(removed);

        List<Sprite> found = new ArrayList<>();
        tracker.findOverlaps(sprite -> {
            found.add(sprite);
            return Unit.INSTANCE;
        });
        // Only the overlapping sprite is reported: edge contact does not count, and the queued
        // removal is dropped before the check.
        assertEquals(Collections.singletonList(overlapping), found);
        // After the call both lists are expected to be empty, the reported sprite included.
        assertTrue(tracker.getOverlaps().isEmpty() && tracker.getRemovals().isEmpty());
    }

    @Test
    public void spriteAnimatorReusesIdleSpritesAndReleasesAFinishedMoveOnce() {
        SpriteAnimator animator = new SpriteAnimator(context, new FrameLayout(context));
        int pooled = animator.getAllSprites().size();
        List<Sprite> taken = new ArrayList<>();
        for (int i = 0; i < pooled; i++) {
            taken.add(animator.obtainSprite());
        }
        // obtainSprite is expected to hand out the idle sprites in creation order.
        assertEquals(animator.getAllSprites(), taken);
        // With none idle, one more is created and the pool grows by one.
        Sprite grown = animator.obtainSprite();
        assertEquals(pooled + 1, animator.getAllSprites().size());

        int[] calls = {0};
        AnimatorSet move = animator.animateMove(grown, 100, new Point(0, 0), new Point(50, 0), () -> {
            calls[0]++;
            return Unit.INSTANCE;
        });
        move.start();
        // 500 ms is well past the 100 ms move, so its end callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, calls[0]);
        assertEquals(View.GONE, grown.getView().getVisibility());
        // The finished sprite is idle again and, as the only idle one, is the next one handed out.
        assertSame(grown, animator.obtainSprite());

        animator.animateMove(grown, 100, new Point(0, 0), new Point(50, 0), () -> {
            calls[0]++;
            return Unit.INSTANCE;
        }).start();
        // Cancelling still reaches onDestroy, because cancel also reports end to the set's
        // listeners.
        grown.getAnimator().cancel();
        assertEquals(2, calls[0]);
        assertSame(grown, animator.obtainSprite());
        // The sprite was released only once, so after taking it the next call must create a new
        // sprite.
        assertNotSame(grown, animator.obtainSprite());
    }
}
