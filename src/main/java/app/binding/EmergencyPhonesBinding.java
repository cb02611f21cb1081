/*
 * Binds the fragment_emergency_phones layout. inflate builds the tree under an optional parent,
 * and bind resolves three children: a description TextView, a RecyclerView and a loader sub-view
 * wrapped by LoaderBinding. Lookups run in a fixed order and stop at the first absent view, whose
 * resource name goes into a NullPointerException. Only the three-argument inflate is declared, so
 * every caller chooses a parent and an attach flag explicitly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class EmergencyPhonesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emergencyDescription;

  @NonNull
  public final RecyclerView emergencyPhones;

  @NonNull
  public final LoaderBinding loader;

  private EmergencyPhonesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emergencyDescription, @NonNull RecyclerView emergencyPhones,
      @NonNull LoaderBinding loader) {
    this.rootView = rootView;
    this.emergencyDescription = emergencyDescription;
    this.emergencyPhones = emergencyPhones;
    this.loader = loader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmergencyPhonesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used here only for layout params. Attaching happens through addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_emergency_phones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmergencyPhonesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // Example: if emergency_phones is absent, id still holds that ID when the break fires. The
    // message then names it, and the loader is never looked up.
    missingId: {
      id = R.id.emergency_description;
      TextView emergencyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emergencyDescription == null) {
        break missingId;
      }

      id = R.id.emergency_phones;
      RecyclerView emergencyPhones = ViewBindings.findChildViewById(rootView, id);
      if (emergencyPhones == null) {
        break missingId;
      }

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      // The raw loader view is replaced by its LoaderBinding wrapper, and any exception thrown by
      // that bind call propagates unchanged.
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new EmergencyPhonesBinding((ConstraintLayout) rootView, emergencyDescription,
          emergencyPhones, binding_loader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
