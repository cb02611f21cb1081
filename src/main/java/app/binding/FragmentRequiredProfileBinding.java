/*
 * Binds fragment_required_profile, a ConstraintLayout root, to its continue and skip buttons, the
 * button row, a progress bar, an item list and a title. Callers either go through inflate, which
 * ends in bind, or call bind on an already inflated view. bind looks the six children up in a
 * fixed order and throws a NullPointerException naming the first one absent. Otherwise it passes
 * them to the private constructor in that same order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.TextAccentButton;

import androidx.viewbinding.ViewBindings;

public final class FragmentRequiredProfileBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextAccentButton continueButton;

  /**
   * Assigned from the constructor parameter skipButton. The field names bSkip, llButtons and
   * pbLoading differ from their parameter names, so match fields to parameters by position when
   * editing the constructor.
   */
  @NonNull
  public final MaterialButton bSkip;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final CustomProgressBar pbLoading;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final TextView titleText;

  private FragmentRequiredProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextAccentButton continueButton, @NonNull MaterialButton skipButton,
      @NonNull LinearLayout buttonsLayout, @NonNull CustomProgressBar progressBar,
      @NonNull RecyclerView itemsList, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.bSkip = skipButton;
    this.llButtons = buttonsLayout;
    this.pbLoading = progressBar;
    this.itemsList = itemsList;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequiredProfileBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false, so the ConstraintLayout root is what comes
    // back. A true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_required_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequiredProfileBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup. After a break it still holds the id that failed, for
    // example R.id.rvItems when only the item list is absent.
    missingId: {
      id = R.id.bContinue;
      TextAccentButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.bSkip;
      MaterialButton skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      CustomProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvItems;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root and runs only after all six children are found. A
      // wrong root type therefore surfaces as ClassCastException rather than as the missing-id
      // message.
      return new FragmentRequiredProfileBinding((ConstraintLayout) rootView, continueButton,
          skipButton, buttonsLayout, progressBar, itemsList, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
