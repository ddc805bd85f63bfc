/*
 * Combines the row tap and remove callbacks into one listener type.
 */
package com.drarafen.android.adapter;

public interface ItemEventsListener<ITEM> extends ItemClickListener<ITEM>, ItemRemoveListener<ITEM>
{

}
