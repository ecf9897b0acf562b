package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;
import static com.obvanor.sns.server.BackendServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the backend's drift bottles: thrown into the sea of the thrower's city, floating on
 * that city's home field for the others, picked up (by its bubble or at random), thrown back, the
 * list of the bottles I picked up, and the replies between a bottle's thrower and its finder. Also
 * the bubbles (私密泡泡) users leave at a place, and those near a place.
 */
class BottleApi {

    /** A bottle; status "1" drifting, "2" picked up by replyUserId. */
    static final class Bottle {
        String buttleId, buttleUserId, buttleContent, buttleLocation, createDate, phoneUniqueKey, replyUserId = "", status = "1";
    }

    final List<Bottle> bottles = new ArrayList<>();
    /** The replies to the bottles (BottleCommentsElement's keys), oldest first */
    final List<Map<String, Object>> replies = new ArrayList<>();
    /** The bubbles left at a place (BubblesElement's keys, with the place), oldest first */
    final List<Map<String, Object>> bubbles = new ArrayList<>();

    private final BackendServer server;

    BottleApi(BackendServer server) {
        this.server = server;
        server.on("/buttle/createButtle.do", this::create);
        server.on("/buttle/pickupButtleWithId.do", req -> pick(req, bottle(req.p("buttleId"))));
        server.on("/buttle/pickupButtle.do", this::pickAny);
        server.on("/buttle/buttleToSea.do", this::toSea);
        server.on("/buttle/getMyPickupButtle.do", this::mine);
        server.on("/buttlpReply/insertReply.do", this::reply);
        server.on("/buttlpReply/selectReply.do", this::replies);
        server.on("/social/bubble/addBubble.do", this::addBubble);
        server.on("/social/bubble/getBubbleByLocation.do", this::nearBubbles);
    }

    /** The bottle when the user threw it or picked it up, else null. */
    private Bottle ofMine(String buttleId, String me) {
        Bottle b = bottle(buttleId);
        return b != null && (b.buttleUserId.equals(me) || b.replyUserId.equals(me)) ? b : null;
    }

    private Bottle bottle(String buttleId) {
        for (Bottle b : bottles) {
            if (b.buttleId.equals(buttleId)) {
                return b;
            }
        }
        return null;
    }

    /** The bottle as MyBottleElement parses it, with its thrower's name, sex and head image. */
    private Map<String, Object> vo(Bottle b) {
        AccountApi.User u = server.accounts.user(b.buttleUserId);
        return map("buttleId", b.buttleId, "buttleUserId", b.buttleUserId, "buttleContent", b.buttleContent,
                "buttleLocation", b.buttleLocation, "createDate", b.createDate, "replyUserId", b.replyUserId,
                "nickName", u == null ? "" : u.nickName, "userSex", u == null ? "" : u.userSex,
                "headImgPreview", u == null ? "" : u.headImgPreview, "status", b.status, "phoneUniqueKey", b.phoneUniqueKey);
    }

    /** The home bubbles (homeType 666666) of the bottles drifting in that city, not thrown by me. */
    List<Object> drifting(String city, String me) {
        List<Object> list = new ArrayList<>();
        for (Bottle b : bottles) {
            if ("1".equals(b.status) && !b.buttleUserId.equals(me) && b.buttleLocation.startsWith(city)) {
                list.add(map("homeType", "666666", "homeDataMap", vo(b)));
            }
        }
        return list;
    }

    // 5030: buttleContent, buttleLocation (my city), buttleUserId, phoneUniqueKey
    private Object create(BackendServer.Req req) {
        String me = server.userId(req);
        if (req.p("buttleContent").isEmpty()) {
            return fail("写点您此刻的心声吧");
        }
        Bottle b = new Bottle();
        b.buttleId = String.valueOf(bottles.size() + 1);
        b.buttleUserId = me;
        b.buttleContent = req.p("buttleContent");
        b.buttleLocation = req.p("buttleLocation");
        b.phoneUniqueKey = req.p("phoneUniqueKey");
        b.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        bottles.add(b);
        return ok("发送成功", null);
    }

    // 94949494: buttleId; I pick up that drifting bottle
    private Object pick(BackendServer.Req req, Bottle b) {
        String me = server.userId(req);
        if (b == null || !"1".equals(b.status) || b.buttleUserId.equals(me)) {
            return fail("漂流瓶已被捡走");
        }
        b.status = "2";
        b.replyUserId = me;
        return ok("捡到漂流瓶", vo(b));
    }

    // 5031: phoneUniqueKey; I pick up a drifting bottle of someone else, the oldest first
    private Object pickAny(BackendServer.Req req) {
        String me = server.userId(req);
        for (Bottle b : bottles) {
            if ("1".equals(b.status) && !b.buttleUserId.equals(me)) {
                return pick(req, b);
            }
        }
        return fail("没有更多漂流瓶");
    }

    // 5035: buttleId; the bottle I picked up drifts again
    private Object toSea(BackendServer.Req req) {
        Bottle b = bottle(req.p("buttleId"));
        if (b == null || !server.userId(req).equals(b.replyUserId)) {
            return fail("漂流瓶不存在");
        }
        b.status = "1";
        b.replyUserId = "";
        return ok("已扔回大海", null);
    }

    // 5034: replyUserId, pageSize, currentPage; the bottles that user picked up and kept, newest first
    private Object mine(BackendServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (int i = bottles.size() - 1; i >= 0; i--) {
            if ("2".equals(bottles.get(i).status) && bottles.get(i).replyUserId.equals(req.p("replyUserId"))) {
                list.add(vo(bottles.get(i)));
            }
        }
        return page("查询成功", list, req);
    }

    // 5032: buttleId, buttleUserId, buttleUserNickName, replyContent, replyNickName; I reply under the bottle
    private Object reply(BackendServer.Req req) {
        String me = server.userId(req);
        Bottle b = ofMine(req.p("buttleId"), me);
        if (b == null) {
            return fail("漂流瓶不存在");
        }
        if (req.p("replyContent").isEmpty()) {
            return fail("请输入回复内容");
        }
        AccountApi.User thrower = server.accounts.user(b.buttleUserId);
        replies.add(map("replyId", String.valueOf(replies.size() + 1), "buttleId", b.buttleId, "buttleUserId", b.buttleUserId,
                "buttleUserNickName", thrower.nickName, "buttleUserHeadImgPreview", thrower.headImgPreview, "replyUserId", me,
                "replyNickName", server.accounts.user(me).nickName, "replyUserHeadImgPreview", server.accounts.user(me).headImgPreview,
                "replyContent", req.p("replyContent"), "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "status", "1"));
        return ok("回复成功", null);
    }

    // 5033: buttleId, buttleUserId, pageSize, currentPage; the bottle's replies, oldest first
    private Object replies(BackendServer.Req req) {
        if (ofMine(req.p("buttleId"), server.userId(req)) == null) {
            return fail("漂流瓶不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : replies) {
            if (r.get("buttleId").equals(req.p("buttleId"))) {
                list.add(r);
            }
        }
        return page("查询成功", list, req);
    }

    // 5000: userId, bubbleContent, bubbleType, latitude, longitude, locationDesc; I leave a bubble there
    private Object addBubble(BackendServer.Req req) {
        AccountApi.User me = server.accounts.user(server.userId(req));
        if (req.p("bubbleContent").isEmpty()) {
            return fail("亲,搞点内容了");
        }
        bubbles.add(map("bubbleId", String.valueOf(bubbles.size() + 1), "userId", me.userId, "headImg", me.headImgPreview,
                "bubbleContent", req.p("bubbleContent"), "bubbleType", req.p("bubbleType"), "latitude", req.p("latitude"),
                "longitude", req.p("longitude"), "locationDesc", req.p("locationDesc"),
                "createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return ok("发送成功", null);
    }

    // 5010: radius (m), latitude, longitude, pageSize, currentPage; the bubbles left within the radius, nearest first, then newest first
    private Object nearBubbles(BackendServer.Req req) {
        server.userId(req);
        double lng = Double.parseDouble(req.p("longitude"));
        double lat = Double.parseDouble(req.p("latitude"));
        List<Map<String, Object>> found = new ArrayList<>();
        Map<Object, Double> metres = new HashMap<>();
        for (int i = bubbles.size() - 1; i >= 0; i--) {
            Map<String, Object> b = bubbles.get(i);
            double d = SceneApi.metres(lng, lat, Double.parseDouble((String) b.get("longitude")), Double.parseDouble((String) b.get("latitude")));
            if (d <= req.num("radius", 5000)) {
                metres.put(b.get("bubbleId"), d);
                found.add(b);
            }
        }
        found.sort(Comparator.comparing(b -> metres.get(b.get("bubbleId"))));
        return page("查询成功", found, req);
    }
}
