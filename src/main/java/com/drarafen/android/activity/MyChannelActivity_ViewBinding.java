/*
 * Wires MyChannelActivity's views and click handlers with Butterknife and later removes them
 * again. The constructor looks up four views into the activity's fields and attaches debounced
 * click listeners to three menu views. Each of those menu views is kept in a field so unbind can
 * detach its listener. unbind may run only once; a second call throws.
 */
package com.drarafen.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarafen.android.R;

public class MyChannelActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private MyChannelActivity target;

  private View view2131558653;

  private View view2131558655;

  private View view2131558656;

  @UiThread
  public MyChannelActivity_ViewBinding(MyChannelActivity target) {
    // Binds against the whole window, so setContentView must already have run for the ids to be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyChannelActivity_ViewBinding(final MyChannelActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails, rather than leaving the field null, when the id is missing or the
    // view has another type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.my_channel_title, "field 'titleView'", TextView.class);
    target.tabsView = Utils.findRequiredViewAsType(source, R.id.my_channel_tabs, "field 'tabsView'", LinearLayout.class);
    target.profilePicView = Utils.findRequiredViewAsType(source, R.id.my_channel_profile_pic, "field 'profilePicView'", ImageView.class);
    target.profileNameView = Utils.findRequiredViewAsType(source, R.id.my_channel_profile_name, "field 'profileNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_channel_menu_close, "method 'onMenuCloseClick'");
    view2131558653 = view;
    // The debouncing listener lets only the first of several quick taps reach the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuCloseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_channel_menu_edit, "method 'onMenuEditAccountClick'");
    view2131558655 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuEditAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.my_channel_menu_chat, "method 'onMenuOpenChatClick'");
    view2131558656 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuOpenChatClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyChannelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.tabsView = null;
    target.profilePicView = null;
    target.profileNameView = null;

    // Listeners are cleared before the references are dropped, so the views stop holding the
    // anonymous listeners that capture the activity.
    view2131558653.setOnClickListener(null);
    view2131558653 = null;
    view2131558655.setOnClickListener(null);
    view2131558655 = null;
    view2131558656.setOnClickListener(null);
    view2131558656 = null;
  }
}
