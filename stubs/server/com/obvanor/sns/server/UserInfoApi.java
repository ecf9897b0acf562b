package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;
import static com.obvanor.sns.server.BackendServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the backend's own-profile data: profile fields, the photo album (whose first photo is
 * the head image given at register), the user's config values, points with their log, and the
 * coupons a user holds; the users near a place with a video intro (the latest video of their album).
 */
class UserInfoApi {

    /** Coins for each photo or video saved to the album. */
    static final int PHOTO_POINTS = 5;

    /** A photo or video of a user's album; the list shows higher sort first, then older first. */
    static final class Photo {
        int photoId, sort;
        String userId, photoUrl, photoPreviewUrl, photoType, uploadDate;

        Map<String, Object> vo() {
            return map("photoId", String.valueOf(photoId), "userId", userId, "photoUrl", photoUrl,
                    "photoPreviewUrl", photoPreviewUrl, "photoType", photoType, "uploadDate", uploadDate, "date", uploadDate.substring(0, 7), "status", "1");
        }
    }

    private final BackendServer server;
    private final Map<String, List<Photo>> albums = new HashMap<>();
    /** userId → the points log, newest last */
    private final Map<String, List<Object>> pointsLog = new HashMap<>();
    /** userId → the coupons the user holds (CouponElement's keys) */
    final Map<String, List<Map<String, Object>>> coupons = new HashMap<>();
    private int nextPhoto = 1;
    private int nextFile = 1;
    private int nextLog = 1;

    UserInfoApi(BackendServer server) {
        this.server = server;
        server.on("/user/info/modifiyUserInfo.do", this::modifyInfo);
        server.on("/user/info/saveUserConfValue.do", this::saveConfig);
        server.on("/photo/selectPhotoPreview.do", this::photos);
        server.on("/photo/uploadPhoto.do", this::upload);
        server.on("/photo/savePhoto.do", this::save);
        server.on("/photo/deletePhoto.do", this::delete);
        server.on("/photo/updatePhotoSort.do", this::sort);
        server.on("/userCoupons/getUnusedCoupons.do", this::myCoupons);
        server.on("/statistics/getStatisticsLogs.do", this::pointsLog);
        server.on("/user/info/praiseUserWithPoints.do", this::reward);
        server.on("/user/info/getUserWithVCRByLocation.do", this::nearWithVideo);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Adds points to the user and logs them under the behaviour's name. */
    void earn(AccountApi.User u, int points, String behaviorName) {
        u.points += points;
        pointsLog.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(map("id", String.valueOf(nextLog++),
                "userId", u.userId, "pointsType", points < 0 ? "0" : "1", "pointsNumber", String.valueOf(points),
                "behaviorName", behaviorName, "inputDate", now(), "status", "1"));
    }

    /** The user's album in list order; a new album starts with the head image. */
    private List<Photo> album(AccountApi.User u) {
        List<Photo> album = albums.computeIfAbsent(u.userId, k -> {
            List<Photo> first = new ArrayList<>();
            if (!u.headImg.isEmpty()) {
                first.add(photo(u.userId, u.headImg, u.headImgPreview));
            }
            return first;
        });
        album.sort(Comparator.comparingInt((Photo p) -> -p.sort).thenComparingInt(p -> p.photoId));
        return album;
    }

    private Photo photo(String userId, String url, String preview) {
        Photo p = new Photo();
        p.photoId = nextPhoto++;
        p.userId = userId;
        p.photoUrl = url;
        p.photoPreviewUrl = preview;
        p.photoType = url.toLowerCase().endsWith(".mp4") ? "video" : "image";
        p.uploadDate = now();
        return p;
    }

    // 3020: loginName and the fields to change (nickName, userMood, headImg, headImgPreview, the mood userPhizId, with the taskOrder of a mood task)
    private Object modifyInfo(BackendServer.Req req) {
        AccountApi.User u = server.accounts.user(server.userId(req));
        if (req.params.containsKey("nickName") && req.p("nickName").isEmpty()) {
            return fail("请输入您的昵称");
        }
        if (req.params.containsKey("nickName")) {
            u.nickName = req.p("nickName");
        }
        if (req.params.containsKey("userMood")) {
            u.userMood = req.p("userMood");
        }
        if (!req.p("headImg").isEmpty()) {
            u.headImg = req.p("headImg");
            u.headImgPreview = req.p("headImgPreview").isEmpty() ? u.headImg : req.p("headImgPreview");
        }
        if (!req.p("userPhizId").isEmpty()) {
            if (HomeApi.emotion(req.p("userPhizId")) == null) {
                return fail("心情不存在");
            }
            u.userPhizId = req.p("userPhizId");
            u.userPhizEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() + req.num("userPhizKeepTime", 10) * 3600000L));
            server.scenes.taskDone(u.userId, req.p("taskOrder"));
        }
        return ok("修改成功", map("userVo", u.vo()));
    }

    // 6020: userId, configName, configValue; my own config
    private Object saveConfig(BackendServer.Req req) {
        AccountApi.User u = server.accounts.user(server.userId(req));
        if (req.p("configName").isEmpty()) {
            return fail("配置项为空");
        }
        u.config.put(req.p("configName"), req.p("configValue"));
        return ok("保存成功", null);
    }

    // 7000: userId, pageSize, currentPage
    private Object photos(BackendServer.Req req) {
        server.userId(req);
        AccountApi.User u = server.accounts.user(req.p("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Photo p : album(u)) {
            list.add(p.vo());
        }
        return page("查询成功", list, req);
    }

    // 6071: multipart parts photoFiles; each kept with a preview under "_s" (a video's preview is a plain frame: the stand-in decodes no video)
    private Object upload(BackendServer.Req req) throws IOException {
        server.userId(req);
        List<Object> list = new ArrayList<>();
        for (BackendServer.Upload file : req.uploads) {
            int dot = file.fileName().lastIndexOf('.');
            String ext = dot < 0 ? ".jpg" : file.fileName().substring(dot).toLowerCase();
            String name = "/upload/photo/" + nextFile++;
            byte[] pre = file.data();
            if (ext.equals(".mp4")) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", frame);
                pre = frame.toByteArray();
            }
            list.add(map("type", ext.equals(".mp4") ? "video" : "image", "url", server.store(name + ext, file.data()),
                    "preUrl", server.store(name + "_s" + (ext.equals(".mp4") ? ".png" : ext), pre)));
        }
        return list.isEmpty() ? fail("请选择文件") : ok("上传成功", list);
    }

    // 7020 / 6050: body, a JSON array of {photoUrl, photoPreviewUrl} of uploaded files; answers the saved photos and the points earned
    private Object save(BackendServer.Req req) throws Exception {
        AccountApi.User u = server.accounts.user(server.userId(req));
        JSONArray body = new JSONArray(req.p("body"));
        List<Photo> album = album(u);
        List<Object> saved = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            JSONObject o = body.getJSONObject(i);
            Photo p = photo(u.userId, o.getString("photoUrl"), o.optString("photoPreviewUrl", o.getString("photoUrl")));
            album.add(p);
            saved.add(p.vo());
        }
        if (saved.isEmpty()) {
            return fail("请选择文件");
        }
        earn(u, PHOTO_POINTS * saved.size(), "上传照片");
        Map<String, Object> reply = ok("保存成功", saved);
        reply.put("points", String.valueOf(PHOTO_POINTS * saved.size()));
        return reply;
    }

    // 6020: photoIds, comma separated; only my own
    private Object delete(BackendServer.Req req) {
        AccountApi.User u = server.accounts.user(server.userId(req));
        List<String> ids = List.of(req.p("photoIds").split(","));
        if (!album(u).removeIf(p -> ids.contains(String.valueOf(p.photoId)))) {
            return fail("照片不存在");
        }
        return ok("删除成功", null);
    }

    // 4100: photoIds and photoSorts, comma separated and paired
    private Object sort(BackendServer.Req req) {
        AccountApi.User u = server.accounts.user(server.userId(req));
        String[] ids = req.p("photoIds").split(",");
        String[] sorts = req.p("photoSorts").split(",");
        if (ids.length != sorts.length) {
            return fail("参数错误");
        }
        for (Photo p : album(u)) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(String.valueOf(p.photoId))) {
                    p.sort = Integer.parseInt(sorts[i]);
                }
            }
        }
        return ok("排序成功", null);
    }

    // 5016: my points and the coupons I hold
    private Object myCoupons(BackendServer.Req req) {
        AccountApi.User u = server.accounts.user(server.userId(req));
        int today = 0;
        String day = now().substring(0, 10);
        for (Object o : pointsLog.getOrDefault(u.userId, List.of())) {
            Map<?, ?> log = (Map<?, ?>) o;
            if (String.valueOf(log.get("inputDate")).startsWith(day)) {
                today += Integer.parseInt((String) log.get("pointsNumber"));
            }
        }
        return ok("查询成功", map("userPoints", String.valueOf(u.points), "todayPoints", String.valueOf(today),
                "totalPoints", String.valueOf(u.points), "coupons", coupons.getOrDefault(u.userId, List.of())));
    }

    // 5008: userId, userPoints; my coins given to that user (a reward in a chat)
    private Object reward(BackendServer.Req req) {
        AccountApi.User me = server.accounts.user(server.userId(req));
        AccountApi.User to = server.accounts.user(req.p("userId"));
        int coins = req.num("userPoints", 0);
        if (to == null) {
            return fail("用户不存在");
        } else if (to == me) {
            return fail("不可以给自己打赏哦");
        } else if (coins < 1 || coins > me.points) {
            return fail("金币不足");
        }
        earn(me, -coins, "打赏");
        earn(to, coins, "被打赏");
        return ok("打赏成功", null);
    }

    // 5005: currentPage, pageSize; my points log, newest first
    private Object pointsLog(BackendServer.Req req) {
        List<Object> log = new ArrayList<>(pointsLog.getOrDefault(server.userId(req), List.of()));
        Collections.reverse(log);
        return page("查询成功", log, req);
    }

    /** The user's video intro: the latest video of the album, "" when none. */
    String vcr(String userId) {
        Photo vcr = null;
        for (Photo p : albums.getOrDefault(userId, List.of())) {
            if ("video".equals(p.photoType) && (vcr == null || p.photoId > vcr.photoId)) {
                vcr = p;
            }
        }
        return vcr == null ? "" : vcr.photoUrl;
    }

    // 4240: longitude, latitude, pageSize, currentPage, hasVCR; the other users by their last login place, nearest first,
    // each with the latest video of the album as userVCR (with hasVCR "true" only those who have one)
    private Object nearWithVideo(BackendServer.Req req) {
        String me = server.userId(req);
        double lng = Double.parseDouble(req.p("longitude"));
        double lat = Double.parseDouble(req.p("latitude"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (AccountApi.User u : server.accounts.users()) {
            if (u.userId.equals(me) || u.longitude.isEmpty() || u.latitude.isEmpty()) {
                continue;
            }
            String vcr = vcr(u.userId);
            if (!vcr.isEmpty() || !"true".equals(req.p("hasVCR"))) {
                Map<String, Object> vo = u.vo();
                vo.put("userVCR", vcr);
                vo.put("userDistance", String.valueOf(Math.round(SceneApi.metres(lng, lat, Double.parseDouble(u.longitude), Double.parseDouble(u.latitude)))));
                list.add(vo);
            }
        }
        list.sort(Comparator.comparingLong(vo -> Long.parseLong((String) vo.get("userDistance"))));
        return page("查询成功", list, req);
    }
}
