/*
 * Binds the activity_preferences layout to eighteen public view fields plus the private
 * FrameLayout root. Both inflate methods defer to bind, which looks each child up by id and stops
 * at the first one that is absent. The rootFrame field is not looked up at all: it is the root
 * view itself. The loader include is wrapped in LoaderBinding. The order of the lookups in bind
 * decides which id a failure reports when several are missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityPreferencesBinding {
  /**
   * Returned by getRoot. bind passes the same cast root here and to rootFrame, so the two refer to
   * one object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout checkBoxes;

  @NonNull
  public final LinearLayout decorText;

  @NonNull
  public final TextView decorTitle;

  @NonNull
  public final FrameLayout debugCountFrame;

  @NonNull
  public final RelativeLayout languagePicker;

  @NonNull
  public final TextView languageSubtitle;

  @NonNull
  public final TextView languageTitle;

  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final MaterialCheckBox locationCheckbox;

  /**
   * This field does not come from a child lookup. bind fills it with the root view cast to
   * FrameLayout, so rootFrame and getRoot() always refer to the same object.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final RelativeLayout regionPanel;

  @NonNull
  public final TextView regionSubtitle;

  @NonNull
  public final TextView regionTitle;

  @NonNull
  public final RelativeLayout rlDebug;

  @NonNull
  public final RelativeLayout rlDecor;

  @NonNull
  public final ScrollView scroll;

  @NonNull
  public final TextView tvDebugCount;

  @NonNull
  public final TextView tvDebugTitle;

  private ActivityPreferencesBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout checkBoxes, @NonNull LinearLayout decorText,
      @NonNull TextView decorTitle, @NonNull FrameLayout debugCountFrame,
      @NonNull RelativeLayout languagePicker, @NonNull TextView languageSubtitle,
      @NonNull TextView languageTitle, @NonNull LoaderBinding loader,
      @NonNull MaterialCheckBox locationCheckbox, @NonNull FrameLayout rootFrame,
      @NonNull RelativeLayout regionPanel, @NonNull TextView regionSubtitle,
      @NonNull TextView regionTitle, @NonNull RelativeLayout rlDebug,
      @NonNull RelativeLayout rlDecor, @NonNull ScrollView scroll,
      @NonNull TextView tvDebugCount, @NonNull TextView tvDebugTitle) {
    this.rootView = rootView;
    this.checkBoxes = checkBoxes;
    this.decorText = decorText;
    this.decorTitle = decorTitle;
    this.debugCountFrame = debugCountFrame;
    this.languagePicker = languagePicker;
    this.languageSubtitle = languageSubtitle;
    this.languageTitle = languageTitle;
    this.loader = loader;
    this.locationCheckbox = locationCheckbox;
    this.rootFrame = rootFrame;
    this.regionPanel = regionPanel;
    this.regionSubtitle = regionSubtitle;
    this.regionTitle = regionTitle;
    this.rlDebug = rlDebug;
    this.rlDecor = rlDecor;
    this.scroll = scroll;
    this.tvDebugCount = tvDebugCount;
    this.tvDebugTitle = tvDebugTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the returned root is unattached and the caller has to place
   * getRoot() in a view tree itself.
   */
  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreferencesBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is a separate addView step. A true attachToParent
    // with a null parent therefore fails in addView, not in inflation.
    View root = inflater.inflate(R.layout.activity_preferences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreferencesBinding bind(@NonNull View rootView) {
    int id;
    // One labeled block serves every lookup as its error path. A null result breaks out with id
    // still set to that view's id, and the code after the block turns it into the exception
    // message.
    missingId: {
      id = R.id.checkBoxes;
      LinearLayout checkBoxes = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxes == null) {
        break missingId;
      }

      id = R.id.decor_text;
      LinearLayout decorText = ViewBindings.findChildViewById(rootView, id);
      if (decorText == null) {
        break missingId;
      }

      id = R.id.decor_title;
      TextView decorTitle = ViewBindings.findChildViewById(rootView, id);
      if (decorTitle == null) {
        break missingId;
      }

      // The view stored as debugCountFrame is looked up under the id flDebugCount. The field and
      // id names differ, so trace it in the layout by the id.
      id = R.id.flDebugCount;
      FrameLayout debugCountFrame = ViewBindings.findChildViewById(rootView, id);
      if (debugCountFrame == null) {
        break missingId;
      }

      id = R.id.language_picker;
      RelativeLayout languagePicker = ViewBindings.findChildViewById(rootView, id);
      if (languagePicker == null) {
        break missingId;
      }

      id = R.id.language_subtitle;
      TextView languageSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (languageSubtitle == null) {
        break missingId;
      }

      id = R.id.language_title;
      TextView languageTitle = ViewBindings.findChildViewById(rootView, id);
      if (languageTitle == null) {
        break missingId;
      }

      id = R.id.loader;
      // The loader include is located as a generic View, and LoaderBinding.bind then builds the
      // nested binding. This happens before location_checkbox is checked, so anything
      // LoaderBinding.bind throws surfaces before any later missing id.
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.location_checkbox;
      MaterialCheckBox locationCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (locationCheckbox == null) {
        break missingId;
      }

      // This cast sits mid-sequence. If the root is not a FrameLayout, it throws
      // ClassCastException even when region_panel or later ids are also missing. The cast at
      // construction below repeats it on the same object.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.region_panel;
      RelativeLayout regionPanel = ViewBindings.findChildViewById(rootView, id);
      if (regionPanel == null) {
        break missingId;
      }

      id = R.id.region_subtitle;
      TextView regionSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (regionSubtitle == null) {
        break missingId;
      }

      id = R.id.region_title;
      TextView regionTitle = ViewBindings.findChildViewById(rootView, id);
      if (regionTitle == null) {
        break missingId;
      }

      id = R.id.rlDebug;
      RelativeLayout rlDebug = ViewBindings.findChildViewById(rootView, id);
      if (rlDebug == null) {
        break missingId;
      }

      id = R.id.rlDecor;
      RelativeLayout rlDecor = ViewBindings.findChildViewById(rootView, id);
      if (rlDecor == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.tvDebugCount;
      TextView tvDebugCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugCount == null) {
        break missingId;
      }

      id = R.id.tvDebugTitle;
      TextView tvDebugTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugTitle == null) {
        break missingId;
      }

      // rootView and rootFrame arrive here as the same instance.
      return new ActivityPreferencesBinding((FrameLayout) rootView, checkBoxes, decorText,
          decorTitle, debugCountFrame, languagePicker, languageSubtitle, languageTitle,
          binding_loader, locationCheckbox, rootFrame, regionPanel, regionSubtitle, regionTitle,
          rlDebug, rlDecor, scroll, tvDebugCount, tvDebugTitle);
    }
    // For example, if both scroll and tvDebugTitle are absent, only scroll is reported, because it
    // is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
