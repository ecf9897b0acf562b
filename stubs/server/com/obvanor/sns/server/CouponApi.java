package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the backend's red-packet coupons: the coupon a done task sends flying onto the home
 * field (data.json's coupons, by taskId: the A half to men, the B half to women); picking one up
 * gives the user that coupon (kept in UserInfoApi's coupons, where 5016 lists them); asking the
 * users nearby who hold a coupon's other half (couponsExt A or B) for it; giving one of mine to
 * another user (in a chat).
 */
class CouponApi {

    /** "userId couponsName askedUserId" of each ask for a coupon's other half */
    final List<String> asks = new ArrayList<>();

    private final BackendServer server;
    private int nextHis = 1;

    CouponApi(BackendServer server) {
        this.server = server;
        server.on("/coupons/getTaskCoupons.do", this::taskCoupon);
        server.on("/coupons/userGetRandomCoupons.do", this::pickUp);
        server.on("/userCoupons/getMatchUsers.do", this::askOtherHalf);
        server.on("/userCoupons/userGiveOutCoupons.do", this::giveOut);
    }

    private static Map<String, Object> coupon(String key, String value) {
        for (Map<String, Object> c : BackendServer.data("coupons")) {
            if (value.equals(c.get(key))) {
                return c;
            }
        }
        return null;
    }

    // 5041: taskId; the task's coupon of my half (a man the A half, couponsExt 1; a woman the B half, 2) as a home
    // bubble (homeType 777777), none when the task gives none
    private Object taskCoupon(BackendServer.Req req) {
        String half = "男".equals(server.accounts.user(server.userId(req)).userSex) ? "1" : "2";
        for (Map<String, Object> c : BackendServer.data("coupons")) {
            if (req.p("taskId").equals(c.get("taskId")) && half.equals(String.valueOf(c.get("couponsExt")))) {
                return ok("查询成功", List.of(map("homeType", "777777", "homePic", "", "homeDataMap", c)));
            }
        }
        return ok("查询成功", List.of());
    }

    // 5014: couponsId, couponsName, couponsValue, couponsType, couponsExt, sceneId; I picked the coupon up: it is mine, its hisId answered
    private Object pickUp(BackendServer.Req req) {
        String me = server.userId(req);
        Map<String, Object> c = coupon("couponsId", req.p("couponsId"));
        if (c == null) {
            return fail("红包已被抢光");
        }
        Map<String, Object> mine = new LinkedHashMap<>(c);
        mine.put("hisId", String.valueOf(nextHis++));
        mine.put("inputDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mine.put("status", "0");
        server.userInfo.coupons.computeIfAbsent(me, k -> new ArrayList<>()).add(mine);
        Map<String, Object> reply = ok("领取成功", null);
        reply.put("hisId", mine.get("hisId"));
        return reply;
    }

    // 5015: latitude, longitude, radius (m), couponsName, couponsValue, couponsType, couponsExt; the other users
    // within the radius who hold the other half (couponsExt 1 the A half, 2 the B half) of a coupon of that name are asked for it
    private Object askOtherHalf(BackendServer.Req req) {
        String me = server.userId(req);
        String half = "1".equals(req.p("couponsExt")) ? "2" : "2".equals(req.p("couponsExt")) ? "1" : "";
        List<Object> asked = new ArrayList<>();
        for (AccountApi.User u : server.accounts.users()) {
            boolean holds = false;
            for (Map<String, Object> c : server.userInfo.coupons.getOrDefault(u.userId, List.of())) {
                holds |= c.get("couponsName").equals(req.p("couponsName")) && half.equals(String.valueOf(c.get("couponsExt")));
            }
            if (holds && !u.userId.equals(me) && !u.latitude.isEmpty() && !req.p("latitude").isEmpty()
                    && SceneApi.metres(Double.parseDouble(req.p("longitude")), Double.parseDouble(req.p("latitude")),
                    Double.parseDouble(u.longitude), Double.parseDouble(u.latitude)) <= req.num("radius", 50000)) {
                asks.add(me + " " + req.p("couponsName") + " " + u.userId);
                asked.add(u.vo());
            }
        }
        return asked.isEmpty() ? fail("附近暂无拥有另一半的用户") : ok("请求已发送", asked.get(0));
    }

    // 5017: couponsId, userId, couponsExt, couponsType, couponsName, couponsValue; one such coupon of mine moves to that user
    private Object giveOut(BackendServer.Req req) {
        String me = server.userId(req);
        if (server.accounts.user(req.p("userId")) == null || req.p("userId").equals(me)) {
            return fail("赠送对象不存在");
        }
        List<Map<String, Object>> mine = server.userInfo.coupons.getOrDefault(me, new ArrayList<>());
        for (Map<String, Object> c : mine) {
            if (req.p("couponsId").equals(String.valueOf(c.get("couponsId")))
                    && req.p("couponsExt").equals(String.valueOf(c.get("couponsExt")))) {
                mine.remove(c);
                server.userInfo.coupons.computeIfAbsent(req.p("userId"), k -> new ArrayList<>()).add(c);
                return ok("赠送成功", null);
            }
        }
        return fail("您没有这张积分劵");
    }
}
