/*
 * Binds a payment details screen whose LinearLayout root holds cards, debt, history, premial and
 * real panels, each with title and subtitle texts and divider views. It also holds a cards
 * RecyclerView, a debt value text and a replenishment text. inflate builds the layout and hands
 * its root to bind, which finds all 21 children in order and throws on the first missing one. So a
 * layout change that drops or renames any of these ids fails at runtime, while a successful bind
 * always yields a fully populated instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class PaymentDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Dividers are stored as plain View, so only View methods apply to them without a cast.
   */
  @NonNull
  public final View cardsDivider;

  @NonNull
  public final RecyclerView cardsList;

  @NonNull
  public final LinearLayout cardsPanel;

  @NonNull
  public final TextView cardsTitle;

  /**
   * debtPanel is the only RelativeLayout child and the other panels are LinearLayout; a layout
   * type that does not match makes the cast in bind throw ClassCastException.
   */
  @NonNull
  public final RelativeLayout debtPanel;

  @NonNull
  public final TextView debtSubtitle;

  @NonNull
  public final TextView debtTitle;

  @NonNull
  public final TextView debtValue;

  @NonNull
  public final View historyDivider;

  @NonNull
  public final LinearLayout historyPanel;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final TextView premialDescription;

  @NonNull
  public final View premialDivider;

  @NonNull
  public final LinearLayout premialPanel;

  @NonNull
  public final TextView premialSubtitle;

  @NonNull
  public final TextView premialTitle;

  @NonNull
  public final View realDivider;

  @NonNull
  public final LinearLayout realPanel;

  @NonNull
  public final TextView realSubtitle;

  @NonNull
  public final TextView realTitle;

  @NonNull
  public final TextView replenishment;

  private PaymentDetailsBinding(@NonNull LinearLayout rootView, @NonNull View cardsDivider,
      @NonNull RecyclerView cardsList, @NonNull LinearLayout cardsPanel,
      @NonNull TextView cardsTitle, @NonNull RelativeLayout debtPanel,
      @NonNull TextView debtSubtitle, @NonNull TextView debtTitle, @NonNull TextView debtValue,
      @NonNull View historyDivider, @NonNull LinearLayout historyPanel,
      @NonNull TextView historyTitle, @NonNull TextView premialDescription,
      @NonNull View premialDivider, @NonNull LinearLayout premialPanel,
      @NonNull TextView premialSubtitle, @NonNull TextView premialTitle, @NonNull View realDivider,
      @NonNull LinearLayout realPanel, @NonNull TextView realSubtitle, @NonNull TextView realTitle,
      @NonNull TextView replenishment) {
    // The constructor only stores references and neither checks for null nor touches the views; it
    // relies on bind to pass non-null views.
    this.rootView = rootView;
    this.cardsDivider = cardsDivider;
    this.cardsList = cardsList;
    this.cardsPanel = cardsPanel;
    this.cardsTitle = cardsTitle;
    this.debtPanel = debtPanel;
    this.debtSubtitle = debtSubtitle;
    this.debtTitle = debtTitle;
    this.debtValue = debtValue;
    this.historyDivider = historyDivider;
    this.historyPanel = historyPanel;
    this.historyTitle = historyTitle;
    this.premialDescription = premialDescription;
    this.premialDivider = premialDivider;
    this.premialPanel = premialPanel;
    this.premialSubtitle = premialSubtitle;
    this.premialTitle = premialTitle;
    this.realDivider = realDivider;
    this.realPanel = realPanel;
    this.realSubtitle = realSubtitle;
    this.realTitle = realTitle;
    this.replenishment = replenishment;
  }

  /**
   * Returns the same view that was passed to bind, already cast to LinearLayout.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params suited to it, while attachToRoot false makes
    // inflate return the layout root instead of parent, which the LinearLayout cast in bind
    // requires.
    View root = inflater.inflate(R.layout.fragment_payment_details, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentDetailsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    // Lookups run in field order, alphabetical by id, and id tracks the current one; if
    // cards_divider through debt_value are found but history_divider is absent, the message names
    // history_divider and the later ids are never checked.
    missingId: {
      id = R.id.cards_divider;
      View cardsDivider = ViewBindings.findChildViewById(rootView, id);
      if (cardsDivider == null) {
        break missingId;
      }

      id = R.id.cards_list;
      // The RecyclerView is returned as found; bind sets no adapter or layout manager on it.
      RecyclerView cardsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (cardsList == null) {
        break missingId;
      }

      id = R.id.cards_panel;
      LinearLayout cardsPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardsPanel == null) {
        break missingId;
      }

      id = R.id.cards_title;
      TextView cardsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cardsTitle == null) {
        break missingId;
      }

      id = R.id.debt_panel;
      RelativeLayout debtPanel = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (debtPanel == null) {
        break missingId;
      }

      id = R.id.debt_subtitle;
      TextView debtSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (debtSubtitle == null) {
        break missingId;
      }

      id = R.id.debt_title;
      TextView debtTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (debtTitle == null) {
        break missingId;
      }

      id = R.id.debt_value;
      TextView debtValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (debtValue == null) {
        break missingId;
      }

      id = R.id.history_divider;
      View historyDivider = ViewBindings.findChildViewById(rootView, id);
      if (historyDivider == null) {
        break missingId;
      }

      id = R.id.history_panel;
      LinearLayout historyPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (historyPanel == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.premial_description;
      TextView premialDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (premialDescription == null) {
        break missingId;
      }

      id = R.id.premial_divider;
      View premialDivider = ViewBindings.findChildViewById(rootView, id);
      if (premialDivider == null) {
        break missingId;
      }

      id = R.id.premial_panel;
      LinearLayout premialPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (premialPanel == null) {
        break missingId;
      }

      id = R.id.premial_subtitle;
      TextView premialSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (premialSubtitle == null) {
        break missingId;
      }

      id = R.id.premial_title;
      TextView premialTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (premialTitle == null) {
        break missingId;
      }

      id = R.id.real_divider;
      View realDivider = ViewBindings.findChildViewById(rootView, id);
      if (realDivider == null) {
        break missingId;
      }

      id = R.id.real_panel;
      LinearLayout realPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (realPanel == null) {
        break missingId;
      }

      id = R.id.real_subtitle;
      TextView realSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (realSubtitle == null) {
        break missingId;
      }

      id = R.id.real_title;
      TextView realTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (realTitle == null) {
        break missingId;
      }

      // replenishment is the last lookup, so reaching the return below means all 21 views were
      // found.
      id = R.id.replenishment;
      TextView replenishment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (replenishment == null) {
        break missingId;
      }

      // Arguments map to the constructor by position; many share the type TextView or View, so
      // swapping two would still compile but wire the wrong views.
      return new PaymentDetailsBinding((LinearLayout) rootView, cardsDivider, cardsList, cardsPanel,
          cardsTitle, debtPanel, debtSubtitle, debtTitle, debtValue, historyDivider, historyPanel,
          historyTitle, premialDescription, premialDivider, premialPanel, premialSubtitle,
          premialTitle, realDivider, realPanel, realSubtitle, realTitle, replenishment);
    }
    // Only a missing view reaches here; a view found with the wrong type has already thrown
    // ClassCastException at its cast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
