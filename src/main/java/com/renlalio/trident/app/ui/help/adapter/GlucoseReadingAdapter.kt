/*
 * Renders the steps of a glucose reading tutorial, taking its list of help steps once from the
 * view model's uiModel at construction. Each row is bound by position: bindRowVisibility first
 * resets which image, animation and tutorial panels show, then a per-position branch fills in text
 * and graphics, choosing mg/dL or mmol artwork and strings by comparing the current glucose unit
 * label with the mg/dL string. Steps 4 to 6 also depend on account flags, so one step can show a
 * static image or a vitamin C panel. Because rows are recycled, visibility and text left by an
 * earlier bind persist unless a branch resets them.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarms.GlucoseSettings
import com.renlalio.trident.app.account.AccountManager
import com.renlalio.trident.app.help.HelpStep
import com.renlalio.trident.app.help.viewmodel.TutorialViewModel
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.renlalio.trident.app.util.SpanFormatter
import com.airbnb.lottie.LottieAnimationView
import com.freestylelibre3.app.gb.R

class GlucoseReadingAdapter(
    private val context: Context,
    private val glucoseReadingTutorialViewModel: TutorialViewModel
) :
    RecyclerView.Adapter<GlucoseReadingAdapter.GlucoseReadingViewHolder>() {

    /**
     * Read only once in init, so a different list assigned to uiModel later is not picked up;
     * getItemCount and every bind index into this list.
     */
    private var glucoseReadingList: ArrayList<HelpStep>

    init {
        this.glucoseReadingList = glucoseReadingTutorialViewModel.uiModel
    }

    /**
     * Position numbers are tied to the tutorial step order; position 0 and any position above 6
     * take the else branch.
     */
    override fun onBindViewHolder(holder: GlucoseReadingViewHolder, position: Int) {
        holder.txtGRTitle.text = glucoseReadingList[position].title
        val tst = glucoseReadingList[position].subTitle + "  " + position
        when (position) {
            // Step 1 clears any foreground drawable and padding so only the background graphic
            // shows, and passes the subtitle with the blue color to
            // SpanFormatter.colorParenthesized.
            1 -> {
                bindRowVisibility(holder, position)
                holder.imgGlucoseReading.setImageDrawable(null)
                holder.imgGlucoseReading.setPadding(0, 0, 0, 0)
                val color = ResourcesCompat.getColor(context.resources, R.color.blue, null)
                holder.txtGRSubTitle.text = SpanFormatter.colorParenthesized(
                    glucoseReadingList[position].subTitle, color
                )
                // The unit is detected by comparing its display label with the mg/dL string
                // resource; any other label falls to the mmol artwork.
                if (TextUtils.equals(
                        GlucoseSettings.glucoseUnit.getLabel(context),
                        context.resources.getString(R.string.mgdl)
                    )
                ) {
                    holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_glucose_readings_mgd)
                } else {
                    holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_glucose_readings_mmol)
                }
            }

            // Step 2 replaces the image with the glucose range panel and fills its four threshold
            // labels from unit-specific string resources.
            2 -> {
                bindRowVisibility(holder, position)
                holder.trendArrowTutorial.visibility = View.GONE
                holder.imgGlucoseReading.visibility = View.GONE
                holder.vitaminTutorial.visibility = View.GONE
                holder.glucoseMGTutorial.visibility = View.VISIBLE
                holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
                if (TextUtils.equals(
                        GlucoseSettings.glucoseUnit.getLabel(context),
                        context.resources.getString(R.string.mgdl)
                    )
                ) {
                    // These labels are looked up inside the panel on each bind rather than cached
                    // in the holder.
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBGHighGlucose).text =
                        context.getString(R.string.glucoseHighAbove240Mgdl)
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBetweenHighRange).text =
                        context.getString(R.string.glucoseBetweenTarget240Mgdl)
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBetweenLowRange).text =
                        context.getString(R.string.glucoseBetweenTarget70Mgdl)
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBGLowGlucose).text =
                        context.getString(R.string.glucoseLowBelow70Mgdl)
                } else {
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBGHighGlucose).text =
                        context.getString(R.string.glucoseHighAbove240Mmol)
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBetweenHighRange).text =
                        context.getString(R.string.glucoseBetweenTarget240Mmol)
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBetweenLowRange).text =
                        context.getString(R.string.glucoseBetweenTarget70Mmol)
                    holder.glucoseMGTutorial.findViewById<AbbottTextView>(R.id.txtBGLowGlucose).text =
                        context.getString(R.string.glucoseLowBelow70Mmol)
                }

            }

            // Step 3 shows only the trend arrow panel alongside the title and subtitle.
            3 -> {
                bindRowVisibility(holder, position)
                holder.vitaminTutorial.visibility = View.GONE
                holder.trendArrowTutorial.visibility = View.VISIBLE
                holder.imgGlucoseReading.visibility = View.GONE
                holder.glucoseMGTutorial.visibility = View.GONE
                holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
            }

            // Step 4 is chosen by account flags: with the non-actionable icon setting on, a
            // treatment decision graphic in the current unit; otherwise the vitamin C panel or the
            // standard image. If neither inner condition holds, only the title is set and the
            // other views keep the state of the holder's previous bind.
            4 -> {
                val tt = "  ADAP  " + position + "   " + glucoseReadingList[position].subTitle
                if (AccountManager.isNonActionableIconEnabled()) {
                    bindRowVisibility(holder, position)
                    holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
                    holder.imgGlucoseReading.setImageDrawable(null)
                    holder.imgGlucoseReading.setPadding(0, 0, 0, 0)
                    if (TextUtils.equals(
                            GlucoseSettings.glucoseUnit.getLabel(context),
                            context.resources.getString(R.string.mgdl)
                        )
                    ) {
                        holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_treatment_decisions_graphic_mgd)
                    } else {
                        holder.imgGlucoseReading.setBackgroundResource(R.drawable.ic_treatment_decisions_graphic_mmol_period)
                    }
                } else {

                    // For example, warning flag on and symptoms flag off shows the vitamin C
                    // panel; symptoms flag on shows the standard image whatever the warning flag
                    // is.
                    if (AccountManager.isVitaminCWarningFirstStart() && !AccountManager.isSymptomsDoNotMatch() && !AccountManager.isNonActionableIconEnabled()) {
                        bindRowVisibility(holder, position)
                        holder.vitaminTutorial.visibility = View.VISIBLE
                        holder.trendArrowTutorial.visibility = View.GONE
                        holder.imgGlucoseReading.visibility = View.GONE
                        holder.glucoseMGTutorial.visibility = View.GONE

                        // Only the panel's own text view is set here; txtGRSubTitle is left
                        // untouched.
                        holder.txtVitaminC.text = glucoseReadingList[position].subTitle
                    } else if (AccountManager.isSymptomsDoNotMatch()) {
                        bindRowVisibility(holder, position)
                        bindReadingImage(holder, position)
                        holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
                        holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].imageUri)
                    }
                }
            }

            5 -> {
                val tt = "   ADAP  " + position + "  " + glucoseReadingList[position].subTitle
                // The panel shows when the warning flag is on and at least one of the symptoms and
                // non-actionable flags is off; with warning, symptoms and non-actionable all on,
                // control falls to the else-if and shows the standard image.
                if (AccountManager.isVitaminCWarningFirstStart() && (!AccountManager.isSymptomsDoNotMatch() || !AccountManager.isNonActionableIconEnabled())) {
                    bindRowVisibility(holder, position)
                    holder.vitaminTutorial.visibility = View.VISIBLE
                    holder.trendArrowTutorial.visibility = View.GONE
                    holder.imgGlucoseReading.visibility = View.GONE
                    holder.glucoseMGTutorial.visibility = View.GONE

                    holder.txtVitaminC.text = glucoseReadingList[position].subTitle
                } else if (AccountManager.isSymptomsDoNotMatch()) {
                    bindRowVisibility(holder, position)
                    bindReadingImage(holder, position)
                    holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
                    holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].imageUri)
                }
            }

            // Step 6 binds only when the vitamin C warning flag is on; otherwise the row keeps its
            // recycled content apart from the title.
            6 -> {
                if (AccountManager.isVitaminCWarningFirstStart()) {
                    bindRowVisibility(holder, position)
                    holder.vitaminTutorial.visibility = View.VISIBLE
                    holder.trendArrowTutorial.visibility = View.GONE
                    holder.imgGlucoseReading.visibility = View.GONE
                    holder.glucoseMGTutorial.visibility = View.GONE

                    holder.txtVitaminC.text = glucoseReadingList[position].subTitle
                }
            }

            else -> {
                // Position 0 gets the looping animation, because bindRowVisibility makes the
                // animation visible only there; other positions here show the step's image.
                bindRowVisibility(holder, position)
                bindReadingImage(holder, position)
                holder.txtGRSubTitle.text = glucoseReadingList[position].subTitle
                holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].imageUri)
            }
        }
    }

    /**
     * Must run after bindRowVisibility, because the animation is loaded only when its view is
     * already visible, which holds just for position 0. A repeatCount of -1 is Lottie's infinite
     * repeat. The image gets 40 px top padding in every case.
     */
    private fun bindReadingImage(holder: GlucoseReadingViewHolder, position: Int) {
        if (holder.lottieAnimation.visibility == View.VISIBLE) {
            holder.lottieAnimation.setAnimation(R.raw.continous_glucose_readings)
            holder.lottieAnimation.repeatCount = -1
        }
        holder.imgGlucoseReading.setPadding(0, 40, 0, 0)
        holder.imgGlucoseReading.setImageResource(glucoseReadingList[position].imageUri)
        holder.imgGlucoseReading.setPadding(0, 40, 0, 0)
    }

    // The first row plays the animation instead of the static image; all tutorial panels start hidden
    private fun bindRowVisibility(holder: GlucoseReadingViewHolder, position: Int) {
        // Branches call this before setting their own visibility, so their settings win over these
        // defaults.
        if (position == 0) {
            holder.imgGlucoseReading.visibility = View.GONE
            holder.lottieAnimation.visibility = View.VISIBLE
        } else {
            holder.imgGlucoseReading.visibility = View.VISIBLE
            holder.lottieAnimation.visibility = View.GONE
        }
        holder.trendArrowTutorial.visibility = View.GONE
        holder.glucoseMGTutorial.visibility = View.GONE
        holder.vitaminTutorial.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        // Positions past 6 appear only if the view model supplies more than seven steps.
        return glucoseReadingList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GlucoseReadingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.glucose_reading_row, parent, false)
        return GlucoseReadingViewHolder(view)
    }

    /**
     * Each view is looked up once per inflated row, not on every bind.
     */
    inner class GlucoseReadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val lottieAnimation: LottieAnimationView = view.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        val imgGlucoseReading: ImageView = view.findViewById<ImageView>(R.id.imgGlucoseReading)
        val txtGRTitle: AbbottTextView = view.findViewById<AbbottTextView>(R.id.txtGRTitle)
        val txtGRSubTitle: AbbottTextView = view.findViewById<AbbottTextView>(R.id.txtGRSubTitle)
        val glucoseMGTutorial: View = view.findViewById<View>(R.id.glucoseMGTutorial)
        val trendArrowTutorial: View = view.findViewById<View>(R.id.trendArrowTutorial)
        val vitaminTutorial: View = view.findViewById<View>(R.id.vitaminTutorial)
        /**
         * Found as the custom text view type but held as a plain TextView, which is enough for
         * setting text.
         */
        val txtVitaminC: TextView = view.findViewById<AbbottTextView>(R.id.txtVitaminC)
    }
}
