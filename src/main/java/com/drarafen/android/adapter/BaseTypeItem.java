/*
 * Holds an int row type fixed at construction.
 */
package com.drarafen.android.adapter;

@SuppressWarnings("WeakerAccess")
public class BaseTypeItem
{
	final int type;

	public BaseTypeItem(int type) {
		this.type = type;
	}
}
