package backend;

import static backend.Backend.route;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Back-end stand-in: the mall's paths (see Backend). Reads the tables shared with the goods area
 * (goods, sellers, categories, cart) and keeps its own: seller_sorts (merchant types) and
 * recent_searches (a user's goods searches, written by {@link #rememberSearch}).
 */
final class MallApi {
    static void register() {
        route("goodsModuleInfo/getGoodsCategoryArrayList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Store.table("categories")) {
                if (inModule(c, req.p("moduleType"))) {
                    out.add(category(c));
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getGoodsByCategoryRec", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : Store.where("categories", "categoryFlag", "0")) {
                if (!inModule(c, "7")) {
                    continue;
                }
                Map<String, Object> cat = category(c);
                List<Map<String, Object>> goods = new ArrayList<>();
                for (Map<String, Object> g : Store.table("goods")) {
                    if (inProject(g, req.p("projectId")) && inCategory(s(g, "categoryId"), s(c, "categoryId"))) {
                        goods.add(goodsBean(g));
                    }
                }
                cat.put("categoryRecList", goods);
                out.add(cat);
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getGoodsSellerArrayList", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if ("1".equals(req.p("searchType"))) {
                for (Map<String, Object> t : Store.table("seller_sorts")) {
                    out.add(Store.row("sortId", s(t, "sortId"), "sortName", s(t, "sortName"), "parentId", s(t, "parentId"),
                            "clientShow", s(t, "clientShow")));
                }
            } else {
                String type = req.p("parentId"), name = req.p("searchField");
                for (Map<String, Object> m : Store.table("sellers")) {
                    boolean hit = !type.isEmpty() ? type.equals(s(m, "sortId"))
                            : !name.isEmpty() && s(m, "name", "sellerName").contains(name);
                    if (hit && inProject(m, req.p("projectId"))) {
                        out.add(Store.row("sellerId", s(m, "sellerId"), "name", s(m, "name", "sellerName"),
                                "address", s(m, "address"), "phone", s(m, "phone"), "logoFilePath", s(m, "logoFilePath"),
                                "sortId", s(m, "sortId"), "clientShow", s(m, "clientShow")));
                    }
                }
            }
            return Backend.Resp.json(new Gson().toJson(out));
        });
        route("goodsModuleInfo/getCurrentSearchContent", req -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Store.where("recent_searches", "userId", req.p("userId"))) {
                if (req.p("projectId").equals(s(r, "projectId"))) {
                    out.add(0, r);
                }
            }
            return Backend.Resp.json(new Gson().toJson(out));
        });
        route("goodsModuleInfo/delCurrentSearchContent", req -> {
            if (req.p("userId").isEmpty()) {
                return Backend.Resp.json("{\"result\":0}");
            }
            synchronized (Store.class) {
                Store.table("recent_searches").removeIf(r -> req.p("userId").equals(s(r, "userId"))
                        && req.p("projectId").equals(s(r, "projectId")));
            }
            return Backend.Resp.json("{\"result\":1}");
        });
    }

    /**
     * Keeps a goods search of a signed-in user as their latest recent search (once per text). Called by
     * the goods search path (getGoodsByCategoryAndSort) with its request.
     */
    static void rememberSearch(Backend.Req req) {
        String user = req.p("userId"), project = req.p("projectId"), text = req.p("searchField").trim();
        if (user.isEmpty() || text.isEmpty()) {
            return;
        }
        synchronized (Store.class) {
            List<Map<String, Object>> t = Store.table("recent_searches");
            for (Iterator<Map<String, Object>> it = t.iterator(); it.hasNext(); ) {
                Map<String, Object> r = it.next();
                if (user.equals(s(r, "userId")) && project.equals(s(r, "projectId")) && text.equals(s(r, "searchContent"))) {
                    it.remove();
                }
            }
            t.add(Store.row("recordId", Store.nextId(), "userId", user, "projectId", project, "searchContent", text,
                    "state", "1"));
        }
    }

    private static Map<String, Object> category(Map<String, Object> c) {
        return Store.row("categoryId", s(c, "categoryId"), "categoryName", s(c, "categoryName"),
                "categoryFlag", s(c, "categoryFlag"), "parentId", s(c, "parentId"), "categoryPicUrl", s(c, "categoryPicUrl"));
    }

    private static Map<String, Object> goodsBean(Map<String, Object> g) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("goodsId", s(g, "goodsId"));
        b.put("goodsName", s(g, "goodsName"));
        b.put("goodsPrice", s(g, "goodsPrice", "salePrice"));
        b.put("goodsActualPrice", s(g, "salePrice"));
        b.put("standardModel", s(g, "standardModel", "model"));
        b.put("goodsUrl", s(g, "goodsUrl", "picUrl"));
        b.put("moduleType", s(g, "moduleType"));
        for (String k : new String[] {"sellerId", "sellerName", "supportCoupons", "sgBrand", "deliveryType"}) {
            b.put(k, s(g, k));
        }
        return b;
    }

    /** The category itself or one below it (parentId chain). */
    private static boolean inCategory(String id, String top) {
        for (int depth = 0; !id.isEmpty() && depth < 10; depth++) {
            if (id.equals(top)) {
                return true;
            }
            Map<String, Object> c = Store.first("categories", "categoryId", id);
            id = c == null ? "" : s(c, "parentId");
        }
        return false;
    }

    /** A category of the module (the mall is 7); one that names no module is the mall's. */
    private static boolean inModule(Map<String, Object> c, String moduleType) {
        String m = s(c, "moduleType");
        return moduleType.isEmpty() || (m.isEmpty() ? "7" : m).equals(moduleType);
    }

    /** A row without a projectId serves every project. */
    private static boolean inProject(Map<String, Object> row, String projectId) {
        String p = s(row, "projectId");
        return p.isEmpty() || projectId.isEmpty() || p.equals(projectId);
    }

    /** The first of the columns that the row holds, as text ("" if none). */
    private static String s(Map<String, Object> row, String... cols) {
        for (String c : cols) {
            Object v = row.get(c);
            if (v != null && !String.valueOf(v).isEmpty()) {
                return String.valueOf(v);
            }
        }
        return "";
    }
}
