/*
 * Gives typed access to a trip screen whose root is a LinearLayout holding a bind button, a bound
 * route panel, a chat area (message list, input, send button, sending indicator, footer message),
 * an empty-chat view, a contact panel and a loader. bind looks up each id under the root in a
 * fixed order, stops at the first one not found and throws, and otherwise passes every view to the
 * private constructor. Two children are wrapped by their own binding classes' bind methods, so
 * this holder keeps those nested bindings rather than the raw views. The caller must pass a root
 * that is already inflated.
 */
package app.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;

import androidx.viewbinding.ViewBindings;

public final class BoundTripBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView bindRideButton;

  @NonNull
  public final LinearLayout boundTrip;

  /**
   * Nested binding for the bound_trip_content child, built in bind from the view found under that
   * id.
   */
  @NonNull
  public final BoundRouteItemBinding boundTripContent;

  @NonNull
  public final LinearLayout chatFooter;

  @NonNull
  public final LinearLayout chatFooterMessage;

  @NonNull
  public final TextView chatFooterMessageText;

  @NonNull
  public final TextView chatFooterMessageTitle;

  @NonNull
  public final EditText chatMessage;

  @NonNull
  public final RecyclerView chatMessages;

  @NonNull
  public final AppCompatImageView chatSend;

  @NonNull
  public final CustomProgressBar chatSending;

  /**
   * Nested binding for the contact_driver_panel child; as with boundTripContent, the raw view
   * itself is not kept.
   */
  @NonNull
  public final ContactDriverPanelBinding contactDriverPanel;

  @NonNull
  public final LinearLayout emptyChat;

  @NonNull
  public final PriravikProgressBar loader;

  private BoundTripBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bindRideButton, @NonNull LinearLayout boundTrip,
      @NonNull BoundRouteItemBinding boundTripContent, @NonNull LinearLayout chatFooter,
      @NonNull LinearLayout chatFooterMessage, @NonNull TextView chatFooterMessageText,
      @NonNull TextView chatFooterMessageTitle, @NonNull EditText chatMessage,
      @NonNull RecyclerView chatMessages, @NonNull AppCompatImageView chatSend,
      @NonNull CustomProgressBar chatSending, @NonNull ContactDriverPanelBinding contactDriverPanel,
      @NonNull LinearLayout emptyChat, @NonNull PriravikProgressBar loader) {
    this.rootView = rootView;
    this.bindRideButton = bindRideButton;
    this.boundTrip = boundTrip;
    this.boundTripContent = boundTripContent;
    this.chatFooter = chatFooter;
    this.chatFooterMessage = chatFooterMessage;
    this.chatFooterMessageText = chatFooterMessageText;
    this.chatFooterMessageTitle = chatFooterMessageTitle;
    this.chatMessage = chatMessage;
    this.chatMessages = chatMessages;
    this.chatSend = chatSend;
    this.chatSending = chatSending;
    this.contactDriverPanel = contactDriverPanel;
    this.emptyChat = emptyChat;
    this.loader = loader;
  }

  @NonNull
  public static BoundTripBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    // id always holds the most recently looked-up id, so a failed lookup leaves the right value
    // for the message after the block; e.g. if bind_ride_btn is found but bound_trip is not, the
    // exception names bound_trip and no later id is checked.
    missingId: {
      id = R.id.bind_ride_btn;
      AppCompatImageView bindRideBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (bindRideBtn == null) {
        break missingId;
      }

      id = R.id.bound_trip;
      LinearLayout boundTrip = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (boundTrip == null) {
        break missingId;
      }

      id = R.id.bound_trip_content;
      View boundTripContent = ViewBindings.findChildViewById(rootView, id);
      if (boundTripContent == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it always gets a non-null view; how it
      // handles that view's own children is up to BoundRouteItemBinding.
      BoundRouteItemBinding binding_boundTripContent = BoundRouteItemBinding.bind(boundTripContent);

      id = R.id.chat_footer;
      LinearLayout chatFooter = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatFooter == null) {
        break missingId;
      }

      id = R.id.chat_footer_message;
      LinearLayout chatFooterMessage = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (chatFooterMessage == null) {
        break missingId;
      }

      id = R.id.chat_footer_message_text;
      TextView chatFooterMessageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chatFooterMessageText == null) {
        break missingId;
      }

      id = R.id.chat_footer_message_title;
      TextView chatFooterMessageTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chatFooterMessageTitle == null) {
        break missingId;
      }

      id = R.id.chat_message;
      EditText chatMessage = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (chatMessage == null) {
        break missingId;
      }

      id = R.id.chat_messages;
      RecyclerView chatMessages = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (chatMessages == null) {
        break missingId;
      }

      id = R.id.chat_send;
      AppCompatImageView chatSend = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (chatSend == null) {
        break missingId;
      }

      id = R.id.chat_sending;
      // A view found under this id but of another type makes this cast throw ClassCastException,
      // not the missing-view exception below.
      CustomProgressBar chatSending = (CustomProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (chatSending == null) {
        break missingId;
      }

      id = R.id.contact_driver_panel;
      View contactDriverPanel = ViewBindings.findChildViewById(rootView, id);
      if (contactDriverPanel == null) {
        break missingId;
      }
      ContactDriverPanelBinding binding_contactDriverPanel = ContactDriverPanelBinding.bind(contactDriverPanel);

      id = R.id.empty_chat;
      LinearLayout emptyChat = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emptyChat == null) {
        break missingId;
      }

      id = R.id.loader;
      PriravikProgressBar loader = (PriravikProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child has been found, so a root of
      // the wrong type is reported only once all the missing-view checks pass.
      return new BoundTripBinding((LinearLayout) rootView, bindRideBtn, boundTrip,
          binding_boundTripContent, chatFooter, chatFooterMessage, chatFooterMessageText,
          chatFooterMessageTitle, chatMessage, chatMessages, chatSend, chatSending,
          binding_contactDriverPanel, emptyChat, loader);
    }
    // getResourceName turns the numeric id into its full resource name in package:type/entry form,
    // so the message is readable without looking up the number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
