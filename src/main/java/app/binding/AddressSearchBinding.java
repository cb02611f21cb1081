/*
 * Turns an inflated address_search hierarchy into one object with a typed field for each required
 * view. The inflate methods create the layout and pass its root to bind, which looks up every ID
 * in turn, builds child bindings for the three included layouts, and hands all results to the
 * private constructor in field order. The binding is fully built or not returned at all, because
 * the first failed lookup ends bind with an exception. After construction every field is final and
 * non-null, so callers can use them without checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.MapMarkerView;
import com.priravik.priravik.ui.widgets.TextAccentButton;
import com.priravik.priravik.ui.widgets.TokenEditText;

/**
 * Binding for address_search (the address search screen): the map with its centre marker and
 * controls, the search panel on top, the addresses list and the bottom panel with the chosen
 * address. The included copyright, zoom controls and status line come as their own bindings.
 */
public final class AddressSearchBinding {
  /**
   * The CoordinatorLayout that bind received, returned by getRoot() and used as the screen's
   * content view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView addressDescription;

  @NonNull
  public final LinearLayout addressHeader;

  @NonNull
  public final LinearLayout addressSearchPanel;

  @NonNull
  public final TextView addressTitle;

  @NonNull
  public final RecyclerView addressesList;

  @NonNull
  public final FrameLayout addressesPanel;

  @NonNull
  public final TextAccentButton bCallCenter;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final MapMarkerView centerMarker;

  @NonNull
  public final FrameLayout clearStreet;

  @NonNull
  public final Button confirmAddress;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final FrameLayout mapControls;

  /**
   * Built by ViewMapCopyrightBinding.bind on the view found under map_copyright, so the included
   * layout's own views are bound while this binding is created.
   */
  @NonNull
  public final ViewMapCopyrightBinding mapCopyright;

  @NonNull
  public final ProgressBar mapProgress;

  @NonNull
  public final LinearLayout placeDetails;

  @NonNull
  public final ImageView pointIcon;

  @NonNull
  public final TextView pointTitle;

  @NonNull
  public final TextView regionErrorMessage;

  @NonNull
  public final FrameLayout searchAddressContent;

  @NonNull
  public final TokenEditText searchBar;

  @NonNull
  public final LinearLayout searchInputLayout;

  /**
   * Child binding for the included status layout, built from the view found under status_layout.
   */
  @NonNull
  public final ViewStatusLayoutBinding statusLayout;

  /**
   * Filled from the view with ID tool_bar, not toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView voiceSearch;

  /**
   * Child binding for the included zoom controls, built from the view found under zoom_controls.
   */
  @NonNull
  public final ViewMapZoomControlsBinding zoomControls;

  /**
   * Bind passes its arguments by position in this order, so several parameters share a type
   * (addressDescription, addressTitle, pointTitle and regionErrorMessage are all TextView). A
   * swapped pair would still compile but would bind the wrong views, so keep the call in bind in
   * step with this list.
   */
  private AddressSearchBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView addressDescription,
      @NonNull LinearLayout addressHeader,
      @NonNull LinearLayout addressSearchPanel,
      @NonNull TextView addressTitle,
      @NonNull RecyclerView addressesList,
      @NonNull FrameLayout addressesPanel,
      @NonNull TextAccentButton bCallCenter,
      @NonNull LinearLayout bottomPanel,
      @NonNull MapMarkerView centerMarker,
      @NonNull FrameLayout clearStreet,
      @NonNull Button confirmAddress,
      @NonNull FrameLayout mapContainer,
      @NonNull FrameLayout mapControls,
      @NonNull ViewMapCopyrightBinding mapCopyright,
      @NonNull ProgressBar mapProgress,
      @NonNull LinearLayout placeDetails,
      @NonNull ImageView pointIcon,
      @NonNull TextView pointTitle,
      @NonNull TextView regionErrorMessage,
      @NonNull FrameLayout searchAddressContent,
      @NonNull TokenEditText searchBar,
      @NonNull LinearLayout searchInputLayout,
      @NonNull ViewStatusLayoutBinding statusLayout,
      @NonNull Toolbar toolbar,
      @NonNull ImageView voiceSearch,
      @NonNull ViewMapZoomControlsBinding zoomControls) {
    this.rootView = rootView;
    this.addressDescription = addressDescription;
    this.addressHeader = addressHeader;
    this.addressSearchPanel = addressSearchPanel;
    this.addressTitle = addressTitle;
    this.addressesList = addressesList;
    this.addressesPanel = addressesPanel;
    this.bCallCenter = bCallCenter;
    this.bottomPanel = bottomPanel;
    this.centerMarker = centerMarker;
    this.clearStreet = clearStreet;
    this.confirmAddress = confirmAddress;
    this.mapContainer = mapContainer;
    this.mapControls = mapControls;
    this.mapCopyright = mapCopyright;
    this.mapProgress = mapProgress;
    this.placeDetails = placeDetails;
    this.pointIcon = pointIcon;
    this.pointTitle = pointTitle;
    this.regionErrorMessage = regionErrorMessage;
    this.searchAddressContent = searchAddressContent;
    this.searchBar = searchBar;
    this.searchInputLayout = searchInputLayout;
    this.statusLayout = statusLayout;
    this.toolbar = toolbar;
    this.voiceSearch = voiceSearch;
    this.zoomControls = zoomControls;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddressSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddressSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attachment is done with addView below; with
    // attachToParent true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.address_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddressSearchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // Lookups run in alphabetical order of the ID names, from address_description to
    // zoom_controls, and only the first missing one is reported. For example, if both clear_street
    // and search_bar are absent, the error names clear_street and search_bar is never looked up.
    missingId: {
      id = R.id.address_description;
      TextView addressDescription = ViewBindings.findChildViewById(rootView, id);
      if (addressDescription == null) {
        break missingId;
      }

      id = R.id.address_header;
      LinearLayout addressHeader = ViewBindings.findChildViewById(rootView, id);
      if (addressHeader == null) {
        break missingId;
      }

      id = R.id.address_search_panel;
      LinearLayout addressSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (addressSearchPanel == null) {
        break missingId;
      }

      id = R.id.address_title;
      TextView addressTitle = ViewBindings.findChildViewById(rootView, id);
      if (addressTitle == null) {
        break missingId;
      }

      id = R.id.addresses_list;
      RecyclerView addressesList = ViewBindings.findChildViewById(rootView, id);
      if (addressesList == null) {
        break missingId;
      }

      id = R.id.addresses_panel;
      FrameLayout addressesPanel = ViewBindings.findChildViewById(rootView, id);
      if (addressesPanel == null) {
        break missingId;
      }

      id = R.id.b_call_center;
      TextAccentButton bCallCenter = ViewBindings.findChildViewById(rootView, id);
      if (bCallCenter == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.center_marker;
      MapMarkerView centerMarker = ViewBindings.findChildViewById(rootView, id);
      if (centerMarker == null) {
        break missingId;
      }

      id = R.id.clear_street;
      FrameLayout clearStreet = ViewBindings.findChildViewById(rootView, id);
      if (clearStreet == null) {
        break missingId;
      }

      id = R.id.confirm_address;
      Button confirmAddress = ViewBindings.findChildViewById(rootView, id);
      if (confirmAddress == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.map_controls;
      FrameLayout mapControls = ViewBindings.findChildViewById(rootView, id);
      if (mapControls == null) {
        break missingId;
      }

      id = R.id.map_copyright;
      // Included layouts are fetched as plain View, because only their root is needed here; a
      // missing include stops with map_copyright as the reported ID, while checks on the views
      // inside it are left to ViewMapCopyrightBinding.bind.
      View mapCopyrightView = ViewBindings.findChildViewById(rootView, id);
      if (mapCopyrightView == null) {
        break missingId;
      }
      ViewMapCopyrightBinding mapCopyright = ViewMapCopyrightBinding.bind(mapCopyrightView);

      id = R.id.map_progress;
      ProgressBar mapProgress = ViewBindings.findChildViewById(rootView, id);
      if (mapProgress == null) {
        break missingId;
      }

      id = R.id.place_details;
      LinearLayout placeDetails = ViewBindings.findChildViewById(rootView, id);
      if (placeDetails == null) {
        break missingId;
      }

      id = R.id.point_icon;
      ImageView pointIcon = ViewBindings.findChildViewById(rootView, id);
      if (pointIcon == null) {
        break missingId;
      }

      id = R.id.point_title;
      TextView pointTitle = ViewBindings.findChildViewById(rootView, id);
      if (pointTitle == null) {
        break missingId;
      }

      id = R.id.region_error_message;
      TextView regionErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (regionErrorMessage == null) {
        break missingId;
      }

      id = R.id.search_address_content;
      FrameLayout searchAddressContent = ViewBindings.findChildViewById(rootView, id);
      if (searchAddressContent == null) {
        break missingId;
      }

      id = R.id.search_bar;
      TokenEditText searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_input_layout;
      LinearLayout searchInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchInputLayout == null) {
        break missingId;
      }

      id = R.id.status_layout;
      View statusLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (statusLayoutView == null) {
        break missingId;
      }
      ViewStatusLayoutBinding statusLayout = ViewStatusLayoutBinding.bind(statusLayoutView);

      id = R.id.tool_bar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.voice_search;
      ImageView voiceSearch = ViewBindings.findChildViewById(rootView, id);
      if (voiceSearch == null) {
        break missingId;
      }

      id = R.id.zoom_controls;
      View zoomControlsView = ViewBindings.findChildViewById(rootView, id);
      if (zoomControlsView == null) {
        break missingId;
      }
      // Runs last of the lookups, so its child binding is created only when every other required
      // view has been found.
      ViewMapZoomControlsBinding zoomControls = ViewMapZoomControlsBinding.bind(zoomControlsView);

      // Casts the root to CoordinatorLayout, which throws ClassCastException for any other root
      // type; the arguments follow the constructor's parameter order exactly.
      return new AddressSearchBinding((CoordinatorLayout) rootView, addressDescription, addressHeader, addressSearchPanel, addressTitle, addressesList, addressesPanel, bCallCenter, bottomPanel, centerMarker, clearStreet, confirmAddress, mapContainer, mapControls, mapCopyright, mapProgress, placeDetails, pointIcon, pointTitle, regionErrorMessage, searchAddressContent, searchBar, searchInputLayout, statusLayout, toolbar, voiceSearch, zoomControls);
    }
    // Reached only through a break, with id still holding the ID of the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
