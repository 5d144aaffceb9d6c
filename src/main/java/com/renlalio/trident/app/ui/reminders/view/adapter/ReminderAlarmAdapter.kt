/*
 * Shows reminders as swipeable RecyclerView rows and turns row gestures into list edits, saves and
 * listener callbacks. onCreateViewHolder inflates a row, ReminderViewHolder looks up its views
 * once, and onBindViewHolder fills them and attaches fresh handlers for the reminder at that
 * position. The enable switch writes to the reminder and saves it through ReminderRepository,
 * while the trash button removes the reminder from the adapter's own list. updateReminders swaps
 * the whole list, and onViewRecycled closes a row's swipe layout before the row is reused.
 */
package com.renlalio.trident.app.ui.reminders.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.alarms.detection.ReminderRepository
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.ui.reminders.view.ReminderActionListener
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.freestylelibre3.app.gb.R

class ReminderAlarmAdapter(
  private val context: Context,
  private var reminderList: MutableList<ReminderEntity>,
  private val clickListener: ReminderActionListener) :
  com.daimajia.swipe.adapters.RecyclerSwipeAdapter<ReminderAlarmAdapter.ReminderViewHolder>() {

  /**
   * Caches the row's child views so binding does not search the layout on every bind.
   */
  class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val txtReminderTime: TextView = itemView.findViewById(R.id.txtReminderTime)
    val txtReminderLabel: TextView = itemView.findViewById(R.id.txtReminderLabel)
    val imgReminderTrash: ImageButton = itemView.findViewById(R.id.imgReminderTrash)
    val imgRepeatReminder: ImageView = itemView.findViewById(R.id.imgRepeatReminder)
    val swEnableReminder: SwitchCompat = itemView.findViewById(R.id.swEnableReminder)
    val reminderSwipeLayout: SwipeLayout = itemView.findViewById(R.id.reminderSwipeLayout)
    val reminderAlarmLayout: LinearLayout = itemView.findViewById(R.id.reminderAlarmLayout)
  }

  override fun getItemCount(): Int = reminderList.size

  override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
    val reminder = reminderList[position]
    holder.txtReminderLabel.text = reminder.description

    val localTime = org.joda.time.LocalTime(reminder.zonedFiringTime)
    holder.txtReminderTime.text =  net.danlew.android.joda.DateUtils.formatDateTime(context, localTime, 1)

    // The repeat icon is shown only when both checks hold; a reminder with the flag on but failing
    // hasRepeatingDay gets no icon.
    val hasRepeatingDaySelected = reminder.getRepeatingDayEnabled() && reminder.hasRepeatingDay()
    if (hasRepeatingDaySelected) {
      holder.imgRepeatReminder.visibility = View.VISIBLE
    } else {
      holder.imgRepeatReminder.visibility = View.GONE
    }

    holder.swEnableReminder.run {
      this.setOnCheckedChangeListener(null) // detach the listener so setting isChecked below does not trigger it
      isChecked = reminder.enabled
      // The lambda captures this bind's reminder, so a recycled row always writes to the reminder
      // it was last bound to. It sets the flag, saves, and then notifies the listener.
      setOnCheckedChangeListener { _, isChecked ->
        reminder.enabled = isChecked
        ReminderRepository.saveReminder(reminder)
        clickListener.onReminderStatusChanged(isChecked, reminder)
      }
    }

    // A tap on the row body passes the reminder to the listener's onReminderDeleted and does not
    // change the list.
    holder.reminderAlarmLayout.setOnClickListener {
      clickListener.onReminderDeleted(reminder)
    }

    // The trash handler edits the adapter's own list and then reports the removed reminder through
    // onReminderSaved.
    holder.imgReminderTrash.setOnClickListener {
      mItemManger.removeShownLayouts(holder.reminderSwipeLayout)
      reminderList.remove(reminder)
      // position was captured at bind time. After the removal, rows below it shift up, and the
      // range refresh rebinds them so their handlers capture current positions. For example,
      // removing index 0 of 3 leaves 2 items, refreshed from index 0.
      notifyItemRemoved(position)
      notifyItemRangeChanged(position, reminderList.size)
      mItemManger.closeAllItems()
      clickListener.onReminderSaved(reminder)
    }

    // Registers the row with this adapter's itemManager for swipe tracking at this position.
    itemManager.bindView(holder.itemView, position)
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ReminderViewHolder {
    val reminderRow = LayoutInflater.from(parent.context).inflate(
      R.layout.reminder_alarm_row,
      parent,
      false
    )

    return ReminderViewHolder(reminderRow)
  }

  override fun getSwipeLayoutResourceId(position: Int): Int = R.id.reminderSwipeLayout

  /**
   * Closes the swipe layout so a reused row does not appear already swiped open for another
   * reminder.
   */
  override fun onViewRecycled(holder: ReminderViewHolder) {
    super.onViewRecycled(holder)
    holder.reminderSwipeLayout.close()
  }

  private val itemManager = SwipeItemRecyclerMangerImpl(this)

  /**
   * Replaces the list reference and redraws every row, with no item-level animations.
   */
  fun updateReminders(newReminderList: MutableList<ReminderEntity>) {
    reminderList = newReminderList
    notifyDataSetChanged()
  }
}
