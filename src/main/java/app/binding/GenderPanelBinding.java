/*
 * Binds the fragment_gender_panel layout, a LinearLayout holding a header, two radio entries and a
 * RadioGroup. inflate builds the view tree and hands it to bind. bind turns header into a
 * HeaderBinding, turns rbFemale and rbMale into two separate RadioPairBinding instances, and keeps
 * rgGenders as a plain view. Only the three-argument inflate exists, so callers always supply a
 * parent, which may be null, and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class GenderPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final RadioPairBinding rbFemale;

  @NonNull
  public final RadioPairBinding rbMale;

  @NonNull
  public final RadioGroup rgGenders;

  private GenderPanelBinding(@NonNull LinearLayout rootView, @NonNull HeaderBinding header,
      @NonNull RadioPairBinding rbFemale, @NonNull RadioPairBinding rbMale,
      @NonNull RadioGroup rgGenders) {
    this.rootView = rootView;
    this.header = header;
    this.rbFemale = rbFemale;
    this.rbMale = rbMale;
    this.rgGenders = rgGenders;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenderPanelBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the panel's own root; it is attached through addView only when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gender_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenderPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderBinding binding_header = HeaderBinding.bind(header);

      // rbFemale and rbMale share the RadioPairBinding type but each wraps its own view, found by
      // its own id. Each nested bind runs right after its lookup, so any exception from it
      // surfaces before later ids are checked.
      id = R.id.rbFemale;
      View rbFemale = ViewBindings.findChildViewById(rootView, id);
      if (rbFemale == null) {
        break missingId;
      }
      RadioPairBinding binding_rbFemale = RadioPairBinding.bind(rbFemale);

      id = R.id.rbMale;
      View rbMale = ViewBindings.findChildViewById(rootView, id);
      if (rbMale == null) {
        break missingId;
      }
      RadioPairBinding binding_rbMale = RadioPairBinding.bind(rbMale);

      // rgGenders is checked last, so if only it is missing, the nested bindings already built are
      // dropped along with the throw.
      id = R.id.rgGenders;
      RadioGroup rgGenders = ViewBindings.findChildViewById(rootView, id);
      if (rgGenders == null) {
        break missingId;
      }

      return new GenderPanelBinding((LinearLayout) rootView, binding_header, binding_rbFemale,
          binding_rbMale, rgGenders);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
