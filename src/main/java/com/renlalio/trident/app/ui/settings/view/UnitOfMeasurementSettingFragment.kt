/*
 * Shows the stored country label and glucose unit label from NutritionSettings as read-only text,
 * with no way to edit them. onCreateView inflates the binding, and onViewCreated then fills the
 * toolbar and labels. The OK button and the toolbar back arrow both just call onBackPressed.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renlalio.trident.app.binding.FragmentUnitOfMeasurementSettingsBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.nutrition.settings.NutritionSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.gb.R

class UnitOfMeasurementSettingFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

  private lateinit var binding: FragmentUnitOfMeasurementSettingsBinding
  private val settingsManager = NutritionSettings

  private fun initializeUi() {
    binding.toolbar.toolbarLayout.showTitleResWithNavigation(
      this,
      R.string.unitOfMeasurementTitle,
      R.drawable.ic_arrow_back
    )

    // Both labels are read once when the view is created and are not refreshed while the screen
    // stays open.
    binding.txtCountryName.text = settingsManager.formattedLabel
    binding.txtUnits.text = settingsManager.glucoseUnitLabel

    binding.btnUnitMeasurementOk.setOnClickListener {
      onBackPressed()
    }
  }

  override fun onActionClick() {
    super<AppToolbar.NavigationClickListener>.onActionClick()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = FragmentUnitOfMeasurementSettingsBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onNavigationClick() {
    onBackPressed()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initializeUi()
  }
}
