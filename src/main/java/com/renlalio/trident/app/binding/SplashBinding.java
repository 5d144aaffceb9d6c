/*
 * Gives typed access to the activity_splash layout, whose only required child is a Lottie
 * animation view. The inflate overloads build the tree and pass its root to bind. bind returns an
 * instance or throws with the resource name of the missing view.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.freestylelibre3.app.gb.R;

public final class SplashBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView abbottLogoAnimation;

  private SplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView abbottLogoAnimation) {
    this.rootView = rootView;
    this.abbottLogoAnimation = abbottLogoAnimation;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the root gets no parent layout params; this suits a view
    // that is set directly as an activity's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects. When
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    // Leaves the block with the id of the first missing view.
    missingId: {
      id = R.id.abbottLogoAnimation;
      LottieAnimationView abbottLogoAnimation = (LottieAnimationView) rootView.findViewById(id);
      if (abbottLogoAnimation == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after the child lookup has succeeded; a root of
      // another type throws ClassCastException here.
      return new SplashBinding((ConstraintLayout) rootView, abbottLogoAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
