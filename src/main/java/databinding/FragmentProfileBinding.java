/*
 * Holds typed references to the profile screen's views: a close button, an edit hint, six rows of
 * container, title and value (name, phone, email, birthday, gender, identity card), a subscription
 * row with a switch, a delete row, a save button and a nested loader binding. inflate inflates the
 * layout and passes it to bind. bind looks up each view by id under the root, in field order, and
 * builds the binding only when all are found; otherwise it throws, naming the first id that was
 * missing. Every field is final and set once in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.binding.LoaderBinding;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/**
 * Implements ViewBinding, so getRoot() returns the CoordinatorLayout that the whole layout hangs
 * from.
 */
public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The same object as rootView: bind passes the root for both arguments and looks up no separate
   * view for it.
   */
  @NonNull
  public final CoordinatorLayout snackbarContainer;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView editHint;

  /**
   * Each row's container, title and value are three separate lookups from the root, not from
   * inside the container, so each id is matched against the whole layout and the first match in
   * the tree is the one bound.
   */
  @NonNull
  public final LinearLayout nameContainer;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final TextView nameValue;

  @NonNull
  public final LinearLayout phoneContainer;

  @NonNull
  public final TextView phoneTitle;

  @NonNull
  public final TextView phoneValue;

  @NonNull
  public final LinearLayout emailContainer;

  @NonNull
  public final TextView emailTitle;

  @NonNull
  public final TextView emailValue;

  @NonNull
  public final LinearLayout birthdayContainer;

  @NonNull
  public final TextView birthdayTitle;

  @NonNull
  public final TextView birthdayValue;

  @NonNull
  public final LinearLayout genderContainer;

  @NonNull
  public final TextView genderTitle;

  @NonNull
  public final TextView genderValue;

  @NonNull
  public final LinearLayout identityCardContainer;

  @NonNull
  public final TextView identityCardTitle;

  @NonNull
  public final TextView identityCardValue;

  @NonNull
  public final LinearLayout subscriptionContainer;

  @NonNull
  public final TextView subscriptionTitle;

  /**
   * A SwitchCompat, not a TextView like the other rows' values, so its state is read through
   * isChecked().
   */
  @NonNull
  public final SwitchCompat subscriptionSwitch;

  /**
   * A LinearLayout like the row containers, with deleteTitle looked up on its own.
   */
  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final TextView deleteTitle;

  @NonNull
  public final TextAccentButton bSave;

  /**
   * The only field that is a binding rather than a view; it wraps the view with id loader.
   */
  @NonNull
  public final LoaderBinding loader;

  /**
   * The arguments are positional and many neighbouring ones share the TextView type, so a swapped
   * pair still compiles and binds the wrong view. The order here must match the fields and the
   * call in bind.
   */
  private FragmentProfileBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout snackbarContainer, @NonNull ImageView closeButton, @NonNull TextView editHint, @NonNull LinearLayout nameContainer, @NonNull TextView nameTitle, @NonNull TextView nameValue, @NonNull LinearLayout phoneContainer, @NonNull TextView phoneTitle, @NonNull TextView phoneValue, @NonNull LinearLayout emailContainer, @NonNull TextView emailTitle, @NonNull TextView emailValue, @NonNull LinearLayout birthdayContainer, @NonNull TextView birthdayTitle, @NonNull TextView birthdayValue, @NonNull LinearLayout genderContainer, @NonNull TextView genderTitle, @NonNull TextView genderValue, @NonNull LinearLayout identityCardContainer, @NonNull TextView identityCardTitle, @NonNull TextView identityCardValue, @NonNull LinearLayout subscriptionContainer, @NonNull TextView subscriptionTitle, @NonNull SwitchCompat subscriptionSwitch, @NonNull LinearLayout deleteButton, @NonNull TextView deleteTitle, @NonNull TextAccentButton bSave, @NonNull LoaderBinding loader) {
    this.rootView = rootView;
    this.snackbarContainer = snackbarContainer;
    this.closeButton = closeButton;
    this.editHint = editHint;
    this.nameContainer = nameContainer;
    this.nameTitle = nameTitle;
    this.nameValue = nameValue;
    this.phoneContainer = phoneContainer;
    this.phoneTitle = phoneTitle;
    this.phoneValue = phoneValue;
    this.emailContainer = emailContainer;
    this.emailTitle = emailTitle;
    this.emailValue = emailValue;
    this.birthdayContainer = birthdayContainer;
    this.birthdayTitle = birthdayTitle;
    this.birthdayValue = birthdayValue;
    this.genderContainer = genderContainer;
    this.genderTitle = genderTitle;
    this.genderValue = genderValue;
    this.identityCardContainer = identityCardContainer;
    this.identityCardTitle = identityCardTitle;
    this.identityCardValue = identityCardValue;
    this.subscriptionContainer = subscriptionContainer;
    this.subscriptionTitle = subscriptionTitle;
    this.subscriptionSwitch = subscriptionSwitch;
    this.deleteButton = deleteButton;
    this.deleteTitle = deleteTitle;
    this.bSave = bSave;
    this.loader = loader;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument inflate with no parent, so the root's layout_ attributes have no
   * parent to turn into LayoutParams.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only to build LayoutParams. Attaching is done by addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Holds the id being searched, so that after a break it names the missing view for the error
    // below.
    int id;
    // Labelled block: any failed lookup leaves it with break, skips the return and falls through
    // to the throw. Reaching the end of the block means every view was found.
    missingId: {
      // Lookups run in field order, so when several views are missing only the first is reported,
      // close_button before all the rest.
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.edit_hint;
      TextView editHint = ViewBindings.findChildViewById(rootView, id);
      if (editHint == null) {
        break missingId;
      }

      id = R.id.name_container;
      LinearLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameTitle == null) {
        break missingId;
      }

      id = R.id.name_value;
      TextView nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      id = R.id.phone_container;
      LinearLayout phoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (phoneContainer == null) {
        break missingId;
      }

      id = R.id.phone_title;
      TextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitle == null) {
        break missingId;
      }

      id = R.id.phone_value;
      TextView phoneValue = ViewBindings.findChildViewById(rootView, id);
      if (phoneValue == null) {
        break missingId;
      }

      id = R.id.email_container;
      LinearLayout emailContainer = ViewBindings.findChildViewById(rootView, id);
      if (emailContainer == null) {
        break missingId;
      }

      id = R.id.email_title;
      TextView emailTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.email_value;
      TextView emailValue = ViewBindings.findChildViewById(rootView, id);
      if (emailValue == null) {
        break missingId;
      }

      id = R.id.birthday_container;
      LinearLayout birthdayContainer = ViewBindings.findChildViewById(rootView, id);
      if (birthdayContainer == null) {
        break missingId;
      }

      id = R.id.birthday_title;
      TextView birthdayTitle = ViewBindings.findChildViewById(rootView, id);
      if (birthdayTitle == null) {
        break missingId;
      }

      id = R.id.birthday_value;
      TextView birthdayValue = ViewBindings.findChildViewById(rootView, id);
      if (birthdayValue == null) {
        break missingId;
      }

      id = R.id.gender_container;
      LinearLayout genderContainer = ViewBindings.findChildViewById(rootView, id);
      if (genderContainer == null) {
        break missingId;
      }

      id = R.id.gender_title;
      TextView genderTitle = ViewBindings.findChildViewById(rootView, id);
      if (genderTitle == null) {
        break missingId;
      }

      id = R.id.gender_value;
      TextView genderValue = ViewBindings.findChildViewById(rootView, id);
      if (genderValue == null) {
        break missingId;
      }

      id = R.id.identity_card_container;
      LinearLayout identityCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (identityCardContainer == null) {
        break missingId;
      }

      id = R.id.identity_card_title;
      TextView identityCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (identityCardTitle == null) {
        break missingId;
      }

      id = R.id.identity_card_value;
      TextView identityCardValue = ViewBindings.findChildViewById(rootView, id);
      if (identityCardValue == null) {
        break missingId;
      }

      id = R.id.subscription_container;
      LinearLayout subscriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionContainer == null) {
        break missingId;
      }

      id = R.id.subscription_title;
      TextView subscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTitle == null) {
        break missingId;
      }

      // Typed as SwitchCompat. The view with this id must be of that class, since
      // findChildViewById's result is cast to the declared type on assignment.
      id = R.id.subscription_switch;
      SwitchCompat subscriptionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionSwitch == null) {
        break missingId;
      }

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.delete_title;
      TextView deleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (deleteTitle == null) {
        break missingId;
      }

      // TextAccentButton comes from the ui.widgets package; the view with id b_save must be one
      // for this assignment to succeed.
      id = R.id.b_save;
      TextAccentButton bSave = ViewBindings.findChildViewById(rootView, id);
      if (bSave == null) {
        break missingId;
      }

      // Only this root view is checked for null here. The views inside it are bound by
      // LoaderBinding.bind below, and its result goes to the constructor as returned.
      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException before any
      // binding exists.
      return new FragmentProfileBinding((CoordinatorLayout) rootView,
          (CoordinatorLayout) rootView,
          closeButton,
          editHint,
          nameContainer,
          nameTitle,
          nameValue,
          phoneContainer,
          phoneTitle,
          phoneValue,
          emailContainer,
          emailTitle,
          emailValue,
          birthdayContainer,
          birthdayTitle,
          birthdayValue,
          genderContainer,
          genderTitle,
          genderValue,
          identityCardContainer,
          identityCardTitle,
          identityCardValue,
          subscriptionContainer,
          subscriptionTitle,
          subscriptionSwitch,
          deleteButton,
          deleteTitle,
          bSave,
          binding_loader);
    }
    // Reached only through a break. getResourceName turns the id into the package:id/name form;
    // for example, the name ends in id/b_save when the save button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
