/*
 * Hosts OftenPhoneFrag in a bare FragmentActivity with a project id stored in preferences. It
 * waits for the phone list to load, narrows the list by a name keyword, and checks that tapping a
 * row's call control starts a dial intent for that number.
 */
package com.talvifen.owner.ui.homepage;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Phone book fragment; the app opens property.OftenPhoneActivity instead: search by name, dial. */
public class OftenPhoneFragTest extends AppTest {
    @Test
    public void searchesPhonesByNameAndDials() {
        // Stored before the fragment is added, so the value is already in preferences when the
        // fragment first loads.
        PublicFunction.setPrefString("default_project_id", "101");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OftenPhoneFrag()).commit();
        // A plain commit is only queued, so the pending transaction is run here; otherwise the
        // fragment's views would not exist yet for findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        ListView list = host.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 3);
        ((EditText) host.findViewById(R.id.etSearch)).setText("医院");
        host.findViewById(R.id.tvSearch).performClick();
        // Three rows load before the search and one remains after it, because only one entry's
        // name contains the keyword.
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("社区医院", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals("tel:020-11110002", dial.getDataString());
    }
}
