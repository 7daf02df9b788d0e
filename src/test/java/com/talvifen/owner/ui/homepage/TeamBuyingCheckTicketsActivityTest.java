/*
 * Checks that the tickets screen lists only the logged-in user's team-buy tickets, with one text
 * row per order that holds its title and ticket numbers.
 */
package com.talvifen.owner.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

public class TeamBuyingCheckTicketsActivityTest extends AppTest {
    @Test
    public void listsTheUsersTickets() {
        PublicFunction.setPrefString("userId", "u1");
        // An order and a ticket for u2 are seeded, so a single expected row shows that another
        // user's data is left out.
        Store.table("tb_orders").add(Store.row("orderId", "o10", "userId", "u2", "gbTitle", "别人的团购"));
        Store.table("tb_tickets").add(Store.row("ticketNo", "90001", "ticketId", "k9", "orderId", "o10", "userId", "u2"));
        ListView list = Robolectric.buildActivity(TeamBuyingCheckTicketsActivity.class).setup().get().findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() > 0);
        // The test first waits for any rows, then asserts exactly one. An extra row from u2 would
        // fail here.
        assertEquals(1, list.getAdapter().getCount());
        String row = (String) list.getAdapter().getItem(0);
        // The row is passed as the message, so a failure shows its text. It must begin with the
        // order title and hold both ticket numbers.
        assertTrue(row, row.startsWith("双人火锅套餐") && row.contains("团购券：80001") && row.contains("团购券：80002"));
    }
}
