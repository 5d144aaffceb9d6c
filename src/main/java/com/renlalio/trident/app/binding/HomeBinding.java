/*
 * Holds typed references to the fragment_home layout, including a content FrameLayout, sensor-life
 * text and light-bar views, a ViewStub and a nested toolbar binding. inflate builds the hierarchy
 * and passes the root to bind. bind checks six children in order and throws, naming the first
 * missing ID. homeFragmentLayout is not looked up: it is the root view cast to ConstraintLayout,
 * so it and getRoot return the same object.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.LightBarView;
import com.freestylelibre3.app.gb.R;

public final class HomeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout homeContent;

  @NonNull
  public final ConstraintLayout homeFragmentLayout;

  @NonNull
  public final TextView homeSensorLifeDuration;

  /**
   * Refers to the stub itself. A ViewStub removes itself from its parent when inflated, so after
   * that this field no longer points at a view in the hierarchy.
   */
  @NonNull
  public final ViewStub newsensorStub;

  @NonNull
  public final LightBarView sensorLifeLights;

  @NonNull
  public final TextView sensorLifeText;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private; only bind constructs this, after all six lookups succeed.
   */
  private HomeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout homeContent,
      @NonNull ConstraintLayout homeFragmentLayout, @NonNull TextView homeSensorLifeDuration,
      @NonNull ViewStub newsensorStub, @NonNull LightBarView sensorLifeLights,
      @NonNull TextView sensorLifeText, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.homeContent = homeContent;
    this.homeFragmentLayout = homeFragmentLayout;
    this.homeSensorLifeDuration = homeSensorLifeDuration;
    this.newsensorStub = newsensorStub;
    this.sensorLifeLights = sensorLifeLights;
    this.sensorLifeText = sensorLifeText;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching separately keeps bind working on the inflated root rather than on the parent. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so a break leaves it naming the missing view.
    int id;
    missingId: {
      id = R.id.homeContent;
      FrameLayout homeContent = rootView.findViewById(id);
      if (homeContent == null) {
        break missingId;
      }

      // Same object as rootView, cast without a lookup, so id still holds R.id.homeContent here. A
      // root that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout homeFragmentLayout = (ConstraintLayout) rootView;

      id = R.id.home_sensor_life_duration;
      TextView homeSensorLifeDuration = rootView.findViewById(id);
      if (homeSensorLifeDuration == null) {
        break missingId;
      }

      id = R.id.newsensor_stub;
      ViewStub newsensorStub = rootView.findViewById(id);
      if (newsensorStub == null) {
        break missingId;
      }

      id = R.id.sensorLifeLights;
      LightBarView sensorLifeLights = rootView.findViewById(id);
      if (sensorLifeLights == null) {
        break missingId;
      }

      id = R.id.sensorLifeText;
      TextView sensorLifeText = rootView.findViewById(id);
      if (sensorLifeText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Wrapped in ToolbarBinding so the toolbar's inner views are reached through that object.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new HomeBinding((ConstraintLayout) rootView, homeContent, homeFragmentLayout,
          homeSensorLifeDuration, newsensorStub, sensorLifeLights, sensorLifeText, binding_toolbar);
    }
    // If sensorLifeLights is missing, id is R.id.sensorLifeLights at the break, and its resource
    // name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
