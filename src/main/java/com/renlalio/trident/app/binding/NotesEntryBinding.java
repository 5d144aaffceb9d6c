/*
 * Builds a typed holder for the notes entry screen. It covers buttons, checkboxes, text fields,
 * spinners and number pickers, the layouts that group them, and three nested holders for included
 * sections. inflate inflates the layout and hands the root to bind. bind looks up every required
 * child by ID in a fixed order, returns once all are found, and otherwise throws naming the first
 * missing one. The instance carries only references and has no behaviour of its own beyond
 * getRootView, so screen logic reads and wires up the public fields.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.BetterNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class NotesEntryBinding {
  /**
   * The layout root, which bind casts to ConstraintLayout only at the final construction step.
   */
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnNoteDiscard;

  public final AbbottButtonView btnNoteDone;

  public final CheckBox chkFoodNote;

  /**
   * Typed as plain View because bind stores the found view without a cast. Any view type with this
   * ID is accepted; only its presence is checked.
   */
  public final View dividerLine;

  public final EditText edtFastInsulinField;

  public final EditText edtFoodCarb;

  public final EditText edtNotesComments;

  public final EditText edtSlowInsulinField;

  public final CheckBox exerciseCheckBox;

  public final RelativeLayout exerciseGroup;

  /**
   * The hours and minutes pickers are both cast to BetterNumberPicker in bind, so the views at
   * those IDs must be that class or a subclass, or bind fails with ClassCastException.
   */
  public final BetterNumberPicker exerciseHoursPicker;

  public final BetterNumberPicker exerciseMinutesPicker;

  public final LinearLayout exerciseTimeGroup;

  public final CheckBox fastInsulinCheckbox;

  public final LinearLayout fastInsulinGroup;

  public final LinearLayout foodCarbGroup;

  public final LinearLayout foodGroupLayout;

  /**
   * Nested holder built by NoteDetailHeaderBinding.bind from the included header view, giving
   * access to that section's own views.
   */
  public final NoteDetailHeaderBinding noteDetailHeader;

  /**
   * Nested holder for the included scan result section, built by ScanResultItemBinding.bind. It is
   * separate from scanResultStateLinearLayout, which is a plain LinearLayout found by its own ID.
   */
  public final ScanResultItemBinding scanResultStateLayout;

  public final LinearLayout scanResultStateLinearLayout;

  public final CheckBox slowInsulinCheckbox;

  public final LinearLayout slowInsulinGroup;

  public final Spinner spnrExerciseIntensity;

  public final Spinner spnrFoodType;

  /**
   * Nested holder for the included toolbar, built by ToolbarBinding.bind.
   */
  public final ToolbarBinding toolbar;

  public final TextView txtCarbType;

  /**
   * Private, so instances come only from bind, after each directly looked-up view has passed its
   * null check.
   */
  private NotesEntryBinding(ConstraintLayout rootView,
      AbbottButtonView btnNoteDiscard, AbbottButtonView btnNoteDone,
      CheckBox chkFoodNote, View dividerLine,
      EditText edtFastInsulinField, EditText edtFoodCarb,
      EditText edtNotesComments, EditText edtSlowInsulinField,
      CheckBox exerciseCheckBox, RelativeLayout exerciseGroup,
      BetterNumberPicker exerciseHoursPicker,
      BetterNumberPicker exerciseMinutesPicker,
      LinearLayout exerciseTimeGroup, CheckBox fastInsulinCheckbox,
      LinearLayout fastInsulinGroup, LinearLayout foodCarbGroup,
      LinearLayout foodGroupLayout,
      NoteDetailHeaderBinding noteDetailHeader,
      ScanResultItemBinding scanResultStateLayout,
      LinearLayout scanResultStateLinearLayout,
      CheckBox slowInsulinCheckbox, LinearLayout slowInsulinGroup,
      Spinner spnrExerciseIntensity, Spinner spnrFoodType,
      ToolbarBinding toolbar, TextView txtCarbType) {
    this.rootView = rootView;
    this.btnNoteDiscard = btnNoteDiscard;
    this.btnNoteDone = btnNoteDone;
    this.chkFoodNote = chkFoodNote;
    this.dividerLine = dividerLine;
    this.edtFastInsulinField = edtFastInsulinField;
    this.edtFoodCarb = edtFoodCarb;
    this.edtNotesComments = edtNotesComments;
    this.edtSlowInsulinField = edtSlowInsulinField;
    this.exerciseCheckBox = exerciseCheckBox;
    this.exerciseGroup = exerciseGroup;
    this.exerciseHoursPicker = exerciseHoursPicker;
    this.exerciseMinutesPicker = exerciseMinutesPicker;
    this.exerciseTimeGroup = exerciseTimeGroup;
    this.fastInsulinCheckbox = fastInsulinCheckbox;
    this.fastInsulinGroup = fastInsulinGroup;
    this.foodCarbGroup = foodCarbGroup;
    this.foodGroupLayout = foodGroupLayout;
    this.noteDetailHeader = noteDetailHeader;
    this.scanResultStateLayout = scanResultStateLayout;
    this.scanResultStateLinearLayout = scanResultStateLinearLayout;
    this.slowInsulinCheckbox = slowInsulinCheckbox;
    this.slowInsulinGroup = slowInsulinGroup;
    this.spnrExerciseIntensity = spnrExerciseIntensity;
    this.spnrFoodType = spnrFoodType;
    this.toolbar = toolbar;
    this.txtCarbType = txtCarbType;
  }

  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root to parent only if attachToParent is true.
   * parent must then be non-null, because addView is called on it. Either way bind receives the
   * layout root.
   */
  public static NotesEntryBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notes_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotesEntryBinding bind(View rootView) {
    // Tracks the ID of the latest lookup, so the message after the block names the view that was
    // actually missing rather than some other entry in the list.
    int id;
    // Every null check breaks out of this labelled block, skipping the constructor call and
    // falling through to the throw. Because the lookups run in a fixed order, only the first
    // absent view is reported even when several are missing.
    missingId: {
      id = R.id.btnNoteDiscard;
      AbbottButtonView btnNoteDiscard = (AbbottButtonView) rootView.findViewById(id);
      if (btnNoteDiscard == null) {
        break missingId;
      }

      id = R.id.btnNoteDone;
      AbbottButtonView btnNoteDone = (AbbottButtonView) rootView.findViewById(id);
      if (btnNoteDone == null) {
        break missingId;
      }

      id = R.id.chkFoodNote;
      CheckBox chkFoodNote = (CheckBox) rootView.findViewById(id);
      if (chkFoodNote == null) {
        break missingId;
      }

      id = R.id.dividerLine;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.edtFastInsulinField;
      EditText edtFastInsulinField = (EditText) rootView.findViewById(id);
      if (edtFastInsulinField == null) {
        break missingId;
      }

      id = R.id.edtFoodCarb;
      EditText edtFoodCarb = (EditText) rootView.findViewById(id);
      if (edtFoodCarb == null) {
        break missingId;
      }

      id = R.id.edtNotesComments;
      EditText edtNotesComments = (EditText) rootView.findViewById(id);
      if (edtNotesComments == null) {
        break missingId;
      }

      id = R.id.edtSlowInsulinField;
      EditText edtSlowInsulinField = (EditText) rootView.findViewById(id);
      if (edtSlowInsulinField == null) {
        break missingId;
      }

      id = R.id.exerciseCheckBox;
      CheckBox exerciseCheckBox = (CheckBox) rootView.findViewById(id);
      if (exerciseCheckBox == null) {
        break missingId;
      }

      id = R.id.exerciseGroup;
      RelativeLayout exerciseGroup = (RelativeLayout) rootView.findViewById(id);
      if (exerciseGroup == null) {
        break missingId;
      }

      id = R.id.exerciseHoursPicker;
      BetterNumberPicker exerciseHoursPicker = (BetterNumberPicker) rootView.findViewById(id);
      if (exerciseHoursPicker == null) {
        break missingId;
      }

      id = R.id.exerciseMinutesPicker;
      BetterNumberPicker exerciseMinutesPicker = (BetterNumberPicker) rootView.findViewById(id);
      if (exerciseMinutesPicker == null) {
        break missingId;
      }

      id = R.id.exerciseTimeGroup;
      LinearLayout exerciseTimeGroup = (LinearLayout) rootView.findViewById(id);
      if (exerciseTimeGroup == null) {
        break missingId;
      }

      id = R.id.fastInsulinCheckbox;
      CheckBox fastInsulinCheckbox = (CheckBox) rootView.findViewById(id);
      if (fastInsulinCheckbox == null) {
        break missingId;
      }

      id = R.id.fastInsulinGroup;
      LinearLayout fastInsulinGroup = (LinearLayout) rootView.findViewById(id);
      if (fastInsulinGroup == null) {
        break missingId;
      }

      id = R.id.foodCarbGroup;
      LinearLayout foodCarbGroup = (LinearLayout) rootView.findViewById(id);
      if (foodCarbGroup == null) {
        break missingId;
      }

      id = R.id.foodGroupLayout;
      LinearLayout foodGroupLayout = (LinearLayout) rootView.findViewById(id);
      if (foodGroupLayout == null) {
        break missingId;
      }

      id = R.id.noteDetailHeader;
      View noteDetailHeader = rootView.findViewById(id);
      if (noteDetailHeader == null) {
        break missingId;
      }
      // The header view is checked for null before it is handed to NoteDetailHeaderBinding.bind,
      // so a missing include is reported here under noteDetailHeader. Checks inside the header are
      // left to that method.
      NoteDetailHeaderBinding binding_noteDetailHeader = NoteDetailHeaderBinding.bind(noteDetailHeader);

      id = R.id.scanResultStateLayout;
      View scanResultStateLayout = rootView.findViewById(id);
      if (scanResultStateLayout == null) {
        break missingId;
      }
      // Same pattern as the header: the included section's root must exist before
      // ScanResultItemBinding.bind wraps it.
      ScanResultItemBinding binding_scanResultStateLayout = ScanResultItemBinding.bind(scanResultStateLayout);

      id = R.id.scanResultStateLinearLayout;
      LinearLayout scanResultStateLinearLayout = (LinearLayout) rootView.findViewById(id);
      if (scanResultStateLinearLayout == null) {
        break missingId;
      }

      id = R.id.slowInsulinCheckbox;
      CheckBox slowInsulinCheckbox = (CheckBox) rootView.findViewById(id);
      if (slowInsulinCheckbox == null) {
        break missingId;
      }

      id = R.id.slowInsulinGroup;
      LinearLayout slowInsulinGroup = (LinearLayout) rootView.findViewById(id);
      if (slowInsulinGroup == null) {
        break missingId;
      }

      id = R.id.spnrExerciseIntensity;
      Spinner spnrExerciseIntensity = (Spinner) rootView.findViewById(id);
      if (spnrExerciseIntensity == null) {
        break missingId;
      }

      id = R.id.spnrFoodType;
      Spinner spnrFoodType = (Spinner) rootView.findViewById(id);
      if (spnrFoodType == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar holder is built only once its view has been found.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtCarbType;
      TextView txtCarbType = (TextView) rootView.findViewById(id);
      if (txtCarbType == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded. A wrong root type therefore
      // surfaces as ClassCastException rather than the missing-view message.
      return new NotesEntryBinding((ConstraintLayout) rootView, btnNoteDiscard, btnNoteDone,
          chkFoodNote, dividerLine, edtFastInsulinField, edtFoodCarb, edtNotesComments,
          edtSlowInsulinField, exerciseCheckBox, exerciseGroup, exerciseHoursPicker,
          exerciseMinutesPicker, exerciseTimeGroup, fastInsulinCheckbox, fastInsulinGroup,
          foodCarbGroup, foodGroupLayout, binding_noteDetailHeader, binding_scanResultStateLayout,
          scanResultStateLinearLayout, slowInsulinCheckbox, slowInsulinGroup, spnrExerciseIntensity,
          spnrFoodType, binding_toolbar, txtCarbType);
    }
    // getResourceName gives a name of the form package:id/entry. For example, if the minutes
    // picker were absent, id would still equal R.id.exerciseMinutesPicker and the message would
    // end in id/exerciseMinutesPicker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
