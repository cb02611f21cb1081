/*
 * Declares the single method through which an AppIconActivity gets its dependencies injected.
 */
package com.priravik.priravik.utils.applinks;

public interface AppIconActivityInjector {
  void inject(AppIconActivity appIconActivity);
}
