/*
 * Builds the note entry screen, fills it from an existing note when one is being edited, and turns
 * the checked sections into a stored note. onViewCreated first reads the arguments into
 * originalNote and dateTime, then sets up each section so that its checkbox shows or hides its
 * input groups, and only after that copies the original note into the fields. Done runs saveNote,
 * which reads and checks every checked amount before it touches the repository, so a field with an
 * invalid amount leaves storage unchanged. On success the screen goes back. The carbohydrate unit
 * and its input rules are set in setUpFood and later used by saveNote.
 */
package com.renlalio.trident.app.ui.logbook.view

import android.os.Bundle
import android.text.format.DateUtils
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.renlalio.trident.app.alarm.BannerViewModel
import com.renlalio.trident.app.alarms.detection.NoteRepository
import com.renlalio.trident.app.binding.NotesEntryBinding
import com.renlalio.trident.app.carbs.units.CarbohydrateUnit
import com.renlalio.trident.app.entities.NoteElementEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.formatters.CarbFormat
import com.renlalio.trident.app.formatters.FoodTypeLabels
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.logbook.LogbookRegistry
import com.renlalio.trident.app.logbook.model.ExerciseIntensity
import com.renlalio.trident.app.logbook.model.LogEntryType
import com.renlalio.trident.app.logbook.model.MealType
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.sensor.RealmInitializer
import com.renlalio.trident.app.settings.constants.AppConstants
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.freestylelibre3.app.gb.R
import io.realm.RealmList
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Adds a note (food with carbohydrates, rapid and long insulin, exercise, comment) at the time
 * passed in DATE_TIME, or, with editLogBook and a NOTE id, replaces that note with the entered
 * one. Done stores the note and queues its upload; discard and back leave without storing.
 */
class NoteEntryFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: NotesEntryBinding
    /**
     * Read from the nutrition settings in setUpFood; saveNote uses it to decide whether the carb
     * amount is stored as grams or as servings.
     */
    private lateinit var carbsUnit: CarbohydrateUnit
    /**
     * Holds the pattern, limits, error message and allowed characters for the carb field, all
     * derived from carbsUnit.
     */
    private lateinit var carbsInputConfig: CarbsInputConfig
    /**
     * Set once in readArguments and used both for the header and for the stored timestamps.
     */
    private lateinit var dateTime: DateTime
    /**
     * Non-null only when editing. It chooses the title, the reading banner, the prefilled fields
     * and the stored copy that is deleted on save.
     */
    private var originalNote: NotesEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NotesEntryBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because the title, showReading and fillFromNote all depend on
        // originalNote and dateTime.
        readArguments()
        binding.toolbar.toolbarLayout.showTitleResWithNavigation(
            this,
            if (originalNote != null) R.string.editNote else R.string.addNote,
            R.drawable.ic_arrow_back
        )
        showDateTime()
        showReading()
        setUpFood()
        setUpInsulin(binding.fastInsulinCheckbox, binding.fastInsulinGroup, binding.edtFastInsulinField)
        setUpInsulin(binding.slowInsulinCheckbox, binding.slowInsulinGroup, binding.edtSlowInsulinField)
        setUpExercise()
        // Filled last so that checking a box fires the listeners set up above and shows its
        // groups. The exercise pickers also already have their ranges when they receive values.
        originalNote?.let { fillFromNote(it) }

        binding.btnNoteDiscard.setOnClickListener { onBackPressed() }
        binding.btnNoteDone.setOnClickListener {
            // The screen stays open when saveNote returns false, so the field error remains in
            // view.
            if (saveNote()) onBackPressed()
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    private fun readArguments() {
        val args = arguments
        if (args != null && args.getBoolean("editLogBook", false) && args.containsKey("com.freestylelibre3.app.gb.extras.NOTE")) {
            // As on the logbook detail screen, the cached logbook list is searched before the
            // repository.
            val noteId = args.getInt("com.freestylelibre3.app.gb.extras.NOTE")
            originalNote = LogbookRegistry.allNotesList?.firstOrNull { it.id == noteId }
                ?: NoteRepository.getNoteById(noteId)
        }
        // An explicit DATE_TIME argument wins, even when editing. Without it, the time is the
        // original note's UTC timestamp in that note's own zone, and otherwise the current time.
        dateTime = args?.getSerializable("com.freestylelibre3.app.gb.extras.DATE_TIME") as? DateTime
            ?: originalNote?.let { DateTime(it.timestampUTC).withZone(DateTimeZone.forID(it.timeZone)) }
            ?: DateTime.now()
    }

    private fun showDateTime() {
        binding.noteDetailHeader.txtNoteDate.text = DateUtils.formatDateTime(
            context,
            dateTime.millis,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_SHOW_DATE or
                DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_MONTH
        )
        binding.noteDetailHeader.txtNoteTime.text =
            DateUtils.formatDateTime(context, dateTime.millis, DateUtils.FORMAT_SHOW_TIME)
    }

    // A note made on a reading shows that reading above the entries.
    private fun showReading() {
        val reading = originalNote?.glucoseReading
        if (reading == null) {
            binding.scanResultStateLinearLayout.visibility = View.GONE
            binding.scanResultStateLayout.scanResultState.visibility = View.GONE
            return
        }
        // The view model is scoped to this fragment.
        val bannerViewModel = ViewModelProvider(this)[BannerViewModel::class.java]
        bannerViewModel.setEditReading(reading)
        binding.scanResultStateLayout.scanResultState.setGlucoseLevelClassification(bannerViewModel.glucoseClassification)
        binding.scanResultStateLayout.scanResultTrend.setGlucoseLevelClassification(bannerViewModel)
        // While the reading banner is shown, the date and time header is hidden.
        binding.noteDetailHeader.noteDetailHeaderContainer.visibility = View.GONE
    }

    private fun setUpFood() {
        // Falls back to grams when no unit is set.
        carbsUnit = NutritionSettings.getCarbUnit() ?: CarbohydrateUnit.GRAMS
        carbsInputConfig = CarbsInputConfig.createForUnit(carbsUnit)
        binding.txtCarbType.setText(CarbFormat.getCarbsLabelRes(carbsUnit))
        // Restricts only which characters can be typed; the full pattern and the limits are
        // checked later in readAmount.
        binding.edtFoodCarb.keyListener = DigitsKeyListener.getInstance(getString(carbsInputConfig.digitsResource))
        binding.spnrFoodType.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            MealType.values().map { FoodTypeLabels.getLabel(requireContext(), it) }
        )
        showGroupWhenChecked(binding.chkFoodNote, binding.foodGroupLayout, binding.foodCarbGroup)
    }

    private fun setUpInsulin(checkBox: CheckBox, group: View, field: EditText) {
        field.keyListener = DigitsKeyListener.getInstance(getString(R.string.editTextDigitsDecimalSeparators))
        showGroupWhenChecked(checkBox, group)
    }

    private fun setUpExercise() {
        binding.spnrExerciseIntensity.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            ExerciseIntensity.values().map { getString(it.getStringResId()) }
        )
        // Hours run from 0 to 23 and minutes from 0 to 59, so the longest duration that can be
        // entered is 23 h 59 min, or 1439 minutes.
        binding.exerciseHoursPicker.minValue = 0
        binding.exerciseHoursPicker.maxValue = 23
        binding.exerciseMinutesPicker.minValue = 0
        binding.exerciseMinutesPicker.maxValue = 59
        showGroupWhenChecked(binding.exerciseCheckBox, binding.exerciseGroup, binding.exerciseTimeGroup)
    }

    private fun showGroupWhenChecked(checkBox: CheckBox, vararg groups: View) {
        // Sets the initial visibility from the current check, then keeps it in step with later
        // changes.
        groups.forEach { it.visibility = if (checkBox.isChecked) View.VISIBLE else View.GONE }
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            groups.forEach { it.visibility = if (isChecked) View.VISIBLE else View.GONE }
        }
    }

    private fun fillFromNote(note: NotesEntity) {
        note.foodType()?.let { mealType ->
            binding.chkFoodNote.isChecked = true
            binding.spnrFoodType.setSelection(mealType.ordinal)
            // Grams are kept in the value and servings in the serving size of the food element.
            val amount = if (note.foodsCarbUnit == CarbohydrateUnit.SERVINGS) note.foodServingSize else note.foodGramsCarbs
            // A zero or missing amount leaves the field empty rather than showing 0.
            if (amount != null && amount != 0.0) {
                binding.edtFoodCarb.setText(CarbFormat.format(note.foodsCarbUnit, amount))
            }
        }
        note.fastInsulinDose?.let {
            binding.fastInsulinCheckbox.isChecked = true
            binding.edtFastInsulinField.setText(formatDose(it))
        }
        note.slowInsulinDose?.let {
            binding.slowInsulinCheckbox.isChecked = true
            binding.edtSlowInsulinField.setText(formatDose(it))
        }
        note.exerciseIntensity()?.let { intensity ->
            binding.exerciseCheckBox.isChecked = true
            binding.spnrExerciseIntensity.setSelection(intensity.ordinal)
            // For example, 95 minutes shows as 1 hour and 35 minutes.
            binding.exerciseHoursPicker.value = note.exerciseDurationInMinutes / 60
            binding.exerciseMinutesPicker.value = note.exerciseDurationInMinutes % 60
        }
        binding.edtNotesComments.setText(note.comment)
    }

    private fun formatDose(dose: Double): String =
        if (dose == Math.floor(dose)) dose.toLong().toString() else dose.toString()

    // Empty text is no amount. Anything else must match the pattern and, when limits are given,
    // lie within them; otherwise the field shows the error and null is returned.
    private fun readAmount(field: EditText, textFormat: String, limits: org.apache.commons.lang3.Range<Double>?, errorMessage: Int): Double? {
        val text = field.text.toString().trim()
        // Returns 0.0 rather than null, so an empty checked field is saved as an amount of zero
        // and does not block saving.
        if (text.isEmpty()) return 0.0
        // The whole text must match textFormat. A comma or an Arabic decimal separator is then
        // turned into a point, so "1,5" reads as 1.5, and a lone separator counts as invalid.
        val value = if (text.matches(Regex(textFormat))) {
            text.replace(',', '.').replace('٫', '.').let { if (it == ".") null else it.toDoubleOrNull() }
        } else null
        // The bounds are inclusive, as with Commons Lang's Range.contains.
        if (value == null || (limits != null && !limits.contains(value))) {
            field.error = getString(errorMessage)
            return null
        }
        return value
    }

    /**
     * Stores the entered note and returns true, or returns false when an amount is not valid. An
     * edit marks the stored original as deleted before the new note is added.
     */
    private fun saveNote(): Boolean {
        // Each checked amount is read before any element is built. The first invalid one returns
        // false, so nothing is deleted or stored.
        val carbs = if (binding.chkFoodNote.isChecked)
            readAmount(binding.edtFoodCarb, carbsInputConfig.textFormat, carbsInputConfig.valueLimits, carbsInputConfig.errorMessage) ?: return false
        else 0.0
        val fastDose = if (binding.fastInsulinCheckbox.isChecked)
            readAmount(binding.edtFastInsulinField, AppConstants.ServingRanges.INSULIN_UNITS_TEXT_FORMAT, null, R.string.errorMsgUnexpected) ?: return false
        else 0.0
        val slowDose = if (binding.slowInsulinCheckbox.isChecked)
            readAmount(binding.edtSlowInsulinField, AppConstants.ServingRanges.INSULIN_UNITS_TEXT_FORMAT, null, R.string.errorMsgUnexpected) ?: return false
        else 0.0

        val elements = RealmList<NoteElementEntity>()
        if (binding.chkFoodNote.isChecked) {
            // When nothing is selected (position -1), the first meal type is used.
            val mealType = MealType.values()[binding.spnrFoodType.selectedItemPosition.coerceAtLeast(0)]
            // With servings as the unit, the amount goes in the second value (the serving size)
            // and the first is zero; otherwise the grams go in the first value.
            elements.add(
                if (carbsUnit == CarbohydrateUnit.SERVINGS)
                    NoteRepository.updateNoteElement(LogEntryType.FOOD.getRawValue(), mealType.getRawValue(), 0.0, carbs)
                else
                    NoteRepository.updateNoteElement(LogEntryType.FOOD.getRawValue(), mealType.getRawValue(), carbs, 0.0)
            )
        }
        if (binding.fastInsulinCheckbox.isChecked) {
            // Insulin elements carry no subtype (0) and hold the dose as their value.
            elements.add(NoteRepository.updateNoteElement(LogEntryType.FAST_INSULIN.getRawValue(), 0, fastDose, 0.0))
        }
        if (binding.slowInsulinCheckbox.isChecked) {
            elements.add(NoteRepository.updateNoteElement(LogEntryType.SLOW_INSULIN.getRawValue(), 0, slowDose, 0.0))
        }
        if (binding.exerciseCheckBox.isChecked) {
            val intensity = ExerciseIntensity.values()[binding.spnrExerciseIntensity.selectedItemPosition.coerceAtLeast(0)]
            // For example, 1 hour and 20 minutes is stored as 80.0, with the intensity ordinal as
            // the subtype.
            val minutes = binding.exerciseHoursPicker.value * 60 + binding.exerciseMinutesPicker.value
            elements.add(NoteRepository.updateNoteElement(LogEntryType.EXERCISE.getRawValue(), intensity.ordinal, minutes.toDouble(), 0.0))
        }
        // A blank comment is stored as null.
        val comment = binding.edtNotesComments.text.toString().takeIf { it.isNotBlank() }

        originalNote?.let { original ->
            // The stored copy, read without the time zone adjustment, is the one marked deleted.
            // A note the logbook made from an alarm reading is not stored; its id may belong to a
            // stored note of another reading, which is left alone.
            NoteRepository.getNotesByIdList(listOf(original.id)).firstOrNull {
                it.glucoseReading?.id == original.glucoseReading?.id
            }?.let { stored ->
                stored.isDeleted = true
                NoteRepository.deleteNote(stored)
                // Sends an upload event for the id of the note just marked deleted.
                EventBus.getInstance().sendEvent(LVDataUploadEvent(stored.id, RealmInitializer.EventType.NOTE))
            }
        }

        // The edited entry is written as a new note that carries the original's reading. The local
        // and UTC timestamps both take dateTime's milliseconds, and the zone id is kept alongside
        // them.
        val note = NotesEntity(
            timestampUTC = dateTime.millis,
            timestampLocal = dateTime.millis,
            timeZone = dateTime.zone.id,
            comment = comment,
            glucoseReading = originalNote?.glucoseReading,
            noteElements = elements
        )
        val saved = NoteRepository.updateNote(note)
        // Uses the id of the note that updateNote returns, not the entity built above.
        EventBus.getInstance().sendEvent(LVDataUploadEvent(saved.id, RealmInitializer.EventType.NOTE))
        return true
    }
}
