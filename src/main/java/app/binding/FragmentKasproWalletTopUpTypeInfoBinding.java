/*
 * Holds typed references for a top-up info screen whose root is a ScrollView. It exposes the
 * account-number card with its copy icon and text, header and footer texts, an instructions list,
 * and the inner container. Only the three-argument inflate exists, so callers must always state a
 * parent and the attach choice. bind resolves the children by id and reuses the root itself as the
 * scrollView field. It throws, naming the first missing id, if any child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;

public final class FragmentKasproWalletTopUpTypeInfoBinding {
  /**
   * The same object as scrollView. Both are set from the root passed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CardView accountNumberCard;

  @NonNull
  public final AppCompatImageView accountNumberCopy;

  @NonNull
  public final TextView accountNumberText;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RecyclerView instructionsList;

  /**
   * Found under clScrollContainer. It is a ConstraintLayout that is a descendant of the scrolling
   * root.
   */
  @NonNull
  public final ConstraintLayout scrollContainer;

  @NonNull
  public final ScrollView scrollView;

  private FragmentKasproWalletTopUpTypeInfoBinding(@NonNull ScrollView rootView,
      @NonNull CardView accountNumberCard, @NonNull AppCompatImageView accountNumberCopy,
      @NonNull TextView accountNumberText, @NonNull ConstraintLayout scrollContainer,
      @NonNull TextView footerText, @NonNull TextView headerText,
      @NonNull RecyclerView instructionsList, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.accountNumberCard = accountNumberCard;
    this.accountNumberCopy = accountNumberCopy;
    this.accountNumberText = accountNumberText;
    this.scrollContainer = scrollContainer;
    this.footerText = footerText;
    this.headerText = headerText;
    this.instructionsList = instructionsList;
    this.scrollView = scrollView;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKasproWalletTopUpTypeInfoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, with parent used for layout params. If attachToParent is true, parent
    // must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_kaspro_wallet_top_up_type_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKasproWalletTopUpTypeInfoBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups proceed alphabetically by id name, and the first null ends the block with id set to
    // that view's id.
    missingId: {
      id = R.id.clScrollContainer;
      ConstraintLayout scrollContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.cvAccountNumber;
      CardView accountNumberCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (accountNumberCard == null) {
        break missingId;
      }

      id = R.id.ivAccountNumberCopy;
      AppCompatImageView accountNumberCopy = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (accountNumberCopy == null) {
        break missingId;
      }

      id = R.id.rvInstructions;
      RecyclerView instructionsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (instructionsList == null) {
        break missingId;
      }

      id = R.id.tvAccountNumber;
      TextView accountNumberText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountNumberText == null) {
        break missingId;
      }

      id = R.id.tvFooterText;
      TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.tvHeaderText;
      TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      // No lookup is done here. The root itself serves as the scroll view, so this step cannot
      // fail, but it throws ClassCastException if the root is not a ScrollView.
      ScrollView scrollView = (ScrollView) rootView;

      // Arguments follow the constructor's parameter order, which places scrollContainer before
      // the header and footer texts, unlike the field order.
      return new FragmentKasproWalletTopUpTypeInfoBinding((ScrollView) rootView, accountNumberCard,
          accountNumberCopy, accountNumberText, scrollContainer, footerText, headerText,
          instructionsList, scrollView);
    }
    // The numeric id is converted to its resource name, so the NullPointerException message names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
