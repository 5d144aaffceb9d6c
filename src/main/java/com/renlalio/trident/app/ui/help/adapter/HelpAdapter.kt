/*
 * Shows a flat help list in which each HelpData item is either a section heading or an entry row.
 * getItemViewType maps titleType 0 to heading and every other value to entry, onCreateViewHolder
 * inflates the matching layout for that type, and onBindViewHolder casts the holder back by the
 * same number and writes the item title. The list passed in at construction is read directly, so
 * its size and contents at bind time decide what is shown.
 */
package com.renlalio.trident.app.ui.help.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.help.HelpData
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView
import com.freestylelibre3.app.gb.R

class HelpAdapter(private val helpArray: ArrayList<HelpData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return helpArray.size
    }

    // View type 0 is a section title row, 1 is a regular help item row
    override fun getItemViewType(position: Int): Int {
        return if (helpArray[position].titleType == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder builds a HelpTitleViewHolder for exactly
        // view type 0; changing one mapping without the other would throw ClassCastException.
        if (holder.itemViewType == 0) {
            val titleViewHolder = holder as HelpTitleViewHolder
            titleViewHolder.bindHelpTitle(helpArray[position])
        } else {
            val helpViewHolder = holder as HelpItemViewHolder
            helpViewHolder.bindHelpItem(helpArray[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.row_help_title_item, parent, false)
            HelpTitleViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_help_item, parent, false)
            HelpItemViewHolder(view)
        }
    }

    inner class HelpTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindHelpTitle(helpItem: HelpData) {
            // Both holders look up their text view on every bind rather than caching it in a
            // field.
            val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            txtTitle.text = helpItem.title
        }
    }

    inner class HelpItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindHelpItem(helpItem: HelpData) {
            val txtChildRow = itemView.findViewById<AbbottTextView>(R.id.txtChildRow)
            txtChildRow.text = helpItem.title
        }
    }
}
