/*
 * Single shared instance whose a method passes the container.a result for sdkinternal i_2.class to
 * a new s7.a_2.
 */
package registrars;

import com.google.mlkit.common.sdkinternal.i_2;

public final class ModelFileRegistrar implements i5.h_2 {
   public static final ModelFileRegistrar INSTANCE = new ModelFileRegistrar();

   private ModelFileRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return new s7.a_2(
              container.a(i_2.class)
      );
   }
}
