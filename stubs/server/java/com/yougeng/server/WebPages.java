/*
 * Stand-in for the app server's web pages (the /m/... paths the app opens in WebActivity): small plain
 * HTML pages with the text each stands for, built from the store for the signed-in user (the "sid"
 * header the web widget sends, or a sid parameter). A complaint form posts back to /m/complaints and
 * is kept in the store's "complaints" table. An unknown path or id answers 404 with a short page.
 */
package com.yougeng.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class WebPages {
    static final String PREFIX = "/m/";

    /** Fixed pages: path → title and body text. */
    private static final Map<String, String[]> TEXTS = new LinkedHashMap<>();

    static {
        TEXTS.put("/m/product_channels/service", new String[]{"客服中心",
                "遇到问题请联系在线客服，工作时间 9:00-21:00。客服邮箱：service@yuewan.example"});
        TEXTS.put("/m/product_channels/strategies", new String[]{"常见问题",
                "怎样开房间：首页点“创建房间”。怎样充值：我的 → 账户 → 充值。怎样举报：在对方主页点“举报”。"});
        TEXTS.put("/m/product_channels/user_agreement", new String[]{"用户协议",
                "欢迎使用本应用。注册即表示你同意遵守本协议和相关法律法规，文明交流，不发布违法内容。"});
        TEXTS.put("/m/product_channels/privacy_agreement", new String[]{"隐私协议",
                "我们只收集提供服务所需的信息（手机号、昵称、头像），不会向第三方出售你的个人信息。"});
        TEXTS.put("/m/product_channels/anti_flashback", new String[]{"防清零说明",
                "账户中的金币和钻石长期有效，不会因为长时间未登录而清零。"});
        TEXTS.put("/m/product_channels/about", new String[]{"关于我们",
                "一款语音交友应用：语音房间、私聊群聊、动态和话题。"});
        TEXTS.put("/m/cp_histories/guide", new String[]{"CP 说明",
                "互相喜欢即可组成 CP，CP 之间可以查看对方的互动记录。"});
        TEXTS.put("/m/users/level_introduce", new String[]{"等级说明",
                "送礼和在房间互动可获得经验，经验越多等级越高。"});
        TEXTS.put("/m/users/level_info", new String[]{"等级说明",
                "送礼和在房间互动可获得经验，经验越多等级越高。"});
    }

    static boolean handles(String path) {
        return path.startsWith(PREFIX);
    }

    static void serve(HttpExchange exchange, Store store) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        ApiServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            ApiServer.parseForm(new String(ApiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        String sid = params.containsKey("sid") ? params.get("sid") : exchange.getRequestHeaders().getFirst("sid");
        String[] page;
        synchronized (store) {
            page = page(path, params, store.userBySid(sid), store, exchange.getRequestMethod());
        }
        int status = page == null ? 404 : 200;
        if (page == null) {
            page = new String[]{"页面不存在", "没有这个页面：" + path};
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(page[0])
                + "</title></head><body><h3>" + esc(page[0]) + "</h3>" + page[1] + "</body></html>";
        byte[] out = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Title and HTML body of a page, or null for an unknown path or id. */
    private static String[] page(String path, Map<String, String> params, JsonObject me, Store store, String method) {
        String[] text = TEXTS.get(path);
        if (text != null) {
            return new String[]{text[0], "<p>" + esc(text[1]) + "</p>"};
        }
        switch (path) {
            case "/m/complaints":
                return complaint(params, me, store, "POST".equals(method));
            case "/m/users/account":
                if (me == null) {
                    return new String[]{"我的账户", "<p>请先登录</p>"};
                }
                return new String[]{"我的账户", "<p>" + esc(str(me, "nickname")) + "</p><p>金币：" + intOf(me, "gold")
                        + "</p><p>钻石：" + intOf(me, "diamond") + "</p>"};
            case "/m/gift_orders":
                return giftOrders(me, store);
            case "/m/unions":
                StringBuilder unions = new StringBuilder("<ul>");
                for (JsonObject union : store.table("unions")) {
                    unions.append("<li>").append(esc(str(union, "name"))).append("（ID ").append(intOf(union, "uid"))
                            .append("）名气 ").append(intOf(union, "fame_value")).append("</li>");
                }
                return new String[]{"公会", unions.append("</ul>").toString()};
            case "/m/withdraw_histories/index":
                if (me == null) {
                    return new String[]{"提现记录", "<p>请先登录</p>"};
                }
                StringBuilder withdraws = new StringBuilder();
                for (JsonObject row : store.table("withdraw_histories")) {
                    if (intOf(row, "user_id") == intOf(me, "id")) {
                        withdraws.append("<p>提现 ").append(intOf(row, "amount")).append("</p>");
                    }
                }
                return new String[]{"提现记录", withdraws.length() == 0 ? "<p>暂无提现记录</p>" : withdraws.toString()};
            case "/m/rooms/wealth_rank_list":
                return wealthRank(params, store);
            default:
                return null;
        }
    }

    /** The complaint form about a user (user_id) or a group (group_chat_id); a post keeps it. */
    private static String[] complaint(Map<String, String> params, JsonObject me, Store store, boolean post) {
        String target;
        String key;
        int id;
        if (params.containsKey("group_chat_id")) {
            key = "group_chat_id";
            id = toInt(params.get(key));
            JsonObject group = store.find("group_chats", id);
            target = group == null ? null : "群聊 " + str(group, "name");
        } else {
            key = "user_id";
            id = toInt(params.get(key));
            JsonObject user = store.find("users", id);
            target = user == null ? null : str(user, "nickname");
        }
        if (target == null) {
            return null;
        }
        if (post) {
            if (me == null) {
                return new String[]{"举报", "<p>请先登录</p>"};
            }
            String reason = params.get("reason");
            if (reason == null || reason.trim().isEmpty()) {
                return new String[]{"举报", "<p>请选择举报原因</p>"};
            }
            JsonObject row = new JsonObject();
            row.addProperty("reporter_id", intOf(me, "id"));
            row.addProperty(key, id);
            row.addProperty("reason", reason);
            row.addProperty("created_at", System.currentTimeMillis() / 1000);
            store.insert("complaints", row);
            return new String[]{"举报", "<p>举报已提交，我们会尽快处理</p>"};
        }
        StringBuilder form = new StringBuilder("<p>举报 " + esc(target) + "</p><form method=\"post\">")
                .append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(id).append("\">");
        for (String reason : new String[]{"色情低俗", "政治敏感", "广告骚扰", "人身攻击", "诈骗"}) {
            form.append("<label><input type=\"radio\" name=\"reason\" value=\"").append(reason).append("\">")
                    .append(reason).append("</label><br>");
        }
        return new String[]{"举报", form.append("<button type=\"submit\">提交</button></form>").toString()};
    }

    private static String[] giftOrders(JsonObject me, Store store) {
        if (me == null) {
            return new String[]{"礼物记录", "<p>请先登录</p>"};
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject order : store.table("gift_orders")) {
            if (intOf(order, "receiver_id") != intOf(me, "id")) {
                continue;
            }
            JsonObject sender = store.find("users", intOf(order, "sender_id"));
            JsonObject gift = store.find("gifts", intOf(order, "gift_id"));
            rows.append("<li><a href=\"app://users/other_detail?user_id=").append(intOf(order, "sender_id")).append("\">")
                    .append(esc(sender == null ? "" : str(sender, "nickname"))).append("</a> 送出 ")
                    .append(esc(gift == null ? "" : str(gift, "name"))).append(" x").append(intOf(order, "count"))
                    .append("</li>");
        }
        return new String[]{"礼物记录", rows.length() == 4 ? "<p>还没有收到礼物</p>" : rows.append("</ul>").toString()};
    }

    /** Senders of a room's gifts, most spent first. */
    private static String[] wealthRank(Map<String, String> params, Store store) {
        int roomId = toInt(params.get("room_id"));
        if (store.find("rooms", roomId) == null) {
            return null;
        }
        Map<Integer, Integer> spent = new HashMap<>();
        for (JsonObject order : store.table("gift_orders")) {
            if (String.valueOf(roomId).equals(str(order, "live_id"))) {
                spent.merge(intOf(order, "sender_id"), intOf(order, "total_amount"), Integer::sum);
            }
        }
        StringBuilder rows = new StringBuilder("<ol>");
        spent.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
            JsonObject user = store.find("users", e.getKey());
            rows.append("<li>").append(esc(user == null ? "" : str(user, "nickname"))).append(" ")
                    .append(e.getValue()).append("</li>");
        });
        return new String[]{"财富榜", spent.isEmpty() ? "<p>暂无人上榜</p>" : rows.append("</ol>").toString()};
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int intOf(JsonObject row, String key) {
        JsonElement value = row.get(key);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
