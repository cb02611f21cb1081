/*
 * Single shared instance whose a method ignores the container and makes a new j_2 on every call.
 */
package registrars;

import com.google.mlkit.common.sdkinternal.j_2;

public final class SharedPrefsRegistrar implements i5.h_2 {
   public static final SharedPrefsRegistrar INSTANCE = new SharedPrefsRegistrar();

   private SharedPrefsRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return new j_2();
   }
}
