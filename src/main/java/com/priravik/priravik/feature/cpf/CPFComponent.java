/*
 * Declares the single injection entry point for a CPFActivity.
 */
package com.priravik.priravik.feature.cpf;

public interface CPFComponent {
  void inject(CPFActivity activity);
}
