/*
 * Resolves the menu screen's views into final fields, plus nested holders for the wallet card, the
 * registration banner and the loader. Each field is filled through the shared find helper, which
 * throws with the resource name of any id it cannot find, so construction stops at the first
 * absent view in field order. inflate inflates the layout and calls bind, and bind only runs the
 * constructor. The nested KasproWallet and Loading classes reuse find on their own roots, so their
 * ids are searched only inside those sub-trees.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import app.binding.KasproCardBinding;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/**
 * Binds R.layout.menu_fragment (MenuFragment). clRoot is the root itself; the wallet card, the wallet
 * registration banner and the loader are nested bindings.
 */
public final class MenuFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;
  @NonNull
  public final CoordinatorLayout clRoot;
  @NonNull
  public final LinearLayout header;
  @NonNull
  public final ImageView headerIcon;
  @NonNull
  public final TextView title;
  @NonNull
  public final TextView subtitle;
  @NonNull
  public final TextView fillProfile;
  @NonNull
  public final LinearLayout profileInfo;
  @NonNull
  public final NestedScrollView scrollView;
  @NonNull
  public final LinearLayout menuContent;
  @NonNull
  public final RecyclerView headerNotifications;
  @NonNull
  public final LinearLayout history;
  @NonNull
  public final TextView historyText;
  @NonNull
  public final LinearLayout nonCash;
  @NonNull
  public final TextView nonCashText;
  @NonNull
  public final LinearLayout promocode;
  @NonNull
  public final TextView promocodeText;
  @NonNull
  public final LinearLayout notifications;
  @NonNull
  public final TextView notificationsText;
  @NonNull
  public final LinearLayout preferences;
  @NonNull
  public final TextView preferencesText;
  @NonNull
  public final LinearLayout carrier;
  @NonNull
  public final TextView carrierText;
  @NonNull
  public final LinearLayout share;
  @NonNull
  public final TextView shareText;
  @NonNull
  public final FrameLayout badgeContainerNonCash;
  @NonNull
  public final FrameLayout badgeContainerPromocode;
  @NonNull
  public final FrameLayout badgeContainerNotifications;
  @NonNull
  public final FrameLayout badgeContainerPreferences;
  @NonNull
  public final FrameLayout badgeContainerFeedback;
  @NonNull
  public final LinearLayout dynamicItems;
  @NonNull
  public final TextView feedback;
  @NonNull
  public final TextView about;
  @NonNull
  public final LinearLayout callCenter;
  @NonNull
  public final TextView callCenterText;
  @NonNull
  public final KasproWallet kasproWallet;

  @NonNull
  public final KasproCardBinding kasproRegistration;

  @NonNull
  public final Loading loading;

  private MenuFragmentBinding(@NonNull View rootView) {
    // The cast requires the layout root to be a CoordinatorLayout; any other type throws
    // ClassCastException before a single child is looked up.
    this.rootView = (CoordinatorLayout) rootView;
    // clRoot and rootView are the same object, so code may use either to reach the root.
    this.clRoot = this.rootView;
    // Lookups run top to bottom; the first find that fails throws, and the fields later in this
    // list are never reached.
    this.header = find(rootView, R.id.header);
    this.headerIcon = find(rootView, R.id.header_icon);
    this.title = find(rootView, R.id.title);
    this.subtitle = find(rootView, R.id.subtitle);
    this.fillProfile = find(rootView, R.id.fill_profile);
    this.profileInfo = find(rootView, R.id.profile_info);
    this.scrollView = find(rootView, R.id.scroll_view);
    this.menuContent = find(rootView, R.id.menu_content);
    this.headerNotifications = find(rootView, R.id.header_notifications);
    this.history = find(rootView, R.id.history);
    this.historyText = find(rootView, R.id.history_text);
    this.nonCash = find(rootView, R.id.non_cash);
    this.nonCashText = find(rootView, R.id.non_cash_text);
    this.promocode = find(rootView, R.id.promocode);
    this.promocodeText = find(rootView, R.id.promocode_text);
    this.notifications = find(rootView, R.id.notifications);
    this.notificationsText = find(rootView, R.id.notifications_text);
    this.preferences = find(rootView, R.id.preferences);
    this.preferencesText = find(rootView, R.id.preferences_text);
    this.carrier = find(rootView, R.id.carrier);
    this.carrierText = find(rootView, R.id.carrier_text);
    this.share = find(rootView, R.id.share);
    this.shareText = find(rootView, R.id.share_text);
    this.badgeContainerNonCash = find(rootView, R.id.badge_container_non_cash);
    this.badgeContainerPromocode = find(rootView, R.id.badge_container_promocode);
    this.badgeContainerNotifications = find(rootView, R.id.badge_container_notifications);
    this.badgeContainerPreferences = find(rootView, R.id.badge_container_preferences);
    this.badgeContainerFeedback = find(rootView, R.id.badge_container_feedback);
    this.dynamicItems = find(rootView, R.id.dynamic_items);
    this.feedback = find(rootView, R.id.feedback);
    this.about = find(rootView, R.id.about);
    this.callCenter = find(rootView, R.id.call_center);
    this.callCenterText = find(rootView, R.id.call_center_text);
    // The wallet's root is found first, then the KasproWallet constructor looks up its eight
    // children beneath it; find takes LinearLayout as its type from that constructor's parameter.
    this.kasproWallet = new KasproWallet(find(rootView, R.id.kaspro_wallet));
    // kaspro_registration is handed to KasproCardBinding.bind, so its children are resolved by
    // that class rather than by find.
    this.kasproRegistration = KasproCardBinding.bind(find(rootView, R.id.kaspro_registration));
    // The loading root is taken as a FrameLayout from Loading's constructor parameter; Loading
    // then finds the progress bar beneath it.
    this.loading = new Loading(find(rootView, R.id.loading));
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Giving the inflater the parent but false for attachToRoot yields layout params for that
    // parent while returning the layout's own root; attaching is done by hand below.
    View root = inflater.inflate(R.layout.menu_fragment, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuFragmentBinding bind(@NonNull View rootView) {
    // Nothing is checked here; all validation happens in the constructor's find calls.
    return new MenuFragmentBinding(rootView);
  }

  /** The view with [id] under [root]; a missing one fails with its resource name. */
  @NonNull
  private static <T extends View> T find(@NonNull View root, int id) {
    // T is inferred from the assignment target, and with erasure the cast happens at the caller,
    // so a view whose class differs from the field's type throws ClassCastException at that
    // assignment rather than here.
    T view = ViewBindings.findChildViewById(root, id);
    // For example, if R.id.share_text were absent, the message is "Missing required view with ID:
    // " plus that id's full resource name, and no binding is built.
    if (view == null) {
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }

  /** The wallet card: balance, status, message, refresh/info icons, open and top-up buttons. */
  public static final class KasproWallet implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView balance;
    @NonNull
    public final ImageView refresh;
    @NonNull
    public final ImageView info;
    @NonNull
    public final TextView status;
    @NonNull
    public final ImageView messageIcon;
    @NonNull
    public final TextView message;
    @NonNull
    public final TextView openWallet;
    @NonNull
    public final TextAccentButton topUp;

    /**
     * Package-private, so it is built only inside this package; each id is searched under the
     * wallet's root, so a matching id elsewhere on the screen is not picked up.
     */
    KasproWallet(@NonNull LinearLayout rootView) {
      this.rootView = rootView;
      this.balance = find(rootView, R.id.wallet_balance);
      this.refresh = find(rootView, R.id.wallet_refresh);
      this.info = find(rootView, R.id.wallet_info);
      this.status = find(rootView, R.id.wallet_status);
      this.messageIcon = find(rootView, R.id.wallet_message_icon);
      this.message = find(rootView, R.id.wallet_message);
      this.openWallet = find(rootView, R.id.wallet_open);
      this.topUp = find(rootView, R.id.wallet_top_up);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
      return rootView;
    }
  }

  /** The wallet registration banner: icon and text. */


  /** The loader shown while the login state is being read. */
  public static final class Loading implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final PriravikProgressBar loader;

    /**
     * The loader id is searched only beneath this FrameLayout, not across the whole menu layout.
     */
    Loading(@NonNull FrameLayout rootView) {
      this.rootView = rootView;
      this.loader = find(rootView, R.id.loader);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
      return rootView;
    }
  }
}
