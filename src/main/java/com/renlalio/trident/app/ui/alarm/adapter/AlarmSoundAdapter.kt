/*
 * Shows alarm sounds as radio buttons and keeps one of them checked. previousSelectedIndex records
 * the checked row, and the radio state of each bound row is derived from it. A tap clears the old
 * item's isSelected flag, records the new position, sets the new item's flag and reports that item
 * to the listener. It then rebinds every row, which unchecks the radio that was checked before.
 */
package com.renlalio.trident.app.ui.alarm.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.binding.SetupSoundListItemBinding
import com.renlalio.trident.app.ui.alarm.model.AlarmSoundItemData

/**
 * RecyclerView adapter listing the alarm sounds as radio buttons with a single selection.
 */
internal class AlarmSoundAdapter(
    private val mSoundList: List<AlarmSoundItemData>,
    private val clickListener: ClickListener,
    private var previousSelectedIndex: Int,
) : RecyclerView.Adapter<AlarmSoundAdapter.ViewHolder>() {
    interface ClickListener {
        fun onSoundSelected(soundItem: AlarmSoundItemData?)
    }

    /**
     * Inner so that its click handler can change the adapter's previousSelectedIndex and call
     * notifyDataSetChanged.
     */
    inner class ViewHolder(val binding: SetupSoundListItemBinding) : RecyclerView.ViewHolder(
        binding.root,
    ) {
        /**
         * Called on every bind, and each call replaces the radio's previous click handler.
         */
        fun setClickListener() {
            binding.soundRadio.setOnClickListener {
                // The range check lets an initial index such as -1 mean that no sound was selected
                // yet, so there is no flag to clear.
                if (previousSelectedIndex in mSoundList.indices) {
                    mSoundList[previousSelectedIndex].isSelected.set(false)
                }
                previousSelectedIndex = adapterPosition
                mSoundList[adapterPosition].isSelected.set(true)

                clickListener.onSoundSelected(
                    mSoundList[adapterPosition],
                )
                // Rebinding all rows is what unchecks the old radio, because a row's checked state
                // comes only from previousSelectedIndex.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = mSoundList.size

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int,
    ) {
        viewHolder.binding.soundRadio.text = mSoundList[position].alarmSoundName

        // The checked state comes from the index, not from the item's isSelected flag, so exactly
        // the recorded row is checked.
        viewHolder.binding.soundRadio.isChecked = previousSelectedIndex == position

        viewHolder.setClickListener()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val binding =
            SetupSoundListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )

        return ViewHolder(binding)
    }
}
