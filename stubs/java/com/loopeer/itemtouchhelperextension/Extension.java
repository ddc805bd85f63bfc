package com.loopeer.itemtouchhelperextension;

/**
 * Stands in for ItemTouchHelperExtension's Extension (com.loopeer.itemtouchhelperextension, not
 * served): a view holder whose row opens as wide as its options.
 */
public interface Extension {
    float getActionWidth();
}
