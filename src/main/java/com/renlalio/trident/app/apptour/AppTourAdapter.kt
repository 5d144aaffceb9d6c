/*
 * Binds tour pages into a RecyclerView. Position 0 shows a first layout with an entrance
 * animation, and every other position shows an image and a title from its item. The first layout
 * pass of page 0 triggers the animation. The assembled AnimatorSet goes to the
 * synchronizeAnimation callback, and this class never starts it.
 */
package com.renlalio.trident.app.apptour

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.freestylelibre3.app.gb.R

class AppTourAdapter(
    private val context: Context,
    private val dataSet: ArrayList<AppTourItem>,
    private val synchronizeAnimation: (animator: Animator) -> Unit
) : RecyclerView.Adapter<AppTourAdapter.AppTourViewHolder>() {
    /**
     * Once set, further layout passes of page 0 play nothing for this adapter's lifetime, even
     * when that page is rebound and gets a new listener.
     */
    private var animationRan = false

    private fun onFirstLayoutChanged(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int, holder:AppTourViewHolder){
        if (!animationRan){
            animationRan = true
            playEntranceAnimations(view, holder)
        }
    }

    /**
     * Each animator is added with its own play call, so all three start together and are staggered
     * only by their delays. The logo runs 400–1600 ms, the sensor 1000–1600 ms and the fade
     * 600–1600 ms, so all finish at 1600 ms.
     */
    private fun playEntranceAnimations(view: View, holder:AppTourViewHolder) {
        val set = AnimatorSet()

        // This is the distance from the logo's bottom to the container's bottom. For example, a
        // bottom of 800 and a logo bottom of 300 give 500, so the logo starts 500 px lower and
        // slides up to rest.
        val logoAnimTranslationY = view.bottom - holder.imgTourFirstStyleFreeLogo.bottom
        // The start offset is applied now, so the logo stays displaced during the 400 ms delay
        // instead of showing in place first.
        holder.imgTourFirstStyleFreeLogo.translationY = logoAnimTranslationY.toFloat()
        val logoAnim = ObjectAnimator.ofFloat(holder.imgTourFirstStyleFreeLogo, View.TRANSLATION_Y, logoAnimTranslationY.toFloat(), 0f)
        logoAnim.startDelay = 400
        logoAnim.duration = 1200
        set.play(logoAnim)

        // Container width minus the image's left edge places that edge at the container's right
        // edge. For example, 1080 − 200 = 880 px, and the image then slides back left.
        val phoneAnimTranslationX = view.width - holder.imgAppTourSensor.left
        holder.imgAppTourSensor.translationX = phoneAnimTranslationX.toFloat()
        val phoneAnim = ObjectAnimator.ofFloat(holder.imgAppTourSensor, View.TRANSLATION_X, phoneAnimTranslationX.toFloat(), 0f)
        phoneAnim.startDelay = 1000
        phoneAnim.duration = 600
        set.play(phoneAnim)

        // Alpha is zeroed before the 600 ms delay, so the logo stays hidden until the fade begins.
        holder.imgAppTourFirstLogo.alpha = 0f
        val logoFadeIn = ObjectAnimator.ofFloat(holder.imgAppTourFirstLogo, View.ALPHA, 0f, 1f)
        logoFadeIn.startDelay = 600
        logoFadeIn.duration = 1000
        set.play(logoFadeIn)

        synchronizeAnimation(set)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: AppTourViewHolder, position: Int) {
        if (position == 0){
            holder.appTourSecondLayout.visibility = View.GONE
            holder.appTourFirstLayout.visibility = View.VISIBLE
            holder.appTourFirstLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself, so only the first layout pass after binding
                    // reaches onFirstLayoutChanged.
                    view.removeOnLayoutChangeListener(this)
                    onFirstLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom, holder)
                }
            })
        } else {
            holder.appTourFirstLayout.visibility = View.GONE
            holder.appTourSecondLayout.visibility = View.VISIBLE
            // imageUri is used as a drawable resource id and title as a string resource id.
            holder.imgAppTour.setImageResource(dataSet[position].imageUri)
            holder.txtAppTourTitle.text = context.getString(dataSet[position].title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppTourViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_tour_row, parent, false)

        return AppTourViewHolder(view)
    }

    /**
     * Lookups run once per inflated row. Each row holds both layouts, and binding toggles which
     * one is visible.
     */
    class AppTourViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgAppTour: ImageView = itemView.findViewById(R.id.imgAppTour)
        val txtAppTourTitle: TextView = itemView.findViewById(R.id.txtAppTourTitle)
        val appTourFirstLayout: LinearLayout = itemView.findViewById(R.id.appTourFirstLayout)
        val appTourSecondLayout: ConstraintLayout = itemView.findViewById(R.id.appTourSecondLayout)
        val imgAppTourSensor: ImageView = itemView.findViewById(R.id.imgAppTourSensor)
        val imgAppTourFirstLogo: ImageView = itemView.findViewById(R.id.imgAppTourFirstLogo)
        val imgTourFirstStyleFreeLogo: ImageView = itemView.findViewById(R.id.imgTourFirstStyleFreeLogo)
    }
}
