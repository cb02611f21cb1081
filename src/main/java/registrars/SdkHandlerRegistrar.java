/*
 * Single shared instance whose a method passes the container.a result for sdkinternal a_2.class to
 * a new sdkinternal b_2.
 */
package registrars;

public final class SdkHandlerRegistrar implements i5.h_2 {
   public static final SdkHandlerRegistrar INSTANCE = new SdkHandlerRegistrar();

   private SdkHandlerRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return new com.google.mlkit.common.sdkinternal.b_2(
              container.a(com.google.mlkit.common.sdkinternal.a_2.class)
      );
   }
}
