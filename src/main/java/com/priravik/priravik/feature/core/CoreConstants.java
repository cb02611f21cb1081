/*
 * Declares an empty final class with no fields or methods.
 */
package com.priravik.priravik.feature.core;

public final class CoreConstants {}
