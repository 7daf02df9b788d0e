package backend;

import static backend.Backend.route;
import static backend.OrderApi.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Back-end stand-in: goods, sellers, categories, the cart, favourites, coupons, delivery rules and
 * goods orders (tables goods, sellers, categories, cart, favorites, coupons, sendrules, orders).
 */
final class GoodsApi {
    static void register() {
        route("goodsModuleInfo/getGoodsModuleList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : live(r.p("projectId"))) {
                if (s(g, "moduleType").equals(r.p("moduleType")) && s(g, "goodsName").contains(r.p("goodsName"))) {
                    rows.add(g);
                }
            }
            List<Map<String, Object>> page = page(rows, r.p("pageNum"), r.p("perSize"));
            List<Object> out = new ArrayList<>();
            boolean more = dbl(r.p("pageNum")) * dbl(r.p("perSize")) < rows.size();
            for (Map<String, Object> g : page) {
                Map<String, Object> m = goods(g);
                m.put("hasNext", more);
                out.add(m);
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getHomepageRem", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : live(r.p("projectId"))) {
                if (s(g, "moduleType").equals(r.p("type"))) {
                    out.add(goods(g));
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getGoodsDetail", r -> {
            Map<String, Object> g = Store.first("goods", "goodsId", r.p("goodsId"));
            return g == null ? Xml.doc().result(0).resp() : Xml.doc().result(1).data(goods(g)).resp();
        });
        route("goodsModuleInfo/getGoodsByCategoryAndSort", r -> {
            MallApi.rememberSearch(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            String type = r.p("type"), key = r.p("searchField"), cat = r.p("categoryId"), mt = r.p("moduleType");
            for (Map<String, Object> g : live(r.p("projectId"))) {
                Map<String, Object> c = Store.first("categories", "categoryId", g.get("categoryId"));
                boolean ok = cat.isEmpty() || cat.equals(s(g, "categoryId")) || (c != null && cat.equals(s(c, "parentId")));
                if (!key.isEmpty()) {
                    String field = "1".equals(r.p("searchType")) ? sellerName(g)
                            : "2".equals(r.p("searchType")) ? (c == null ? "" : s(c, "categoryName")) : s(g, "goodsName");
                    ok &= field.contains(key);
                }
                ok &= r.p("shopId").isEmpty() || r.p("shopId").equals(s(g, "sellerId"));
                ok &= !"3".equals(mt) || "3".equals(s(g, "moduleType"));
                ok &= !"1".equals(type) || "true".equals(s(g, "newGoods"));
                ok &= !"2".equals(type) || "true".equals(s(g, "saleGoods"));
                if (ok) {
                    rows.add(g);
                }
            }
            if ("3".equals(type)) {
                rows.sort(Comparator.comparingDouble(g -> -dbl(s(g, "salesNumber"))));
            } else if ("4".equals(type) || "5".equals(type)) {
                rows.sort(Comparator.comparingDouble(g -> ("4".equals(type) ? -1 : 1) * dbl(s(g, "salePrice"))));
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : page(rows, r.p("pageNum"), r.p("perSize"))) {
                out.add(bean(g));
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getGoodsBySeller", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : Store.where("goods", "sellerId", r.p("sellerId"))) {
                out.add(Store.row("goodsId", g.get("goodsId"), "goodsName", g.get("goodsName"),
                        "goodsPrice", g.get("salePrice"), "goodsPic", g.get("picUrl")));
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/saveShoppingCartOrder", r -> {
            if (r.p("userId").isEmpty() || Store.first("goods", "goodsId", r.p("goodsId")) == null) {
                return Xml.doc().result(0).resp();
            }
            Map<String, Object> row = null;
            for (Map<String, Object> c : Store.where("cart", "userId", r.p("userId"))) {
                if (r.p("goodsId").equals(s(c, "goodsId")) && r.p("goodsModel").equals(s(c, "goodsModel"))) {
                    row = c;
                }
            }
            int n = (int) dbl(r.p("goodsNum"));
            synchronized (Store.class) {
                if (n <= 0) {
                    Store.table("cart").remove(row);
                } else if (row == null) {
                    Store.table("cart").add(Store.row("userId", r.p("userId"), "projectId", r.p("projectId"),
                            "goodsId", r.p("goodsId"), "goodsNum", n, "goodsModel", r.p("goodsModel")));
                } else {
                    row.put("goodsNum", n);
                }
            }
            return Xml.doc().result(1).resp();
        });
        route("goodsModuleInfo/getShoppingsDetail", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : Store.where("cart", "userId", r.p("userId"))) {
                Map<String, Object> m = goods(Store.first("goods", "goodsId", c.get("goodsId")));
                m.put("number", c.get("goodsNum"));
                m.put("shopGoodsCount", c.get("goodsNum"));
                m.put("model", c.get("goodsModel"));
                m.put("standardModel", c.get("goodsModel"));
                m.put("goodsUrl", m.get("picUrl"));
                m.put("projectId", c.get("projectId"));
                out.add(m);
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getFavoritesByGoodsId", r -> Xml.doc().result(favorite(r) == null ? 0 : 1).resp());
        route("goodsModuleInfo/saveOrDelFavorites", r -> {
            Map<String, Object> f = favorite(r);
            if ("1".equals(r.p("type")) && f == null) {
                Store.table("favorites").add(Store.row("userId", r.p("userId"), "goodsId", r.p("goodsId")));
            } else if ("2".equals(r.p("type"))) {
                Store.table("favorites").remove(f);
            }
            return Xml.doc().result(r.p("userId").isEmpty() ? 0 : 1).resp();
        });
        route("goodsModuleInfo/getCouponsInfoForGoods", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : Store.where("coupons", "ownerId", r.p("userId"))) {
                boolean fits = false;
                for (String id : r.p("goodsId").split(",")) {
                    fits |= !id.isEmpty() && ("," + s(c, "supportGoodsIds") + ",").contains("," + id + ",");
                }
                if (fits && !"1".equals(s(c, "state"))) {
                    out.add(c);
                }
            }
            return Xml.doc().result(1).list(out).resp();
        });
        route("goodsModuleInfo/getSellerSendType", r -> Xml.doc().result(1)
                .list(Store.where("sendrules", "sellerId", r.p("sellerId"))).resp());
        route("goodsModuleInfo/getDeliveryDetail", r -> {
            StringBuilder sb = new StringBuilder();
            int i = 1;
            for (Map<String, Object> d : Store.where("sendrules", "sellerId", r.p("sellId"))) {
                sb.append(i++).append("@ebei@").append(s(d, "desc")).append("@ebei@").append(s(d, "sendMoney")).append(',');
            }
            return Xml.doc().result(1).data(sb).resp();
        });
        route("goodsModuleInfo/uploadOrderDetailForGoodsModel", r -> {
            List<Map<String, Object>> lines = new ArrayList<>();
            String name = null;
            for (String gl : r.p("goodsIds").split(",")) {
                String[] p = gl.split(":", -1);
                Map<String, Object> g = p.length < 2 ? null : Store.first("goods", "goodsId", p[0]);
                if (g == null) {
                    continue;
                }
                if (!s(g, "storeRemainCount").isEmpty() && dbl(s(g, "storeRemainCount")) < dbl(p[1])) {
                    return Xml.doc().result(0).field("errorMsg", s(g, "goodsName") + "库存不足").resp();
                }
                name = name == null ? s(g, "goodsName") : name;
                int n = p.length;
                lines.add(Store.row("goodsId", p[0], "goodsName", g.get("goodsName"), "number", p[1],
                        "model", n > 3 ? gl.substring(p[0].length() + p[1].length() + 2, gl.lastIndexOf(':')) : n > 2 ? p[2] : "",
                        "price", n > 3 ? p[n - 1] : g.get("salePrice"), "picUrl", g.get("picUrl")));
            }
            if (lines.isEmpty()) {
                return Xml.doc().result(0).field("errorMsg", "订单中没有商品").resp();
            }
            synchronized (Store.class) { // the ordered goods leave the user's cart
                Store.table("cart").removeIf(c -> r.p("userId").equals(s(c, "userId")) && lines.stream().anyMatch(l ->
                        s(c, "goodsId").equals(s(l, "goodsId")) && s(c, "goodsModel").equals(s(l, "model"))));
            }
            String cpType = useCoupons(r.p("couponsId"));
            boolean unpaid = "0".equals(r.p("payType")) && dbl(r.p("payMoney")) > 0;
            Map<String, Object> seller = Store.first("sellers", "sellerId", r.p("sellerId"));
            Store.table("orders").add(Store.row("orderId", Store.nextId(), "code", r.p("sOrderNo"), "orderNo", r.p("sOrderNo"),
                    "mOrderNum", r.p("mOrderNo"), "userId", r.p("userId"), "sellerId", r.p("sellerId"),
                    "sellerName", seller == null ? "" : seller.get("sellerName"), "serviceName", name, "goods", lines,
                    "money", r.p("payMoney"), "sendMoney", r.p("sendMoney"), "couponsMoney", r.p("couponsMoney"),
                    "couponsId", r.p("couponsId"), "cpType", cpType, "payment", r.p("payType"), "deliveryType", r.p("deliveryType"),
                    "remarks", r.p("content"), "ownerName", r.p("receiveName"), "ownerPhone", r.p("receiveTelphone"),
                    "ownerAddr", r.p("address"), "projectId", r.p("projectId"), "projectName", r.p("projectName"),
                    "orderType", 1, "stateId", unpaid ? 1 : 2, "stateText", unpaid ? "待付款" : "待发货",
                    "createDate", OrderApi.now(), "stamp", System.currentTimeMillis()));
            return Xml.doc().result(1).resp();
        });
        route("crmServiceInfo/crmDefaultLocation", r -> {
            for (Map<String, Object> a : Store.where("address", "userId", r.p("userId"))) {
                if ("true".equals(s(a, "isDefault"))) {
                    return Xml.doc().result(1).data(a).resp();
                }
            }
            return Xml.doc().result(0).resp();
        });
        route("goodsModuleInfo/payOrderByOrderNo", r -> {
            int n = 0;
            for (Map<String, Object> o : Store.table("orders")) {
                if (r.p("orderNo").equals(s(o, "code")) || r.p("orderNo").equals(s(o, "mOrderNum"))) {
                    o.put("stateId", 2);
                    o.put("stateText", "待发货");
                    n++;
                }
            }
            return Xml.doc().result(n > 0 ? 1 : 0).resp();
        });
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A 1-based page of rows (all of them when no page size is given). */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, String pageNum, String perSize) {
        int per = (int) dbl(perSize), p = Math.max(1, (int) dbl(pageNum));
        if (per <= 0) {
            return rows;
        }
        return rows.subList(Math.min(rows.size(), (p - 1) * per), Math.min(rows.size(), p * per));
    }

    /** Goods on the shelf, of the project when the goods names one. */
    private static List<Map<String, Object>> live(String projectId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : Store.table("goods")) {
            if (!"0".equals(s(g, "isPutGoods")) && (projectId.isEmpty() || s(g, "projectId").isEmpty()
                    || projectId.equals(s(g, "projectId")))) {
                out.add(g);
            }
        }
        return out;
    }

    private static String sellerName(Map<String, Object> g) {
        return s(Store.first("sellers", "sellerId", g.get("sellerId")), "sellerName");
    }

    /** A goods row as the app's Goods bean. */
    private static Map<String, Object> goods(Map<String, Object> g) {
        Map<String, Object> m = new java.util.LinkedHashMap<>(g);
        m.put("sellerName", sellerName(g));
        m.put("goodsPrice", g.get("salePrice"));
        m.put("shopGoodsCount", Store.where("goods", "sellerId", g.get("sellerId")).size());
        return m;
    }

    /** A goods row as the app's goodsBeans. */
    private static Map<String, Object> bean(Map<String, Object> g) {
        return Store.row("goodsId", g.get("goodsId"), "goodsName", g.get("goodsName"), "goodsActualPrice", g.get("salePrice"),
                "goodsPrice", g.get("marketPrice"), "goodsUrl", s(g, "picUrl").split(",")[0], "standardModel", g.get("model"),
                "moduleType", g.get("moduleType"), "sellerId", g.get("sellerId"), "sellerName", sellerName(g),
                "supportCoupons", g.get("supportCoupons"), "sgBrand", g.get("brand"), "deliveryType", g.get("deliveryType"),
                "limitStartTime", g.get("limitStartTime"), "limitEndTime", g.get("limitEndTime"), "newGoods", g.get("newGoods"),
                "salesGoods", g.get("saleGoods"), "storeRemainCount", g.get("storeRemainCount"), "paymentType", g.get("paymentType"));
    }

    private static Map<String, Object> favorite(Backend.Req r) {
        for (Map<String, Object> f : Store.where("favorites", "userId", r.p("userId"))) {
            if (r.p("goodsId").equals(s(f, "goodsId"))) {
                return f;
            }
        }
        return null;
    }

    /** Marks the coupons of an order ("id1,id2,") as used; gives their types ("1,3"). */
    static String useCoupons(String ids) {
        StringBuilder types = new StringBuilder();
        for (String id : ids.split(",")) {
            Map<String, Object> c = id.isEmpty() ? null : Store.first("coupons", "cpId", id);
            if (c != null) {
                c.put("state", "1");
                types.append(types.length() == 0 ? "" : ",").append(s(c, "ticketstype"));
            }
        }
        return types.toString();
    }
}
