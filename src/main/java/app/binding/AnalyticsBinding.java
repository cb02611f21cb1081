/*
 * Wraps the activity_analytics layout in typed view references. inflate builds the view tree,
 * optionally adds it to a parent, then hands the root to bind. bind looks up each required child
 * by ID and either builds the binding or throws an error naming the first ID it could not find.
 * The root FrameLayout doubles as the public container field, so rootView and container are one
 * object. Instances are immutable and are only created inside bind, because the constructor is
 * private.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class AnalyticsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final FrameLayout footer;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ScrollView scrollView;

  private AnalyticsBinding(@NonNull FrameLayout rootView, @NonNull TextView content,
      @NonNull FrameLayout footer, @NonNull FrameLayout header, @NonNull FrameLayout container,
      @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.content = content;
    this.footer = footer;
    this.header = header;
    this.container = container;
    this.scrollView = scrollView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalyticsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to derive layout params from, and the root is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed here so the inflater uses parent only to build layout params;
    // attaching is done by the explicit addView below. Because of that addView, attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_analytics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalyticsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // id always holds the ID of the most recent lookup, so a break reports the first absent view
    // in lookup order. For example, if footer is absent, header and scrollView are never looked
    // up.
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.footer;
      FrameLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // The container is the root itself rather than a child lookup, and this cast throws
      // ClassCastException if the layout root is not a FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new AnalyticsBinding((FrameLayout) rootView, content, footer, header, container,
          scrollView);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
