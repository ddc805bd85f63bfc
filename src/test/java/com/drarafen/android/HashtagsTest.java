/*
 * Exercises the hashtag editor for one record. The user's record and another user's record are
 * tagged through the API, the editor is launched on the user's record, and the test works the
 * selected list, the suggestion list and the add dialog. It then checks, through the API, the tags
 * saved when the editor closes. The helpers launch the activity with the record id, open and
 * confirm the add dialog found by its fragment tag, and read a record's tags back as a set of
 * names.
 */
package com.drarafen.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;

import com.drarafen.android.activity.HashtagsActivity;
import com.drarafen.android.model.AuthenticatedUser;
import com.drarafen.android.model.Hashtag;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.model.HashtagsBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HashtagsTest extends AsUserTest {

    @Test
    public void hashtagsSelectUnselectAddWithAutocompleteAndSaveOnClose() throws Exception {
        AuthenticatedUser ann = logIn("ann"), bob = signUp("bob");
        Record mine = record(ann, null), bobs = record(bob, null);
        // Morning is on both records, coffee only on ann's, music and travel only on bob's.
        as(ann, api -> api.updateMicHashtags(mine.getId(), new HashtagsBody(new String[] {"morning", "coffee"})));
        as(bob, api -> api.updateMicHashtags(bobs.getId(), new HashtagsBody(new String[] {"morning", "music", "travel"})));
        HashtagsActivity activity = open(mine);
        ViewGroup selection = (ViewGroup) activity.findViewById(R.id.hashtags_selection);
        ViewGroup top = (ViewGroup) activity.findViewById(R.id.hashtags_list);
        // Tags already on the record stay out of the suggestion list, so morning shows only in the
        // selection; texts() keeps only visible views with text, which here gives two entries from
        // four children.
        assertTrue(host.until(() -> top.getChildCount() == 4, 5000));
        assertEquals(Arrays.asList("#morning", "#coffee"), Host.texts(selection));
        assertEquals(Arrays.asList("#music", "#travel"), Host.texts(top));
        // findViewWithTag compares with equals, so a new Hashtag of the same name finds the view;
        // clicking moves a tag between lists, music into the selection and coffee back to the
        // suggestions.
        top.findViewWithTag(new Hashtag("music")).performClick();
        selection.findViewWithTag(new Hashtag("coffee")).performClick();
        assertEquals(Arrays.asList("#coffee", "#travel"), Host.texts(top));

        MultiAutoCompleteTextView field = addDialog();
        // Travel is the one known tag starting with tr, so the adapter filters down to one
        // suggestion.
        field.append("tr");
        assertTrue(host.until(() -> field.getAdapter().getCount() == 1, 5000));
        field.showDropDown();
        // Down then Enter, each sent as a press and a release with 50 ms between, picks the first
        // suggestion from the drop-down.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                host.run(50);
                field.dispatchKeyEvent(new KeyEvent(action, key));
            }
        }
        field.append("new");
        // The picked tag is written with its # and a trailing space, and typed text gets a # in
        // front too.
        assertEquals("#travel #new", field.getText().toString());
        add();
        // After adding, the selection lists its tags in alphabetical order.
        assertEquals(Arrays.asList("#morning", "#music", "#new", "#travel"), Host.texts(selection));
        assertEquals(Arrays.asList("#coffee"), Host.texts(top));
        // Closing finishes the activity and saves; the set read back from the API must match the
        // selection.
        host.click(R.id.hashtags_close);
        assertTrue(host.until(activity::isFinishing, 5000));
        assertEquals(new HashSet<>(Arrays.asList("morning", "music", "new", "travel")), tags(ann, mine));
    }

    @Test
    public void pastedTextIsFilteredToTagsAndBackSaves() throws Exception {
        AuthenticatedUser ann = logIn("ann");
        Record mine = record(ann, null);
        HashtagsActivity activity = open(mine);
        host.run(500);
        MultiAutoCompleteTextView field = addDialog();
        // Characters that can't be in a tag are dropped and # is put in front, so a! becomes #a.
        field.setText("a!");
        assertEquals("#a", field.getText().toString());
        add();
        // Back saves as close does.
        host.back();
        assertTrue(host.until(activity::isFinishing, 5000));
        assertEquals(new HashSet<>(Arrays.asList("a")), tags(ann, mine));
    }

    /**
     * Replaces the inherited host with one showing the editor for this record, and waits until it
     * is on top.
     */
    private HashtagsActivity open(Record record) {
        host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), HashtagsActivity.class)
                .putExtra(HashtagsActivity.EXTRA_RECORD_ID, record.getId()));
        return host.await(HashtagsActivity.class);
    }

    private MultiAutoCompleteTextView addDialog() {
        host.click(R.id.hashtags_add);
        // 300 ms let the dialog appear before its field is looked up.
        host.run(300);
        return (MultiAutoCompleteTextView) dialog().getDialog().findViewById(R.id.add_hashtag);
    }

    private void add() {
        ((AlertDialog) dialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    private DialogFragment dialog() {
        return (DialogFragment) host.top(HashtagsActivity.class).getSupportFragmentManager().findFragmentByTag("addHashtag");
    }

    /**
     * Reads the record's tags from the API as the given user, into a set so order doesn't matter.
     */
    private static Set<String> tags(AuthenticatedUser user, Record record) {
        Set<String> tags = new HashSet<>();
        for (Hashtag tag : as(user, api -> api.getMicHashtags(record.getId())).getItems()) tags.add(tag.getTag());
        return tags;
    }
}
