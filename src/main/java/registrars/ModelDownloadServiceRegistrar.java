/*
 * Single shared instance whose a method passes the container.a result for sdkinternal i_2.class to
 * a new u7.b_2 on each call.
 */
package registrars;

import com.google.mlkit.common.sdkinternal.i_2;

public final class ModelDownloadServiceRegistrar implements i5.h_2 {
   public static final ModelDownloadServiceRegistrar INSTANCE = new ModelDownloadServiceRegistrar();

   private ModelDownloadServiceRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return new u7.b_2(
              container.a(i_2.class)
      );
   }
}
