package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;
import static com.obvanor.sns.server.BackendServer.page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in of the backend's home field: scenes and the user's subscribed scenes (subscribing and
 * cancelling), the scenes of a city by its name (also for travelling there on the map), the users near a
 * place or in a scene (the registered accounts, at their last login location), a scene's notices
 * and events, the current task and the home's action logs, crossing to a scene, footprints, the
 * app's latest release. Scenes, notices, events, tasks and releases come from data.json; the pictures
 * they name under /media are served as plain placeholders, and each release's file is served at its address.
 */
class SceneApi {

    /** userId → the ids of the scenes that user subscribed */
    final Map<String, Set<String>> subscribed = new HashMap<>();
    /** userId → the ids of the scenes that user entered from the city list, the latest last */
    final Map<String, Set<String>> footprints = new HashMap<>();
    /** "userId action time" of each logged home action */
    final List<String> logs = new ArrayList<>();
    /** userId → the taskOrders of the tasks that user has done */
    final Map<String, Set<String>> tasksDone = new HashMap<>();

    private final BackendServer server;

    SceneApi(BackendServer server) {
        this.server = server;
        server.on("/scene/selectScenes.do", this::scenesByName);
        server.on("/scene/getScenesOfDefault.do", req -> ok("查询成功", scenes(s -> "1".equals(s.get("sceneDefault")))));
        server.on("/scene/getScenesOfUser.do", this::myScenes);
        server.on("/subscription/userSubScene.do", this::subscribe);
        server.on("/subscription/cancelSubScene.do", this::unsubscribe);
        server.on("/scene/getScenesByName.do", SceneApi::ofCity);
        server.on("/scene/pointsThru.do", SceneApi::ofCity);
        server.on("/user/info/getUserByLocation.do", this::nearby);
        server.on("/user/info/getUserByScene.do", this::inScene);
        server.on("/notice/selectNotice.do", this::notices);
        server.on("/sceneEvent/getEventBySceneId.do", this::events);
        server.on("/task/getTask.do", this::task);
        server.on("/homeLogs/loadTV.do", req -> log(req, "loadTV"));
        server.on("/homeLogs/loadBook.do", req -> log(req, "loadBook"));
        server.on("/scene/getRandomScene.do", SceneApi::cross);
        server.on("/scene/getAllScenes.do", req -> ok("查询成功", scenes(s -> s.get("sceneType").equals(req.p("sceneType")))));
        server.on("/footprint/insertFootPint.do", this::step);
        server.on("/footprint/getUserFootprint.do", this::footprints);
        server.on("/client/versionInfo.do", this::version);
        for (Map<String, Object> s : BackendServer.data("scenes")) {
            server.store((String) s.get("sceneUrl"), placeholder((String) s.get("sceneUrl")));
        }
        for (Map<String, Object> e : BackendServer.data("events")) {
            server.store((String) e.get("displayTypeUrl"), placeholder((String) e.get("displayTypeUrl")));
        }
        for (Map<String, Object> v : BackendServer.data("versions")) {
            server.store((String) v.get("upgradeUrl"), (v.get("appName") + " " + v.get("versionName")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain grey picture, PNG or JPEG as the path's ending names it. */
    private static byte[] placeholder(String path) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, path.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The data file's scenes that the filter keeps, in their order. */
    private static List<Object> scenes(Predicate<Map<String, Object>> filter) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : BackendServer.data("scenes")) {
            if (filter.test(s)) {
                list.add(s);
            }
        }
        return list;
    }

    private static Map<String, Object> scene(String sceneId) {
        for (Map<String, Object> s : BackendServer.data("scenes")) {
            if (s.get("sceneId").equals(sceneId)) {
                return s;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Shown now: now inside the item's time window. */
    private static boolean current(Map<String, Object> item) {
        String now = now();
        return now.compareTo(String.valueOf(item.get("startTime"))) >= 0 && now.compareTo(String.valueOf(item.get("endTime"))) <= 0;
    }

    /** The session's user id, or null when the request has no valid session. */
    private String me(BackendServer.Req req) {
        try {
            return server.userId(req);
        } catch (BackendServer.Expired e) {
            return null;
        }
    }

    // 5009: sceneName (the city, e.g. 北京市), sceneType; the scenes of that type whose name the city starts with
    private Object scenesByName(BackendServer.Req req) {
        String name = req.p("sceneName");
        String type = req.p("sceneType");
        return page("查询成功", scenes(s -> !name.isEmpty() && name.startsWith((String) s.get("sceneName"))
                && (type.isEmpty() || type.equals(s.get("sceneType")))), req);
    }

    // 5020: the scenes I subscribed
    private Object myScenes(BackendServer.Req req) {
        Set<String> ids = subscribed.getOrDefault(server.userId(req), Set.of());
        return ok("查询成功", scenes(s -> ids.contains(s.get("sceneId"))));
    }

    // 5021: userId, sceneId; I subscribe the scene
    private Object subscribe(BackendServer.Req req) {
        String me = server.userId(req);
        if (scene(req.p("sceneId")) == null) {
            return fail("场景不存在");
        }
        subscribed.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(req.p("sceneId"));
        return ok("订阅成功", null);
    }

    // 5022: userId, sceneId; I cancel my subscription of the scene
    private Object unsubscribe(BackendServer.Req req) {
        if (!subscribed.getOrDefault(server.userId(req), new LinkedHashSet<>()).remove(req.p("sceneId"))) {
            return fail("未订阅该场景");
        }
        return ok("取消订阅成功", null);
    }

    // 5024 (MapHomeActivity2's located city, UserAcrossCouponActivity's city picked on the map): sceneName,
    // a city (e.g. 上海市); the scenes whose name the city starts with
    private static Object ofCity(BackendServer.Req req) {
        String city = req.p("sceneName");
        List<Object> found = scenes(s -> !city.isEmpty() && city.startsWith((String) s.get("sceneName")));
        return found.isEmpty() ? fail("该城市还没有场景") : ok("查询成功", found);
    }

    /** A user as a home bubble (homeType 111111) with the video intro (userVCR), and the distance in metres when given. */
    static Map<String, Object> bubble(AccountApi.User u, Double metres, String vcr) {
        Map<String, Object> vo = u.vo();
        vo.put("userVCR", vcr);
        if (metres != null) {
            vo.put("userDistance", String.valueOf(Math.round(metres)));
        }
        return map("homeType", "111111", "homePic", u.headImgPreview, "homeDataMap", vo);
    }

    /** The other users (not me), of the asked sex when userSex is given. */
    private List<AccountApi.User> others(BackendServer.Req req) {
        String me = me(req);
        List<AccountApi.User> list = new ArrayList<>();
        for (AccountApi.User u : server.accounts.users()) {
            if (!u.userId.equals(me) && (req.p("userSex").isEmpty() || req.p("userSex").equals(u.userSex))) {
                list.add(u);
            }
        }
        return list;
    }

    static double metres(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    // 5011: longitude, latitude, radius (m), pageSize, currentPage, userSex, sceneId; the users whose
    // last login was within the radius, nearest first, then the bottles drifting in the scene and its videos and articles
    private Object nearby(BackendServer.Req req) {
        double lng = Double.parseDouble(req.p("longitude"));
        double lat = Double.parseDouble(req.p("latitude"));
        double radius = req.num("radius", 50000);
        Map<AccountApi.User, Double> found = new HashMap<>();
        for (AccountApi.User u : others(req)) {
            if (!u.longitude.isEmpty() && !u.latitude.isEmpty()) {
                double d = metres(lng, lat, Double.parseDouble(u.longitude), Double.parseDouble(u.latitude));
                if (d <= radius) {
                    found.put(u, d);
                }
            }
        }
        List<AccountApi.User> users = new ArrayList<>(found.keySet());
        users.sort(Comparator.comparing(found::get));
        List<Object> list = new ArrayList<>();
        for (AccountApi.User u : users) {
            list.add(bubble(u, found.get(u), server.userInfo.vcr(u.userId)));
        }
        Map<String, Object> scene = scene(req.p("sceneId"));
        if (scene != null) {
            list.addAll(server.bottles.drifting((String) scene.get("sceneName"), me(req)));
            list.addAll(server.dynamics.bubbles(req.p("sceneId"), me(req)));
            list.addAll(server.forum.bubble(scene, me(req)));
        }
        return page("查询成功", list, req);
    }

    // 5010: sceneId, pageSize, currentPage, userSex; the users whose last login place is in the scene,
    // then the bottles drifting there and its videos and articles
    private Object inScene(BackendServer.Req req) {
        Map<String, Object> scene = scene(req.p("sceneId"));
        if (scene == null) {
            return fail("场景不存在");
        }
        List<Object> list = new ArrayList<>();
        for (AccountApi.User u : others(req)) {
            if (u.locationDesc.startsWith((String) scene.get("sceneName"))) {
                list.add(bubble(u, null, server.userInfo.vcr(u.userId)));
            }
        }
        list.addAll(server.bottles.drifting((String) scene.get("sceneName"), me(req)));
        list.addAll(server.dynamics.bubbles(req.p("sceneId"), me(req)));
        list.addAll(server.forum.bubble(scene, me(req)));
        return page("查询成功", list, req);
    }

    // 5040: sceneId; the scene's notices and those of every scene, shown now
    private Object notices(BackendServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> n : BackendServer.data("notices")) {
            if ((n.get("sceneId").equals("") || n.get("sceneId").equals(req.p("sceneId"))) && current(n)) {
                list.add(n);
            }
        }
        return ok("查询成功", list);
    }

    // 5026: sceneId; the scene's open events, in their order
    private Object events(BackendServer.Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> e : BackendServer.data("events")) {
            if (e.get("sceneId").equals(req.p("sceneId")) && "1".equals(e.get("status")) && current(e)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparing(e -> ((Number) e.get("eventOrder")).intValue()));
        return ok("查询成功", list);
    }

    // 10112: the first task in order that I have not done; none without a session
    private Object task(BackendServer.Req req) {
        if (me(req) == null) {
            return ok("暂无任务", map());
        }
        List<Map<String, Object>> tasks = new ArrayList<>(BackendServer.data("tasks"));
        tasks.removeIf(t -> tasksDone.getOrDefault(me(req), Set.of()).contains(t.get("taskOrder")));
        tasks.sort(Comparator.comparing(t -> Integer.parseInt((String) t.get("taskOrder"))));
        return ok("查询成功", tasks.isEmpty() ? map() : map("task", tasks.get(0)));
    }

    /** The user has done the task of that order (sent with the mood or the personality test the task asked for). */
    void taskDone(String userId, String taskOrder) {
        if (!taskOrder.isEmpty()) {
            tasksDone.computeIfAbsent(userId, k -> new HashSet<>()).add(taskOrder);
        }
    }

    // 5024: sceneId (where I am), longitude, latitude, thruLevel; one scene picked at random from the others
    private static Object cross(BackendServer.Req req) {
        List<Object> others = scenes(s -> !s.get("sceneId").equals(req.p("sceneId")));
        return ok("穿越成功", List.of(others.get(new java.util.Random().nextInt(others.size()))));
    }

    // 50017: sceneId (sceneName, sceneDisplayName, sceneUrl); I entered that scene
    private Object step(BackendServer.Req req) {
        if (scene(req.p("sceneId")) == null) {
            return fail("场景不存在");
        }
        Set<String> mine = footprints.computeIfAbsent(server.userId(req), k -> new LinkedHashSet<>());
        mine.remove(req.p("sceneId"));
        mine.add(req.p("sceneId"));
        return ok("记录成功", null);
    }

    // 3040: the scenes I entered, the latest first
    private Object footprints(BackendServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (String id : footprints.getOrDefault(server.userId(req), Set.of())) {
            list.add(0, scene(id));
        }
        return ok("查询成功", list);
    }

    // 1000: appID, clientSystem; the latest release of the app for that system (data.json's versions), its fields in the reply itself,
    // its file's address absolute on this server
    private Object version(BackendServer.Req req) {
        Map<String, Object> latest = null;
        for (Map<String, Object> v : BackendServer.data("versions")) {
            if (v.get("appID").equals(req.p("appID")) && v.get("clientSystem").equals(req.p("clientSystem"))
                    && (latest == null || Integer.parseInt((String) v.get("clientVersion")) > Integer.parseInt((String) latest.get("clientVersion")))) {
                latest = v;
            }
        }
        if (latest == null) {
            return fail("没有版本信息");
        }
        Map<String, Object> reply = ok("查询成功", null);
        reply.putAll(latest);
        reply.put("upgradeUrl", server.url() + latest.get("upgradeUrl"));
        return reply;
    }

    // 5027: the home's action logs (loadTV, loadBook)
    private Object log(BackendServer.Req req, String action) {
        logs.add(server.userId(req) + " " + action + " " + now());
        return ok("记录成功", null);
    }
}
