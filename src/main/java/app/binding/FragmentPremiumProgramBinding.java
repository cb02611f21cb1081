/*
 * Binds the premium program screen. It has a promo code entry (TextInputLayout, edit text,
 * activate button and its progress bar) and a personal promo panel with code, label, info and
 * share button. It also has a bonuses RecyclerView, an app bar with toolbar and shadow, and the
 * included loader. inflate builds fragment_premium_program and hands the root to bind. bind
 * resolves seventeen child ids in a fixed order and takes container from the root itself rather
 * than from a lookup. The first id that is absent raises a NullPointerException with its resource
 * name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class FragmentPremiumProgramBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CustomProgressBar activatingProgress;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RecyclerView bonusesList;

  /**
   * This is the same object as rootView. bind fills it by casting the root, not by a child lookup,
   * so getRoot and this field return the same view.
   */
  @NonNull
  public final CoordinatorLayout container;

  @NonNull
  public final TextAccentButton codeActivateButton;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final TextView mypromoCode;

  @NonNull
  public final NestedScrollView mypromoContent;

  @NonNull
  public final TextView mypromoInfo;

  @NonNull
  public final TextView mypromoLabel;

  @NonNull
  public final LinearLayout mypromoPanel;

  @NonNull
  public final TextAccentButton mypromoShare;

  @NonNull
  public final LinearLayout promoContent;

  @NonNull
  public final TextInputLayout tilCode;

  /**
   * Looked up under tool_bar with an underscore, while ActivityLoginBinding uses toolbar, so the
   * two layouts name this view differently.
   */
  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolbarShadow;

  @NonNull
  public final TextView tvAuthTitle;

  private FragmentPremiumProgramBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CustomProgressBar activatingProgress, @NonNull AppBarLayout appBar,
      @NonNull RecyclerView bonusesList, @NonNull CoordinatorLayout container,
      @NonNull TextAccentButton codeActivateButton, @NonNull TextInputEditText etCode,
      @NonNull LoaderBinding loader, @NonNull TextView mypromoCode,
      @NonNull NestedScrollView mypromoContent, @NonNull TextView mypromoInfo,
      @NonNull TextView mypromoLabel, @NonNull LinearLayout mypromoPanel,
      @NonNull TextAccentButton mypromoShare, @NonNull LinearLayout promoContent,
      @NonNull TextInputLayout tilCode, @NonNull Toolbar toolBar, @NonNull View toolbarShadow,
      @NonNull TextView tvAuthTitle) {
    this.rootView = rootView;
    this.activatingProgress = activatingProgress;
    this.appBar = appBar;
    this.bonusesList = bonusesList;
    this.container = container;
    this.codeActivateButton = codeActivateButton;
    this.etCode = etCode;
    this.loader = loader;
    this.mypromoCode = mypromoCode;
    this.mypromoContent = mypromoContent;
    this.mypromoInfo = mypromoInfo;
    this.mypromoLabel = mypromoLabel;
    this.mypromoPanel = mypromoPanel;
    this.mypromoShare = mypromoShare;
    this.promoContent = promoContent;
    this.tilCode = tilCode;
    this.toolBar = toolBar;
    this.toolbarShadow = toolbarShadow;
    this.tvAuthTitle = tvAuthTitle;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument overload is offered; a caller with no parent passes null and false.
   */
  @NonNull
  public static FragmentPremiumProgramBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the CoordinatorLayout root itself; parent,
    // if given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_premium_program, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPremiumProgramBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.activating_progress;
      CustomProgressBar activatingProgress = ViewBindings.findChildViewById(rootView, id);
      if (activatingProgress == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bonuses_list;
      RecyclerView bonusesList = ViewBindings.findChildViewById(rootView, id);
      if (bonusesList == null) {
        break missingId;
      }

      // This cast runs after only three lookups. A root that is not a CoordinatorLayout throws
      // ClassCastException here, before any later id is checked.
      CoordinatorLayout container = (CoordinatorLayout) rootView;

      id = R.id.code_activate;
      TextAccentButton codeActivateButton = ViewBindings.findChildViewById(rootView, id);
      if (codeActivateButton == null) {
        break missingId;
      }

      id = R.id.etCode;
      TextInputEditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      // The loader is found by its include id and wrapped in LoaderBinding immediately, so later
      // lookups wait until that nested bind returns.
      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.mypromo_code;
      TextView mypromoCode = ViewBindings.findChildViewById(rootView, id);
      if (mypromoCode == null) {
        break missingId;
      }

      id = R.id.mypromo_content;
      NestedScrollView mypromoContent = ViewBindings.findChildViewById(rootView, id);
      if (mypromoContent == null) {
        break missingId;
      }

      id = R.id.mypromo_info;
      TextView mypromoInfo = ViewBindings.findChildViewById(rootView, id);
      if (mypromoInfo == null) {
        break missingId;
      }

      id = R.id.mypromo_label;
      TextView mypromoLabel = ViewBindings.findChildViewById(rootView, id);
      if (mypromoLabel == null) {
        break missingId;
      }

      id = R.id.mypromo_panel;
      LinearLayout mypromoPanel = ViewBindings.findChildViewById(rootView, id);
      if (mypromoPanel == null) {
        break missingId;
      }

      id = R.id.mypromo_share;
      TextAccentButton mypromoShare = ViewBindings.findChildViewById(rootView, id);
      if (mypromoShare == null) {
        break missingId;
      }

      id = R.id.promo_content;
      LinearLayout promoContent = ViewBindings.findChildViewById(rootView, id);
      if (promoContent == null) {
        break missingId;
      }

      id = R.id.tilCode;
      TextInputLayout tilCode = ViewBindings.findChildViewById(rootView, id);
      if (tilCode == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Checked last, so it is reported only when all sixteen earlier ids were found.
      id = R.id.tvAuthTitle;
      TextView tvAuthTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthTitle == null) {
        break missingId;
      }

      // The root is cast again for rootView; once the earlier container cast has succeeded, this
      // one cannot fail.
      return new FragmentPremiumProgramBinding((CoordinatorLayout) rootView, activatingProgress,
          appBar, bonusesList, container, codeActivateButton, etCode, binding_loader, mypromoCode,
          mypromoContent, mypromoInfo, mypromoLabel, mypromoPanel, mypromoShare, promoContent,
          tilCode, toolBar, toolbarShadow, tvAuthTitle);
    }
    // The id left by the break becomes its resource name. For example, a layout without
    // mypromo_share yields a message ending in that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
