package backend;

import static backend.Backend.route;

/** Back-end stand-in: the paths of one area (see Backend). */
final class CoreApi {
    static void register() {
        // xlibrary: a log/crash server for com.renbetor.apps.xlibrary (LogCat, LogCatN, CrashHandler take its URLs).
        // A timestamp in the two shapes the senders read, then the record posted with ?t=<ts>&sign=...
        route("xlibrary/timestamp", req -> Backend.Resp.json("{\"error_code\":\"success\",\"data\":\"" + System.currentTimeMillis() + "\"}"));
        route("xlibrary/time", req -> Backend.Resp.json("{\"value\":\"" + System.currentTimeMillis() + "\"}"));
        route("xlibrary/record", req -> {
            Store.table("xlog").add(Store.row("id", Store.nextId(), "t", req.p("t"), "sign", req.p("sign"),
                    "body", new String(req.body, java.nio.charset.StandardCharsets.UTF_8)));
            return Backend.Resp.json("{\"error_code\":\"success\"}");
        });
        // end xlibrary
    }
}
