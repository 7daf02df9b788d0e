/*
 * Puts a logged-in user into the preferences and the user content provider, hosts MeFrag in a bare
 * FragmentActivity, and checks that the header shows the account. It then checks that the address
 * row is visible and starts RoadAccessActivity when clicked. The provider table is emptied before
 * the insert, so the fragment finds exactly this one user whatever earlier tests left there.
 */
package com.talvifen.owner.ui.me;

import android.content.ContentValues;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.provider.OProvider;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Older "mine" tab; MainActivity hosts PropertyMeFrag instead: the owner's name and phone, and the entries. */
public class MeFragTest extends AppTest {
    @Test
    public void showsOwnerAndOpensAddresses() {
        PublicFunction.setPrefString("userAccount", "13800000001");
        ContentValues user = new ContentValues(); // what a login stores (LoginActivity)
        user.put("user_account", "13800000001");
        user.put("conPhone", "13800000001");
        // Deleting every row first means the insert below leaves a single user row, matching the
        // userAccount preference set above.
        RuntimeEnvironment.getApplication().getContentResolver().delete(OProvider.USER_URI, null, null);
        RuntimeEnvironment.getApplication().getContentResolver().insert(OProvider.USER_URI, user);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFrag()).commit();
        // executePendingTransactions runs the commit now. Without it, findViewById would run
        // before the fragment's views are attached and return null.
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("13800000001", ((TextView) host.findViewById(R.id.username)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.address_layout).getVisibility());
        host.findViewById(R.id.address_layout).performClick();
        // getNextStartedActivity reads the intent the click recorded on the shadow activity, so
        // nothing is actually launched.
        assertEquals(com.talvifen.owner.ui.RoadAccessActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
