/*
 * Single shared instance whose a method ignores the container and returns the static sdkinternal
 * a_2.a() result.
 */
package registrars;

public final class ExecutorRegistrar implements i5.h_2 {
   public static final ExecutorRegistrar INSTANCE = new ExecutorRegistrar();

   private ExecutorRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return com.google.mlkit.common.sdkinternal.a_2.a();
   }
}
