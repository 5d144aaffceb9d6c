/*
 * Shows event log entries in a RecyclerView, one row per entry with its event text and a formatted
 * date. The list starts null, so the adapter reports zero rows until setEventList supplies data
 * and calls notifyDataSetChanged to redraw every row.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.entities.EventLogEntry
import com.freestylelibre3.app.gb.R
import java.text.SimpleDateFormat

class EventLogAdapter : RecyclerView.Adapter<EventLogAdapter.EventLogViewHolder>() {

    private val EMPTY_LIST_SIZE = 0

    private var eventList: List<EventLogEntry>? = null

    override fun onBindViewHolder(holder: EventLogViewHolder, position: Int) {
        if (eventList != null) {
            holder.txtEventLogTitle.text = eventList!![position].eventData

            // The @ in the pattern is not a pattern letter, so it is output literally and then
            // swapped for " at " below; for example "...,yyyy @09:30 PM" becomes "...,yyyy at
            // 09:30 PM".
            val date = SimpleDateFormat("MMM dd,yyyy @hh:mm aa")
            val dateString = date.format(eventList!![position].date)

            holder.txtEventDate.text =
                dateString.toString().replace("@", " at ", false)
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position before
        // data arrives.
        return eventList?.size ?: EMPTY_LIST_SIZE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventLogViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.eventlog_item, parent, false)
        return EventLogViewHolder(view)
    }

    /**
     * Stores the given list reference as is and redraws all rows, since no per-item change is
     * computed.
     */
    fun setEventList(eventList: List<EventLogEntry>) {
        this.eventList = eventList
        notifyDataSetChanged()
    }

    class EventLogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtEventLogTitle: TextView = view.findViewById(R.id.txtEventLogTitle)
        val txtEventDate: TextView = view.findViewById(R.id.txtEventDate)
    }
}
