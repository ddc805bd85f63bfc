/*
 * Walks the search screen over users and records. A one-letter query fetches nothing, while two
 * letters fetch after a delay. Results come 20 rows first, and rows play or open channels.
 * Switching tabs or submitting the query fetches again. The API sets up 21 users named bob00 to
 * bob20, the first of them with 21 records.
 */
package com.drarafen.android;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drarafen.android.activity.MyChannelActivity;
import com.drarafen.android.activity.SearchActivity;
import com.drarafen.android.activity.UserChannelActivity;
import com.drarafen.android.model.AuthenticatedUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AsUserTest {

    @Test
    public void searchUsersAndRecordsPagedPlayOpenChannelsAndClose() throws Exception {
        logIn("ann");
        for (int i = 0; i < 21; i++) {
            // String.format gives bob00 to bob20, all of which match the query "bo".
            AuthenticatedUser user = signUp(String.format("bob%02d", i));
            if (i == 0) for (int r = 0; r < 21; r++) record(user, null);
        }
        host = Host.launch(SearchActivity.class);
        SearchActivity search = host.await(SearchActivity.class);
        EditText query = (EditText) search.findViewById(R.id.search_query);
        RecyclerView list = list(host, R.id.search_list);
        query.setText("b");
        host.run(2000);
        // One letter yields no results, even after 2000 ms.
        assertEquals(0, list.getAdapter().getItemCount());
        query.setText("bo");
        host.run(1000);
        // Two letters still give nothing after 1000 ms, but the first page of 20 arrives within
        // 2000 ms more.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 2000));
        row(host, list, 19);
        // There are 21 matching users in all, so reaching row 19 loads the one left.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 21, 5000));
        tap(host, list, 0, R.id.my_channel_users_item_content);
        host.await(UserChannelActivity.class);
        host.back();
        host.await(SearchActivity.class);

        host.click(R.id.search_tab_records);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 5000));
        row(host, list, 19);
        // The records tab pages the same way: 20 rows first, then the last of bob00's 21 records.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 21, 5000));
        tap(host, list, 1, R.id.search_records_item_content);
        host.run(500);
        assertTrue(waveform(row(host, list, 1).findViewById(R.id.search_records_item_visualizer)) > 0);
        tap(host, list, 1, R.id.search_records_item_user_pic);
        host.await(UserChannelActivity.class);
        host.back();
        host.await(SearchActivity.class);

        // cleared, typed again on the records tab: the users tab fetches again
        query.setText("");
        host.step();
        query.setText("bo");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 5000));
        host.click(R.id.search_tab_users);
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 20, 5000));
        query.setText("ann");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "ann" matches only the signed-in user, whose row opens MyChannelActivity instead of a
        // user channel.
        assertTrue(host.until(() -> list.getAdapter().getItemCount() == 1, 1000));
        tap(host, list, 0, R.id.my_channel_users_item_content);
        host.await(MyChannelActivity.class);
        host.back();
        host.await(SearchActivity.class);
        host.click(R.id.search_close);
        assertTrue(search.isFinishing());
    }
}
