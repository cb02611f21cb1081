/*
 * Holds typed references for the ticket screen layout, whose root is a CoordinatorLayout. The app
 * bar and chat content are included layouts, each wrapped in its own nested binding, next to a
 * fragment container and a snackbar anchor view. inflate loads the layout and delegates to bind.
 * bind either returns a complete binding or throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.priravik.base.R;

public final class ActivityTicketBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarToolbarBinding appBar;

  /**
   * A nested binding found under the chat_content id, typed as BoundTripBinding.
   */
  @NonNull
  public final BoundTripBinding chatContent;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final View snackBorder;

  private ActivityTicketBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarToolbarBinding appBar, @NonNull BoundTripBinding chatContent,
      @NonNull FrameLayout fragmentContainer, @NonNull View snackBorder) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.chatContent = chatContent;
    this.fragmentContainer = fragmentContainer;
    this.snackBorder = snackBorder;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTicketBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTicketBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root. When attachToParent is true, it is added afterward with
    // addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTicketBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // On a failed lookup, id still holds the failing id when control leaves the block and reaches
    // the throw below.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Wrapping happens before the next lookup, so a failure inside AppBarToolbarBinding.bind
      // surfaces before chat_content is searched.
      AppBarToolbarBinding binding_appBar = AppBarToolbarBinding.bind(appbar);

      id = R.id.chat_content;
      View chatContent = ViewBindings.findChildViewById(rootView, id);
      if (chatContent == null) {
        break missingId;
      }
      BoundTripBinding binding_chatContent = BoundTripBinding.bind(chatContent);

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.vSnackBorder;
      // Accepted as a plain View with no cast.
      View snackBorder = ViewBindings.findChildViewById(rootView, id);
      if (snackBorder == null) {
        break missingId;
      }

      // The cast requires the bound root to be a CoordinatorLayout.
      return new ActivityTicketBinding((CoordinatorLayout) rootView, binding_appBar,
          binding_chatContent, fragmentContainer, snackBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
