/*
 * Single shared instance whose a method creates a t7.c_2.a_2 from t7.a_2.class and the container.c
 * result for s7.a_2.
 */
package registrars;

public final class ComponentTypeRegistrar implements i5.h_2 {
   public static final ComponentTypeRegistrar INSTANCE = new ComponentTypeRegistrar();

   private ComponentTypeRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      return new t7.c_2.a_2(t7.a_2.class, container.c(s7.a_2.class));
   }
}
