/*
 * Stand-in for the app server's web pages (the /m/... paths the app opens in WebActivity): small plain
 * HTML pages with the text each stands for, built from the store for the signed-in user (the "sid"
 * header the web widget sends, or a sid parameter, which the pages' forms and links to each other
 * carry). Forms post back to their page: a complaint is kept in the store's "complaints" table, the ID
 * certification and the parents mode change the user's row. Users and feeds a page lists link into
 * the app (app://users/other_detail?user_id=, app://feeds/detail?id=), as BaseWebBridge.routeUrl
 * reads them. An unknown path or id answers 404 with a short page.
 */
package com.yougeng.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
        TEXTS.put("/m/talent_auth_histories/protocol", new String[]{"接单规则",
                "认证视频和语音须是本人真实才艺，不得含色情、暴力、广告内容；接单后按约定时长认真陪聊，"
                        + "不得索要站外联系方式或私下交易。违反规则的将取消才艺认证。"});
    }

    /** What a report is about: the parameter naming it and its table (the first one given counts). */
    private static final String[][] COMPLAINT_TARGETS = {{"group_chat_id", "group_chats"},
            {"feed_comment_id", "feed_comments"}, {"call_history_id", "call_histories"}, {"user_id", "users"}};
    /** Certification states of talent_auth_histories (0 not sent, 1 passed, 2 refused, 3 under review) */
    private static final String[] AUTH_STATES = {"未提交", "已通过", "未通过", "审核中"};
    /** Weights and check characters of an 18-digit ID card number (GB 11643) */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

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
            page = page(path, params, store.userBySid(sid), store, "POST".equals(exchange.getRequestMethod()), sid);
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
    private static String[] page(String path, Map<String, String> params, JsonObject me, Store store, boolean post,
                                 String sid) {
        String[] text = TEXTS.get(path);
        if (text != null) {
            return new String[]{text[0], "<p>" + esc(text[1]) + "</p>"};
        }
        switch (path) {
            case "/m/complaints":
            case "/m/complaints/call_history":
                return complaint(params, me, store, post, sid);
            case "/m/medals":
                return medals(me, store);
            case "/m/id_card_auths":
                return idCard(params, me, post, sid);
            case "/m/talent_auth_histories":
                return talent(me, store, sid);
            case "/m/talent_auth_histories/bind":
                return me == null ? signIn("绑定提醒") : new String[]{"绑定提醒", "<p>关注官方公众号，在公众号里发送你的 ID："
                        + intOf(me, "uid") + "，即可绑定。有人邀请你通话时，公众号会及时提醒你。</p>"};
            case "/m/users/parent_monitor":
                return parentMonitor(params, me, post, sid);
            case "/m/games/rank":
                return gameRank(params, store);
            case "/m/games/bills":
            case "/m/games/histories":
                return games(path.endsWith("bills"), me, store);
            case "/m/users/recommend":
                return recommend(me, store);
            case "/m/products":
                return me == null ? signIn("充值") : new String[]{"充值", "<p>金币：" + intOf(me, "gold") + "</p><p>钻石："
                        + intOf(me, "diamond") + "</p><p>这里暂不支持付款，无法充值。</p>"};
            case "/m/share_histories/detail":
                return shared(params, store);
            case "/m/users/account":
                if (me == null) {
                    return signIn("我的账户");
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
                    return signIn("提现记录");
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

    /**
     * The complaint form about a user (user_id), a group (group_chat_id), a feed comment (feed_comment_id)
     * or one of the user's calls (call_history_id); a post keeps it.
     */
    private static String[] complaint(Map<String, String> params, JsonObject me, Store store, boolean post, String sid) {
        String key = "user_id";
        String table = "users";
        for (String[] target : COMPLAINT_TARGETS) {
            if (params.containsKey(target[0])) {
                key = target[0];
                table = target[1];
                break;
            }
        }
        int id = toInt(params.get(key));
        JsonObject row = store.find(table, id);
        String target = null;
        if (row != null && table.equals("users")) {
            target = str(row, "nickname");
        } else if (row != null && table.equals("group_chats")) {
            target = "群聊 " + str(row, "name");
        } else if (row != null && table.equals("feed_comments")) {
            JsonObject author = store.find("users", intOf(row, "user_id"));
            target = (author == null ? "" : str(author, "nickname")) + " 的评论：" + str(row, "content");
        } else if (row != null && me != null) {
            // a call only its two sides may report
            int other = intOf(row, "sender_id") == intOf(me, "id") ? intOf(row, "receiver_id")
                    : intOf(row, "receiver_id") == intOf(me, "id") ? intOf(row, "sender_id") : 0;
            JsonObject user = store.find("users", other);
            target = user == null ? null : "与 " + str(user, "nickname") + " 的通话";
        }
        if (target == null) {
            return null;
        }
        if (post) {
            if (me == null) {
                return signIn("举报");
            }
            String reason = params.get("reason");
            if (reason == null || reason.trim().isEmpty()) {
                return new String[]{"举报", "<p>请选择举报原因</p>"};
            }
            JsonObject complaint = new JsonObject();
            complaint.addProperty("reporter_id", intOf(me, "id"));
            complaint.addProperty(key, id);
            complaint.addProperty("reason", reason);
            complaint.addProperty("created_at", System.currentTimeMillis() / 1000);
            store.insert("complaints", complaint);
            return new String[]{"举报", "<p>举报已提交，我们会尽快处理</p>"};
        }
        StringBuilder form = new StringBuilder("<p>举报 " + esc(target) + "</p>").append(form(sid))
                .append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(id).append("\">");
        for (String reason : new String[]{"色情低俗", "政治敏感", "广告骚扰", "人身攻击", "诈骗"}) {
            form.append("<label><input type=\"radio\" name=\"reason\" value=\"").append(reason).append("\">")
                    .append(reason).append("</label><br>");
        }
        return new String[]{"举报", form.append("<button type=\"submit\">提交</button></form>").toString()};
    }

    /** The medals of the seed, those the user has marked */
    private static String[] medals(JsonObject me, Store store) {
        if (me == null) {
            return signIn("我的勋章");
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject medal : store.table("medals")) {
            boolean mine = medal.has("user_ids") && medal.getAsJsonArray("user_ids").contains(me.get("id"));
            rows.append("<li><img src=\"").append(esc(str(medal, "image_url"))).append("\" width=\"32\"> ")
                    .append(esc(str(medal, "name"))).append(mine ? "（已获得）" : "（未获得）").append("：")
                    .append(esc(str(medal, "desc"))).append("</li>");
        }
        return new String[]{"我的勋章", rows.append("</ul>").toString()};
    }

    /** The ID certification: a form of name and ID number; a right one certifies the user */
    private static String[] idCard(Map<String, String> params, JsonObject me, boolean post, String sid) {
        if (me == null) {
            return signIn("实名认证");
        }
        String talent = "<p><a href=\"/m/talent_auth_histories" + sidQuery(sid) + "\">去申请才艺认证</a></p>";
        if (intOf(me, "id_card_auth_status") == 1) {
            return new String[]{"实名认证", "<p>你已完成实名认证</p>" + talent};
        }
        String error = "";
        if (post) {
            String name = params.getOrDefault("real_name", "").trim();
            String number = params.getOrDefault("id_card_no", "").trim().toUpperCase();
            if (name.isEmpty()) {
                error = "请填写真实姓名";
            } else if (!idCardNumber(number)) {
                error = "身份证号码不对";
            } else {
                me.addProperty("id_card_auth_status", 1);
                me.addProperty("id_card_name", name);
                me.addProperty("id_card_no", number);
                return new String[]{"实名认证", "<p>认证成功</p>" + talent};
            }
        }
        return new String[]{"实名认证", (error.isEmpty() ? "" : "<p>" + error + "</p>")
                + "<p>才艺认证和提现前须完成实名认证，资料只用于核实身份。</p>" + form(sid)
                + "<label>真实姓名 <input name=\"real_name\"></label><br>"
                + "<label>身份证号 <input name=\"id_card_no\" maxlength=\"18\"></label><br>"
                + "<button type=\"submit\">提交认证</button></form>"};
    }

    /** 18 characters: 17 digits and the check character their weighted sum gives */
    static boolean idCardNumber(String number) {
        if (!number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < ID_WEIGHTS.length; i++) {
            sum += (number.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECKS.charAt(sum % 11) == number.charAt(17);
    }

    /** The user's talent certifications and the ways to send one (after the ID certification) */
    private static String[] talent(JsonObject me, Store store, String sid) {
        if (me == null) {
            return signIn("才艺认证");
        }
        if (intOf(me, "id_card_auth_status") != 1) {
            return new String[]{"才艺认证", "<p>申请才艺认证前请先完成实名认证</p><p><a href=\"/m/id_card_auths"
                    + sidQuery(sid) + "\">去实名认证</a></p>"};
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject row : store.table(TalentGameEndpoints.TALENT_HISTORIES)) {
            if (intOf(row, "user_id") == intOf(me, "id")) {
                int state = intOf(row, "status");
                rows.append("<li>").append("video".equals(str(row, "kind")) ? "视频认证 " : "语音认证 ")
                        .append(state >= 0 && state < AUTH_STATES.length ? AUTH_STATES[state] : "").append(" ")
                        .append(RoomEndpoints.timeText(intOf(row, "created_at"))).append("</li>");
            }
        }
        return new String[]{"才艺认证", (rows.length() == 4 ? "<p>还没有提交过才艺认证</p>" : rows.append("</ul>").toString())
                + "<p><a href=\"app://video_auth\">视频认证</a></p><p><a href=\"app://voice_auth\">语音认证</a></p>"
                + "<p><a href=\"app://talent_auth_histories/setting\">才艺设置</a></p>"};
    }

    /** The parents mode: a 4-digit password turns it on, the same password turns it off */
    private static String[] parentMonitor(Map<String, String> params, JsonObject me, boolean post, String sid) {
        if (me == null) {
            return signIn("家长模式");
        }
        boolean on = intOf(me, "parent_monitor") == 1;
        String note = "";
        if (post) {
            String password = params.getOrDefault("password", "").trim();
            if (!on && !password.matches("\\d{4}")) {
                note = "请设置 4 位数字密码";
            } else if (on && !password.equals(str(me, "parent_monitor_password"))) {
                note = "密码不对";
            } else {
                on = !on;
                me.addProperty("parent_monitor", on ? 1 : 0);
                me.addProperty("parent_monitor_password", on ? password : "");
                note = on ? "家长模式已开启" : "家长模式已关闭";
            }
        }
        return new String[]{"家长模式", (note.isEmpty() ? "" : "<p>" + note + "</p>")
                + "<p>家长模式" + (on ? "已开启" : "未开启") + "。开启后每天使用不超过 40 分钟，晚上十点到早上六点不能使用。</p>"
                + form(sid) + "<label>" + (on ? "输入密码" : "设置 4 位数字密码") + " <input name=\"password\" type=\"password\""
                + " maxlength=\"4\"></label><br><button type=\"submit\">" + (on ? "关闭家长模式" : "开启家长模式")
                + "</button></form>"};
    }

    /** The winners of a game, most wins first */
    private static String[] gameRank(Map<String, String> params, Store store) {
        JsonObject game = store.find("games", toInt(params.get("game_id")));
        if (game == null) {
            return null;
        }
        int gameId = intOf(game, "id");
        List<JsonObject> winners = new ArrayList<>();
        for (JsonObject user : store.table("users")) {
            if (TalentGameEndpoints.wins(store, gameId, intOf(user, "id")) > 0) {
                winners.add(user);
            }
        }
        winners.sort(Comparator.comparingInt((JsonObject u) -> -TalentGameEndpoints.wins(store, gameId, intOf(u, "id")))
                .thenComparingInt(u -> intOf(u, "id")));
        StringBuilder rows = new StringBuilder("<ol>");
        for (JsonObject user : winners) {
            rows.append("<li>").append(userLink(user)).append(" 胜 ")
                    .append(TalentGameEndpoints.wins(store, gameId, intOf(user, "id"))).append(" 局</li>");
        }
        return new String[]{str(game, "name") + "排行榜", winners.isEmpty() ? "<p>还没有人获胜</p>" : rows.append("</ol>").toString()};
    }

    /** The user's games, newest first: as bills (fees paid, rewards won) or as history (opponent, result) */
    private static String[] games(boolean bills, JsonObject me, Store store) {
        String title = bills ? "游戏账单" : "游戏记录";
        if (me == null) {
            return signIn(title);
        }
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject match : store.table(TalentGameEndpoints.MATCHES)) {
            if (match.has("user_ids") && match.getAsJsonArray("user_ids").contains(me.get("id"))) {
                matches.add(match);
            }
        }
        matches.sort(Comparator.comparingInt((JsonObject m) -> -intOf(m, "created_at")));
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject match : matches) {
            JsonObject game = store.find("games", intOf(match, "game_id"));
            String name = game == null ? "游戏" : str(game, "name");
            String currency = RoomEndpoints.currencyName(str(match, "pay_type"));
            String time = RoomEndpoints.timeText(intOf(match, "created_at"));
            int winner = intOf(match, "winner_id");
            if (bills) {
                rows.append("<li>").append(esc(name)).append(" 报名 -").append(intOf(match, "fee")).append(currency)
                        .append(" ").append(time).append("</li>");
                if (winner == intOf(me, "id")) {
                    rows.append("<li>").append(esc(name)).append(" 获胜 +").append(intOf(match, "reward")).append(currency)
                            .append(" ").append(time).append("</li>");
                }
                continue;
            }
            JsonObject other = null;
            for (JsonElement id : match.getAsJsonArray("user_ids")) {
                if (id.getAsInt() != intOf(me, "id")) {
                    other = store.find("users", id.getAsInt());
                }
            }
            rows.append("<li>").append(esc(name)).append(" 对手 ").append(userLink(other)).append(" ")
                    .append(winner == 0 ? "进行中" : winner == intOf(me, "id") ? "胜" : "负").append(" ")
                    .append(time).append("</li>");
        }
        return new String[]{title, matches.isEmpty() ? "<p>还没有玩过游戏</p>" : rows.append("</ul>").toString()};
    }

    /** Users recommended to the user (those /api/users/new_register_recommend gives) */
    private static String[] recommend(JsonObject me, Store store) {
        if (me == null) {
            return signIn("推荐用户");
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject user : UserEndpoints.recommended(store, me)) {
            rows.append("<li>").append(userLink(user)).append(" ").append(esc(str(user, "monologue"))).append("</li>");
        }
        return new String[]{"推荐用户", rows.length() == 4 ? "<p>暂时没有推荐</p>" : rows.append("</ul>").toString()};
    }

    /** The page of a shared feed, room, game or user (share_url of /api/share_histories/detail), with its way into the app */
    private static String[] shared(Map<String, String> params, Store store) {
        String type = params.getOrDefault("type", "user");
        int id = toInt(params.get("id"));
        JsonObject row = store.find(type.equals("feed") || type.equals("room") || type.equals("game") ? type + "s" : "users", id);
        if (row == null) {
            return null;
        }
        JsonObject owner = store.find("users", intOf(row, "user_id"));
        switch (type) {
            case "feed":
                return new String[]{"动态", "<p>" + userLink(owner) + "</p><p>" + esc(str(row, "content"))
                        + "</p><p><a href=\"app://feeds/detail?id=" + id + "\">打开这条动态</a></p>"};
            case "room":
                return new String[]{str(row, "name"), "<p>房主 " + userLink(owner) + "</p><p>" + esc(str(row, "topic"))
                        + "</p><p><a href=\"app://rooms/detail?id=" + id + "\">进入房间</a></p>"};
            case "game":
                return new String[]{str(row, "name"), "<p>" + esc(str(row, "desc")) + "</p><p><a href=\"/m/games/rank?game_id="
                        + id + "\">排行榜</a></p>"};
            default:
                return new String[]{str(row, "nickname"), "<p>" + esc(str(row, "monologue"))
                        + "</p><p><a href=\"app://users/other_detail?user_id=" + id + "\">查看主页</a></p>"};
        }
    }

    private static String[] giftOrders(JsonObject me, Store store) {
        if (me == null) {
            return signIn("礼物记录");
        }
        StringBuilder rows = new StringBuilder("<ul>");
        for (JsonObject order : store.table("gift_orders")) {
            if (intOf(order, "receiver_id") != intOf(me, "id")) {
                continue;
            }
            JsonObject sender = store.find("users", intOf(order, "sender_id"));
            JsonObject gift = store.find("gifts", intOf(order, "gift_id"));
            rows.append("<li>").append(userLink(sender)).append(" 送出 ")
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
            rows.append("<li>").append(userLink(user)).append(" ").append(e.getValue()).append("</li>");
        });
        return new String[]{"财富榜", spent.isEmpty() ? "<p>暂无人上榜</p>" : rows.append("</ol>").toString()};
    }

    private static String[] signIn(String title) {
        return new String[]{title, "<p>请先登录</p>"};
    }

    /** A form posting back to its page, with the session (a form's post carries no header) */
    private static String form(String sid) {
        return "<form method=\"post\"><input type=\"hidden\" name=\"sid\" value=\"" + esc(sid == null ? "" : sid) + "\">";
    }

    /** The session for a link to another page of this server */
    private static String sidQuery(String sid) {
        try {
            return sid == null ? "" : "?sid=" + URLEncoder.encode(sid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user's nickname, linking to their profile in the app */
    private static String userLink(JsonObject user) {
        return user == null ? "" : "<a href=\"app://users/other_detail?user_id=" + intOf(user, "id") + "\">"
                + esc(str(user, "nickname")) + "</a>";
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
