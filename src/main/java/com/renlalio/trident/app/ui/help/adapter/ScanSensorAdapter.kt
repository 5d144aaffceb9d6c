/*
 * Lists the steps of a sensor scan guide from a fixed list of ScaledHelpItem, each row showing a
 * title string resource and either an image or, for one step, a looping animation. Each bind by
 * position resets padding and visibility, so a recycled row does not carry over another step's
 * layout.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.help.ScaledHelpItem
import com.renlalio.trident.app.util.SpanFormatter
import com.airbnb.lottie.LottieAnimationView
import com.freestylelibre3.app.gb.R

class ScanSensorAdapter(
    private val context: Context,
    private val scanSensorList:
    List<ScaledHelpItem>
) :
    RecyclerView.Adapter<ScanSensorAdapter.ScanSensorViewHolder>() {



    override fun onBindViewHolder(holder: ScanSensorViewHolder, position: Int) {
        val scanItem = scanSensorList[position]
        holder.imgSensorImage.setImageResource(scanItem.imageUri)
        // Scale and alignment come from each item and are applied before padding is set.
        SpanFormatter.applyScaleAlignment(holder.imgSensorImage,scanItem.scaleAlignment)

        holder.txtSensorTitle.text = context.getString(scanItem.title)

        // Padding is cleared first so a holder reused from position 2 loses its extra spacing;
        // only position 2 gets 80 px top and 40 px bottom.
        holder.imgSensorImage.setPadding(0, 0, 0, 0)
        if (position == 2) {
            holder.imgSensorImage.setPadding(0, 80, 0, 40)
        }
        // The second step is shown as an animation instead of a static image
        if (position == 1) {
            // A repeatCount of -1 is Lottie's infinite repeat; the image is hidden so only the
            // animation takes the row's space, even though its resource was set above.
            holder.lottieAnimationView.setAnimation(R.raw.scan_sesnor_step2)
            holder.lottieAnimationView.repeatCount = -1
            holder.imgSensorImage.visibility = View.GONE
            holder.lottieAnimationView.visibility = View.VISIBLE
        } else {
            holder.imgSensorImage.visibility = View.VISIBLE
            holder.lottieAnimationView.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return scanSensorList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanSensorViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.sensor_start_row, parent, false)
        return ScanSensorViewHolder(view)
    }

    inner class ScanSensorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imgSensorImage: ImageView = view.findViewById<ImageView>(R.id.imgSensorImage)
        val txtSensorTitle: TextView = view.findViewById<TextView>(R.id.txtSensorTitle)
        val lottieAnimationView: LottieAnimationView = view.findViewById<LottieAnimationView>(R.id.lottieAnimationView)

    }
}
