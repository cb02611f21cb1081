/*
 * Returns the DebugTools.Options.DebugProvider that
 * DebugProviderFactory.INSTANCE.createDebugProvider makes from the debug wrapper, throwing
 * NullPointerException on a null result.
 */
package app.di3;

import debug.DebugManagerWrapper;
import debugtools.DebugTools;

public final class ChatHandlerProvider implements qe.a_2 {
  public static DebugTools.Options.DebugProvider provide(DebugManagerWrapper debugInteractor) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(DebugProviderFactory.INSTANCE.createDebugProvider(debugInteractor));
  }
}
