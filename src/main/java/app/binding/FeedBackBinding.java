/*
 * Binds activity_feed_back: a FrameLayout root with an add-ticket button, a ticket list, a
 * container frame, and four included layouts (appbar, empty_layout, shimmer_empty, unauthorized).
 * inflate creates the tree and passes it to bind. bind looks up seven ids in order, wraps each
 * include in its own binding, and returns one holder or throws for the first id it cannot find.
 * Because emptyLayout is wrapped by ImageTextBinding, that include's image and text children are
 * required too.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.RecyclerViewLoadingSupport;
import androidx.viewbinding.ViewBindings;

public final class FeedBackBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Field names here do not always match layout ids: addTicketButton comes from add_ticket, appBar
   * from appbar, and emptyLayout from empty_layout.
   */
  @NonNull
  public final FloatingActionButton addTicketButton;

  @NonNull
  public final AppBarToolbarBinding appBar;

  @NonNull
  public final ImageTextBinding emptyLayout;

  @NonNull
  public final FrameLayout feedbackTickets;

  @NonNull
  public final ShimmerEmptyBinding shimmerEmpty;

  @NonNull
  public final RecyclerViewLoadingSupport ticketsList;

  @NonNull
  public final AuthButtonItemBinding unauthorized;

  private FeedBackBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton addTicketButton, @NonNull AppBarToolbarBinding appBar,
      @NonNull ImageTextBinding emptyLayout, @NonNull FrameLayout feedbackTickets,
      @NonNull ShimmerEmptyBinding shimmerEmpty,
      @NonNull RecyclerViewLoadingSupport ticketsList, @NonNull AuthButtonItemBinding unauthorized) {
    this.rootView = rootView;
    this.addTicketButton = addTicketButton;
    this.appBar = appBar;
    this.emptyLayout = emptyLayout;
    this.feedbackTickets = feedbackTickets;
    this.shimmerEmpty = shimmerEmpty;
    this.ticketsList = ticketsList;
    this.unauthorized = unauthorized;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedBackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither given parent layout params nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated FrameLayout itself; attaching below
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_feed_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedBackBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one leaves the block
    // and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.add_ticket;
      FloatingActionButton addTicketButton = ViewBindings.findChildViewById(rootView, id);
      if (addTicketButton == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      AppBarToolbarBinding binding_appbar = AppBarToolbarBinding.bind(appbar);

      id = R.id.empty_layout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      // ImageTextBinding.bind throws NullPointerException, naming the inner id, when the include
      // lacks its image or text child, and that exception propagates out of this method. The
      // include's root must also be a LinearLayout, or that inner cast fails first.
      ImageTextBinding binding_emptyLayout = ImageTextBinding.bind(emptyLayout);

      id = R.id.feedback_tickets;
      FrameLayout feedbackTickets = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTickets == null) {
        break missingId;
      }

      id = R.id.shimmer_empty;
      View shimmerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (shimmerEmpty == null) {
        break missingId;
      }
      ShimmerEmptyBinding binding_shimmerEmpty = ShimmerEmptyBinding.bind(shimmerEmpty);

      id = R.id.tickets_list;
      RecyclerViewLoadingSupport ticketsList = ViewBindings.findChildViewById(rootView, id);
      if (ticketsList == null) {
        break missingId;
      }

      id = R.id.unauthorized;
      View unauthorized = ViewBindings.findChildViewById(rootView, id);
      if (unauthorized == null) {
        break missingId;
      }
      AuthButtonItemBinding binding_unauthorized = AuthButtonItemBinding.bind(unauthorized);

      // The cast requires the root to be a FrameLayout; the includes are passed as their nested
      // bindings.
      return new FeedBackBinding((FrameLayout) rootView, addTicketButton, binding_appbar,
          binding_emptyLayout, feedbackTickets, binding_shimmerEmpty, ticketsList,
          binding_unauthorized);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
