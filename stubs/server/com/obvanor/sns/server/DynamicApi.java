package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.notice;
import static com.obvanor.sns.server.BackendServer.ok;
import static com.obvanor.sns.server.BackendServer.page;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in of the backend's dynamics (信息流): uploaded pictures and videos, posts, the friends'
 * feed and a user's own list, comments and replies (the owner told through the IM stand-in), privacy,
 * delete, rewards with coins, collections, and the search of their texts.
 */
class DynamicApi {

    /** Coins a post earns, and the number of posts a day that earn them. */
    private static final int POST_COINS = 2, POSTS_A_DAY = 3;

    /** A dynamic as the backend keeps it. */
    static final class Dynamic {
        String dynamicId, userId, content, longitude, latitude, locationDesc, isPrivate, fromWhere, isAnonymous;
        String dynamicType, mediaUrl, sceneIds, sceneTopic, day;
        long createTime;
        int praisePoint, praiseCount, unlikeCount;
        final List<String> pics = new ArrayList<>();
        final List<String> forbidden = new ArrayList<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    private final BackendServer server;
    private final List<Dynamic> dynamics = new ArrayList<>();
    private final List<Map<String, Object>> collections = new ArrayList<>();
    /** userId → the newest dynamic id there was when that user last read the friends feed (6000) */
    private final Map<String, Integer> feedSeen = new HashMap<>();
    private int nextId = 1, nextFile = 1;

    DynamicApi(BackendServer server) {
        this.server = server;
        server.on("/social/dynamic/uploadImgs.do", this::uploadImgs);
        server.on("/social/dynamic/uploadVideo.do", this::uploadVideo);
        server.on("/social/dynamic/addDynamic.do", this::add);
        server.on("/social/dynamic/getDynamicOfFriends.do", this::feed);
        server.on("/social/dynamic/getDynamicUpdateFlagOfUser.do", this::feedUpdated);
        server.on("/social/dynamic/getDynamicByUser.do", this::byUser);
        server.on("/social/dynamic/getMediaPicDynamicOfUser.do", this::mediaPicByUser);
        server.on("/social/dynamic/loadDynamic.do", this::load);
        server.on("/social/dynamic/getDynamicCommentList.do", this::comments);
        server.on("/social/dynamic/addDynamicComment.do", this::comment);
        server.on("/social/dynamic/deleteDynamicComment.do", this::deleteComment);
        server.on("/social/dynamic/updateDynamic2Public.do", req -> setPrivate(req, "000000"));
        server.on("/social/dynamic/updateDynamic2Private.do", req -> setPrivate(req, "111111"));
        server.on("/social/dynamic/deleteDynamic.do", this::delete);
        server.on("/social/dynamic/praiseDynamic.do", this::praise);
        server.on("/collection/insertCollection.do", this::collect);
        server.on("/collection/selectCollection.do", this::collectionList);
        server.on("/collection/forwardCollection.do", this::forward);
        server.on("/collection/deleteCollection.do", this::deleteCollection);
        server.on("/scene/getSceneDynamic.do", this::ofScene);
        server.on("/social/dynamic/unLikeDynamic.do", this::unlike);
        server.on("/lucene/luceneSearch.do", this::search);
    }

    private Dynamic find(String dynamicId) {
        for (Dynamic d : dynamics) {
            if (d.dynamicId.equals(dynamicId)) {
                return d;
            }
        }
        return null;
    }

    /** The dynamic as DynamicElement parses it; unSee "yes" when its owner hid it from the viewer. */
    private Map<String, Object> json(Dynamic d, String viewer) {
        Map<String, Object> m = map("dynamicId", d.dynamicId, "dynamicContent", d.content, "userId", d.userId,
                "createUser", server.accounts.user(d.userId).vo(), "createTime", String.valueOf(d.createTime),
                "longitude", d.longitude, "latitude", d.latitude, "locationDesc", d.locationDesc, "status", "000000",
                "isPrivate", d.isPrivate, "fromWhere", d.fromWhere, "isAnonymous", d.isAnonymous,
                "dynamicType", d.dynamicType, "mediaUrl", d.mediaUrl, "sceneIds", d.sceneIds, "sceneTopic", d.sceneTopic,
                "praisePoint", String.valueOf(d.praisePoint), "praiseCount", String.valueOf(d.praiseCount),
                "unlikeCount", String.valueOf(d.unlikeCount), "clickCount", "0", "commentCount", String.valueOf(d.comments.size()),
                "commentList", d.comments, "unSee", d.forbidden.contains(viewer) ? "yes" : "no");
        for (int i = 0; i < d.pics.size(); i++) {
            m.put("picUrl" + (i + 1), d.pics.get(i));
        }
        return m;
    }

    /** Private ones for the owner only; none for a viewer the owner hid the info flow from (4220). */
    private boolean canSee(Dynamic d, String viewer) {
        return (!"111111".equals(d.isPrivate) || d.userId.equals(viewer))
                && !server.social.unseen.getOrDefault(d.userId, Set.of()).contains(viewer);
    }

    private Object list(List<Dynamic> found, String viewer, BackendServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (int i = found.size() - 1; i >= 0; i--) {
            if (canSee(found.get(i), viewer)) {
                list.add(json(found.get(i), viewer));
            }
        }
        return page("查询成功", list, req);
    }

    // 6072: multipart parts imgFiles; each kept, the path of its preview ("_s") answered, in order
    private Object uploadImgs(BackendServer.Req req) {
        server.userId(req);
        List<String> paths = new ArrayList<>();
        for (BackendServer.Upload file : req.uploads) {
            String name = "/upload/dynamic/" + nextFile++;
            server.store(name + ".png", file.data());
            paths.add(server.store(name + "_s.png", file.data()));
        }
        return paths.isEmpty() ? fail("请选择图片") : ok("上传成功", paths);
    }

    // 6073: multipart part video; kept, with a preview picture (a plain frame: the stand-in decodes no video)
    private Object uploadVideo(BackendServer.Req req) throws IOException {
        server.userId(req);
        if (req.uploads.isEmpty()) {
            return fail("请选择视频");
        }
        String name = "/upload/video/" + nextFile++;
        byte[] data = req.uploads.get(0).data();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", frame);
        return ok("上传成功", map("mediaUrl", server.store(name + ".mp4", data),
                "picUrl1", server.store(name + "_s.png", frame.toByteArray())));
    }

    // 6050: dynamicContent, longitude, latitude, locationDesc, userId, picUrl1..9 or mediaUrl, isPrivate,
    // fromWhere, isAnonymous, forbiddenUserIds, dynamicType, sceneIds, sceneTopic; the first posts of a day earn coins
    private Object add(BackendServer.Req req) {
        String me = server.userId(req);
        Dynamic d = new Dynamic();
        d.dynamicId = String.valueOf(nextId++);
        d.userId = me;
        d.content = req.p("dynamicContent");
        d.longitude = req.p("longitude");
        d.latitude = req.p("latitude");
        d.locationDesc = req.p("locationDesc");
        d.isPrivate = req.p("isPrivate").isEmpty() ? "000000" : req.p("isPrivate");
        d.fromWhere = req.p("fromWhere");
        d.isAnonymous = req.p("isAnonymous");
        d.dynamicType = req.p("dynamicType");
        d.mediaUrl = req.p("mediaUrl");
        d.sceneIds = req.p("sceneIds");
        d.sceneTopic = req.p("sceneTopic");
        for (int i = 1; i <= 9 && !req.p("picUrl" + i).isEmpty(); i++) {
            d.pics.add(req.p("picUrl" + i));
        }
        if (!req.p("forbiddenUserIds").isEmpty()) {
            d.forbidden.addAll(Arrays.asList(req.p("forbiddenUserIds").split(",")));
        }
        d.createTime = System.currentTimeMillis();
        d.day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(d.createTime));
        int today = 0;
        for (Dynamic o : dynamics) {
            today += o.userId.equals(me) && o.day.equals(d.day) ? 1 : 0;
        }
        dynamics.add(d);
        int coins = today < POSTS_A_DAY ? POST_COINS : 0;
        server.accounts.user(me).points += coins;
        Map<String, Object> reply = ok("发布成功", null);
        reply.put("dynamicId", d.dynamicId);
        reply.put("praiseCount", String.valueOf(coins));
        return reply;
    }

    // 6000: userId, pageSize, currentPage, filterCondition (userself, friend, attention, scene), sceneIds, dynamicId
    // (the last one of the page before: the page goes on after it)
    private Object feed(BackendServer.Req req) {
        String me = server.userId(req);
        feedSeen.put(me, nextId - 1);
        List<String> filter = Arrays.asList(req.p("filterCondition").split(","));
        List<String> scenes = Arrays.asList(req.p("sceneIds").split(","));
        Set<String> friends = server.social.friends.getOrDefault(me, Map.of()).keySet();
        Set<String> follows = server.social.follows.getOrDefault(me, Set.of());
        List<Dynamic> found = new ArrayList<>();
        for (Dynamic d : dynamics) {
            if (d.dynamicId.equals(req.p("dynamicId"))) {
                break;
            }
            boolean scene = false;
            for (String id : d.sceneIds.split(",")) {
                scene |= !id.isEmpty() && scenes.contains(id);
            }
            if (filter.contains("userself") && d.userId.equals(me) || filter.contains("friend") && friends.contains(d.userId)
                    || filter.contains("attention") && follows.contains(d.userId) || filter.contains("scene") && scene) {
                found.add(d);
            }
        }
        if (!req.p("dynamicId").isEmpty()) {
            req.params.put("currentPage", "1");
        }
        return list(found, me, req);
    }

    // 4190: STATUS 0 when a friend or a user I follow posted a dynamic I can see since I last read the feed
    private Object feedUpdated(BackendServer.Req req) {
        String me = server.userId(req);
        Set<String> friends = server.social.friends.getOrDefault(me, Map.of()).keySet();
        Set<String> follows = server.social.follows.getOrDefault(me, Set.of());
        for (Dynamic d : dynamics) {
            if (Integer.parseInt(d.dynamicId) > feedSeen.getOrDefault(me, 0) && (friends.contains(d.userId)
                    || follows.contains(d.userId)) && canSee(d, me)) {
                return ok("有新动态", null);
            }
        }
        return fail("没有新动态");
    }

    /** The session's user id, or null: the profile's lists are asked for without a session. */
    private String viewer(BackendServer.Req req) {
        try {
            return server.userId(req);
        } catch (BackendServer.Expired e) {
            return null;
        }
    }

    // 6000: userId, pageSize, currentPage; that user's dynamics (the private ones for the user only)
    private Object byUser(BackendServer.Req req) {
        String me = viewer(req);
        List<Dynamic> found = new ArrayList<>();
        for (Dynamic d : dynamics) {
            if (d.userId.equals(req.p("userId"))) {
                found.add(d);
            }
        }
        return list(found, me, req);
    }

    // 7010: userId, pageSize, currentPage; that user's dynamics with pictures or a video, for the profile's strip
    private Object mediaPicByUser(BackendServer.Req req) {
        String me = viewer(req);
        List<Dynamic> found = new ArrayList<>();
        for (Dynamic d : dynamics) {
            if (d.userId.equals(req.p("userId")) && (!d.pics.isEmpty() || !d.mediaUrl.isEmpty())) {
                found.add(d);
            }
        }
        return list(found, me, req);
    }

    // 6051: dynamicId
    private Object load(BackendServer.Req req) {
        Dynamic d = find(req.p("dynamicId"));
        return d == null ? fail("该动态已删除") : ok("查询成功", json(d, null));
    }

    // 6052: dynamicId, pageSize, currentPage; oldest first
    private Object comments(BackendServer.Req req) {
        Dynamic d = find(req.p("dynamicId"));
        return d == null ? fail("该动态已删除") : page("查询成功", d.comments, req);
    }

    // 6010: dynamicId, commentContent, commentUserId, commentNickName, commentHeadImg, userId, replyToUserId,
    // replyToNickName, replyToHeadImg
    private Object comment(BackendServer.Req req) {
        String me = server.userId(req);
        Dynamic d = find(req.p("dynamicId"));
        if (d == null) {
            return fail("该动态已删除");
        }
        AccountApi.User u = server.accounts.user(me);
        Map<String, Object> c = map("commentId", String.valueOf(nextId++), "dynamicId", d.dynamicId,
                "commentContent", req.p("commentContent"), "commentUserId", me, "commentNickName", u.nickName,
                "commentHeadImg", u.headImgPreview, "replyToUserId", req.p("replyToUserId"),
                "replyToNickName", req.p("replyToNickName"), "replyToHeadImg", req.p("replyToHeadImg"),
                "commentTime", String.valueOf(System.currentTimeMillis()), "status", "000000",
                "type", req.p("replyToUserId").isEmpty() ? "0" : "1");
        d.comments.add(c);
        if (!me.equals(d.userId)) {
            // the owner is told through the IM: a system notice of type 13, the fields CommentNotifyElement reads
            notice(d.userId, u.nickName + "评论了你的动态", map("msgType", "13", "dynamicId", d.dynamicId, "userId", d.userId,
                    "nickName", u.nickName, "headImgPreview", u.headImgPreview, "commentContent", c.get("commentContent"),
                    "type", c.get("type"), "date", c.get("commentTime"), "replyToNickName", c.get("replyToNickName"),
                    "dynamicContent", d.content, "dynamicPic", d.pics.isEmpty() ? "" : d.pics.get(0),
                    "dynamicType", d.dynamicType));
        }
        return ok("评论成功", null);
    }

    // 4040: dynamicId, commentId; by the comment's writer
    private Object deleteComment(BackendServer.Req req) {
        String me = server.userId(req);
        Dynamic d = find(req.p("dynamicId"));
        if (d != null && d.comments.removeIf(c -> c.get("commentId").equals(req.p("commentId"))
                && c.get("commentUserId").equals(me))) {
            return ok("删除成功", null);
        }
        return fail("评论不存在");
    }

    // 4130: dynamicId; by its owner
    private Object setPrivate(BackendServer.Req req, String isPrivate) {
        Dynamic d = find(req.p("dynamicId"));
        if (d == null || !d.userId.equals(server.userId(req))) {
            return fail("无权操作");
        }
        d.isPrivate = isPrivate;
        return ok("设置成功", null);
    }

    // 2000: dynamicId; by its owner
    private Object delete(BackendServer.Req req) {
        Dynamic d = find(req.p("dynamicId"));
        if (d == null || !d.userId.equals(server.userId(req))) {
            return fail("无权操作");
        }
        dynamics.remove(d);
        return ok("删除成功", null);
    }

    // 6020: dynamicId, praisePoint, userId (the owner), isAnonymous; the coins go from me to the owner, the
    // reply's data is what I have left
    private Object praise(BackendServer.Req req) {
        AccountApi.User me = server.accounts.user(server.userId(req));
        Dynamic d = find(req.p("dynamicId"));
        int coins = req.num("praisePoint", 0);
        if (d == null) {
            return fail("该动态已删除");
        } else if (d.userId.equals(me.userId)) {
            return fail("不可以给自己打赏哦");
        } else if (coins < 1 || coins > me.points) {
            return fail("金币不足");
        }
        me.points -= coins;
        server.accounts.user(d.userId).points += coins;
        d.praisePoint += coins;
        d.praiseCount++;
        return ok("打赏成功", String.valueOf(me.points));
    }

    // 6030: collectedUserId, collectionType, collectionDynamicId, collectionContent, colleCotentPreview
    private Object collect(BackendServer.Req req) {
        String me = server.userId(req);
        for (Map<String, Object> c : collections) {
            if (c.get("collectUserId").equals(me) && c.get("collectionContent").equals(req.p("collectionContent"))
                    && c.get("collectionDynamicId").equals(req.p("collectionDynamicId"))) {
                return fail("已收藏");
            }
        }
        AccountApi.User owner = server.accounts.user(req.p("collectedUserId"));
        if (owner == null) {
            return fail("用户不存在");
        }
        collections.add(map("collectionId", String.valueOf(nextId++), "collectionType", req.p("collectionType"),
                "collectionContent", req.p("collectionContent"), "colleCotentPreview", req.p("colleCotentPreview"),
                "collectionDynamicId", req.p("collectionDynamicId"), "status", "000000",
                "collectionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                "collectUserId", me, "collectedUserId", owner.userId, "userVo", owner.vo()));
        return ok("收藏成功", null);
    }

    // 6060: pageSize, currentPage; my collections, newest first
    private Object collectionList(BackendServer.Req req) {
        String me = server.userId(req);
        List<Object> list = new ArrayList<>();
        for (int i = collections.size() - 1; i >= 0; i--) {
            if (collections.get(i).get("collectUserId").equals(me)) {
                list.add(collections.get(i));
            }
        }
        return page("查询成功", list, req);
    }

    private Map<String, Object> mine(BackendServer.Req req, String collectionId) {
        String me = server.userId(req);
        for (Map<String, Object> c : collections) {
            if (c.get("collectionId").equals(collectionId) && c.get("collectUserId").equals(me)) {
                return c;
            }
        }
        return null;
    }

    // 6030: collectionType, collectionContent, collentionId; posts my collection as my own public dynamic
    private Object forward(BackendServer.Req req) {
        Map<String, Object> c = mine(req, req.p("collentionId"));
        if (c == null) {
            return fail("收藏不存在");
        }
        Dynamic d = new Dynamic();
        d.dynamicId = String.valueOf(nextId++);
        d.userId = (String) c.get("collectUserId");
        d.longitude = d.latitude = d.locationDesc = d.mediaUrl = d.sceneIds = d.sceneTopic = d.content = "";
        d.isPrivate = "000000";
        d.fromWhere = d.isAnonymous = "1";
        d.dynamicType = req.p("collectionType");
        if ("444444".equals(d.dynamicType)) {
            d.content = req.p("collectionContent");
        } else if ("222222".equals(d.dynamicType)) {
            d.mediaUrl = req.p("collectionContent");
            d.pics.add((String) c.get("colleCotentPreview"));
        } else {
            d.pics.add((String) c.get("colleCotentPreview"));
        }
        d.createTime = System.currentTimeMillis();
        d.day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(d.createTime));
        dynamics.add(d);
        return ok("转发成功", null);
    }

    // 6020: collectionId
    private Object deleteCollection(BackendServer.Req req) {
        Map<String, Object> c = mine(req, req.p("collectionId"));
        if (c == null) {
            return fail("收藏不存在");
        }
        collections.remove(c);
        return ok("取消收藏成功", null);
    }

    // 6021: dynamicId; one more "hit" on it
    private Object unlike(BackendServer.Req req) {
        Dynamic d = find(req.p("dynamicId"));
        if (d == null) {
            return fail("该动态已删除");
        }
        d.unlikeCount++;
        return ok("操作成功", null);
    }

    /** The home bubbles (homeType 222222) of the scene's videos and articles, the newest first. */
    List<Object> bubbles(String sceneId, String viewer) {
        List<Object> list = new ArrayList<>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            Dynamic d = dynamics.get(i);
            if (Arrays.asList(d.sceneIds.split(",")).contains(sceneId) && canSee(d, viewer)) {
                list.add(map("homeType", "222222", "homePic", d.pics.isEmpty() ? "" : d.pics.get(0), "homeDataMap", json(d, viewer)));
            }
        }
        return list;
    }

    // 6078: sceneId, pageSize, currentPage, sort (0 the newest first, 1 the most rewarded first); the scene's topics
    private Object ofScene(BackendServer.Req req) {
        String me = viewer(req);
        List<Dynamic> found = new ArrayList<>();
        for (Dynamic d : dynamics) {
            if (Arrays.asList(d.sceneIds.split(",")).contains(req.p("sceneId"))) {
                found.add(d);
            }
        }
        if ("1".equals(req.p("sort"))) {
            found.sort(Comparator.comparingInt((Dynamic d) -> d.praiseCount).thenComparing(d -> Integer.parseInt(d.dynamicId)));
        }
        return list(found, me, req);
    }

    // 4091: keyword, type ("dynamic" or none), pageSize, currentPage; the dynamics I may see whose text holds the keyword, newest first
    private Object search(BackendServer.Req req) {
        String me = server.userId(req);
        String key = req.p("keyword");
        List<Object> list = new ArrayList<>();
        for (int i = dynamics.size() - 1; i >= 0; i--) {
            Dynamic d = dynamics.get(i);
            if (!key.isEmpty() && d.content.contains(key) && canSee(d, me) && (req.p("type").isEmpty() || req.p("type").equals("dynamic"))) {
                AccountApi.User u = server.accounts.user(d.userId);
                Map<String, Object> m = map("userId", d.userId, "nickName", u.nickName, "headImg", u.headImgPreview,
                        "luceneId", "dynamic_" + d.dynamicId, "createTime", String.valueOf(d.createTime), "content", d.content,
                        "type", !d.mediaUrl.isEmpty() ? "3" : d.pics.isEmpty() ? "1" : "2");
                for (int p = 0; p < d.pics.size() && p < 4; p++) {
                    m.put("picUrl" + (p + 1), d.pics.get(p));
                }
                list.add(map("homeType", "dynamic", "homeDataMap", m));
            }
        }
        return page("查询成功", list, req);
    }
}
