/*
 * Gives typed access to a personal-info registration form. The form has name, surname and phone
 * inputs with their TextInputLayouts, switches for no-surname and privacy-policy consent, and info
 * texts. It also has a next button with its own progress bar, an included full-screen loader and a
 * form overlay. inflate builds the layout and passes its root to bind. bind resolves twenty child
 * ids in the order the constructor takes them, wraps the loader in a LoaderBinding and stores
 * every result in a final field. The root must be a ConstraintLayout, and the first id that is not
 * found ends binding with a NullPointerException that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class FragmentCreateKasproPersonalInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextAccentButton nextButton;

  @NonNull
  public final ConstraintLayout scrollContainer;

  /**
   * The editable field is bound separately from nameLayout, the TextInputLayout that wraps it;
   * surname and phone follow the same pairing.
   */
  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputEditText surnameInput;

  @NonNull
  public final LinearLayout noSurnameLayout;

  @NonNull
  public final LinearLayout privacyPolicyLayout;

  /**
   * A nested binding for the included full-screen loader. It is distinct from nextLoader, a
   * progress bar that has its own id, pbNextLoader.
   */
  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final CustomProgressBar nextLoader;

  /**
   * The switch and its text are bound separately from noSurnameLayout, the row that contains them;
   * privacy policy uses the same three-part split.
   */
  @NonNull
  public final SwitchCompat noSurnameSwitch;

  @NonNull
  public final SwitchCompat privacyPolicySwitch;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputLayout surnameLayout;

  @NonNull
  public final AppCompatTextView infoText;

  @NonNull
  public final TextView noSurnameText;

  @NonNull
  public final AppCompatTextView phoneInfoText;

  @NonNull
  public final TextView privacyPolicyText;

  @NonNull
  public final ScrollView scrollView;

  /** Covers the form while the wallet is being registered. */
  @NonNull
  public final View formOverlay;

  private FragmentCreateKasproPersonalInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextAccentButton nextButton, @NonNull ConstraintLayout scrollContainer,
      @NonNull TextInputEditText nameInput, @NonNull TextInputEditText phoneInput,
      @NonNull TextInputEditText surnameInput, @NonNull LinearLayout noSurnameLayout,
      @NonNull LinearLayout privacyPolicyLayout, @NonNull LoaderBinding loader,
      @NonNull CustomProgressBar nextLoader, @NonNull SwitchCompat noSurnameSwitch,
      @NonNull SwitchCompat privacyPolicySwitch, @NonNull TextInputLayout nameLayout,
      @NonNull TextInputLayout phoneLayout, @NonNull TextInputLayout surnameLayout,
      @NonNull AppCompatTextView infoText, @NonNull TextView noSurnameText,
      @NonNull AppCompatTextView phoneInfoText, @NonNull TextView privacyPolicyText,
      @NonNull ScrollView scrollView, @NonNull View formOverlay) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.scrollContainer = scrollContainer;
    this.nameInput = nameInput;
    this.phoneInput = phoneInput;
    this.surnameInput = surnameInput;
    this.noSurnameLayout = noSurnameLayout;
    this.privacyPolicyLayout = privacyPolicyLayout;
    this.loader = loader;
    this.nextLoader = nextLoader;
    this.noSurnameSwitch = noSurnameSwitch;
    this.privacyPolicySwitch = privacyPolicySwitch;
    this.nameLayout = nameLayout;
    this.phoneLayout = phoneLayout;
    this.surnameLayout = surnameLayout;
    this.infoText = infoText;
    this.noSurnameText = noSurnameText;
    this.phoneInfoText = phoneInfoText;
    this.privacyPolicyText = privacyPolicyText;
    this.scrollView = scrollView;
    this.formOverlay = formOverlay;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This layout has only the three-argument overload, so a caller without a parent passes null and
   * false.
   */
  @NonNull
  public static FragmentCreateKasproPersonalInfoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is this layout's own root, which bind then
    // casts; parent only provides layout params.
    View root = inflater.inflate(R.layout.fragment_create_kaspro_personal_info, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call fails with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateKasproPersonalInfoBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      // When several ids are absent, the order of these lookups decides which one the exception
      // names; reordering them changes the message, not the outcome.
      id = R.id.bNext;
      TextAccentButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.clScrollContainer;
      ConstraintLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.etSurname;
      TextInputEditText surnameInput = ViewBindings.findChildViewById(rootView, id);
      if (surnameInput == null) {
        break missingId;
      }

      id = R.id.llNoSurname;
      LinearLayout noSurnameLayout = ViewBindings.findChildViewById(rootView, id);
      if (noSurnameLayout == null) {
        break missingId;
      }

      id = R.id.llPrivatePolicy;
      LinearLayout privacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      // The included loader is found by its include id and bound as its own layout at once, so
      // later ids are checked only after LoaderBinding.bind returns.
      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.pbNextLoader;
      CustomProgressBar nextLoader = ViewBindings.findChildViewById(rootView, id);
      if (nextLoader == null) {
        break missingId;
      }

      id = R.id.scNoSurname;
      SwitchCompat noSurnameSwitch = ViewBindings.findChildViewById(rootView, id);
      if (noSurnameSwitch == null) {
        break missingId;
      }

      id = R.id.scPrivatePolicy;
      SwitchCompat privacyPolicySwitch = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicySwitch == null) {
        break missingId;
      }

      id = R.id.tilName;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.tilSurname;
      TextInputLayout surnameLayout = ViewBindings.findChildViewById(rootView, id);
      if (surnameLayout == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.tvNoSurname;
      TextView noSurnameText = ViewBindings.findChildViewById(rootView, id);
      if (noSurnameText == null) {
        break missingId;
      }

      id = R.id.tvPhoneInfo;
      AppCompatTextView phoneInfoText = ViewBindings.findChildViewById(rootView, id);
      if (phoneInfoText == null) {
        break missingId;
      }

      id = R.id.tvPrivatePolicy;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.vScroll;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Checked last: a layout that lacks only the overlay passes all nineteen earlier lookups
      // before it fails here.
      id = R.id.vFormOverlay;
      View formOverlay = ViewBindings.findChildViewById(rootView, id);
      if (formOverlay == null) {
        break missingId;
      }

      // The cast happens only after all twenty lookups succeed, so a root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view exception.
      return new FragmentCreateKasproPersonalInfoBinding((ConstraintLayout) rootView, nextButton,
          scrollContainer, nameInput, phoneInput, surnameInput, noSurnameLayout,
          privacyPolicyLayout, binding_loader, nextLoader, noSurnameSwitch, privacyPolicySwitch,
          nameLayout, phoneLayout, surnameLayout, infoText, noSurnameText, phoneInfoText,
          privacyPolicyText, scrollView, formOverlay);
    }
    // The stored id becomes a resource name. For example, a layout without tvPhoneInfo produces a
    // message ending in that entry's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
