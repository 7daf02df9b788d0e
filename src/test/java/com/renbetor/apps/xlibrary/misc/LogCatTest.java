package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.talvifen.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LogCatTest extends AppTest {
    static final String URL = "http://api.example/qpi/xlibrary/";

    /** Each sender posts the record it is given; an empty user id goes as "0", an empty phone as the IMEI; a stopped sender is made anew. */
    @Test
    public void logRecordsArePosted() {
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        LogCat.getInstance().startOneLog("", "1", "login", "ok", URL + "timestamp?", URL + "record?", ctx);
        LogCatN.getInstance().startOneLog1("", "app", "open", 3, URL + "time?", URL + "record?", ctx, "d1");
        await(() -> Store.table("xlog").size() == 2);
        Set<Object> bodies = new HashSet<>();
        for (Map<String, Object> row : Store.table("xlog")) {
            bodies.add(row.get("body"));
        }
        Set<Object> expected = new HashSet<>();
        expected.add("{\"id\":\"0\",\"optype\":\"1\",\"name1\":\"login\",\"value1\":\"ok\",\"imei\":\"860000000000001\"}");
        expected.add("{\"phone\":\"860000000000001\",\"source\":\"app\",\"action\":\"open\",\"grade\":\"3\",\"dealer\":\"d1\"}");
        assertEquals(expected, bodies);

        LogCat.getInstance().stop(); // a record sent after a stop still goes out
        LogCat.getInstance().startOneLog("u1", "2", "logoff", "ok", URL + "timestamp?", URL + "record?", ctx);
        await(() -> Store.table("xlog").size() == 3);
    }
}
