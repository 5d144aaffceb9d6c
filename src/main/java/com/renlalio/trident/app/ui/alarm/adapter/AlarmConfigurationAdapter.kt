/*
 * Binds each alarm configuration to a settings row and reports a tap on a row to a ClickListener
 * with that row's AlarmConfig. onBindViewHolder first sets the on/off state text and its color,
 * then picks the row name by alarm type. For the two low alarms and the high alarm it also calls a
 * helper that formats the threshold in the user's glucose unit. The helpers decide whether to show
 * the threshold by reading back the state text just written, so the state must be set before they
 * run. The list is given at construction, and the view holders index into that same list.
 */
package com.renlalio.trident.app.ui.alarm.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.binding.AlarmSettingsListItemBinding
import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.freestylelibre3.app.gb.R

class AlarmConfigurationAdapter internal constructor(
    val context: Context,
    private val alarmMenuListener: AlarmConfigurationAdapter.ClickListener,
    private val alarmMenuList: List<AlarmConfig>,
) : RecyclerView.Adapter<AlarmConfigurationAdapter.AlarmConfigurationViewHolder>() {
    /**
     * Read from NutritionSettings on first use and then kept for the life of this adapter, so a
     * unit changed later shows only in a new adapter. A null unit falls through to the mg/dL-style
     * else branches.
     */
    private val glucoseUnit: GlucoseUnit? by lazy { NutritionSettings.glucoseUnit }

    interface ClickListener {
        fun onItemSelected(alarmMenuItem: AlarmConfig?)
    }

    /**
     * Keeps the adapter's list so that the click handler looks up the item at the holder's adapter
     * position when the tap happens, not the item that was bound when the holder was created.
     */
    class AlarmConfigurationViewHolder(
        var binding: AlarmSettingsListItemBinding,
        mListener: AlarmConfigurationAdapter.ClickListener,
        mMenuList: List<AlarmConfig>,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                mListener.onItemSelected(
                    mMenuList[adapterPosition],
                )
            }
        }
    }

    /**
     * Writes the above-threshold text in the current unit into textGlucoseAlarm, or blanks it when
     * the row's state reads as off.
     */
    private fun processHighGlucoseRow(
        viewHolder: AlarmConfigurationViewHolder,
        config: AlarmConfig,
    ) {
        val threshold = config.threshold

        val glucoseDisplay =
            when (glucoseUnit) {
                GlucoseUnit.MG_PER_DECILITER,
                -> {
                    val lowAlarm = context.getString(R.string.above_threshold)
                    // The threshold is truncated to an integer, not rounded, so 250.7 shows as
                    // 250.
                    lowAlarm.format(threshold?.toInt())
                }

                GlucoseUnit.MMOL_PER_LITER,
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE,
                -> {
                    val highAlarm = context.getString(R.string.above_threshold_mmol)
                    // The code treats the stored threshold as mg/dL: it shows the threshold
                    // unchanged for mg/dL and converts it from mg/dL for either mmol unit.
                    val thresholdMmol = GlucoseUnit.MMOL_PER_LITER.convert(threshold, GlucoseUnit.MG_PER_DECILITER)
                    // The resource's %f is narrowed to %.1f so that mmol/L shows one decimal
                    // place, for example 13.88 becomes 13.9.
                    highAlarm.replace("%f", "%.1f").format(thresholdMmol)
                }

                else -> {
                    val lowAlarm = context.getString(R.string.above_threshold)
                    lowAlarm.format(threshold?.toInt())
                }
            }
        // Compares against the localized "on" string that onBindViewHolder has just put into
        // textState, so the threshold appears only for enabled alarms.
        if (TextUtils.equals(
                viewHolder.binding.textState.text,
                context.getString(R.string.alarm_config_on),
            )
        ) {
            viewHolder.binding.textGlucoseAlarm.text = glucoseDisplay
        } else {
            viewHolder.binding.textGlucoseAlarm.text = ""
        }
    }

    /**
     * Works like processHighGlucoseRow but uses the below-threshold strings. Both the serious low
     * and the low alarm types share it.
     */
    private fun processLowGlucoseRow(
        viewHolder: AlarmConfigurationViewHolder,
        config: AlarmConfig,
    ) {
        val threshold = config.threshold

        val glucoseDisplay =
            when (glucoseUnit) {
                GlucoseUnit.MG_PER_DECILITER,
                -> {
                    val lowAlarm = context.getString(R.string.below_threshold)
                    lowAlarm.format(threshold?.toInt())
                }

                GlucoseUnit.MMOL_PER_LITER,
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE,
                -> {
                    // mg/dL -> mmol/L
                    val lowAlarm = context.getString(R.string.below_threshold_mmol)
                    val thresholdMmol = GlucoseUnit.MMOL_PER_LITER.convert(threshold, GlucoseUnit.MG_PER_DECILITER)
                    lowAlarm.replace("%f", "%.1f").format(thresholdMmol)
                }

                else -> {
                    val lowAlarm = context.getString(R.string.below_threshold)
                    lowAlarm.format(threshold?.toInt())
                }
            }
        // This check converts the text to a String first, but TextUtils.equals compares content,
        // so it matches the high row's check on the CharSequence.
        if (TextUtils.equals(
                viewHolder.binding.textState.text.toString(),
                context.getString(R.string.alarm_config_on),
            )
        ) {
            viewHolder.binding.textGlucoseAlarm.text = glucoseDisplay
        } else {
            viewHolder.binding.textGlucoseAlarm.text = ""
        }
    }

    override fun getItemCount(): Int = alarmMenuList.size

    override fun onBindViewHolder(
        viewHolder: AlarmConfigurationViewHolder,
        position: Int,
    ) {
        val item = alarmMenuList[position]

        // enabled is asserted non-null, so a null value throws NullPointerException while the row
        // is bound.
        val stateText =
            if (item.enabled!!) {
                viewHolder.binding.textState.setTextColor(context.resources.getColor(R.color.theme_primary_text_accent))
                context.getString(R.string.alarm_config_on)
            } else {
                viewHolder.binding.textState.setTextColor(context.resources.getColor(R.color.theme_quinary_text))
                context.getString(R.string.alarm_config_off)
            }
        // This must come before the row helpers below, because they read textState to decide
        // whether to show a threshold.
        viewHolder.binding.textState.text = stateText
        // Cleared on every bind because holders are recycled. Without this, a signal loss or
        // unknown row would keep threshold text from an earlier glucose row.
        viewHolder.binding.textGlucoseAlarm.text = ""

        // alarmType is matched against each AlarmType's rawValue. An unmatched type leaves the row
        // name empty and shows no threshold.
        val rowText =
            when (item.alarmType) {
                AlarmType.fixedLowGlucose.rawValue -> {
                    processLowGlucoseRow(viewHolder, item)
                    context.getString(R.string.alarm_serious_low_glucose)
                }
                AlarmType.lowGlucose.rawValue -> {
                    processLowGlucoseRow(viewHolder, item)
                    context.getString(R.string.alarm_low_glucose)
                }
                AlarmType.highGlucose.rawValue -> {
                    processHighGlucoseRow(viewHolder, item)
                    context.getString(R.string.alarm_high_glucose)
                }
                AlarmType.signalLoss.rawValue -> context.getString(R.string.alarm_signal_loss)
                else -> ""
            }

        viewHolder.binding.textRowName.text = rowText
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): AlarmConfigurationViewHolder {
        // Inflated with attachToParent set to false because RecyclerView adds the row view to the
        // parent itself.
        val binding =
            AlarmSettingsListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )

        // The holder gets the listener and the list so that its click handler is set up once, when
        // the holder is created, and not on every bind.
        return AlarmConfigurationViewHolder(
            binding,
            alarmMenuListener,
            alarmMenuList,
        )
    }
}
