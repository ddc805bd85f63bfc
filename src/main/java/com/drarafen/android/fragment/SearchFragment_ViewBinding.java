/*
 * Binds SearchFragment's annotated views and click handlers to an inflated layout, as a
 * ButterKnife Unbinder. The constructor looks up each required view and casts it into the
 * fragment's fields. It then puts debouncing click listeners on the two tab buttons, which call
 * onTabClick, and on the close button, which calls onCloseClick. unbind reverses this by nulling
 * the fragment's fields and removing the listeners, and it may run only once.
 */
package com.drarafen.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class SearchFragment_ViewBinding implements Unbinder {

    private SearchFragment target;

    /**
     * These views are kept so unbind can remove their click listeners; the close button has no
     * fragment field of its own.
     */
    private View view2131296573;

    private View view2131296593;

    private View view2131296594;

    @UiThread
    public SearchFragment_ViewBinding(final SearchFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails, naming the quoted field, when the layout lacks the id or
        // the view has another type.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.search_title, "field 'titleView'", TextView.class);
        target.queryView = Utils.findRequiredViewAsType(source, R.id.search_query, "field 'queryView'", EditText.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'listView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.search_empty, "field 'emptyView'", TextView.class);

        // Each tab view is looked up once and serves both as the fragment field and as the click
        // source.
        view = Utils.findRequiredView(source, R.id.search_tab_users, "field 'tabUsersView' and method 'onTabClick'");
        target.tabUsersView = Utils.castView(view, R.id.search_tab_users, "field 'tabUsersView'", ImageButton.class);
        view2131296594 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.search_tab_records, "field 'tabRecordsView' and method 'onTabClick'");
        target.tabRecordsView = Utils.castView(view, R.id.search_tab_records, "field 'tabRecordsView'", ImageButton.class);
        view2131296593 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTabClick(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.search_close, "method 'onCloseClick'");
        view2131296573 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchFragment target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleView = null;
        target.queryView = null;
        target.listView = null;
        target.emptyView = null;
        target.tabUsersView = null;
        target.tabRecordsView = null;

        // Removing the listeners stops clicks on detached views from reaching a fragment whose
        // view fields are now null.
        view2131296594.setOnClickListener(null);
        view2131296594 = null;
        view2131296593.setOnClickListener(null);
        view2131296593 = null;
        view2131296573.setOnClickListener(null);
        view2131296573 = null;
    }
}
