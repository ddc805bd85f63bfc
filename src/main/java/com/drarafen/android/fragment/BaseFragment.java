/*
 * Gives this package's fragments a local base type over the library BaseFragment.
 */
package com.drarafen.android.fragment;

public abstract class BaseFragment extends com.pelderix.android.support.fragment.BaseFragment {
}
