/*
 * Validates a TextView's text, clears its error on every text change and validates again whenever
 * the view loses focus, showing errors through the view's own setError. The constructor takes the
 * view's single focus-change slot, so other focus listeners must be added through this holder,
 * which calls them after its own check.
 */
package com.pelderix.android.validation.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class TextViewValidateViewHolder extends BaseValidateViewHolder<TextView, String> {
    private final TextView view;
    private ArrayList<View.OnFocusChangeListener> focusChangeListeners;

    public TextViewValidateViewHolder(TextView view) {
        this.view = view;
        this.view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for programmatic setText too, so any change hides a shown error until the
                // next validation.
                onValidateViewReset();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus validates; gaining focus only forwards the event to the extra
                // listeners.
                if (!hasFocus)
                    validate(v.getContext());

                if (focusChangeListeners != null) {
                    for (View.OnFocusChangeListener listener : focusChangeListeners)
                        listener.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    public TextViewValidateViewHolder addOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // Created on first use, so holders without extra listeners never build the list.
        if (focusChangeListeners == null)
            focusChangeListeners = new ArrayList<View.OnFocusChangeListener>(1);

        focusChangeListeners.add(listener);
        return this;
    }

    @Override
    public TextView getView() {
        return view;
    }

    @Override
    protected String getViewValue() {
        return getView().getText().toString();
    }

    @Override
    protected void onValidationFailure(String errorMessage) {
        getView().setError(errorMessage);
    }

    protected void onValidateViewReset() {
        getView().setError(null);
    }
}
