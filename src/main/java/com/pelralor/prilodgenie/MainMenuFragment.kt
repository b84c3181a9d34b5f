/*
 * Shows the main menu and moves to the game or rating screen through navigation actions, using the
 * view model it shares with the host activity.
 */
package com.pelralor.prilodgenie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_main_menu.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MainMenuFragment : Fragment() {
    /**
     * This view model is scoped to the activity, so it is the same instance the rating screen
     * reads its counts from.
     */
    private val viewModel: GameViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_main_menu, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        playButton.setOnClickListener {
            // reset() runs before navigating, so the game screen, which uses this shared instance,
            // only sees the state after the reset.
            viewModel.reset()
            findNavController().navigate(R.id.action_mainMenuFragment_to_gameFragment)
        }

        ratingButton.setOnClickListener {
            findNavController().navigate(R.id.action_mainMenuFragment_to_ratingFragment)
        }
    }
}
