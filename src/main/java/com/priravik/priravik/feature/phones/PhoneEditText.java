package com.priravik.priravik.feature.phones;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The phone number field: keeps the number as typed and gives it in the international form
 * (+ and digits) through its {@link PhoneFormatter}.
 */
public class PhoneEditText extends TextInputEditText {

  @NonNull
  private PhoneFormatter formatter = new PhoneFormatter();

  public PhoneEditText(@NonNull Context context) {
    super(context);
  }

  public PhoneEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setFormatter(@NonNull PhoneFormatter formatter) {
    this.formatter = formatter;
  }

  public void setPhoneFormatter(@NonNull PhoneFormatter formatter) {
    setFormatter(formatter);
  }

  /** The number as typed. */
  @NonNull
  public String getPhone() {
    Editable text = getText();
    return text == null ? "" : text.toString();
  }

  /** The number in the international form, e.g. "+79031234567" for "+7 903 123 45 67". */
  @NonNull
  public String getInterPhone() {
    return formatter.format(getPhone(), true);
  }

  /**
   * The country calling code as typed in front of the number ("+7" for "+7 903 ..."), or null when
   * the number was typed without "+" or without a separator after the code.
   */
  @Nullable
  public String getPhonePrefix() {
    String phone = getPhone().trim();
    if (!phone.startsWith("+")) {
      return null;
    }
    int end = 1;
    while (end < phone.length() && Character.isDigit(phone.charAt(end))) {
      end++;
    }
    return end > 1 && end < phone.length() ? phone.substring(0, end) : null;
  }
}
