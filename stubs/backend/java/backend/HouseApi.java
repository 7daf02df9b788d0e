package backend;

import static backend.Backend.route;
import static backend.PropertyApi.match;
import static backend.PropertyApi.num;
import static backend.PropertyApi.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Back-end stand-in: listings, new-building projects (see Backend). Tables: house (a listing: recordType 0 long
 * rent, 1 short rent, 2 sale; check 0 unreviewed, 1 approved, 2 rejected), roomType, projectShow,
 * projectCategory, salesStatus.
 */
final class HouseApi {
    /** One page (pageNum from 1, pageSize rows) of the rows. */
    static List<Map<String, Object>> page(List<Map<String, Object>> all, Backend.Req req) {
        int page = Math.max(1, (int) num(req.p("pageNum"))), size = req.p("pageSize").isEmpty() ? 10 : (int) num(req.p("pageSize"));
        return new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
    }

    /** min and max (either may be empty) hold the value. */
    static boolean inRange(Object value, String min, String max) {
        double v = num(value);
        return (min.isEmpty() || v >= num(min)) && (max.isEmpty() || v <= num(max));
    }

    static void register() {
        route("houseInfo/roomType", req -> Xml.doc().result(1).list(Store.table("roomType")).resp());
        // approved listings; recordType 1 is every rental, 2 the sales, anything else all of them
        route("houseInfo/houseList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> h : match("house", "projectId", req.p("projectId"), "roomTypeId", req.p("roomTypeId"), "check", "1")) {
                boolean sale = "2".equals(String.valueOf(h.get("recordType")));
                if ((req.p("recordType").equals("1") ? !sale : !req.p("recordType").equals("2") || sale)
                        && inRange(h.get("price"), req.p("minPrice"), req.p("maxPrice"))) {
                    out.add(h);
                }
            }
            return Xml.doc().result(1).list(page(out, req)).resp();
        });
        route("houseInfo/houseDetail", req -> {
            Map<String, Object> h = Store.first("house", "recordId", req.p("recordId"));
            return Xml.doc().result(h == null ? 0 : 1).data(h).resp();
        });
        route("houseInfo/releasedHouseList", req -> {
            List<Map<String, Object>> mine = match("house", "userId", req.p("userId"), "recordType", req.p("recordType"));
            List<Map<String, Object>> rows = page(mine, req), out = new ArrayList<>();
            boolean hasNext = num(req.p("pageNum")) * (req.p("pageSize").isEmpty() ? 10 : num(req.p("pageSize"))) < mine.size();
            for (Map<String, Object> h : rows) {
                out.add(Store.row("recordId", h.get("recordId"), "recordType", h.get("recordType"), "name", h.get("projectName"),
                        "housePrice", h.get("price"), "houseSize", h.get("houseSize"), "roomType", h.get("roomTypeName"),
                        "time", h.get("raleaseTime"), "check", h.get("check"), "housePath", h.get("picPath"), "hasNext", hasNext));
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("houseInfo/deleteRecord", req -> ok(Store.table("house").removeIf(h -> req.p("recordId").equals(String.valueOf(h.get("recordId"))))));
        // publish (no recordId) or edit a listing: it waits for review again
        route("houseInfo/saveHouseInfo", req -> {
            for (String k : new String[]{"userId", "projectName", "price", "houseSize", "linkPhone"}) {
                if (req.p(k).trim().isEmpty()) {
                    return ok(false);
                }
            }
            Map<String, Object> h = Store.first("house", "recordId", req.p("recordId"));
            if (h == null) {
                h = new LinkedHashMap<>();
                h.put("recordId", Store.nextId());
                h.put("picPath", "");
                Store.table("house").add(h);
            }
            Object id = h.get("recordId");
            h.putAll(req.params);
            h.put("recordId", id);
            h.remove("fileIds");
            if (!req.p("fileIds").isEmpty()) { // a new photo; an edit without one keeps the listing's
                h.put("picPath", OrderApi.pictures(req.p("fileIds")));
            }
            Map<String, Object> rt = Store.first("roomType", "roomTypeName", req.p("roomTypeName"));
            h.put("roomTypeId", rt == null ? "" : rt.get("roomTypeId"));
            h.put("recordTypeName", new String[]{"长租", "短租", "出售"}[(int) num(req.p("recordType")) % 3]);
            h.put("raleaseTime", OrderApi.now());
            h.put("check", "0");
            return ok(true);
        });
        route("projectInfo/projectSelector", req -> {
            List<Object> cIds = new ArrayList<>(), cNames = new ArrayList<>(), sIds = new ArrayList<>(), sNames = new ArrayList<>();
            for (Map<String, Object> c : Store.table("projectCategory")) {
                cIds.add(c.get("id"));
                cNames.add(c.get("name"));
            }
            for (Map<String, Object> s : Store.table("salesStatus")) {
                sIds.add(s.get("id"));
                sNames.add(s.get("name"));
            }
            return Xml.doc().result(1).data(Store.row("categoryIdList", cIds, "categoryNameList", cNames,
                    "statusIdList", sIds, "statusNameList", sNames)).resp();
        });
        route("projectInfo/projectShowList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : match("projectShow", "projectCategory", req.p("projectCategory"), "salesStatus", req.p("salesStatus"))) {
                if (inRange(p.get("priceByMonth"), req.p("minPrice"), req.p("maxPrice"))) {
                    Map<String, Object> row = new LinkedHashMap<>(p);
                    row.put("picturePath", String.valueOf(p.get("picturePath")).split(",")[0]);
                    out.add(row);
                }
            }
            return Xml.doc().result(1).list(page(out, req)).resp();
        });
        route("projectInfo/projectShowDetail", req -> {
            Map<String, Object> p = Store.first("projectShow", "projectId", req.p("projectId"));
            return Xml.doc().result(p == null ? 0 : 1).data(p).resp();
        });
    }
}
