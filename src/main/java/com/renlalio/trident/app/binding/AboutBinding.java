/*
 * Holds direct references to the views of the about screen, built from R.layout.fragment_about.
 * inflate creates the view tree and passes its root to bind. bind finds each required view by id,
 * wraps the toolbar view in a ToolbarBinding, and only then calls the private constructor. As a
 * result, an instance exists only when every view was found. Callers read the public final fields
 * and use getRoot() as the screen's content, and the fields stay tied to the views of that one
 * tree.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

/**
 * Instances come only from bind, which checks every view first, so none of the fields below is
 * null once an object exists.
 */
public final class AboutBinding {
  /**
   * The layout's root, kept private and exposed through getRoot(); bind casts it to LinearLayout,
   * so the layout's root must be of that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AbbottTextView appCountry;

  @NonNull
  public final AbbottTextView appNameValue;

  @NonNull
  public final ImageView buildDateIcon;

  @NonNull
  public final TextView buildDateLabel;

  @NonNull
  public final ImageView ceMark;

  @NonNull
  public final AbbottTextView customerSupport;

  @NonNull
  public final ImageView ecrepIcon;

  /**
   * Declared as the custom text view type, so the view with this id must be of that class or a
   * subclass, not a plain TextView.
   */
  @NonNull
  public final AbbottTextView last3sensors;

  @NonNull
  public final TextView mailingAddress;

  @NonNull
  public final TextView manufacturerAddress;

  @NonNull
  public final ImageView manufacturerAddressIcon;

  @NonNull
  public final ImageView medicalDeviceImage;

  @NonNull
  public final TextView medicalDeviceLabel;

  @NonNull
  public final AbbottTextView osVersion;

  @NonNull
  public final AbbottTextView partOfSystemText;

  @NonNull
  public final AbbottTextView phoneModel;

  @NonNull
  public final AbbottTextView productStandardNumberLabel;

  @NonNull
  public final AbbottTextView productStandardNumberValue;

  @NonNull
  public final AbbottTextView registrationNumberLabel;

  @NonNull
  public final AbbottTextView registrationNumberValue;

  @NonNull
  public final TextView skuNumber;

  @NonNull
  public final AbbottTextView softwareFullVersion;

  @NonNull
  public final AbbottTextView softwareReleaseVersion;

  /**
   * Holds a nested binding rather than the toolbar View itself, so views inside the toolbar are
   * reached through this object.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final AbbottTextView udiLabel;

  @NonNull
  public final AbbottTextView udiValue;

  /**
   * Only stores its arguments with no checks, because bind has already found every view before
   * calling it.
   */
  private AboutBinding(@NonNull LinearLayout rootView, @NonNull AbbottTextView appCountry,
      @NonNull AbbottTextView appNameValue, @NonNull ImageView buildDateIcon,
      @NonNull TextView buildDateLabel, @NonNull ImageView ceMark,
      @NonNull AbbottTextView customerSupport, @NonNull ImageView ecrepIcon,
      @NonNull AbbottTextView last3sensors, @NonNull TextView mailingAddress,
      @NonNull TextView manufacturerAddress, @NonNull ImageView manufacturerAddressIcon,
      @NonNull ImageView medicalDeviceImage, @NonNull TextView medicalDeviceLabel,
      @NonNull AbbottTextView osVersion, @NonNull AbbottTextView partOfSystemText,
      @NonNull AbbottTextView phoneModel, @NonNull AbbottTextView productStandardNumberLabel,
      @NonNull AbbottTextView productStandardNumberValue,
      @NonNull AbbottTextView registrationNumberLabel,
      @NonNull AbbottTextView registrationNumberValue, @NonNull TextView skuNumber,
      @NonNull AbbottTextView softwareFullVersion, @NonNull AbbottTextView softwareReleaseVersion,
      @NonNull ToolbarBinding toolbar, @NonNull AbbottTextView udiLabel,
      @NonNull AbbottTextView udiValue) {
    this.rootView = rootView;
    this.appCountry = appCountry;
    this.appNameValue = appNameValue;
    this.buildDateIcon = buildDateIcon;
    this.buildDateLabel = buildDateLabel;
    this.ceMark = ceMark;
    this.customerSupport = customerSupport;
    this.ecrepIcon = ecrepIcon;
    this.last3sensors = last3sensors;
    this.mailingAddress = mailingAddress;
    this.manufacturerAddress = manufacturerAddress;
    this.manufacturerAddressIcon = manufacturerAddressIcon;
    this.medicalDeviceImage = medicalDeviceImage;
    this.medicalDeviceLabel = medicalDeviceLabel;
    this.osVersion = osVersion;
    this.partOfSystemText = partOfSystemText;
    this.phoneModel = phoneModel;
    this.productStandardNumberLabel = productStandardNumberLabel;
    this.productStandardNumberValue = productStandardNumberValue;
    this.registrationNumberLabel = registrationNumberLabel;
    this.registrationNumberValue = registrationNumberValue;
    this.skuNumber = skuNumber;
    this.softwareFullVersion = softwareFullVersion;
    this.softwareReleaseVersion = softwareReleaseVersion;
    this.toolbar = toolbar;
    this.udiLabel = udiLabel;
    this.udiValue = udiValue;
  }

  /**
   * Returns the exact view that was passed to bind, so attaching it shows the same views the
   * fields point to.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true LayoutInflater returns the
    // parent instead of the layout's own root, and bind must search from that root; a non-null
    // parent still supplies layout params during inflation.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    // Attaching is done by hand after inflation, which needs a non-null parent whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout whose subtree holds every id below; findViewById searches the
   * view itself and all its descendants.
   */
  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id keeps the last id tried, so after a break it names the view that was absent, and later
    // views are never looked up; the label and the String variable below can share the name
    // missingId because Java keeps labels in a separate namespace.
    missingId: {
      id = R.id.appCountry;
      // findViewById casts its result to the declared type, so a view with this id but an
      // incompatible class throws ClassCastException here instead of yielding null.
      AbbottTextView appCountry = rootView.findViewById(id);
      if (appCountry == null) {
        break missingId;
      }

      id = R.id.appNameValue;
      AbbottTextView appNameValue = rootView.findViewById(id);
      if (appNameValue == null) {
        break missingId;
      }

      id = R.id.buildDateIcon;
      ImageView buildDateIcon = rootView.findViewById(id);
      if (buildDateIcon == null) {
        break missingId;
      }

      id = R.id.buildDateLabel;
      TextView buildDateLabel = rootView.findViewById(id);
      if (buildDateLabel == null) {
        break missingId;
      }

      id = R.id.ceMark;
      ImageView ceMark = rootView.findViewById(id);
      if (ceMark == null) {
        break missingId;
      }

      id = R.id.customerSupport;
      AbbottTextView customerSupport = rootView.findViewById(id);
      if (customerSupport == null) {
        break missingId;
      }

      id = R.id.ecrep_icon;
      ImageView ecrepIcon = rootView.findViewById(id);
      if (ecrepIcon == null) {
        break missingId;
      }

      id = R.id.last3sensors;
      AbbottTextView last3sensors = rootView.findViewById(id);
      if (last3sensors == null) {
        break missingId;
      }

      id = R.id.mailingAddress;
      TextView mailingAddress = rootView.findViewById(id);
      if (mailingAddress == null) {
        break missingId;
      }

      id = R.id.manufacturerAddress;
      TextView manufacturerAddress = rootView.findViewById(id);
      if (manufacturerAddress == null) {
        break missingId;
      }

      id = R.id.manufacturerAddressIcon;
      ImageView manufacturerAddressIcon = rootView.findViewById(id);
      if (manufacturerAddressIcon == null) {
        break missingId;
      }

      id = R.id.medicalDeviceImage;
      ImageView medicalDeviceImage = rootView.findViewById(id);
      if (medicalDeviceImage == null) {
        break missingId;
      }

      id = R.id.medicalDeviceLabel;
      TextView medicalDeviceLabel = rootView.findViewById(id);
      if (medicalDeviceLabel == null) {
        break missingId;
      }

      id = R.id.osVersion;
      AbbottTextView osVersion = rootView.findViewById(id);
      if (osVersion == null) {
        break missingId;
      }

      id = R.id.partOfSystemText;
      AbbottTextView partOfSystemText = rootView.findViewById(id);
      if (partOfSystemText == null) {
        break missingId;
      }

      id = R.id.phoneModel;
      AbbottTextView phoneModel = rootView.findViewById(id);
      if (phoneModel == null) {
        break missingId;
      }

      id = R.id.productStandardNumberLabel;
      AbbottTextView productStandardNumberLabel = rootView.findViewById(id);
      if (productStandardNumberLabel == null) {
        break missingId;
      }

      id = R.id.productStandardNumberValue;
      AbbottTextView productStandardNumberValue = rootView.findViewById(id);
      if (productStandardNumberValue == null) {
        break missingId;
      }

      id = R.id.registrationNumberLabel;
      AbbottTextView registrationNumberLabel = rootView.findViewById(id);
      if (registrationNumberLabel == null) {
        break missingId;
      }

      id = R.id.registrationNumberValue;
      AbbottTextView registrationNumberValue = rootView.findViewById(id);
      if (registrationNumberValue == null) {
        break missingId;
      }

      id = R.id.skuNumber;
      TextView skuNumber = rootView.findViewById(id);
      if (skuNumber == null) {
        break missingId;
      }

      id = R.id.softwareFullVersion;
      AbbottTextView softwareFullVersion = rootView.findViewById(id);
      if (softwareFullVersion == null) {
        break missingId;
      }

      id = R.id.softwareReleaseVersion;
      AbbottTextView softwareReleaseVersion = rootView.findViewById(id);
      if (softwareReleaseVersion == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because it is only handed to ToolbarBinding.bind; the nested
      // binding, not the View, is what gets stored.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.udiLabel;
      AbbottTextView udiLabel = rootView.findViewById(id);
      if (udiLabel == null) {
        break missingId;
      }

      id = R.id.udiValue;
      AbbottTextView udiValue = rootView.findViewById(id);
      if (udiValue == null) {
        break missingId;
      }

      // Reached only after all lookups succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new AboutBinding((LinearLayout) rootView, appCountry, appNameValue, buildDateIcon,
          buildDateLabel, ceMark, customerSupport, ecrepIcon, last3sensors, mailingAddress,
          manufacturerAddress, manufacturerAddressIcon, medicalDeviceImage, medicalDeviceLabel,
          osVersion, partOfSystemText, phoneModel, productStandardNumberLabel,
          productStandardNumberValue, registrationNumberLabel, registrationNumberValue, skuNumber,
          softwareFullVersion, softwareReleaseVersion, binding_toolbar, udiLabel, udiValue);
    }
    // getResourceName turns the int id into its full package:type/entry name; for example, if only
    // udiValue is absent, every earlier lookup succeeded, id equals R.id.udiValue, and the message
    // ends in id/udiValue.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a caller never receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
