package agreement;

import com.priravik.priravik.feature.order.OrderPanelFragment;

/**
 * The fragment component's part that sets OrderPanelFragment's fields.
 */
public interface OrderPanelFragmentComponent {
  void inject(OrderPanelFragment fragment);
}
