/*
 * Declares a final class with no members and no state.
 */
package com.priravik.priravik.feature.core;

public final class CoreEmptyHolder {}
