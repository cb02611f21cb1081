/*
 * Single shared instance whose a method collects, via container.g, a raw Set of t7.c_2.a_2, the
 * type ComponentTypeRegistrar creates, into a new t7.c_2.
 */
package registrars;

import java.util.Set;

public final class TaskSetRegistrar implements i5.h_2 {
   public static final TaskSetRegistrar INSTANCE = new TaskSetRegistrar();

   private TaskSetRegistrar() {
   }

   @Override
   public final Object a(i5.e_2 container) {
      Set tasks = container.g(t7.c_2.a_2.class);
      return new t7.c_2(tasks);
   }
}
