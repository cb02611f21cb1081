/*
 * Binds the views of the fragment_about_content layout to typed fields, so callers can reach them
 * without doing their own lookups. inflate builds the view tree and hands its root to bind. bind
 * finds each required child by id and fails on the first one that is absent. Otherwise it builds
 * one holder whose fields and root all come from that single tree, with the inflated LinearLayout
 * as the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.ShimmerPriravikLayout;
import androidx.viewbinding.ViewBindings;

public final class AboutContentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final TextView aboutTitle;

  @NonNull
  public final RecyclerView aboutLinks;

  @NonNull
  public final MaterialTextView legalInformationText;

  @NonNull
  public final LinearLayout scrollContainer;

  @NonNull
  public final ShimmerPriravikLayout shimmerAbout;

  @NonNull
  public final TextView version;

  /**
   * Parameter order differs from field order: legalInformationText and scrollContainer come before
   * aboutLinks, and bind passes its locals in exactly this order. aboutText, aboutTitle and
   * version are all TextView, so swapping any two of those arguments would still compile and bind
   * the wrong view.
   */
  private AboutContentBinding(@NonNull LinearLayout rootView, @NonNull TextView aboutText,
      @NonNull TextView aboutTitle, @NonNull MaterialTextView legalInformationText,
      @NonNull LinearLayout scrollContainer, @NonNull RecyclerView aboutLinks,
      @NonNull ShimmerPriravikLayout shimmerAbout, @NonNull TextView version) {
    this.rootView = rootView;
    this.aboutText = aboutText;
    this.aboutTitle = aboutTitle;
    this.legalInformationText = legalInformationText;
    this.scrollContainer = scrollContainer;
    this.aboutLinks = aboutLinks;
    this.shimmerAbout = shimmerAbout;
    this.version = version;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params; attachToRoot stays false and
    // attaching is done by hand below. That way inflate returns the inflated view rather than the
    // parent, and that view is what bind expects.
    View root = inflater.inflate(R.layout.fragment_about_content, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutContentBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one leaves the block
    // and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.about_text;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      // The aboutTitle field is bound to the id spelled about_tittle, so renaming that id in the
      // layout means changing this line as well.
      id = R.id.about_tittle;
      TextView aboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.legal_information_text;
      MaterialTextView legalInformationText = ViewBindings.findChildViewById(rootView, id);
      if (legalInformationText == null) {
        break missingId;
      }

      id = R.id.llScrollContainer;
      LinearLayout scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.rvAboutLinks;
      RecyclerView aboutLinks = ViewBindings.findChildViewById(rootView, id);
      if (aboutLinks == null) {
        break missingId;
      }

      id = R.id.shimmerAbout;
      ShimmerPriravikLayout shimmerAbout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerAbout == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after every child has already been found.
      return new AboutContentBinding((LinearLayout) rootView, aboutText, aboutTitle,
          legalInformationText, scrollContainer, aboutLinks, shimmerAbout, version);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
