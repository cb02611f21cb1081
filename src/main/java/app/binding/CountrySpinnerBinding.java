/*
 * Binds the spinner layout: inflate builds the view tree and hands its root to bind, which finds
 * the button and returns the holder.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the FrameLayout root of R.layout.priravik_spinner and its one required MaterialButton.
 */
public final class CountrySpinnerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton countrySpinner;

  private CountrySpinnerBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton countrySpinner) {
    this.rootView = rootView;
    this.countrySpinner = countrySpinner;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountrySpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params suited to it, while attachToRoot false makes
    // inflate return the layout root rather than parent, which the FrameLayout cast in bind needs.
    View root = inflater.inflate(R.layout.priravik_spinner, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountrySpinnerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.country_spinner;
      MaterialButton countrySpinner = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      // The FrameLayout cast happens only once the button has been found.
      return new CountrySpinnerBinding((FrameLayout) rootView, countrySpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
