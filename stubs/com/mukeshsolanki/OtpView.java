// Stands for OtpView of the android-otpview-pinview library (not served on Maven Central): a code input drawn as boxes.
package com.mukeshsolanki;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Draws no boxes, unlike the library's OtpView; the item and colour setters below only store their
 * values.
 */
public class OtpView extends AppCompatEditText {

  private int itemCount = 4;
  private int itemWidth = 0;
  private int itemSpacing = 0;
  private ColorStateList lineColor = ColorStateList.valueOf(0);

  public OtpView(Context context) {
    this(context, null);
  }

  public OtpView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getItemCount() { return itemCount; }

  public void setItemCount(int count) { itemCount = count; invalidate(); }

  public int getItemWidth() { return itemWidth; }

  public void setItemWidth(int width) { itemWidth = width; requestLayout(); }

  public int getItemSpacing() { return itemSpacing; }

  public void setItemSpacing(int spacing) { itemSpacing = spacing; requestLayout(); }

  public int getLineColor() { return lineColor.getDefaultColor(); }

  public void setLineColor(int color) { setLineColor(ColorStateList.valueOf(color)); }

  public void setLineColor(ColorStateList colors) { lineColor = colors; invalidate(); }
}
