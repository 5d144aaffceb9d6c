/*
 * Lets the user pick the sound for one alarm type, given by the navigation arguments, and saves it
 * into the alarm configuration. onViewCreated sets the toolbar title, then observeUi asks the view
 * model to set up the config for the alarm type, wires the cancel and save buttons and builds the
 * list from a string-array resource, preselecting the entry whose name equals the saved sound
 * setting. Tapping a row calls onSoundSelected, which stores the row and resolves a URI for it.
 * Save copies the config with the chosen index and name, writes it on the IO dispatcher, then
 * navigates back.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.renlalio.trident.app.alarms.AlarmType
import com.renlalio.trident.app.binding.AlarmSetupSoundBinding
import com.renlalio.trident.app.ui.alarm.adapter.AlarmSoundAdapter
import com.renlalio.trident.app.ui.alarm.model.AlarmSoundItemData
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlarmSetupSoundFragment : AlarmsBaseFragment(), AppToolbar.NavigationClickListener,
    AlarmSoundAdapter.ClickListener {

    /*
       Action Views
    */
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var binding: AlarmSetupSoundBinding
    /*
      Class Members
      */
    private var mAlarmToneList: List<AlarmSoundItemData>? = null
    /**
     * Stays null until a row is tapped; while it is null, save writes nothing and skips the base
     * class hook.
     */
    private var mSelectedAlarmTone: AlarmSoundItemData? = null
    override fun onSoundSelected(soundItem: AlarmSoundItemData?) {
        mSelectedAlarmTone = soundItem
        val alarmType = args.alarmType

        // The raw tone below is picked by comparing this label with the same string resources, so
        // the tone follows the alarm type only through these strings.
        val alarmString = when(alarmType) {
            AlarmType.lowGlucose.rawValue -> {getString(R.string.alarm_low_glucose)}
            AlarmType.highGlucose.rawValue -> {getString(R.string.alarm_high_glucose)}
            AlarmType.signalLoss.rawValue -> {getString(R.string.alarm_signal_loss)}
            else -> ""
        }
        // Index 0, the first entry of the tone array, plays a tone packaged with the app; every
        // other index uses the system default notification sound.
        if (soundItem!!.alarmSoundIndex == 0) {
            val resourceId: Int = if (alarmString == getString(R.string.alarm_low_glucose)) {
                R.raw.low_alarm_custom_tone
            } else if (alarmString == getString(R.string.alarm_high_glucose)) {
                R.raw.high_alarm_custom_tone
            } else {
                R.raw.signal_loss_alarm_custom_tone
            }
             uri = Uri.parse(
                String.format(
                    "android.resource://%s/%s",
                    context?.packageName,
                    resourceId
                )
            )
        } else {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
    }

    private var uri: Uri? = null
    /**
     * Position of the entry matching the saved sound, passed to the adapter as its initial
     * selection; it stays 0 if no name matches.
     */
    private var currentlySelectedIndex = 0

    private fun initClickListeners() {
        binding.cancelAction.setOnClickListener{ onCancelClick() }
        binding.saveAction.setOnClickListener{ onSaveClick() }
    }

    /**
     * The config is set up first because prepareSoundList reads alarmConfig.value to decide which
     * rows to add and preselect.
     */
    private fun observeUi() {
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        initClickListeners()
        prepareSoundList()
    }

    private fun onCancelClick() {
        onBackPressed()
    }

    private fun onSaveClick() {
        // soundType receives the list index and soundSetting the tone name, the same name
        // prepareSoundList later matches to preselect a row.
        val soundSetting = mSelectedAlarmTone?.alarmSoundIndex
        val updatedSound = mSelectedAlarmTone?.alarmSoundName

        if(soundSetting != null && updatedSound != null){
            val config = alarmConfigurationViewModel.alarmConfig.value
            config?.let{
                // Launched in lifecycleScope, so the coroutine is cancelled when the fragment's
                // lifecycle is destroyed.
                lifecycleScope.launch {
                    // The alarm update runs off the main thread; navigation happens once it is done
                    withContext(Dispatchers.IO) {
                        val newConfig = config.toAlarmConfigEntity().apply {
                            this.soundType = soundSetting
                            this.soundSetting = updatedSound
                        }
                        alarmConfigurationViewModel.updateAlarm(newConfig, tridentMainViewModel)
                        newConfig
                    }
                    onBackPressed()
                }
            }
        }
        // Runs at once with the tone name, without waiting for the write above, and also runs when
        // the config is null.
        updatedSound?.let { super.onSaveClick(it) }
    }

    /*
    Populate List : Alarm Sound List
    */
    private fun populateAdapter() {
        mRecyclerView = binding.soundListView
        mRecyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        // With no tone list the adapter is null, so the RecyclerView shows nothing.
        val mAdapter = mAlarmToneList?.let { AlarmSoundAdapter(it, this, currentlySelectedIndex) }
        mRecyclerView.adapter = mAdapter
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    private fun prepareSoundList() {
        // A tone's stored index is its position in this array, so reordering the array changes
        // saved indices and which tone is the bundled one.
        val alarmTones = resources.getStringArray(R.array.alarmToneList)

        mAlarmToneList = ArrayList()
        for (i in alarmTones.indices) {
            val toneInfo = AlarmSoundItemData()

            val alarmTone = alarmTones[i]
            toneInfo.alarmSoundName = alarmTone
            toneInfo.isSelected.set(false)
            toneInfo.alarmSoundIndex = i

            val config = alarmConfigurationViewModel.alarmConfig.value
            // Rows are added only while the view model holds a config. For example, if the saved
            // setting equals the third name, currentlySelectedIndex becomes 2 and that row starts
            // selected.
            config?.let{
                if (alarmTone == config.soundSetting) {
                    currentlySelectedIndex = i
                    toneInfo.isSelected.set(true)
                }
                (mAlarmToneList as ArrayList<AlarmSoundItemData>).add(toneInfo)
                populateAdapter()
            }
        }

    }

    override fun onActionClick() {
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AlarmSetupSoundBinding.inflate(
            inflater,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // menuName is used as the string resource id for the toolbar title.
        binding.soundtoolbar.alarmactionbar.showTitleResWithNavigation(this, args.menuName, R.drawable.ic_arrow_back)
        observeUi()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
