/*
 * Holds typed references to the main screen's views. bind looks each one up by id under the given
 * root and stops at the first one that is missing, and the two inflate methods inflate the layout
 * and hand it to bind. The toolbar block goes through ToolbarLayout.bind, while the progress bar
 * is looked up inside the progress_layout view; both come back as nested bindings held by the
 * outer one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;

/** Binds R.layout.activity_main (MainActivityV2). The toolbar and the loader are nested bindings. */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ToolbarLayout toolbarLayout;

  @NonNull
  public final LinearLayout trackingBanner;

  @NonNull
  public final TextView trackingBannerText;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ProgressLayout progressLayout;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * present.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView, @NonNull ToolbarLayout toolbarLayout,
      @NonNull LinearLayout trackingBanner, @NonNull TextView trackingBannerText,
      @NonNull FragmentContainerView fragmentContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull ProgressLayout progressLayout) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.trackingBanner = trackingBanner;
    this.trackingBannerText = trackingBannerText;
    this.fragmentContainer = fragmentContainer;
    this.bottomNavigation = bottomNavigation;
    this.progressLayout = progressLayout;
  }

  /**
   * The CoordinatorLayout that bind received, which is also the view that inflate creates.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have nothing to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. Inflating against parent without attaching still
   * builds the root's LayoutParams from it, and addView attaches the root afterwards.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break out of this block leaves id naming the
    // view that was missing.
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // A null here means one of the toolbar's own three views is missing, but the error still
      // names toolbar_layout, because id is not changed.
      ToolbarLayout binding_toolbarLayout = ToolbarLayout.bind(toolbarLayout);
      if (binding_toolbarLayout == null) {
        break missingId;
      }
      id = R.id.tracking_banner;
      LinearLayout trackingBanner = ViewBindings.findChildViewById(rootView, id);
      if (trackingBanner == null) {
        break missingId;
      }
      id = R.id.tracking_banner_text;
      TextView trackingBannerText = ViewBindings.findChildViewById(rootView, id);
      if (trackingBannerText == null) {
        break missingId;
      }
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }
      id = R.id.progress_layout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      id = R.id.progress;
      // Searched inside progressLayout rather than the whole root, so this id only has to exist
      // under that view.
      PriravikProgressBar progress = ViewBindings.findChildViewById(progressLayout, id);
      if (progress == null) {
        break missingId;
      }
      // The root must be a CoordinatorLayout and progress_layout a FrameLayout, or these casts
      // throw ClassCastException.
      return new ActivityMainBinding((CoordinatorLayout) rootView, binding_toolbarLayout, trackingBanner,
          trackingBannerText, fragmentContainer, bottomNavigation,
          new ProgressLayout((FrameLayout) progressLayout, progress));
    }
    // getResourceName gives the package:id/name form, so the message names the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /** The toolbar block: background, toolbar and the city button. */
  public static final class ToolbarLayout implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View toolbarBackground;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView city;

    private ToolbarLayout(@NonNull FrameLayout rootView, @NonNull View toolbarBackground,
        @NonNull Toolbar toolbar, @NonNull TextView city) {
      this.rootView = rootView;
      this.toolbarBackground = toolbarBackground;
      this.toolbar = toolbar;
      this.city = city;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }

    /** Null when a view is missing; the caller reports the id. */
    @Nullable
    static ToolbarLayout bind(@NonNull View rootView) {
      View toolbarBackground = ViewBindings.findChildViewById(rootView, R.id.toolbar_background);
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      TextView city = ViewBindings.findChildViewById(rootView, R.id.city);
      // All three lookups run before this check, and any one missing makes the whole block null.
      if (toolbarBackground == null || toolbar == null || city == null) {
        return null;
      }
      // The toolbar_layout view must be a FrameLayout for this cast to succeed.
      return new ToolbarLayout((FrameLayout) rootView, toolbarBackground, toolbar, city);
    }
  }

  /** The loader shown over the whole screen. */
  public static final class ProgressLayout implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final PriravikProgressBar progress;

    /**
     * Private and without a bind of its own, so only the outer bind creates it, after both of its
     * views are found.
     */
    private ProgressLayout(@NonNull FrameLayout rootView, @NonNull PriravikProgressBar progress) {
      this.rootView = rootView;
      this.progress = progress;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }
  }
}
