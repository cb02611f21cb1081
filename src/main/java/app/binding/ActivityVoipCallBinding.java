/*
 * Gives typed access to the views of the activity_voip_call layout so callers need no repeated
 * lookups. Both inflate methods hand the inflated root to bind, which looks up each required child
 * by ID in a fixed order and throws at the first one missing; otherwise it passes every view to
 * the private constructor. The finished binding exposes the root through getRoot() and again
 * through the container field, along with the header, incoming-call and in-call views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;

public final class ActivityVoipCallBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same object as rootView, because bind passes the cast root for both, so this is the
   * root under another name and not a separate child view.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final CustomProgressBar progressConnecting;

  @NonNull
  public final LinearLayout layoutIncoming;

  @NonNull
  public final ImageView buttonReject;

  @NonNull
  public final ImageView buttonAccept;

  @NonNull
  public final LinearLayout layoutInCall;

  @NonNull
  public final ImageView buttonMute;

  @NonNull
  public final ImageView buttonSpeaker;

  @NonNull
  public final ImageView buttonDialpad;

  @NonNull
  public final ImageView buttonHangUp;

  /**
   * Only stores references; it is reached only from bind after every lookup has returned non-null,
   * so no argument arrives null.
   */
  private ActivityVoipCallBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container, @NonNull LinearLayout headerView, @NonNull TextView textTitle, @NonNull Chronometer chronometer, @NonNull CustomProgressBar progressConnecting, @NonNull LinearLayout layoutIncoming, @NonNull ImageView buttonReject, @NonNull ImageView buttonAccept, @NonNull LinearLayout layoutInCall, @NonNull ImageView buttonMute, @NonNull ImageView buttonSpeaker, @NonNull ImageView buttonDialpad, @NonNull ImageView buttonHangUp) {
    this.rootView = rootView;
    this.container = container;
    this.headerView = headerView;
    this.textTitle = textTitle;
    this.chronometer = chronometer;
    this.progressConnecting = progressConnecting;
    this.layoutIncoming = layoutIncoming;
    this.buttonReject = buttonReject;
    this.buttonAccept = buttonAccept;
    this.layoutInCall = layoutInCall;
    this.buttonMute = buttonMute;
    this.buttonSpeaker = buttonSpeaker;
    this.buttonDialpad = buttonDialpad;
    this.buttonHangUp = buttonHangUp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static ActivityVoipCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoipCallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params and addView below does the attaching; with attachToParent true, a null parent makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.activity_voip_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoipCallBinding bind(@NonNull View rootView) {
    // Each step sets id before its lookup, so a null result breaks out with id naming exactly that
    // view. Example: header_view is found but text_title is not, so the break leaves id as
    // R.id.text_title, the message names that resource, and the later views are never looked up.
    int id;
    missingId: {
      id = R.id.header_view;
      // findChildViewById searches below rootView and the result is cast to the local's type, so a
      // view of another class under this ID fails with ClassCastException rather than reaching the
      // null check.
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.progress_connecting;
      CustomProgressBar progressConnecting = ViewBindings.findChildViewById(rootView, id);
      if (progressConnecting == null) {
        break missingId;
      }

      id = R.id.layout_incoming;
      LinearLayout layoutIncoming = ViewBindings.findChildViewById(rootView, id);
      if (layoutIncoming == null) {
        break missingId;
      }

      id = R.id.button_reject;
      ImageView buttonReject = ViewBindings.findChildViewById(rootView, id);
      if (buttonReject == null) {
        break missingId;
      }

      id = R.id.button_accept;
      ImageView buttonAccept = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccept == null) {
        break missingId;
      }

      id = R.id.layout_in_call;
      LinearLayout layoutInCall = ViewBindings.findChildViewById(rootView, id);
      if (layoutInCall == null) {
        break missingId;
      }

      id = R.id.button_mute;
      ImageView buttonMute = ViewBindings.findChildViewById(rootView, id);
      if (buttonMute == null) {
        break missingId;
      }

      id = R.id.button_speaker;
      ImageView buttonSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpeaker == null) {
        break missingId;
      }

      id = R.id.button_dialpad;
      ImageView buttonDialpad = ViewBindings.findChildViewById(rootView, id);
      if (buttonDialpad == null) {
        break missingId;
      }

      id = R.id.button_hang_up;
      ImageView buttonHangUp = ViewBindings.findChildViewById(rootView, id);
      if (buttonHangUp == null) {
        break missingId;
      }

      // Casts the root to FrameLayout twice, once for rootView and once for container; a root of
      // any other type throws ClassCastException here.
      return new ActivityVoipCallBinding((FrameLayout) rootView,
          (FrameLayout) rootView,
          headerView,
          textTitle,
          chronometer,
          progressConnecting,
          layoutIncoming,
          buttonReject,
          buttonAccept,
          layoutInCall,
          buttonMute,
          buttonSpeaker,
          buttonDialpad,
          buttonHangUp);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
