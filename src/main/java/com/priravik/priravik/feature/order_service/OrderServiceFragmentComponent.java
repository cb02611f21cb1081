package com.priravik.priravik.feature.order_service;

/**
 * The fragment component's part that sets OrderServiceFragment's fields (its analytics).
 */
public interface OrderServiceFragmentComponent {
  void injectOrderServiceFragment(OrderServiceFragment fragment);
}
