package com.priravik.priravik.feature.cpf;

/** The inject method that ConfirmIdentityBaseActivity casts its component to. */
public interface ActivityComponent {
  void inject(ConfirmIdentityActivity activity);
}
