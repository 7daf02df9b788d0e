package backend;

import static backend.Backend.route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Back-end stand-in: the paths of one area (see Backend). */
final class CoreApi {
    static void register() {
        // core: version, projects, services, phone categories, the APK, online state, H5 pages
        route("versionInfo/getVersionInfo", req -> {
            Map<String, Object> v = Store.first("version", "accountType", req.p("accountType"));
            return Xml.doc().result(v == null ? 0 : 1).data(v).resp();
        });
        route("projectInfo/simpleProjectList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : Store.table("project")) {
                if (String.valueOf(p.get("projectName")).contains(req.p("projectName"))) {
                    out.add(p);
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("crmServiceInfo/serviceTypeList", req ->
                Xml.doc().result(1).list(Store.where("service", "projectId", req.p("projectId"))).resp());
        route("goodsModuleInfo/getCrmPhoneCategoryList", req ->
                Xml.doc().result(1).list(Store.table("phoneCategory")).resp());
        route("crmServiceInfo/updateOnlineState", req -> {
            Store.table("onlineState").add(Store.row("userAccount", req.p("userAccount"), "state", req.p("state")));
            return Xml.doc().result(1).resp();
        });
        route("/qpi/apk/owner.apk", req -> {
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) i;
            }
            return new Backend.Resp(200, "application/vnd.android.package-archive", apk);
        });
        route("/qpi/page/", req -> Backend.Resp.html("<html><head><title>" + Xml.esc(req.path.substring(10))
                + "</title></head><body>" + Xml.esc(req.path) + "</body></html>"));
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
