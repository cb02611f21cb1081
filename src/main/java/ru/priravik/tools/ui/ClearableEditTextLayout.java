/*
 * Wraps an EditText placed inside this FrameLayout and adds a button that clears its text, shown
 * only while the field is enabled and non-empty. XML attributes supply the empty-state drawable, a
 * fallback colour for it and the clear-button image. When the EditText is added, addView centres
 * it vertically and attaches a text watcher. updateLayout also runs after every measure: it
 * inflates the clear button once, matches its padding to the field and prepares the drawables.
 * updateClearVisibility then hands j_2.a either the underline drawable or the empty drawable as
 * text appears or disappears.
 */
package ru.priravik.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.h.w;
import androidx.core.widget.j_2;

import ru.priravik.tools.R;
import ru.priravik.tools.SimpleTextWatcher;

public class ClearableEditTextLayout extends FrameLayout {

    private Drawable emptyDrawable;
    private int emptyDrawableColor;
    private Drawable clearDrawable;
    private Drawable underlineDrawable;

    private EditText editText;
    private ImageButton clearButton;

    /**
     * Tracks whether the clear button is visible, so the show and hide branches only run on a
     * change.
     */
    private boolean clearShown;

    public ClearableEditTextLayout(Context context) {
        this(context, null);
    }

    public ClearableEditTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearableEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes all three stay null or 0, so no empty drawable is built and the clear
        // button gets no image.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditTextLayout, defStyleAttr, 0);

            emptyDrawable = a.getDrawable(R.styleable.ClearableEditTextLayout_emptyDrawable);
            emptyDrawableColor = a.getColor(R.styleable.ClearableEditTextLayout_emptyDrawableColor, 0);
            clearDrawable = a.getDrawable(R.styleable.ClearableEditTextLayout_btnDrawable);

            a.recycle();
        }
    }

    private void setEditText(final EditText editText) {
        // Only the first EditText is tracked and given a watcher; later ones are added to the
        // layout but ignored here.
        if (this.editText == null) {
            // Set the EditText and the TextChangeListener
            this.editText = editText;
            this.editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateClearVisibility();
                }
            });
        }

        updateLayout();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            LayoutParams framedParams = new LayoutParams(params);
            // Keeps the horizontal gravity bits and replaces only the vertical part, e.g. TOP|END
            // becomes CENTER_VERTICAL|END.
            framedParams.gravity = (framedParams.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
            super.addView(child, index, framedParams);

            setEditText((EditText) child);
        } else {
            // Carry on adding the View...
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after each measure, so the clear button's measured width is known when the
        // underline bounds are set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Update the layout
        updateLayout();
    }

    /**
     * Shows or hides the clear button depending on the current EditText state
     */
    private void updateClearVisibility() {
        if (editText == null) {
            return;
        }

        // Shows the button only when it is currently hidden, the field has text and the field is
        // enabled.
        if (!clearShown && editText.getText().length() > 0 && editText.isEnabled()) {
            // Show the clear button
            clearShown = true;
            clearButton.setVisibility(VISIBLE);
            j_2.a(editText, null, null, underlineDrawable, null);
        } else if (clearShown && editText.getText().length() == 0 || !editText.isEnabled()) {
            clearShown = false;
            clearButton.setVisibility(GONE);
            if (editText.isEnabled()) {
                j_2.a(editText, null, null, emptyDrawable, null);
            }
        }
    }

    /**
     * Creates the clear button if needed and updates the padding and drawables around the EditText
     */
    private void updateLayout() {
        if (editText == null) {
            return;
        }

        // The button is inflated once and added as another child; addView sends it down the plain
        // branch because it is not an EditText.
        if (clearButton == null) {
            clearButton = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.design_clear_text_button, this, false);
            clearButton.setImageDrawable(clearDrawable);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting empty text fires the watcher, which hides the button again.
                    editText.setText("");
                }
            });
            addView(clearButton);
        }

        if (w.q(editText) <= 0) {
            if (emptyDrawable != null && clearDrawable != null) {
                // The minimum height is the taller icon plus the vertical padding, e.g. icons of
                // 24 and 32 px with 8 px top and bottom give 48.
                int newHeight = emptyDrawable.getIntrinsicHeight() > clearDrawable.getIntrinsicHeight() ? emptyDrawable.getIntrinsicHeight() : clearDrawable.getIntrinsicHeight();
                editText.setMinimumHeight(newHeight +
                        editText.getPaddingTop() +
                        editText.getPaddingBottom());
            }
        }

        // Copies the field's padding so the button's icon lines up with the text.
        clearButton.setPadding(editText.getPaddingLeft(),
                editText.getPaddingTop(),
                editText.getPaddingRight(),
                editText.getPaddingBottom());

        // With no empty drawable but a colour, an oval of that colour, sized from the clear image,
        // is built once and then reused because emptyDrawable is no longer null.
        if (emptyDrawable == null && emptyDrawableColor != 0) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(emptyDrawableColor);
            oval.getPaint().setAntiAlias(true);
            oval.setIntrinsicHeight(clearDrawable.getIntrinsicHeight());
            oval.setIntrinsicWidth(clearDrawable.getMinimumWidth());
            emptyDrawable = oval;
        }

        if (underlineDrawable == null) {
            underlineDrawable = new ColorDrawable();
        }

        // The underline is one pixel high and as wide as the measured clear button, which is 0
        // before the first measure.
        underlineDrawable.setBounds(0, 0, clearButton.getMeasuredWidth(), 1);

        if (emptyDrawable != null) {
            emptyDrawable.setBounds(0, 0, emptyDrawable.getIntrinsicWidth(), emptyDrawable.getIntrinsicHeight());
        }

        // Set to the opposite of the wanted state, true for empty text and false otherwise, so
        // updateClearVisibility always takes a branch and applies the drawables again.
        clearShown = editText.getText().length() == 0;
        updateClearVisibility();
    }
}
