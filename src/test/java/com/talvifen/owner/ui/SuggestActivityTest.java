/*
 * Tests the suggestion form: a filled form is sent to the back-end and closes with a success
 * toast, and an empty form is refused before anything is stored. The toast helper reads the text
 * view inside the app's own toast layout instead of plain toast text.
 */
package com.talvifen.owner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class SuggestActivityTest extends AppTest {
    private static String toast() {
        // getLatestToast returns null if no toast was shown, which makes this line throw a
        // NullPointerException.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void sendsASuggestion() {
        // The stored suggestion is looked up by this user id.
        PublicFunction.setPrefString("userId", "u1");
        Activity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.suggest_content)).setText("电梯经常停运");
        ((EditText) a.findViewById(R.id.suggest_contact)).setText("13800000000");
        a.findViewById(R.id.suggest_submit).performClick();
        // The submit goes through the back-end, so the test waits for the form to close before
        // checking the toast and the store.
        await(a::isFinishing);
        assertEquals(a.getString(R.string.submit_success_text), toast());
        assertEquals("电梯经常停运", Store.first("suggest", "userId", "u1").get("content"));
    }

    @Test
    public void anEmptySuggestionIsRefused() {
        Activity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        a.findViewById(R.id.suggest_submit).performClick();
        // Checked without waiting, because the empty form is refused at once and the suggest table
        // stays empty.
        assertEquals(a.getString(R.string.suggest_empty), toast());
        assertTrue(Store.table("suggest").isEmpty());
    }
}
