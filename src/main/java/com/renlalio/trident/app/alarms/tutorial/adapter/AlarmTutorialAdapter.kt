/*
 * Shows a fixed list of alarm tutorial pages as RecyclerView rows. Each row has a looping Lottie
 * animation or a still image, a title, and a subtitle that may be split across two text views.
 * onCreateViewHolder inflates a row, the view holder looks up its views once, and onBindViewHolder
 * fills them for each position. Rows are recycled, so every bind sets the visibility of both
 * alternatives instead of relying on earlier state.
 */
package com.renlalio.trident.app.alarms.tutorial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarmtutorial.data.AlarmTutorialData
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.freestylelibre3.app.gb.R

/**
 * The context turns the string resource ids stored in each item into text.
 */
class AlarmTutorialAdapter(
    private val context: Context,
    private val alarmTutorialList: List<AlarmTutorialData>
) : RecyclerView.Adapter<AlarmTutorialAdapter.AlarmTutorialViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlarmTutorialViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.alarm_tutorial_row, parent, false)
        return AlarmTutorialViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: AlarmTutorialViewHolder,
        position: Int
    ) {
        // RecyclerView passes a position in 0 until getItemCount(), so this index stays within the
        // list.
        val alarmTutorialData = alarmTutorialList[position]

        // The same tutorialAnimation id is loaded as an animation resource or as an image
        // resource, depending on isLottieAnimation. So the id must match the kind its flag
        // chooses.
        if (alarmTutorialData.isLottieAnim) {
            holder.lottieAnimationView.setAnimation(alarmTutorialData.tutorialAnimation)
            holder.lottieAnimationView.repeatCount = LottieDrawable.INFINITE
            holder.imgAlarmImage.visibility = View.GONE
            holder.lottieAnimationView.visibility = View.VISIBLE
        } else {
            holder.imgAlarmImage.setImageResource(alarmTutorialData.tutorialAnimation)
            holder.imgAlarmImage.visibility = View.VISIBLE
            holder.lottieAnimationView.visibility = View.GONE
        }

        holder.txtAlarmTitle.text = context.getString(alarmTutorialData.title)
        holder.txtAlarmSubTitle.text = context.getString(alarmTutorialData.subTitle)

        // An id of 0 means the item has no second subtitle, and getString is not called for it.
        var subTitleOne: String = if (alarmTutorialData.subTitleOne != 0)
            context.getString(alarmTutorialData.subTitleOne) else ""

        val subtitle: String = context.getString(alarmTutorialData.subTitle)
        // A blank line in the subtitle overrides both the text set just above and the subTitleOne
        // resource. For example, "A\n\nB" shows "A" here and "B" below. Only the first blank line
        // splits, so "A\n\nB\n\nC" gives "A" and "B\n\nC".
        if (subtitle.indexOf("\n\n") != -1) {
            val subTitleTwo: String = subtitle.substring(0, subtitle.indexOf("\n\n"))
            holder.txtAlarmSubTitle.text = subTitleTwo
            subTitleOne = subtitle.substring((subtitle.indexOf("\n\n") + 2))
        }

        // The text is cleared as well as hidden, so a recycled row never keeps the previous item's
        // second subtitle.
        if (subTitleOne != ""){
            holder.txtAlarmSubTitleOne.visibility = View.VISIBLE
            holder.txtAlarmSubTitleOne.text = subTitleOne
        } else {
            holder.txtAlarmSubTitleOne.visibility = View.GONE
            holder.txtAlarmSubTitleOne.text = ""
        }
    }

    override fun getItemCount(): Int {
        return alarmTutorialList.size
    }

    /**
     * The views are looked up once for each inflated row. Every id must exist in
     * alarm_tutorial_row, or findViewById returns null and construction fails.
     */
    class AlarmTutorialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtAlarmTitle: TextView = itemView.findViewById<AbbottTextView>(R.id.txtAlarmTitle)
        val imgAlarmImage: ImageView = itemView.findViewById<AbbottImageView>(R.id.imgAlarmImage)
        val txtAlarmSubTitle: TextView = itemView.findViewById(R.id.txtAlarmSubTitle)
        val lottieAnimationView: LottieAnimationView =
            itemView.findViewById(R.id.lottieAnimationView)
        val txtAlarmSubTitleOne: TextView = itemView.findViewById(R.id.txtAlarmSubTitleOne)
    }
}
