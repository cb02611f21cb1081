/*
 * Wraps an already inflated image-preview view, rooted at a NestedScrollView, in typed fields for
 * its description, image and title. There is no inflate method, so callers must supply the view to
 * bind. bind finds the three children by id in order and throws a NullPointerException naming the
 * first one absent. scrollView is the root itself, not a child.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textview.MaterialTextView;
import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class ImagePreviewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final AppCompatImageView imagePreview;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final NestedScrollView scrollView;

  private ImagePreviewBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialTextView description, @NonNull AppCompatImageView imagePreview,
      @NonNull MaterialTextView title, @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.description = description;
    this.imagePreview = imagePreview;
    this.title = title;
    this.scrollView = scrollView;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description;
      MaterialTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image_preview;
      AppCompatImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Taken by cast rather than lookup because scrollView is the root. It is the same object
      // getRoot() returns, and a root that is not a NestedScrollView throws ClassCastException
      // here.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      return new ImagePreviewBinding((NestedScrollView) rootView, description, imagePreview, title,
          scrollView);
    }
    // If description is absent, image_preview and title are never checked, and the message names
    // only description.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
