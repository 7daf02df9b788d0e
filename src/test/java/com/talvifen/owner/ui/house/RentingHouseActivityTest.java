/*
 * Tests the listing screen for rentals and sales: paging, starting over on resume, and narrowing
 * the list through the price and room-type drop-down panels. Ten extra copies of a seeded house
 * are added before the activity is built, so the first page is full and a second page exists. The
 * price filter and then the room filter each replace the list with the matching rows. A second
 * test starts the same screen with type 2 to list sales.
 */
package com.talvifen.owner.ui.house;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.talvifen.AppTest;
import com.talvifen.owner.ui.property.Ui;
import com.talvifen.ui.customviews.refresh.PullToRefreshBase;
import com.talvifen.ui.customviews.refresh.PullToRefreshListView;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import backend.Store;

public class RentingHouseActivityTest extends AppTest {
    /**
     * Clicks a filter header to open its drop-down and returns the list found under
     * contentListView; the test uses it for both the price panel and the room panel.
     */
    private static ListView panel(Activity a, int header) {
        a.findViewById(header).performClick();
        return a.findViewById(R.id.contentListView);
    }

    /** "二手房屋交易" → flats for rent: filtered by price and room type; pulling up loads page 2. */
    @Test
    public void rentalsFilteredAndPaged() throws Exception {
        Ui.login();
        Intent menu = Ui.more(R.id.house_lease_layout);
        Activity m = Robolectric.buildActivity(HouseSalesActivity.class, menu).setup().get();
        m.findViewById(R.id.house_rent_layout).performClick();
        Intent in = shadowOf(m).getNextStartedActivity();
        // Copies row h1 into ten new rows with record ids x0 to x9; copying the map leaves h1
        // itself unchanged. With them page 1 shows 10 rows and loading more reaches 13, so page 2
        // adds 3.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> h = new HashMap<>(Store.first("house", "recordId", "h1"));
            h.put("recordId", "x" + i);
            Store.table("house").add(h);
        }
        // The controller is kept so the activity can later be paused and resumed.
        org.robolectric.android.controller.ActivityController<RentingHouseActivity> c = Robolectric.buildActivity(RentingHouseActivity.class, in).setup();
        Activity a = c.get();
        PullToRefreshListView pull = a.findViewById(R.id.listView);
        ListView lv = pull.getRefreshableView();
        await(() -> lv.getAdapter().getCount() == 10);
        // startLoading is called by reflection because the test cannot reach it directly; invoking
        // it acts like pulling up to load the next page.
        Method load = PullToRefreshBase.class.getDeclaredMethod("startLoading");
        load.setAccessible(true);
        load.invoke(pull);
        await(() -> lv.getAdapter().getCount() == 13);
        c.pause().resume(); // back from a listing: the list starts again at page 1, page 2 is not added twice
        await(() -> lv.getAdapter().getCount() == 10);

        ListView prices = panel(a, R.id.price_layout);
        // Choosing row 1 of the price panel sets the header to 1000-2000 and leaves only listing
        // h4.
        prices.performItemClick(prices.getAdapter().getView(1, null, prices), 1, 1);
        await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("1000-2000", Ui.text(a.getWindow().getDecorView(), R.id.price));
        assertEquals("h4", ((com.talvifen.model.HouseRent) lv.getAdapter().getItem(0)).getRecordId());

        ListView rooms = panel(a, R.id.room_layout);
        // The four room options load asynchronously, so their count is awaited before one is
        // clicked.
        await(() -> rooms.getAdapter().getCount() == 4);
        rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
        // After row 1 of the room panel is chosen, no listing is expected to remain.
        await(() -> lv.getAdapter().getCount() == 0);
        assertEquals("两室", Ui.text(a.getWindow().getDecorView(), R.id.room));
    }

    /** For sale (type 2): the sales only, priced in 万元. */
    @Test
    public void flatsForSale() {
        Ui.login();
        // Type 2 selects sales; exactly one row is expected, and its room type is read from a
        // freshly built row view.
        Activity a = Robolectric.buildActivity(RentingHouseActivity.class, new Intent().putExtra("type", 2)).setup().get();
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        await(() -> lv.getAdapter().getCount() == 1);
        assertEquals("三室", Ui.text(lv.getAdapter().getView(0, null, lv), R.id.info_roomtype));
    }
}
