/*
 * Shows the win and game-over counts from the shared view model, each also as a whole-number
 * percentage of all games played.
 */
package com.pelralor.prilodgenie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_rating.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RatingFragment : Fragment() {
    private val viewModel: GameViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_rating, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val winCount = viewModel.winCount
        val gameOverCount = viewModel.gameOverCount
        val gameTotal = winCount + gameOverCount

        gameOverCountText.text = gameOverCount.toString()
        winCountText.text = winCount.toString()

        // The zero check avoids dividing by zero, and integer division truncates: 1 loss and 2
        // wins gives 100 / 3 = 33.
        val gameOverPercent = if (gameTotal == 0) 0 else gameOverCount * 100 / gameTotal

        // With no games played both sides show an even split
        gameOverPercentText.text = if (gameTotal == 0) "50" else gameOverPercent.toString()
        // The win share is taken as the complement instead of its own truncated quotient, so the
        // two figures always add up to 100, giving 33 and 67 in the example above.
        winPercentText.text = if (gameTotal == 0) "50" else (100 - gameOverPercent).toString()
    }
}
