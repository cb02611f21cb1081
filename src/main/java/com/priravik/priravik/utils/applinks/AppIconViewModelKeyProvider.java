package com.priravik.priravik.utils.applinks;

public final class AppIconViewModelKeyProvider implements qe.a_2 {
  // View model key built from the view model's class name.
  public static String getViewModelKey() {
    // The key is derived solely from the name AppIconClassName returns.
    return dagger.internal.Preconditions.checkNotNullFromProvides(AppIconClassName.getClassName());
  }
}
