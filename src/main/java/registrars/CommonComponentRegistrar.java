/*
 * Single shared instance, fixed by the private constructor, whose a method builds a sdkinternal
 * d_2 from the container.c result for j_2.class.
 */
package registrars;

import com.google.mlkit.common.sdkinternal.j_2;

public final class CommonComponentRegistrar implements i5.h_2 {
   public static final CommonComponentRegistrar INSTANCE = new CommonComponentRegistrar();

   private CommonComponentRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return new com.google.mlkit.common.sdkinternal.d_2(container.c(j_2.class));
   }
}
