/*
 * Reacts to a finished validation by scrolling the nearest ScrollView ancestor so the first failed
 * focusable holder's view is in sight, then focusing that view. Only the first such holder in list
 * order is handled, and holders that cannot take focus are passed over.
 */
package com.pelderix.android.validation;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.pelderix.android.validation.holder.ValidateFocusableViewHolder;
import com.pelderix.android.validation.holder.ValidateViewHolder;

import java.util.List;

public class FocusViewValidateListener implements ValidateListener {
    private final int scrollLookupDeep;

    public FocusViewValidateListener(int scrollLookupDeep) {
        this.scrollLookupDeep = scrollLookupDeep;
    }

    @Override
    public void onValidationComplete(List<ValidateViewHolder> failedValidators) {
        for (ValidateViewHolder failed : failedValidators)
            if (failed instanceof ValidateFocusableViewHolder) {
                ValidateFocusableViewHolder vfvh = (ValidateFocusableViewHolder) failed;
                adjustScrollToView(vfvh.getView());
                vfvh.focusView();
                break;
            }
    }

    private void adjustScrollToView(View view) {
        ViewParent parent = view.getParent();

        int scrollLookupDeep = this.scrollLookupDeep;
        int viewAdditionalTop = view.getTop();
        // Offsets add up level by level. A view at top 40 inside a layout at top 100 inside the
        // ScrollView gives scrollTo(0, 140). With a depth of 2, only the parent and grandparent
        // are checked, and a depth of 0 never scrolls.
        while (parent != null && scrollLookupDeep-- > 0) {
            if (parent instanceof ScrollView) {
                final ScrollView sv = (ScrollView) parent;
                sv.scrollTo(0, viewAdditionalTop);
                return;
            }
            viewAdditionalTop += ((View)parent).getTop();
            parent = parent.getParent();
        }
    }
}
