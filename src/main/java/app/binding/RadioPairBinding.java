/*
 * Wraps a single MaterialRadioButton. bind rejects a null view, then casts it and stores the same
 * object as both the private root and secondRadio, so there is no child lookup and no getRoot
 * accessor.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.radiobutton.MaterialRadioButton;

public final class RadioPairBinding {
  @NonNull
  private final MaterialRadioButton rootView;

  @NonNull
  public final MaterialRadioButton secondRadio;

  private RadioPairBinding(@NonNull MaterialRadioButton rootView,
      @NonNull MaterialRadioButton secondRadio) {
    this.rootView = rootView;
    this.secondRadio = secondRadio;
  }

  @NonNull
  public static RadioPairBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MaterialRadioButton secondRadio = (MaterialRadioButton) rootView;

    return new RadioPairBinding((MaterialRadioButton) rootView, secondRadio);
  }
}
