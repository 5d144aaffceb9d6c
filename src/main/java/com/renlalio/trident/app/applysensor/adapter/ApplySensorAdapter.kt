/*
 * Binds apply-sensor tutorial steps to RecyclerView rows. onCreateViewHolder inflates
 * apply_sensor_row and caches its three views in SensorViewHolder. onBindViewHolder fills those
 * views from the list item at that position, resolving string ids through the constructor's
 * context. The list is read only by index and size, so after changing it, call a notify method to
 * refresh the rows.
 */
package com.renlalio.trident.app.applysensor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.applysensor.data.ApplySensorTutorialData
import com.renlalio.trident.app.ui.widgets.abbott.AbbottImageView
import com.renlalio.trident.app.util.SpanFormatter
import com.freestylelibre3.app.gb.R

class ApplySensorAdapter(
    private val context: Context,
    private val sensorList: ArrayList<ApplySensorTutorialData>
) : RecyclerView.Adapter<ApplySensorAdapter.SensorViewHolder>() {
    override fun onBindViewHolder(holder: SensorViewHolder, position: Int) {
        val sensorTutorialData = sensorList[position]
        holder.sensorImgContainer.setImageResource(sensorTutorialData.imageUri)
        // Runs on every bind because a recycled holder may still carry the previous step's
        // alignment.
        SpanFormatter.applyScaleAlignment(holder.sensorImgContainer, sensorTutorialData.scaleAlignment)
        holder.txtSensorTitle.text = context.getString(sensorTutorialData.title)
        // Step one ignores subTitleTwo and always appends the fixed applySensorSubTextStep1 string
        // after a blank line.
        if (position == 0) {
            holder.txtSensorSubTitle.text = context.getString(sensorTutorialData.subTitle) + "\n\n" + context.getString(R.string.applySensorSubTextStep1)
        } else {
            // The other steps append the item's own extra text after a blank line when it has
            // one. Both branches assign the text, so a recycled holder never keeps another step's
            // paragraph.
            holder.txtSensorSubTitle.text =
                context.getString(sensorTutorialData.subTitle) +
                    if (sensorTutorialData.subTitleTwo.isNotEmpty()) "\n\n" + sensorTutorialData.subTitleTwo else ""
        }
    }

    override fun getItemCount(): Int {
        return sensorList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.apply_sensor_row, parent, false)
        return SensorViewHolder(v)
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    inner class SensorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtSensorTitle: TextView = itemView.findViewById<TextView>(R.id.txtSensorTitle)
        val txtSensorSubTitle: TextView = itemView.findViewById<TextView>(R.id.txtSensorSubTitle)
        /**
         * Looked up with AbbottImageView as the type but held as a plain ImageView, which is all
         * onBindViewHolder needs.
         */
        val sensorImgContainer: ImageView = itemView.findViewById<AbbottImageView>(R.id.sensorImgContainer)
    }
}
