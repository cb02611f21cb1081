/*
 * Binds the fragment_speedup_search_panel layout: a ConstraintLayout with an OK button, two
 * AppCompatImageViews, a scroll view with its content column, a mode switch, a price SeekBar with
 * its text labels, and a header. inflate builds the view tree. bind then finds sixteen child ids
 * in a fixed order, wraps the header view in a HeaderBinding and passes everything to the private
 * constructor. Any missing id stops bind with a NullPointerException naming that id, so a partly
 * bound instance is never returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.SwitchView;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class SpeedupSearchPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextAccentButton bOk;

  /**
   * The same object as rootView, exposed as a public field while rootView stays private behind
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView ivImage;

  @NonNull
  public final AppCompatImageView ivImageOverlay;

  @NonNull
  public final LinearLayout llManualPriceContainer;

  @NonNull
  public final LinearLayout llScrollContent;

  @NonNull
  public final SwitchView sMode;

  @NonNull
  public final SeekBar sbPrice;

  @NonNull
  public final NestedScrollView svScroll;

  @NonNull
  public final TextView tvAutoSearchHint;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPriceManuallyMax;

  @NonNull
  public final TextView tvPriceManuallyMin;

  @NonNull
  public final TextView tvPriceManuallyTitle;

  @NonNull
  public final TextView tvPriceManuallyValue;

  @NonNull
  public final TextView tvSubHeader;

  /**
   * Holds the nested HeaderBinding, not the raw header view.
   */
  @NonNull
  public final HeaderBinding vHeader;

  /**
   * Takes the views in the order bind finds them, with rootLayout placed right after bOk. Every
   * argument is what bind found or cast; nothing is created here.
   */
  private SpeedupSearchPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextAccentButton bOk, @NonNull ConstraintLayout rootLayout,
      @NonNull AppCompatImageView ivImage, @NonNull AppCompatImageView ivImageOverlay,
      @NonNull LinearLayout llManualPriceContainer, @NonNull LinearLayout llScrollContent,
      @NonNull SwitchView sMode, @NonNull SeekBar sbPrice, @NonNull NestedScrollView svScroll,
      @NonNull TextView tvAutoSearchHint, @NonNull TextView tvPrice,
      @NonNull TextView tvPriceManuallyMax, @NonNull TextView tvPriceManuallyMin,
      @NonNull TextView tvPriceManuallyTitle, @NonNull TextView tvPriceManuallyValue,
      @NonNull TextView tvSubHeader, @NonNull HeaderBinding vHeader) {
    this.rootView = rootView;
    this.bOk = bOk;
    this.rootLayout = rootLayout;
    this.ivImage = ivImage;
    this.ivImageOverlay = ivImageOverlay;
    this.llManualPriceContainer = llManualPriceContainer;
    this.llScrollContent = llScrollContent;
    this.sMode = sMode;
    this.sbPrice = sbPrice;
    this.svScroll = svScroll;
    this.tvAutoSearchHint = tvAutoSearchHint;
    this.tvPrice = tvPrice;
    this.tvPriceManuallyMax = tvPriceManuallyMax;
    this.tvPriceManuallyMin = tvPriceManuallyMin;
    this.tvPriceManuallyTitle = tvPriceManuallyTitle;
    this.tvPriceManuallyValue = tvPriceManuallyValue;
    this.tvSubHeader = tvSubHeader;
    this.vHeader = vHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpeedupSearchPanelBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so the call returns the layout root. It is added to parent
    // only on request, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_speedup_search_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeedupSearchPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bOk;
      // bOk is looked up before the root cast below, so a missing OK button is reported even when
      // the root has the wrong type.
      TextAccentButton bOk = ViewBindings.findChildViewById(rootView, id);
      if (bOk == null) {
        break missingId;
      }

      // Comes from a cast, not a lookup, so it needs no null check. A root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.ivImage;
      AppCompatImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.ivImageOverlay;
      AppCompatImageView ivImageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivImageOverlay == null) {
        break missingId;
      }

      id = R.id.llManualPriceContainer;
      LinearLayout llManualPriceContainer = ViewBindings.findChildViewById(rootView, id);
      if (llManualPriceContainer == null) {
        break missingId;
      }

      id = R.id.llScrollContent;
      LinearLayout llScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (llScrollContent == null) {
        break missingId;
      }

      // findChildViewById's generic result is cast on assignment, so a view of another class at
      // this id throws ClassCastException rather than NullPointerException. The same holds for
      // TextAccentButton above.
      id = R.id.sMode;
      SwitchView sMode = ViewBindings.findChildViewById(rootView, id);
      if (sMode == null) {
        break missingId;
      }

      id = R.id.sbPrice;
      SeekBar sbPrice = ViewBindings.findChildViewById(rootView, id);
      if (sbPrice == null) {
        break missingId;
      }

      id = R.id.svScroll;
      NestedScrollView svScroll = ViewBindings.findChildViewById(rootView, id);
      if (svScroll == null) {
        break missingId;
      }

      id = R.id.tvAutoSearchHint;
      TextView tvAutoSearchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSearchHint == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      // The manual-price labels are checked in the order Max, Min, Title, Value. If several are
      // missing, the first in this order is the one reported.
      id = R.id.tvPriceManuallyMax;
      TextView tvPriceManuallyMax = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceManuallyMax == null) {
        break missingId;
      }

      id = R.id.tvPriceManuallyMin;
      TextView tvPriceManuallyMin = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceManuallyMin == null) {
        break missingId;
      }

      id = R.id.tvPriceManuallyTitle;
      TextView tvPriceManuallyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceManuallyTitle == null) {
        break missingId;
      }

      id = R.id.tvPriceManuallyValue;
      TextView tvPriceManuallyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceManuallyValue == null) {
        break missingId;
      }

      id = R.id.tvSubHeader;
      TextView tvSubHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSubHeader == null) {
        break missingId;
      }

      // The header is found last and only then wrapped, so HeaderBinding.bind runs only after all
      // fifteen plain views were found.
      id = R.id.vHeader;
      View vHeader = ViewBindings.findChildViewById(rootView, id);
      if (vHeader == null) {
        break missingId;
      }
      HeaderBinding binding_vHeader = HeaderBinding.bind(vHeader);

      // Passes (ConstraintLayout) rootView and rootLayout, which are the same object cast twice.
      return new SpeedupSearchPanelBinding((ConstraintLayout) rootView, bOk, rootLayout, ivImage,
          ivImageOverlay, llManualPriceContainer, llScrollContent, sMode, sbPrice, svScroll,
          tvAutoSearchHint, tvPrice, tvPriceManuallyMax, tvPriceManuallyMin, tvPriceManuallyTitle,
          tvPriceManuallyValue, tvSubHeader, binding_vHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
