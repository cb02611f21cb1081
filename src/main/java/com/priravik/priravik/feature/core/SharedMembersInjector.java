/*
 * A single static setter that assigns a MapInitializer to a BaseMapActivity field without any
 * check.
 */
package com.priravik.priravik.feature.core;

import map.MapInitializer;

public final class SharedMembersInjector {
  public static void injectMapInitializer(BaseMapActivity baseMapActivity,
      MapInitializer mapInitializer) {
    baseMapActivity.mapInitializer = mapInitializer;
  }
}
