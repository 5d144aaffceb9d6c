/*
 * Shows the splash screen, playing the logo animation while the view model's startup work runs
 * alongside it. When the animation ends or is cancelled, the activity waits on the view model's
 * state flow for its first loaded State. A verified license fades the logo out and opens the main
 * activity; otherwise an error dialog closes the screen. Startup has to be triggered in onCreate
 * before the animation plays so both proceed at the same time.
 */
package com.renlalio.trident.app.startup

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.binding.SplashBinding
import com.freestylelibre3.app.gb.R
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Splash screen that displays the logo animation.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Built on first access in onCreate and handed the activity's lifecycleScope, which is
     * cancelled when the activity is destroyed.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SplashViewModel(
            lifecycleScope,
            Bootstrapper.sharedPreferences,
            Bootstrapper
        )
    }
    /**
     * Inflated once, so the views passed to setContentView are the same ones the animation code
     * later drives.
     */
    private val binding by lazy { SplashBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        viewModel.startUpSystem()
        startLogoAnimation()
    }

    /**
     * Play the logo animation and, once it finishes, wait for startup jobs.
     */
    private fun startLogoAnimation() {
        binding.abbottLogoAnimation.apply {
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Ending and cancelling both lead on to the state check, so the screen still
                    // moves on if the animation is cut short.
                    awaitStartupJobsThenContinue()
                }

                override fun onAnimationCancel(animation: Animator) {
                    awaitStartupJobsThenContinue()
                }

                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            playAnimation()
        }
    }

    /**
     * Wait until the startup jobs have loaded, then fade out the logo and navigate,
     * or show the license error if the license could not be verified.
     */
    private fun awaitStartupJobsThenContinue() {
        lifecycleScope.launch {
            // first() suspends until a State arrives and ignores any other SystemState emissions;
            // if the flow completes without one, first() throws NoSuchElementException.
            val loadedState = viewModel.getSystemState()
                .filterIsInstance<SplashViewModel.SystemState.State>()
                .first()
            if (loadedState.licenseVerified)
                fadeOutLogo()
            else
                showLicenseError()
        }
    }

    /**
     * Fade out the logo and navigate when finished.
     */
    private fun fadeOutLogo() {
        binding.abbottLogoAnimation.animate().apply {
            alpha(0f)
            // Milliseconds, so the fade lasts half a second.
            duration = 500
            setListener(
                object : Animator.AnimatorListener {
                    // On Android, a cancelled animator also calls onAnimationEnd, so this flag
                    // keeps navigateToMain from starting the main activity twice.
                    private var navigated = false

                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        if (navigated) return
                        navigated = true
                        navigateToMain()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        if (navigated) return
                        navigated = true
                        navigateToMain()
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }
                }
            )
        }.start()
    }

    /**
     * Show a license verification error and close the screen.
     */
    private fun showLicenseError() {
        AlertDialog.Builder(this)
            .setMessage(R.string.licenseCheckFailed)
            .setPositiveButton(R.string.ok) { _, _ -> finish() }
            .show()
    }

    /**
     * Start the main activity.
     */
    private fun navigateToMain() {
        Intent(this, TridentMainActivity::class.java).also {
            startActivity(it)
        }
        // Called right after startActivity so this transition replaces the default one; finish()
        // removes the splash screen from the back stack.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }
}
