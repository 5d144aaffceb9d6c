/*
 * Holds typed references to the fragment_startup_welcome layout under a FrameLayout root. The
 * views are a Lottie animation view, a ViewPager2 with a CircleIndicator3, two buttons and two
 * container layouts. inflate builds the hierarchy and passes its root to bind. bind looks up seven
 * children in a fixed order, breaks out at the first missing one and throws naming it; otherwise
 * it returns an immutable holder. There is no nested binding, so every field comes from a direct
 * lookup against the root.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottLayout;
import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.gb.R;

import me.relex.circleindicator.CircleIndicator3;

public final class StartupWelcomeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView abbottLogoAnimation;

  /**
   * The class holds this indicator and welcomeViewPager side by side but does not connect them.
   */
  @NonNull
  public final CircleIndicator3 appTourIndicator;

  @NonNull
  public final AbbottButtonView btnAppTourSignIn;

  @NonNull
  public final AbbottButtonView btnGetStartedNow;

  @NonNull
  public final LinearLayout mainAppTourContent;

  @NonNull
  public final AbbottLayout signContentLayout;

  @NonNull
  public final ViewPager2 welcomeViewPager;

  /**
   * Private; bind calls it only after all seven lookups return non-null.
   */
  private StartupWelcomeBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView abbottLogoAnimation,
      @NonNull CircleIndicator3 appTourIndicator, @NonNull AbbottButtonView btnAppTourSignIn,
      @NonNull AbbottButtonView btnGetStartedNow, @NonNull LinearLayout mainAppTourContent,
      @NonNull AbbottLayout signContentLayout, @NonNull ViewPager2 welcomeViewPager) {
    this.rootView = rootView;
    this.abbottLogoAnimation = abbottLogoAnimation;
    this.appTourIndicator = appTourIndicator;
    this.btnAppTourSignIn = btnAppTourSignIn;
    this.btnGetStartedNow = btnGetStartedNow;
    this.mainAppTourContent = mainAppTourContent;
    this.signContentLayout = signContentLayout;
    this.welcomeViewPager = welcomeViewPager;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartupWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching hands bind the layout root rather than the parent. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_startup_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartupWelcomeBinding bind(@NonNull View rootView) {
    // Set before each lookup so the code after the labeled block can name the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.abbottLogoAnimation;
      LottieAnimationView abbottLogoAnimation = rootView.findViewById(id);
      if (abbottLogoAnimation == null) {
        break missingId;
      }

      id = R.id.appTourIndicator;
      CircleIndicator3 appTourIndicator = rootView.findViewById(id);
      if (appTourIndicator == null) {
        break missingId;
      }

      id = R.id.btnAppTourSignIn;
      AbbottButtonView btnAppTourSignIn = rootView.findViewById(id);
      if (btnAppTourSignIn == null) {
        break missingId;
      }

      id = R.id.btnGetStartedNow;
      AbbottButtonView btnGetStartedNow = rootView.findViewById(id);
      if (btnGetStartedNow == null) {
        break missingId;
      }

      // The ID is snake_case while the field is camelCase; the lookup depends on the ID name
      // matching the layout, not on the field name.
      id = R.id.main_app_tour_content;
      LinearLayout mainAppTourContent = rootView.findViewById(id);
      if (mainAppTourContent == null) {
        break missingId;
      }

      id = R.id.signContentLayout;
      AbbottLayout signContentLayout = rootView.findViewById(id);
      if (signContentLayout == null) {
        break missingId;
      }

      id = R.id.welcomeViewPager;
      ViewPager2 welcomeViewPager = rootView.findViewById(id);
      if (welcomeViewPager == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; otherwise ClassCastException is
      // thrown here.
      return new StartupWelcomeBinding((FrameLayout) rootView, abbottLogoAnimation,
          appTourIndicator, btnAppTourSignIn, btnGetStartedNow, mainAppTourContent,
          signContentLayout, welcomeViewPager);
    }
    // Example: if btnGetStartedNow is missing, the first three lookups succeed, id stays
    // R.id.btnGetStartedNow, and that resource name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
