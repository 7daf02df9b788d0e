package backend;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.route;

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
            return Xml.doc().result(out.isEmpty() ? 0 : 1).list(out).resp();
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
            // The download is 64 KiB of bytes counting 0 to 255 over and over, so it is not an
            // installable package, unlike a real app download, which sends the stored APK file.
            byte[] apk = new byte[64 * 1024];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) i;
            }
            return new Backend.Resp(200, "application/vnd.android.package-archive", apk);
        });
        route("/qpi/page/", req -> Backend.Resp.html("<html><head><title>" + Xml.esc(req.path.substring(10))
                + "</title></head><body>" + Xml.esc(req.path) + "</body></html>"));
        // pictures the Store names (a seeded picture is one plain colour, made from its path); "_small"/"_middle" name its thumbnails
        route("/qpi/upload/", req -> {
            String name = java.net.URLDecoder.decode(req.path, "UTF-8").substring(5).replaceFirst("_(small|middle)(\\.\\w+)$", "$2");
            if (!name.matches("(?i).*\\.(jpe?g|png|gif)") || !Store.names(name)) {
                return new Backend.Resp(404, "text/plain", new byte[0]);
            }
            // Every accepted name, even one ending in .jpg or .gif, gets the same kind of answer:
            // a 160 by 120 PNG of one colour, sent as image/png. A _small or _middle thumbnail
            // gets the same picture as the full one. A real picture server sends the stored file
            // instead.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(java.awt.Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.45f, 0.9f));
            g.fillRect(0, 0, 160, 120);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return new Backend.Resp(200, "image/png", png.toByteArray());
        });
        // home tabs
        route("goodsSlideInfo/slideList", r -> Xml.doc().result(1).list(slides(r.p("projectId"), "1")).resp());
        route("goodsSlideInfo/getSlideInfoListByType", r -> Xml.doc().result(1)
                .list(slides(r.p("projectId"), r.p("applyType").isEmpty() ? "1" : r.p("applyType"))).resp());
        route("goodsSlideInfo/getWifiList", r -> Backend.Resp.json(new Gson().toJson(pick(
                Store.where("home_wifi", "projectId", r.p("projectId")), "imagePath", "url"))));
        route("goodsModuleInfo/getServicePm", r -> Xml.doc().result(1).list(GoodsApi.page(
                Store.where("home_services", "projectId", r.p("projectId")), r.p("pageNum"), r.p("perSize"))).resp());
        route("goodsModuleInfo/getServiceGoodModule", r -> {
            Map<String, Object> s = Store.first("home_services", "goodsId", r.p("goodsId"));
            return s == null ? Xml.doc().result(0).resp() : Xml.doc().result(1).data(Store.row("goodsname", s.get("goodsName"),
                    "goodsPrice", s.get("goodsPrice"), "goodsDescribetion", s.get("goodsDescribetion"), "picUrl", s.get("goodsUrl"),
                    "payService", s.get("payService"), "supportCoupons", s.get("supportCoupons"), "priceDesc", s.get("priceDesc"))).resp();
        });
        route("projectManagerInfo/getProjectManagerByProjectId", r -> {
            Map<String, Object> m = Store.first("home_managers", "projectId", r.p("projectId"));
            return Backend.Resp.json(m == null ? "{}" : new Gson().toJson(pick(List.of(m), "content", "name", "tel", "path", "mid").get(0)));
        });
        route("projectInfo/getHourseByProject", r -> Backend.Resp.json("{\"error_code\":"
                + (Store.where("home_smart_houses", "projectId", r.p("projectId")).isEmpty() ? 1 : 0) + "}"));
        route("crmManageSellerList/manageSellerList", r -> Xml.doc().result(1).list(
                Store.where("home_sellers", "projectId", r.p("projectId"))).resp());
        route("goods_TbgProjectSetting_showDetailsClientPage.do", r -> {
            Map<String, Object> c = Store.first("home_companies", "projectId", r.p("recordId"));
            return Backend.Resp.html(c == null ? "<html><body></body></html>"
                    : "<html><body><h3>" + c.get("name") + "</h3><p>" + c.get("intro") + "</p></body></html>");
        });
        route("area_ProjectManager_showDetailsClientPage.do", r -> {
            Map<String, Object> m = Store.first("home_managers", "mid", r.p("mid"));
            return Backend.Resp.html(m == null ? "<html><body></body></html>"
                    : "<html><body><h3>" + m.get("name") + "</h3><p>" + m.get("content") + "</p><p>" + m.get("tel") + "</p></body></html>");
        });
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

    private static List<Map<String, Object>> slides(String projectId, String applyType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : Store.where("home_slides", "projectId", projectId)) {
            if (applyType.equals(String.valueOf(s.get("applyType")))) {
                out.add(s);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : keys) {
                m.put(k, row.get(k));
            }
            out.add(m);
        }
        return out;
    }
}
