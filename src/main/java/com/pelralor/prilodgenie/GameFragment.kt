/*
 * Runs a duel between a hero sprite on the left and a bot sprite on the right, which jump and fire
 * bullets at each other until one side's lives reach zero. Once the container has been laid out,
 * onViewCreated builds the SpriteAnimator, places both sprites and resumes from the GameState kept
 * in the shared GameViewModel, which also holds lives and counts. Two coroutine loops run while
 * the status is GAME: startBot makes the bot's moves every 500 ms, and startCheckCollisions turns
 * overlaps into lost lives every 50 ms. Each bullet is added to the opposing tracker's overlaps
 * list, so only the other side can be hit by it. Win, game over and pause end both loops by
 * changing the status, and each shows a dialog whose buttons restart, resume or leave.
 */
package com.pelralor.prilodgenie

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import kotlin.random.Random

class GameFragment : Fragment() {
    /**
     * Decoded only so its height can set the line both characters stand on.
     */
    private lateinit var heroImage: Bitmap
    /**
     * Width of the game container, read inside the posted layout block, so it is 0 until that
     * block runs.
     */
    private var width: Int = 0
    private var heroHeight: Int = 0
    /**
     * Created in placeHero inside the posted block, so no code may touch it before layout.
     */
    private lateinit var hero: CollisionTracker
    private lateinit var bot: CollisionTracker
    private lateinit var moveManager: SpriteAnimator
    private var height: Int = 0
    /**
     * Decoded only for its size, which createBullet uses to centre each bullet on its shooter.
     */
    private lateinit var bulletImage: Bitmap
    private var bulletWidth: Int = 0
    private var bulletHeight: Int = 0
    private val viewModel: GameViewModel by sharedViewModel()
    /**
     * Kept so that a new call to startBot can cancel the loop before it and no two bot loops run
     * together.
     */
    private var botJob: Job? = null
    private var collisionJob: Job? = null

    private fun placeBot() {
        val sprite = moveManager.obtainSprite()
        bot = CollisionTracker(sprite)
        bot.owner.view.setBackgroundResource(R.drawable.img_banana)
        // The integer division runs before the float multiply: with a width of 1080, this gives
        // 180 * 5 = 900f.
        bot.owner.view.x = width / 6 * 5f
        // Subtracting the hero's height puts the bot's top at the same height as the hero's. With
        // a height of 1920, the base line is 320 * 5 = 1600.
        bot.owner.view.y = height / 6 * 5 - heroHeight.toFloat()
    }

    private fun showWinDialog() {
        // Dialogs are built inside a main-thread coroutine, so this returns before the dialog
        // appears.
        MainScope().launch {
            val builder = AlertDialog.Builder(activity)
            val dialogLayout = layoutInflater.inflate(R.layout.win_dialog, null)
            builder.setView(dialogLayout)
            // Not cancelable, so the dialog closes only through its two buttons.
            builder.setCancelable(false)

            val alertDialog = builder.create()
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialogLayout.findViewById<ImageButton>(R.id.winRestartButton).setOnClickListener {
                restartGame()
                alertDialog.dismiss()
            }
            dialogLayout.findViewById<ImageButton>(R.id.winExitButton).setOnClickListener {
                // Counts are reset and saved before leaving, so the next visit starts fresh.
                viewModel.reset()
                viewModel.save()
                findNavController().navigateUp()
                alertDialog.dismiss()
            }

            alertDialog.show()
        }
    }

    private fun resumeGame() {
        // The status must be GAME before the loops start, because both return at once otherwise.
        viewModel.gameStatus = GameState.GAME
        // Only paused animators resume; startBot and startCheckCollisions are needed again because
        // their loops ended when the status left GAME.
        moveManager.allSprites.forEach { it.animator?.resume() }
        startBot()
        startCheckCollisions()
    }

    private fun restartGame() {
        viewModel.gameStatus = GameState.GAME
        viewModel.reset()
        // Redraws the hearts from the reset counts. It runs after the status is GAME, so a count
        // of zero here would go through the win or game-over check.
        refreshLives()
        startBot()
        startCheckCollisions()
    }

    private fun showPauseDialog() {
        MainScope().launch {
            val builder = AlertDialog.Builder(activity)
            val dialogLayout = layoutInflater.inflate(R.layout.pause_dialog, null)
            builder.setView(dialogLayout)

            val alertDialog = builder.create()
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialogLayout.findViewById<ImageButton>(R.id.pauseContinueButton).setOnClickListener {
                resumeGame()
                alertDialog.dismiss()
            }
            dialogLayout.findViewById<ImageButton>(R.id.pauseRestartButton).setOnClickListener {
                // Ending every animator first clears the jump and fire flags through their
                // completion callbacks before the new round begins.
                stopGame()
                restartGame()
                alertDialog.dismiss()
            }
            dialogLayout.findViewById<ImageButton>(R.id.pauseExitButton).setOnClickListener {
                viewModel.reset()
                viewModel.save()
                findNavController().navigateUp()
                alertDialog.dismiss()
            }

            alertDialog.show()
        }
    }

    private fun loadBitmaps() {
        bulletImage = BitmapFactory.decodeResource(resources, R.drawable.img_stars)
        bulletWidth = bulletImage.width
        bulletHeight = bulletImage.height

        heroImage = BitmapFactory.decodeResource(resources, R.drawable.img_berry)
        heroHeight = heroImage.height
    }

    private fun startCheckCollisions() {
        // Polls every 50 ms. It leaves once gameStatus is not GAME, and the status is checked
        // before and after each wait, so pause, win and game over end this loop and resumeGame or
        // restartGame must launch it again. A loop still waiting from before is cancelled first.
        collisionJob?.cancel()
        collisionJob = CoroutineScope(Dispatchers.Main).launch {
            if (viewModel.gameStatus != GameState.GAME) return@launch
            delay(50)
            while (viewModel.gameStatus == GameState.GAME) {
                // The hero's overlaps list holds the bot's bullets. Each hit costs one life at
                // once, while cancelling that bullet's animator is posted to run after this pass.
                hero.findOverlaps { sprite ->
                    MainScope().launch {
                        sprite.animator?.cancel()
                    }
                    viewModel.heroLife--
                    updateHeroLives(viewModel.heroLife)
                }
                // The bot's overlaps list holds the hero's bullets, handled the same way.
                bot.findOverlaps { sprite ->
                    MainScope().launch {
                        sprite.animator?.cancel()
                    }
                    viewModel.botLife--
                    updateBotLives(viewModel.botLife)
                }

                if (viewModel.gameStatus != GameState.GAME) return@launch
                delay(50)
            }
        }
    }

    private fun pauseAnimators() {
        // The dialog is posted, so saving and pausing the animators finish before it is shown.
        showPauseDialog()
        viewModel.save()
        moveManager.allSprites.forEach { it.animator?.pause() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the saved state before any view exists, so the status is ready when
        // onViewCreated chooses what to show.
        viewModel.restore()
        loadBitmaps()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.gameMainContainer)
            .post {
                moveManager = SpriteAnimator(
                    requireContext(),
                    requireView().findViewById<FrameLayout>(R.id.gameMainContainer)
                )
                width = requireView().findViewById<FrameLayout>(R.id.gameMainContainer).width
                height = requireView().findViewById<FrameLayout>(R.id.gameMainContainer).height
                placeHero()
                placeBot()
                refreshLives()

                // A status of PAUSE, WIN or GAME_OVER reopens the matching dialog without starting
                // the loops. GAME goes through restartGame, which also resets the counts.
                when (viewModel.gameStatus) {
                    GameState.GAME -> restartGame()
                    GameState.PAUSE -> showPauseDialog()
                    GameState.GAME_OVER -> showGameOverDialog()
                    GameState.WIN -> showWinDialog()
                }
            }
        requireView().findViewById<FrameLayout>(R.id.jumpClickHalfArea).setOnClickListener {
            // isJumping blocks a second jump until the arc's completion callback clears it and
            // restores the standing image.
            if (hero.isJumping) return@setOnClickListener
            hero.isJumping = true
            hero.owner.view.setBackgroundResource(R.drawable.img_berry_jump)
            val animator =
                moveManager.animateArc(hero.owner, 500, (height / 6).toFloat(), 0f) {
                    hero.isJumping = false
                    hero.owner.view.setBackgroundResource(R.drawable.img_berry)
                }
            animator.start()
        }
        requireView().findViewById<FrameLayout>(R.id.fireClickHalfArea).setOnClickListener {
            // isFiring marks a hero bullet in flight. It allows one at a time, and none while
            // jumping. The completion callback clears it and queues the bullet for removal from
            // the bot's tracked list.
            if (hero.isJumping || hero.isFiring) return@setOnClickListener
            hero.isFiring = true
            // The bullet travels to the container's right edge.
            val sprite = createBullet(hero.owner.view,
                width
            ) {
                hero.isFiring = false
                bot.removals.add(it)
            }
            // Adding it to the bot's tracker means only the bot can be hit by this bullet.
            bot.overlaps.add(sprite)
        }
        requireView().findViewById<ImageButton>(R.id.pauseButton).setOnClickListener {
            // The status changes first so both loops leave at their next check.
            viewModel.gameStatus = GameState.PAUSE
            pauseAnimators()
        }
    }

    private fun updateBotLives(life: Int) {
        // All three hearts are shown, then hidden from the top down: a life of 1 keeps lifeBot1
        // and hides the other two. Any value other than 0, 1 or 2 leaves all three visible.
        requireView().findViewById<ImageView>(R.id.lifeBot1).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.lifeBot2).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.lifeBot3).visibility = View.VISIBLE
        when (life) {
            0 -> {
                requireView().findViewById<ImageView>(R.id.lifeBot1).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.lifeBot2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.lifeBot3).visibility = View.INVISIBLE
            }
            1 -> {
                requireView().findViewById<ImageView>(R.id.lifeBot2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.lifeBot3).visibility = View.INVISIBLE
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.lifeBot3).visibility = View.INVISIBLE
            }
        }

        // This reads the view model rather than the argument. It wins only on exactly zero, so a
        // count that skips below zero never triggers it, and only in a running round, so a
        // restored WIN is not counted again.
        if (viewModel.botLife == 0 && viewModel.gameStatus == GameState.GAME) {
            onWin()
        }
    }

    private fun refreshLives() {
        // Runs the win and game-over checks too, so it must follow any change of status.
        updateBotLives(viewModel.botLife)
        updateHeroLives(viewModel.heroLife)
    }

    private fun placeHero() {
        val sprite = moveManager.obtainSprite()
        hero = CollisionTracker(sprite)
        hero.owner.view.setBackgroundResource(R.drawable.img_berry)
        // With a width of 1080, the hero's left edge is at 180.
        hero.owner.view.x = (width / 6).toFloat()
        hero.owner.view.y = height / 6 * 5 - heroHeight.toFloat()
    }


    private fun createBullet(
        parent: View,
        toX: Int,
        onDestroy: (Sprite) -> Unit
    ): Sprite {
        Log.d("myapp", "createBullet")
        val sprite = moveManager.obtainSprite()
        sprite.view.setBackgroundResource(android.R.drawable.star_big_on)

        // Centres the bullet on the shooter: a shooter at x 180 and 120 wide with a 40-wide bullet
        // gives 180 + 60 - 20 = 220.
        val fromPoint = Point(
            (parent.x + parent.width / 2 - bulletWidth / 2).toInt(),
            (parent.y + parent.height / 2 - bulletHeight / 2).toInt()
        )
        // Only x changes, so the bullet flies level at the shooter's mid-height.
        val toPoint =
            Point(toX, (parent.y + parent.height / 2 - bulletHeight / 2).toInt())

        // The flight lasts 1000 ms, and onDestroy runs from the move's completion callback, which
        // is where the callers clear isFiring and queue the removal.
        val set = moveManager.animateMove(sprite, 1000, fromPoint, toPoint) {
            onDestroy(sprite)
        }
        set.addListener(sprite.listener)
        set.start()
        return sprite
    }

    private fun onWin() {
        // The status is set to WIN before stopGame, so both loops and the win check do not fire
        // again.
        viewModel.incrementWinCount()
        viewModel.gameStatus = GameState.WIN
        stopGame()
        showWinDialog()
    }

    private fun stopGame() {
        // Each end is posted to the main thread. Ending an animator jumps it to its final value
        // and runs its end listeners, so jump images and fire flags reset.
        moveManager.allSprites.forEach {
            MainScope().launch {
                it.animator?.end()
            }
        }
    }

    private fun startBot() {
        botJob?.cancel()
        // Tied to the view's lifecycle, so this loop is cancelled when the view is destroyed.
        botJob = viewLifecycleOwner.lifecycleScope.launch {
            if (viewModel.gameStatus != GameState.GAME) return@launch
            delay(500)
            while (viewModel.gameStatus == GameState.GAME) {
                // Each 500 ms tick flips a coin between jumping and firing. When the chosen move
                // is blocked by a jump or a bullet still in flight, the tick does nothing.
                if (Random.nextBoolean()) {
                    if (!bot.isJumping) {
                        bot.isJumping = true
                        bot.owner.view.setBackgroundResource(R.drawable.img_banana_jump)

                        moveManager.animateArc(bot.owner, 500, (height / 6).toFloat(), 0f) {
                            bot.isJumping = false
                            bot.owner.view.setBackgroundResource(R.drawable.img_banana)
                        }.start()
                    }
                } else {
                    if (!bot.isJumping && !bot.isFiring) {
                        bot.isFiring = true

                        // Aiming at minus the bullet's width ends the flight with the bullet just
                        // past the left edge.
                        val sprite = createBullet(bot.owner.view, -bulletWidth) {
                            bot.isFiring = false
                            hero.removals.add(it)
                        }

                        // Only the hero's tracker watches this bullet.
                        hero.overlaps.add(sprite)
                    }
                }

                if (viewModel.gameStatus != GameState.GAME) return@launch
                delay(500)
            }
        }
    }

    private fun showGameOverDialog() {
        MainScope().launch {
            val builder = AlertDialog.Builder(activity)
            val dialogLayout = layoutInflater.inflate(R.layout.game_over_dialog, null)
            builder.setView(dialogLayout)
            builder.setCancelable(false)

            val alertDialog = builder.create()
            alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialogLayout.findViewById<ImageButton>(R.id.gameOverRestartButton).setOnClickListener {
                restartGame()
                alertDialog.dismiss()
            }
            dialogLayout.findViewById<ImageButton>(R.id.gameOverExitButton).setOnClickListener {
                viewModel.reset()
                // Redraws the hearts before leaving. The status is GAME_OVER here, so the redraw
                // cannot trigger another win or game over.
                refreshLives()
                viewModel.save()
                findNavController().navigateUp()
                alertDialog.dismiss()
            }

            alertDialog.show()
        }
    }

    private fun updateHeroLives(life: Int) {
        // Uses the same top-down hiding as updateBotLives.
        requireView().findViewById<ImageView>(R.id.lifeHero1).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.lifeHero2).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.lifeHero3).visibility = View.VISIBLE
        when (life) {
            0 -> {
                requireView().findViewById<ImageView>(R.id.lifeHero1).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.lifeHero2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.lifeHero3).visibility = View.INVISIBLE
            }
            1 -> {
                requireView().findViewById<ImageView>(R.id.lifeHero2).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.lifeHero3).visibility = View.INVISIBLE
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.lifeHero3).visibility = View.INVISIBLE
            }
        }

        // Game over fires only at exactly zero in a running round, the same way as the bot's win
        // check.
        if (viewModel.heroLife == 0 && viewModel.gameStatus == GameState.GAME) {
            viewModel.incrementGameOverCount()
            viewModel.gameStatus = GameState.GAME_OVER
            stopGame()
            showGameOverDialog()
        }
    }

    override fun onPause() {
        super.onPause()
        // A running round is stored as PAUSE, so when the view is created again, onViewCreated
        // shows the pause dialog instead of restarting.
        if (viewModel.gameStatus == GameState.GAME)
            viewModel.gameStatus = GameState.PAUSE
        viewModel.save()
    }
}
