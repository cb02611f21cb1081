/*
 * Holds every required view of the activity_trip layout as a final field, so callers can reach
 * them through one object. inflate creates the layout and calls bind, which casts the root to a
 * CoordinatorLayout, finds each child by ID in a fixed order, and wraps the thirteen included
 * layouts in bindings of their own. The first failed lookup ends bind with a NullPointerException
 * naming that ID, so no instance exists with a missing view. The constructor takes all views
 * positionally, in the same order as the fields, and keeping the binding keeps its whole view tree
 * referenced.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;
import com.priravik.priravik.ui.widgets.TripActionButton;
import com.priravik.priravik.ui.widgets.TypefacedChip;

/**
 * Holds the trip screen views. The includes (driver panel, zoom controls, ...) are nested bindings.
 */
public final class ActivityTripBinding {
  /**
   * The inflated root; getRoot returns it, and it is the same object as coordinator.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Not looked up by ID: bind stores the root itself here, so coordinator and rootView are one
   * view.
   */
  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * A TripActionButton, the same widget class as speedUpButton; bind's cast fails if the layout
   * puts another class under this ID.
   */
  @NonNull
  public final TripActionButton actionButton;

  @NonNull
  public final TextView actionsTitle;

  @NonNull
  public final FrameLayout activityContainer;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final LinearLayout bottomActions;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final FrameLayout bottomSheetLayout;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final ImageView callButton;

  @NonNull
  public final FrameLayout callContainer;

  /**
   * Typed as a plain View, so any view class under this ID satisfies bind; only its presence is
   * checked.
   */
  @NonNull
  public final View callDriverAnchor;

  @NonNull
  public final ImageView callDriverIcon;

  @NonNull
  public final LinearLayout callDriverPanel;

  @NonNull
  public final ImageView cancelTripIcon;

  @NonNull
  public final LinearLayout cancelTripPanel;

  @NonNull
  public final TextView carDescription;

  @NonNull
  public final TextView carTitle;

  /**
   * Also a plain View, so bind requires only that a view with this ID exists.
   */
  @NonNull
  public final View chatBadge;

  @NonNull
  public final TextView chatHint;

  @NonNull
  public final TextView commentLabel;

  @NonNull
  public final TextView commentText;

  @NonNull
  public final ImageView completeTripIcon;

  @NonNull
  public final LinearLayout completeTripPanel;

  /**
   * A nested binding, not a view: it is built from the include with ID confirmationCode, and that
   * include's children are reached through it.
   */
  @NonNull
  public final CodeEntryBinding confirmationCode;

  /**
   * One of two RecyclerViews in this binding, with paymentsList; each is found under its own ID.
   */
  @NonNull
  public final RecyclerView contactsList;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FrameLayout cvSpeedUpTooltip;

  @NonNull
  public final LinearLayout destinationAddressPanel;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final FrameLayout dialogContainer;

  /**
   * Built by TripDriverPanelBinding.bind in the middle of this class's bind, so that include's
   * children are checked before the remaining lookups here.
   */
  @NonNull
  public final TripDriverPanelBinding driverPanel;

  /**
   * A different view from ivDriverPhoto: two ImageViews under separate IDs, each required.
   */
  @NonNull
  public final ImageView driverPhoto;

  @NonNull
  public final FrameLayout driverPhotoContainer;

  @NonNull
  public final TextView driverTitle;

  /**
   * A nested binding built from the extraInfo include.
   */
  @NonNull
  public final TripExtraInfoBinding extraInfo;

  /**
   * One of three FloatingActionButtons, with fabAuction and fabSos, each under its own ID.
   */
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final FloatingActionButton fabAuction;

  @NonNull
  public final TextView fabRentCarAgreementTitle;

  @NonNull
  public final FloatingActionButton fabSos;

  @NonNull
  public final FrameLayout fabSosContainer;

  @NonNull
  public final ImageView favoriteButton;

  /**
   * One of three ProgressBars, with progress and speedUpProgress, each found separately.
   */
  @NonNull
  public final ProgressBar favoriteProgress;

  /**
   * A nested binding built from the holdingInfo include.
   */
  @NonNull
  public final HoldingTextIconsBinding holdingInfo;

  @NonNull
  public final LinearLayout infoPanel;

  @NonNull
  public final ImageView ivCommentCourier;

  @NonNull
  public final ImageView ivCommentSender;

  @NonNull
  public final ImageView ivDriverPhoto;

  @NonNull
  public final ImageView ivPriceComments;

  @NonNull
  public final ImageView ivShoppingGoods;

  @NonNull
  public final LinearLayout legalInformation;

  @NonNull
  public final TextView legalInformationText;

  /**
   * LoaderBinding, the same binding class that ActivityReviewTripBinding uses for its
   * progressLayout.
   */
  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final ImageView locationButton;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final LinearLayout openChatPanel;

  @NonNull
  public final LinearLayout optionsPanel;

  @NonNull
  public final FrameLayout panelContainer;

  /**
   * A nested binding built from the panelLayout include.
   */
  @NonNull
  public final TripPanelLayoutBinding panelLayout;

  /**
   * A TextAccentButton, the same widget class as repeatButton.
   */
  @NonNull
  public final TextAccentButton payButton;

  @NonNull
  public final FrameLayout payButtonContainer;

  @NonNull
  public final LinearLayout payInfo;

  @NonNull
  public final LinearLayout payPanel;

  @NonNull
  public final TextView payText;

  @NonNull
  public final LinearLayout payToDriverPanel;

  @NonNull
  public final TextView paymentInfo;

  @NonNull
  public final TextView paymentText;

  @NonNull
  public final LinearLayout paymentsContainer;

  @NonNull
  public final RecyclerView paymentsList;

  @NonNull
  public final LinearLayout paymentsRow;

  @NonNull
  public final TextView plateNumber;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView rentCarAgreementIcon;

  @NonNull
  public final LinearLayout rentCarAgreementRow;

  @NonNull
  public final TextAccentButton repeatButton;

  /**
   * A ConstraintLayout below the root with ID rootLayout; it is not rootView, which is the
   * coordinator.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView routeFrom;

  @NonNull
  public final LinearLayout routePanel;

  @NonNull
  public final LinearLayout routePointsContainer;

  @NonNull
  public final TextView routeTo;

  /**
   * A TypefacedChip, paired with servicesButton2 under a separate ID.
   */
  @NonNull
  public final TypefacedChip servicesButton1;

  @NonNull
  public final TypefacedChip servicesButton2;

  /**
   * A plain View, so bind checks only that this ID is present.
   */
  @NonNull
  public final View servicesDialogAnchor;

  @NonNull
  public final LinearLayout servicesPanel;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final LinearLayout sheetContent;

  @NonNull
  public final LinearLayout sheetExtra;

  @NonNull
  public final LinearLayout sheetHeader;

  @NonNull
  public final TextView sheetTitle;

  /**
   * A second CoordinatorLayout found below the root, separate from coordinator.
   */
  @NonNull
  public final CoordinatorLayout snackbarContainer;

  @NonNull
  public final TripActionButton speedUpButton;

  @NonNull
  public final FrameLayout speedUpContainer;

  @NonNull
  public final ProgressBar speedUpProgress;

  /**
   * A nested binding built from the statusIconPanel include.
   */
  @NonNull
  public final TripStatusIconPanelBinding statusIconPanel;

  @NonNull
  public final LinearLayout statusPanel;

  @NonNull
  public final TextView statusSubtitle;

  @NonNull
  public final TextView statusTitle;

  @NonNull
  public final FrameLayout strip;

  /**
   * AppBarToolbarBinding, the class ActivityReviewTripBinding uses for toolbarLayout; here the
   * include's ID is toolbarContainer.
   */
  @NonNull
  public final AppBarToolbarBinding toolbarContainer;

  @NonNull
  public final LinearLayout topControls;

  /**
   * A Guideline is a View too, so it is found and required like any other child.
   */
  @NonNull
  public final Guideline topGuide;

  /**
   * A nested binding built from the topPanel include.
   */
  @NonNull
  public final TripTopPanelBinding topPanel;

  @NonNull
  public final LinearLayout tripContent;

  /**
   * A nested binding built from the tripInfoCard include, one of two trip info bindings with
   * tripInfoPanel.
   */
  @NonNull
  public final TripInfoCardBinding tripInfoCard;

  @NonNull
  public final TripInfoPanelBinding tripInfoPanel;

  @NonNull
  public final TextView tripStatus;

  @NonNull
  public final TextView tripSubtitle;

  @NonNull
  public final TextView tvCommentCourier;

  @NonNull
  public final TextView tvCommentSender;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvPriceComments;

  @NonNull
  public final TextView tvShoppingGoods;

  /**
   * A nested binding built from the waitDriverOffer include.
   */
  @NonNull
  public final TripWaitDriverOfferBinding waitDriverOffer;

  @NonNull
  public final FrameLayout waitingPanelContainer;

  /**
   * A nested binding built from the zoomControls include, the last of the thirteen.
   */
  @NonNull
  public final TripZoomControlsBinding zoomControls;

  /**
   * Found under R.id.b and required like every named view; it is the first of the five short-ID
   * views looked up last.
   */
  @NonNull
  public final FrameLayout b;

  /**
   * Typed as a plain View, so only the presence of R.id.d is checked.
   */
  @NonNull
  public final View d;

  @NonNull
  public final TextView e;

  @NonNull
  public final FrameLayout F;

  @NonNull
  public final View r;

  /**
   * Private, so instances come only from bind. The arguments match the fields one to one in order;
   * neighbours of the same type, such as the many TextViews, can be swapped without a compile
   * error, so bind's call must follow this list exactly.
   */
  private ActivityTripBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout coordinator, @NonNull TripActionButton actionButton, @NonNull TextView actionsTitle, @NonNull FrameLayout activityContainer, @NonNull ImageView backButton, @NonNull LinearLayout bottomActions, @NonNull LinearLayout bottomButtons, @NonNull LinearLayout bottomPanel, @NonNull LinearLayout bottomSheet, @NonNull FrameLayout bottomSheetLayout, @NonNull LinearLayout bottomToolbar, @NonNull ImageView callButton, @NonNull FrameLayout callContainer, @NonNull View callDriverAnchor, @NonNull ImageView callDriverIcon, @NonNull LinearLayout callDriverPanel, @NonNull ImageView cancelTripIcon, @NonNull LinearLayout cancelTripPanel, @NonNull TextView carDescription, @NonNull TextView carTitle, @NonNull View chatBadge, @NonNull TextView chatHint, @NonNull TextView commentLabel, @NonNull TextView commentText, @NonNull ImageView completeTripIcon, @NonNull LinearLayout completeTripPanel, @NonNull CodeEntryBinding confirmationCode, @NonNull RecyclerView contactsList, @NonNull FrameLayout contentContainer, @NonNull LinearLayout contentLayout, @NonNull FrameLayout cvSpeedUpTooltip, @NonNull LinearLayout destinationAddressPanel, @NonNull LinearLayout detailsContainer, @NonNull FrameLayout dialogContainer, @NonNull TripDriverPanelBinding driverPanel, @NonNull ImageView driverPhoto, @NonNull FrameLayout driverPhotoContainer, @NonNull TextView driverTitle, @NonNull TripExtraInfoBinding extraInfo, @NonNull FloatingActionButton fab, @NonNull FloatingActionButton fabAuction, @NonNull TextView fabRentCarAgreementTitle, @NonNull FloatingActionButton fabSos, @NonNull FrameLayout fabSosContainer, @NonNull ImageView favoriteButton, @NonNull ProgressBar favoriteProgress, @NonNull HoldingTextIconsBinding holdingInfo, @NonNull LinearLayout infoPanel, @NonNull ImageView ivCommentCourier, @NonNull ImageView ivCommentSender, @NonNull ImageView ivDriverPhoto, @NonNull ImageView ivPriceComments, @NonNull ImageView ivShoppingGoods, @NonNull LinearLayout legalInformation, @NonNull TextView legalInformationText, @NonNull LoaderBinding loader, @NonNull ImageView locationButton, @NonNull FrameLayout mapContainer, @NonNull LinearLayout openChatPanel, @NonNull LinearLayout optionsPanel, @NonNull FrameLayout panelContainer, @NonNull TripPanelLayoutBinding panelLayout, @NonNull TextAccentButton payButton, @NonNull FrameLayout payButtonContainer, @NonNull LinearLayout payInfo, @NonNull LinearLayout payPanel, @NonNull TextView payText, @NonNull LinearLayout payToDriverPanel, @NonNull TextView paymentInfo, @NonNull TextView paymentText, @NonNull LinearLayout paymentsContainer, @NonNull RecyclerView paymentsList, @NonNull LinearLayout paymentsRow, @NonNull TextView plateNumber, @NonNull ProgressBar progress, @NonNull ImageView rentCarAgreementIcon, @NonNull LinearLayout rentCarAgreementRow, @NonNull TextAccentButton repeatButton, @NonNull ConstraintLayout rootLayout, @NonNull TextView routeFrom, @NonNull LinearLayout routePanel, @NonNull LinearLayout routePointsContainer, @NonNull TextView routeTo, @NonNull TypefacedChip servicesButton1, @NonNull TypefacedChip servicesButton2, @NonNull View servicesDialogAnchor, @NonNull LinearLayout servicesPanel, @NonNull ImageView shareButton, @NonNull LinearLayout sheetContent, @NonNull LinearLayout sheetExtra, @NonNull LinearLayout sheetHeader, @NonNull TextView sheetTitle, @NonNull CoordinatorLayout snackbarContainer, @NonNull TripActionButton speedUpButton, @NonNull FrameLayout speedUpContainer, @NonNull ProgressBar speedUpProgress, @NonNull TripStatusIconPanelBinding statusIconPanel, @NonNull LinearLayout statusPanel, @NonNull TextView statusSubtitle, @NonNull TextView statusTitle, @NonNull FrameLayout strip, @NonNull AppBarToolbarBinding toolbarContainer, @NonNull LinearLayout topControls, @NonNull Guideline topGuide, @NonNull TripTopPanelBinding topPanel, @NonNull LinearLayout tripContent, @NonNull TripInfoCardBinding tripInfoCard, @NonNull TripInfoPanelBinding tripInfoPanel, @NonNull TextView tripStatus, @NonNull TextView tripSubtitle, @NonNull TextView tvCommentCourier, @NonNull TextView tvCommentSender, @NonNull TextView tvInfo, @NonNull TextView tvPriceComments, @NonNull TextView tvShoppingGoods, @NonNull TripWaitDriverOfferBinding waitDriverOffer, @NonNull FrameLayout waitingPanelContainer, @NonNull TripZoomControlsBinding zoomControls, @NonNull FrameLayout b, @NonNull View d, @NonNull TextView e, @NonNull FrameLayout F, @NonNull View r) {
    // Each field is final and set once here, with no further checks, since bind has already
    // rejected missing views.
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.actionButton = actionButton;
    this.actionsTitle = actionsTitle;
    this.activityContainer = activityContainer;
    this.backButton = backButton;
    this.bottomActions = bottomActions;
    this.bottomButtons = bottomButtons;
    this.bottomPanel = bottomPanel;
    this.bottomSheet = bottomSheet;
    this.bottomSheetLayout = bottomSheetLayout;
    this.bottomToolbar = bottomToolbar;
    this.callButton = callButton;
    this.callContainer = callContainer;
    this.callDriverAnchor = callDriverAnchor;
    this.callDriverIcon = callDriverIcon;
    this.callDriverPanel = callDriverPanel;
    this.cancelTripIcon = cancelTripIcon;
    this.cancelTripPanel = cancelTripPanel;
    this.carDescription = carDescription;
    this.carTitle = carTitle;
    this.chatBadge = chatBadge;
    this.chatHint = chatHint;
    this.commentLabel = commentLabel;
    this.commentText = commentText;
    this.completeTripIcon = completeTripIcon;
    this.completeTripPanel = completeTripPanel;
    this.confirmationCode = confirmationCode;
    this.contactsList = contactsList;
    this.contentContainer = contentContainer;
    this.contentLayout = contentLayout;
    this.cvSpeedUpTooltip = cvSpeedUpTooltip;
    this.destinationAddressPanel = destinationAddressPanel;
    this.detailsContainer = detailsContainer;
    this.dialogContainer = dialogContainer;
    this.driverPanel = driverPanel;
    this.driverPhoto = driverPhoto;
    this.driverPhotoContainer = driverPhotoContainer;
    this.driverTitle = driverTitle;
    this.extraInfo = extraInfo;
    this.fab = fab;
    this.fabAuction = fabAuction;
    this.fabRentCarAgreementTitle = fabRentCarAgreementTitle;
    this.fabSos = fabSos;
    this.fabSosContainer = fabSosContainer;
    this.favoriteButton = favoriteButton;
    this.favoriteProgress = favoriteProgress;
    this.holdingInfo = holdingInfo;
    this.infoPanel = infoPanel;
    this.ivCommentCourier = ivCommentCourier;
    this.ivCommentSender = ivCommentSender;
    this.ivDriverPhoto = ivDriverPhoto;
    this.ivPriceComments = ivPriceComments;
    this.ivShoppingGoods = ivShoppingGoods;
    this.legalInformation = legalInformation;
    this.legalInformationText = legalInformationText;
    this.loader = loader;
    this.locationButton = locationButton;
    this.mapContainer = mapContainer;
    this.openChatPanel = openChatPanel;
    this.optionsPanel = optionsPanel;
    this.panelContainer = panelContainer;
    this.panelLayout = panelLayout;
    this.payButton = payButton;
    this.payButtonContainer = payButtonContainer;
    this.payInfo = payInfo;
    this.payPanel = payPanel;
    this.payText = payText;
    this.payToDriverPanel = payToDriverPanel;
    this.paymentInfo = paymentInfo;
    this.paymentText = paymentText;
    this.paymentsContainer = paymentsContainer;
    this.paymentsList = paymentsList;
    this.paymentsRow = paymentsRow;
    this.plateNumber = plateNumber;
    this.progress = progress;
    this.rentCarAgreementIcon = rentCarAgreementIcon;
    this.rentCarAgreementRow = rentCarAgreementRow;
    this.repeatButton = repeatButton;
    this.rootLayout = rootLayout;
    this.routeFrom = routeFrom;
    this.routePanel = routePanel;
    this.routePointsContainer = routePointsContainer;
    this.routeTo = routeTo;
    this.servicesButton1 = servicesButton1;
    this.servicesButton2 = servicesButton2;
    this.servicesDialogAnchor = servicesDialogAnchor;
    this.servicesPanel = servicesPanel;
    this.shareButton = shareButton;
    this.sheetContent = sheetContent;
    this.sheetExtra = sheetExtra;
    this.sheetHeader = sheetHeader;
    this.sheetTitle = sheetTitle;
    this.snackbarContainer = snackbarContainer;
    this.speedUpButton = speedUpButton;
    this.speedUpContainer = speedUpContainer;
    this.speedUpProgress = speedUpProgress;
    this.statusIconPanel = statusIconPanel;
    this.statusPanel = statusPanel;
    this.statusSubtitle = statusSubtitle;
    this.statusTitle = statusTitle;
    this.strip = strip;
    this.toolbarContainer = toolbarContainer;
    this.topControls = topControls;
    this.topGuide = topGuide;
    this.topPanel = topPanel;
    this.tripContent = tripContent;
    this.tripInfoCard = tripInfoCard;
    this.tripInfoPanel = tripInfoPanel;
    this.tripStatus = tripStatus;
    this.tripSubtitle = tripSubtitle;
    this.tvCommentCourier = tvCommentCourier;
    this.tvCommentSender = tvCommentSender;
    this.tvInfo = tvInfo;
    this.tvPriceComments = tvPriceComments;
    this.tvShoppingGoods = tvShoppingGoods;
    this.waitDriverOffer = waitDriverOffer;
    this.waitingPanelContainer = waitingPanelContainer;
    this.zoomControls = zoomControls;
    this.b = b;
    this.d = d;
    this.e = e;
    this.F = F;
    this.r = r;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    // The same CoordinatorLayout as coordinator, handed to callers such as setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityTripBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's layout params from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached and then added by hand; with attachToParent true the parent must
    // be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh root, so a layout missing any required ID fails right at inflate.
    return bind(root);
  }

  @NonNull
  public static ActivityTripBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      // The root is cast rather than looked up; a root of another class throws ClassCastException
      // before any ID is tried, so no missing-ID message appears.
      CoordinatorLayout coordinator = (CoordinatorLayout) rootView;

      // Lookups run in this fixed order, and when several views are absent only the first one
      // reached is reported.
      id = R.id.actionButton;
      // The cast checks the class: a view of another type under this ID throws ClassCastException,
      // not the missing-ID error.
      TripActionButton actionButton = (TripActionButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionsTitle;
      TextView actionsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actionsTitle == null) {
        break missingId;
      }

      id = R.id.activityContainer;
      FrameLayout activityContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (activityContainer == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bottomActions;
      LinearLayout bottomActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomActions == null) {
        break missingId;
      }

      id = R.id.bottomButtons;
      LinearLayout bottomButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      LinearLayout bottomPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.bottomSheet;
      LinearLayout bottomSheet = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.bottomSheetLayout;
      FrameLayout bottomSheetLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }

      id = R.id.bottomToolbar;
      LinearLayout bottomToolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.callButton;
      ImageView callButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.callContainer;
      FrameLayout callContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (callContainer == null) {
        break missingId;
      }

      id = R.id.callDriverAnchor;
      // Cast only to View, which any class passes, so just the presence of this ID is tested.
      View callDriverAnchor = (View) ViewBindings.findChildViewById(rootView, id);
      if (callDriverAnchor == null) {
        break missingId;
      }

      id = R.id.callDriverIcon;
      ImageView callDriverIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (callDriverIcon == null) {
        break missingId;
      }

      id = R.id.callDriverPanel;
      LinearLayout callDriverPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (callDriverPanel == null) {
        break missingId;
      }

      id = R.id.cancelTripIcon;
      ImageView cancelTripIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelTripIcon == null) {
        break missingId;
      }

      id = R.id.cancelTripPanel;
      LinearLayout cancelTripPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (cancelTripPanel == null) {
        break missingId;
      }

      id = R.id.carDescription;
      TextView carDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (carDescription == null) {
        break missingId;
      }

      id = R.id.carTitle;
      TextView carTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (carTitle == null) {
        break missingId;
      }

      id = R.id.chatBadge;
      // Again only presence matters, since the view is kept as a plain View.
      View chatBadge = (View) ViewBindings.findChildViewById(rootView, id);
      if (chatBadge == null) {
        break missingId;
      }

      id = R.id.chatHint;
      TextView chatHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chatHint == null) {
        break missingId;
      }

      id = R.id.commentLabel;
      TextView commentLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (commentLabel == null) {
        break missingId;
      }

      id = R.id.commentText;
      TextView commentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.completeTripIcon;
      ImageView completeTripIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (completeTripIcon == null) {
        break missingId;
      }

      id = R.id.completeTripPanel;
      LinearLayout completeTripPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (completeTripPanel == null) {
        break missingId;
      }

      id = R.id.confirmationCode;
      // Includes are found as plain Views first; the null check covers the ID set on the include
      // in activity_trip.
      View confirmationCode = ViewBindings.findChildViewById(rootView, id);
      if (confirmationCode == null) {
        break missingId;
      }
      // CodeEntryBinding.bind checks the include's own children and may throw its own missing-ID
      // error, which passes out of this bind unchanged.
      CodeEntryBinding binding_confirmationCode = CodeEntryBinding.bind(confirmationCode);

      id = R.id.contactsList;
      RecyclerView contactsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (contactsList == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cvSpeedUpTooltip;
      FrameLayout cvSpeedUpTooltip = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (cvSpeedUpTooltip == null) {
        break missingId;
      }

      id = R.id.destinationAddressPanel;
      LinearLayout destinationAddressPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (destinationAddressPanel == null) {
        break missingId;
      }

      id = R.id.detailsContainer;
      LinearLayout detailsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.dialogContainer;
      FrameLayout dialogContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (dialogContainer == null) {
        break missingId;
      }

      id = R.id.driverPanel;
      View driverPanel = ViewBindings.findChildViewById(rootView, id);
      if (driverPanel == null) {
        break missingId;
      }
      // Built at once, so its lookups run before driverPhoto is tried; a failure inside it stops
      // the rest of this bind.
      TripDriverPanelBinding binding_driverPanel = TripDriverPanelBinding.bind(driverPanel);

      id = R.id.driverPhoto;
      ImageView driverPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (driverPhoto == null) {
        break missingId;
      }

      id = R.id.driverPhotoContainer;
      FrameLayout driverPhotoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (driverPhotoContainer == null) {
        break missingId;
      }

      id = R.id.driverTitle;
      TextView driverTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (driverTitle == null) {
        break missingId;
      }

      id = R.id.extraInfo;
      View extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }
      // Same as the other includes: a missing child inside extraInfo ends bind with that child's
      // ID, not extraInfo's.
      TripExtraInfoBinding binding_extraInfo = TripExtraInfoBinding.bind(extraInfo);

      id = R.id.fab;
      // A FloatingActionButton from the Material library; any other class under this ID fails the
      // cast.
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabAuction;
      FloatingActionButton fabAuction = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabAuction == null) {
        break missingId;
      }

      id = R.id.fabRentCarAgreementTitle;
      TextView fabRentCarAgreementTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fabRentCarAgreementTitle == null) {
        break missingId;
      }

      id = R.id.fabSos;
      FloatingActionButton fabSos = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fabSos == null) {
        break missingId;
      }

      id = R.id.fabSosContainer;
      FrameLayout fabSosContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (fabSosContainer == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      ImageView favoriteButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.favoriteProgress;
      ProgressBar favoriteProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (favoriteProgress == null) {
        break missingId;
      }

      id = R.id.holdingInfo;
      View holdingInfo = ViewBindings.findChildViewById(rootView, id);
      if (holdingInfo == null) {
        break missingId;
      }
      // The holdingInfo include is wrapped in its own binding before the lookups go on with
      // infoPanel.
      HoldingTextIconsBinding binding_holdingInfo = HoldingTextIconsBinding.bind(holdingInfo);

      id = R.id.infoPanel;
      LinearLayout infoPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      id = R.id.ivCommentCourier;
      ImageView ivCommentCourier = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCommentCourier == null) {
        break missingId;
      }

      id = R.id.ivCommentSender;
      ImageView ivCommentSender = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCommentSender == null) {
        break missingId;
      }

      id = R.id.ivDriverPhoto;
      ImageView ivDriverPhoto = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDriverPhoto == null) {
        break missingId;
      }

      id = R.id.ivPriceComments;
      ImageView ivPriceComments = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPriceComments == null) {
        break missingId;
      }

      id = R.id.ivShoppingGoods;
      ImageView ivShoppingGoods = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivShoppingGoods == null) {
        break missingId;
      }

      id = R.id.legalInformation;
      LinearLayout legalInformation = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (legalInformation == null) {
        break missingId;
      }

      id = R.id.legalInformationText;
      TextView legalInformationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (legalInformationText == null) {
        break missingId;
      }

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      // The loader include is wrapped in LoaderBinding here, the same way
      // ActivityReviewTripBinding wraps its progressLayout.
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.locationButton;
      ImageView locationButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.openChatPanel;
      LinearLayout openChatPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (openChatPanel == null) {
        break missingId;
      }

      id = R.id.optionsPanel;
      LinearLayout optionsPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionsPanel == null) {
        break missingId;
      }

      id = R.id.panelContainer;
      FrameLayout panelContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (panelContainer == null) {
        break missingId;
      }

      id = R.id.panelLayout;
      View panelLayout = ViewBindings.findChildViewById(rootView, id);
      if (panelLayout == null) {
        break missingId;
      }
      // The panelLayout include gets its own binding; the view found here is not kept apart from
      // it.
      TripPanelLayoutBinding binding_panelLayout = TripPanelLayoutBinding.bind(panelLayout);

      id = R.id.payButton;
      // TextAccentButton is checked by the cast, as for repeatButton further down.
      TextAccentButton payButton = (TextAccentButton) ViewBindings.findChildViewById(rootView, id);
      if (payButton == null) {
        break missingId;
      }

      id = R.id.payButtonContainer;
      FrameLayout payButtonContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (payButtonContainer == null) {
        break missingId;
      }

      id = R.id.payInfo;
      LinearLayout payInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (payInfo == null) {
        break missingId;
      }

      id = R.id.payPanel;
      LinearLayout payPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (payPanel == null) {
        break missingId;
      }

      id = R.id.payText;
      TextView payText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (payText == null) {
        break missingId;
      }

      id = R.id.payToDriverPanel;
      LinearLayout payToDriverPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (payToDriverPanel == null) {
        break missingId;
      }

      id = R.id.paymentInfo;
      TextView paymentInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (paymentInfo == null) {
        break missingId;
      }

      id = R.id.paymentText;
      TextView paymentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (paymentText == null) {
        break missingId;
      }

      id = R.id.paymentsContainer;
      LinearLayout paymentsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (paymentsContainer == null) {
        break missingId;
      }

      id = R.id.paymentsList;
      RecyclerView paymentsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (paymentsList == null) {
        break missingId;
      }

      id = R.id.paymentsRow;
      LinearLayout paymentsRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (paymentsRow == null) {
        break missingId;
      }

      id = R.id.plateNumber;
      TextView plateNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (plateNumber == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rentCarAgreementIcon;
      ImageView rentCarAgreementIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rentCarAgreementIcon == null) {
        break missingId;
      }

      id = R.id.rentCarAgreementRow;
      LinearLayout rentCarAgreementRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rentCarAgreementRow == null) {
        break missingId;
      }

      id = R.id.repeatButton;
      TextAccentButton repeatButton = (TextAccentButton) ViewBindings.findChildViewById(rootView, id);
      if (repeatButton == null) {
        break missingId;
      }

      id = R.id.rootLayout;
      // A ConstraintLayout with ID rootLayout below the root; it is kept separately from rootView.
      ConstraintLayout rootLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.routeFrom;
      TextView routeFrom = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (routeFrom == null) {
        break missingId;
      }

      id = R.id.routePanel;
      LinearLayout routePanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (routePanel == null) {
        break missingId;
      }

      id = R.id.routePointsContainer;
      LinearLayout routePointsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (routePointsContainer == null) {
        break missingId;
      }

      id = R.id.routeTo;
      TextView routeTo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (routeTo == null) {
        break missingId;
      }

      id = R.id.servicesButton1;
      // The two chips are looked up one after another, each required under its own ID.
      TypefacedChip servicesButton1 = (TypefacedChip) ViewBindings.findChildViewById(rootView, id);
      if (servicesButton1 == null) {
        break missingId;
      }

      id = R.id.servicesButton2;
      TypefacedChip servicesButton2 = (TypefacedChip) ViewBindings.findChildViewById(rootView, id);
      if (servicesButton2 == null) {
        break missingId;
      }

      id = R.id.servicesDialogAnchor;
      View servicesDialogAnchor = (View) ViewBindings.findChildViewById(rootView, id);
      if (servicesDialogAnchor == null) {
        break missingId;
      }

      id = R.id.servicesPanel;
      LinearLayout servicesPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesPanel == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.sheetContent;
      LinearLayout sheetContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sheetContent == null) {
        break missingId;
      }

      id = R.id.sheetExtra;
      LinearLayout sheetExtra = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sheetExtra == null) {
        break missingId;
      }

      id = R.id.sheetHeader;
      LinearLayout sheetHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sheetHeader == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      TextView sheetTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      id = R.id.snackbarContainer;
      // A CoordinatorLayout found below the root by ID, distinct from the root coordinator cast at
      // the start.
      CoordinatorLayout snackbarContainer = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (snackbarContainer == null) {
        break missingId;
      }

      id = R.id.speedUpButton;
      // Cast to TripActionButton like actionButton; a mismatch throws ClassCastException here.
      TripActionButton speedUpButton = (TripActionButton) ViewBindings.findChildViewById(rootView, id);
      if (speedUpButton == null) {
        break missingId;
      }

      id = R.id.speedUpContainer;
      FrameLayout speedUpContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (speedUpContainer == null) {
        break missingId;
      }

      id = R.id.speedUpProgress;
      ProgressBar speedUpProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (speedUpProgress == null) {
        break missingId;
      }

      id = R.id.statusIconPanel;
      View statusIconPanel = ViewBindings.findChildViewById(rootView, id);
      if (statusIconPanel == null) {
        break missingId;
      }
      // The statusIconPanel include is bound before statusPanel is looked up, so its errors come
      // first.
      TripStatusIconPanelBinding binding_statusIconPanel = TripStatusIconPanelBinding.bind(statusIconPanel);

      id = R.id.statusPanel;
      LinearLayout statusPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusPanel == null) {
        break missingId;
      }

      id = R.id.statusSubtitle;
      TextView statusSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusSubtitle == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.strip;
      FrameLayout strip = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (strip == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Only the binding object is kept for the toolbarContainer include; the view found here is
      // its root.
      AppBarToolbarBinding binding_toolbarContainer = AppBarToolbarBinding.bind(toolbarContainer);

      id = R.id.topControls;
      LinearLayout topControls = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topControls == null) {
        break missingId;
      }

      id = R.id.topGuide;
      // A Guideline is looked up and required like any other view.
      Guideline topGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (topGuide == null) {
        break missingId;
      }

      id = R.id.topPanel;
      View topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }
      // The topPanel include is wrapped in TripTopPanelBinding before tripContent is tried.
      TripTopPanelBinding binding_topPanel = TripTopPanelBinding.bind(topPanel);

      id = R.id.tripContent;
      LinearLayout tripContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tripContent == null) {
        break missingId;
      }

      id = R.id.tripInfoCard;
      View tripInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (tripInfoCard == null) {
        break missingId;
      }
      // tripInfoCard and tripInfoPanel are two separate includes, each with its own binding class.
      TripInfoCardBinding binding_tripInfoCard = TripInfoCardBinding.bind(tripInfoCard);

      id = R.id.tripInfoPanel;
      View tripInfoPanel = ViewBindings.findChildViewById(rootView, id);
      if (tripInfoPanel == null) {
        break missingId;
      }
      // The tripInfoPanel include is wrapped in its own binding, which checks its own children.
      TripInfoPanelBinding binding_tripInfoPanel = TripInfoPanelBinding.bind(tripInfoPanel);

      id = R.id.tripStatus;
      TextView tripStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tripStatus == null) {
        break missingId;
      }

      id = R.id.tripSubtitle;
      TextView tripSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tripSubtitle == null) {
        break missingId;
      }

      id = R.id.tvCommentCourier;
      TextView tvCommentCourier = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCommentCourier == null) {
        break missingId;
      }

      id = R.id.tvCommentSender;
      TextView tvCommentSender = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCommentSender == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvPriceComments;
      TextView tvPriceComments = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPriceComments == null) {
        break missingId;
      }

      id = R.id.tvShoppingGoods;
      TextView tvShoppingGoods = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShoppingGoods == null) {
        break missingId;
      }

      id = R.id.waitDriverOffer;
      View waitDriverOffer = ViewBindings.findChildViewById(rootView, id);
      if (waitDriverOffer == null) {
        break missingId;
      }
      // The waitDriverOffer include is wrapped in its own binding before waitingPanelContainer is
      // tried.
      TripWaitDriverOfferBinding binding_waitDriverOffer = TripWaitDriverOfferBinding.bind(waitDriverOffer);

      id = R.id.waitingPanelContainer;
      FrameLayout waitingPanelContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (waitingPanelContainer == null) {
        break missingId;
      }

      id = R.id.zoomControls;
      View zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }
      // The last include, bound right before the short-ID lookups begin.
      TripZoomControlsBinding binding_zoomControls = TripZoomControlsBinding.bind(zoomControls);

      id = R.id.b;
      // The five views with short IDs are looked up last, after all the named ones, under R.id.b,
      // d, e, F and r in that order.
      FrameLayout b = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }

      id = R.id.d;
      // Cast only to View, so any class under R.id.d passes.
      View d = (View) ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }

      id = R.id.e;
      TextView e = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }

      id = R.id.F;
      FrameLayout F = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (F == null) {
        break missingId;
      }

      id = R.id.r;
      // Cast only to View, so any class under R.id.r passes; this is the final lookup before the
      // binding is built.
      View r = (View) ViewBindings.findChildViewById(rootView, id);
      if (r == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; includes are passed as their binding objects,
      // not the found views, and the root goes in twice, once cast here and once as coordinator.
      return new ActivityTripBinding((CoordinatorLayout) rootView, coordinator, actionButton, actionsTitle, activityContainer, backButton, bottomActions, bottomButtons, bottomPanel, bottomSheet, bottomSheetLayout, bottomToolbar, callButton, callContainer, callDriverAnchor, callDriverIcon, callDriverPanel, cancelTripIcon, cancelTripPanel, carDescription, carTitle, chatBadge, chatHint, commentLabel, commentText, completeTripIcon, completeTripPanel, binding_confirmationCode, contactsList, contentContainer, contentLayout, cvSpeedUpTooltip, destinationAddressPanel, detailsContainer, dialogContainer, binding_driverPanel, driverPhoto, driverPhotoContainer, driverTitle, binding_extraInfo, fab, fabAuction, fabRentCarAgreementTitle, fabSos, fabSosContainer, favoriteButton, favoriteProgress, binding_holdingInfo, infoPanel, ivCommentCourier, ivCommentSender, ivDriverPhoto, ivPriceComments, ivShoppingGoods, legalInformation, legalInformationText, binding_loader, locationButton, mapContainer, openChatPanel, optionsPanel, panelContainer, binding_panelLayout, payButton, payButtonContainer, payInfo, payPanel, payText, payToDriverPanel, paymentInfo, paymentText, paymentsContainer, paymentsList, paymentsRow, plateNumber, progress, rentCarAgreementIcon, rentCarAgreementRow, repeatButton, rootLayout, routeFrom, routePanel, routePointsContainer, routeTo, servicesButton1, servicesButton2, servicesDialogAnchor, servicesPanel, shareButton, sheetContent, sheetExtra, sheetHeader, sheetTitle, snackbarContainer, speedUpButton, speedUpContainer, speedUpProgress, binding_statusIconPanel, statusPanel, statusSubtitle, statusTitle, strip, binding_toolbarContainer, topControls, topGuide, binding_topPanel, tripContent, binding_tripInfoCard, binding_tripInfoPanel, tripStatus, tripSubtitle, tvCommentCourier, tvCommentSender, tvInfo, tvPriceComments, tvShoppingGoods, binding_waitDriverOffer, waitingPanelContainer, binding_zoomControls, b, d, e, F, r);
    }
    // id holds the ID that failed; getResourceName turns it into "package:id/name", so for fab the
    // message ends with ":id/fab".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
