package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.notice;
import static com.obvanor.sns.server.BackendServer.ok;
import static com.obvanor.sns.server.BackendServer.page;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in of the backend's relations between users: follows, friends (with the note each user
 * gives a friend), friend requests (the asker told through the IM stand-in when accepted), friend
 * groups, blacklists, info-flow block lists and group chats, and the lists the app syncs after
 * login; profiles, user search, reports and QR codes.
 */
class SocialApi {

    /** A group chat and its members. */
    static final class Group {
        String groupId, groupName, groupHeadImg = "";
        final Set<String> members = new LinkedHashSet<>();
    }

    /** A user's own group of friends. */
    static final class FriendGroup {
        String groupId, groupName, userId;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** userId → the users that user follows */
    final Map<String, Set<String>> follows = new HashMap<>();
    /** userId → friend's userId → the note that user gives the friend */
    final Map<String, Map<String, String>> friends = new HashMap<>();
    /** userId → the users that user has blacklisted */
    final Map<String, Set<String>> blacks = new HashMap<>();
    /** userId → the users that user hides its info flow from */
    final Map<String, Set<String>> unseen = new HashMap<>();
    final List<Group> groups = new ArrayList<>();
    final List<FriendGroup> friendGroups = new ArrayList<>();
    private int nextFriendGroup = 1;
    /** friend requests: requestId, requestUserId, responseUserId, requestMsg, status (000 open, 111 accepted) */
    final List<Map<String, String>> requests = new ArrayList<>();
    /** reports as sent: reportType, reportContentId, reportedUserId, reportUserId, reportReason */
    final List<Map<String, String>> reports = new ArrayList<>();

    private final BackendServer server;

    SocialApi(BackendServer server) {
        this.server = server;
        server.on("/chatGroupUser/selectGroup.do", this::myGroups);
        server.on("/attention/insertAttention.do", this::follow);
        server.on("/attention/selectAttention.do", this::followList);
        server.on("/attention/selectAttentionMe.do", this::followersList);
        server.on("/user/info/getBlacklistOfUser.do", this::blackList);
        server.on("/user/info/pullUser2Blacklist.do", this::pullBlack);
        server.on("/social/userFriend/getFriendsOfUser.do", this::friendList);
        server.on("/user/info/getBeBlacklistOfUser.do", this::blackedByList);
        server.on("/user/info/loadUserInfo.do", this::userInfo);
        server.on("/attention/deleteAttention.do", this::unfollow);
        server.on("/social/userFriend/updateFriendNote.do", this::friendNote);
        server.on("/user/info/cancelBlacklist.do", this::unblacklist);
        server.on("/user/info/searchUser.do", this::search);
        server.on("/social/userFriend/addBefriendRequest.do", this::askFriend);
        server.on("/social/userFriend/getBefriendRequest.do", this::friendRequests);
        server.on("/social/userFriend/addFriend.do", this::acceptFriend);
        server.on("/report/insertReport.do", this::report);
        server.on("/social/userGroup/getFriendGroupOfUser.do", this::friendGroups);
        server.on("/social/userGroup/addFriendGroup.do", this::addFriendGroup);
        server.on("/social/userGroupRel/addFriend2Group.do", this::addToFriendGroup);
        server.on("/social/userGroup/delFriendGroup.do", this::deleteFriendGroup);
        server.on("/user/info/getDynamicUnseedUserList.do", this::unseenList);
        server.on("/user/info/addDynamicUnseedUser.do", this::hideFrom);
        server.on("/user/info/deleteDynamicUnseedUser.do", this::showTo);
        server.on("/user/info/createQRCodeBefriend.do", this::qrCode);
        server.on("/social/userFriend/searchFriends.do", this::searchFriends);
        server.on("/social/userFriend/delFriend.do", this::deleteFriend);
        server.on("/user/info/getUsersRelation.do", this::relation);
    }

    private List<Object> people(Iterable<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            list.add(server.accounts.user(id).asFriend(null));
        }
        return list;
    }

    /** The users whose set in the relation holds the given user. */
    private static List<String> holders(Map<String, Set<String>> relation, String userId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : relation.entrySet()) {
            if (e.getValue().contains(userId)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    // 8010: currentPage, pageSize; the group chats I am in
    private Object myGroups(BackendServer.Req req) {
        String me = server.userId(req);
        List<Object> list = new ArrayList<>();
        for (Group g : groups) {
            if (g.members.contains(me)) {
                list.add(map("groupId", g.groupId, "groupName", g.groupName, "groupHeadImg", g.groupHeadImg,
                        "groupCount", String.valueOf(g.members.size())));
            }
        }
        return page("查询成功", list, req);
    }

    // 4100: beattentionUserId; I follow that user
    private Object follow(BackendServer.Req req) {
        String me = server.userId(req);
        String userId = req.p("beattentionUserId");
        if (server.accounts.user(userId) == null || userId.equals(me)) {
            return fail("用户不存在");
        }
        follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(userId);
        if (follows.getOrDefault(userId, Set.of()).contains(me)) {
            befriend(me, userId);
        }
        return ok("关注成功", null);
    }

    /** The ids less that user's friends (the app keeps one relation a user: friend, followed or fan). */
    private List<String> notFriends(Collection<String> ids, String userId) {
        List<String> list = new ArrayList<>(ids);
        list.removeAll(friends.getOrDefault(userId, Map.of()).keySet());
        return list;
    }

    // 4110: attentionUserId; the users that user follows and who are not friends
    private Object followList(BackendServer.Req req) {
        String me = server.userId(req);
        String userId = req.p("attentionUserId").isEmpty() ? me : req.p("attentionUserId");
        return ok("查询成功", people(notFriends(follows.getOrDefault(userId, Set.of()), userId)));
    }

    // 4200: the users who follow me and who are not friends
    private Object followersList(BackendServer.Req req) {
        String me = server.userId(req);
        return ok("查询成功", people(notFriends(holders(follows, me), me)));
    }

    // 4250: the users I have blacklisted
    private Object blackList(BackendServer.Req req) {
        return ok("查询成功", people(blacks.getOrDefault(server.userId(req), Set.of())));
    }

    // 4130: blackUserId; I blacklist that user
    private Object pullBlack(BackendServer.Req req) {
        String me = server.userId(req);
        String userId = req.p("blackUserId");
        if (server.accounts.user(userId) == null || userId.equals(me)) {
            return fail("用户不存在");
        }
        blacks.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(userId);
        return ok("拉黑成功", null);
    }

    // 4260: the users who have blacklisted me
    private Object blackedByList(BackendServer.Req req) {
        return ok("查询成功", people(holders(blacks, server.userId(req))));
    }

    // 4000: userId; that user's friends, with the notes that user gave them
    private Object friendList(BackendServer.Req req) {
        String me = server.userId(req);
        String userId = req.p("userId").isEmpty() ? me : req.p("userId");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : friends.getOrDefault(userId, Map.of()).entrySet()) {
            list.add(server.accounts.user(e.getKey()).asFriend(e.getValue()));
        }
        return ok("查询成功", list);
    }

    /** Following each other makes two users friends (a note each, "" at first). */
    private void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, "");
        friends.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, "");
        follows.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        follows.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    /** I stop following the user; a friend stays my follower. */
    private void drop(String me, String userId) {
        follows.getOrDefault(me, new HashSet<>()).remove(userId);
        friends.getOrDefault(me, new HashMap<>()).remove(userId);
        friends.getOrDefault(userId, new HashMap<>()).remove(me);
    }

    // 3000: userId; that user with its configs
    private Object userInfo(BackendServer.Req req) {
        server.userId(req);
        AccountApi.User u = server.accounts.user(req.p("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        return ok("查询成功", map("userVo", u.vo(), "configs", AccountApi.configs(u, "")));
    }

    // 4120: beattentionUserId
    private Object unfollow(BackendServer.Req req) {
        String me = server.userId(req);
        if (!follows.getOrDefault(me, Set.of()).contains(req.p("beattentionUserId"))) {
            return fail("尚未关注该用户");
        }
        drop(me, req.p("beattentionUserId"));
        return ok("取消关注成功", null);
    }

    // 4180: friendUserId, friendNote
    private Object friendNote(BackendServer.Req req) {
        Map<String, String> mine = friends.getOrDefault(server.userId(req), Map.of());
        if (!mine.containsKey(req.p("friendUserId"))) {
            return fail("对方不是您的好友");
        }
        mine.put(req.p("friendUserId"), req.p("friendNote"));
        return ok("设置成功", null);
    }

    // 4080: friendUserId; I delete that friend: I stop following them, they stay my follower
    private Object deleteFriend(BackendServer.Req req) {
        String me = server.userId(req);
        if (!friends.getOrDefault(me, Map.of()).containsKey(req.p("friendUserId"))) {
            return fail("对方不是您的好友");
        }
        drop(me, req.p("friendUserId"));
        return ok("删除成功", null);
    }

    // 4170: userId; my relation to that user, in the reply's "relation" (befriendingRequest: their open request to me)
    private Object relation(BackendServer.Req req) {
        String me = server.userId(req);
        String userId = req.p("userId");
        if (server.accounts.user(userId) == null) {
            return fail("用户不存在");
        }
        boolean asked = false;
        for (Map<String, String> r : requests) {
            asked |= r.get("requestUserId").equals(userId) && r.get("responseUserId").equals(me) && r.get("status").equals("000");
        }
        String relation = blacks.getOrDefault(me, Set.of()).contains(userId) ? "beBlacklist"
                : friends.getOrDefault(me, Map.of()).containsKey(userId) ? "friend"
                : asked ? "befriendingRequest"
                : follows.getOrDefault(me, Set.of()).contains(userId) ? "attention"
                : follows.getOrDefault(userId, Set.of()).contains(me) ? "fans" : "stranger";
        Map<String, Object> reply = ok("查询成功", null);
        reply.put("relation", relation);
        return reply;
    }

    // 4190: blackUserId
    private Object unblacklist(BackendServer.Req req) {
        if (!blacks.getOrDefault(server.userId(req), new HashSet<>()).remove(req.p("blackUserId"))) {
            return fail("该用户不在黑名单中");
        }
        return ok("黑名单移除成功", null);
    }

    // 4090: mobileNo, a phone number or part of a nickname
    private Object search(BackendServer.Req req) {
        String me = server.userId(req);
        String key = req.p("mobileNo");
        List<Object> list = new ArrayList<>();
        for (AccountApi.User u : server.accounts.users()) {
            if (!key.isEmpty() && !u.userId.equals(me) && (u.loginName.equals(key) || u.nickName.contains(key))) {
                list.add(u.vo());
            }
        }
        return ok("查询成功", list);
    }

    // 4090 (privacy screen): filterCondition, part of a friend's nickname or of my note for them
    private Object searchFriends(BackendServer.Req req) {
        String key = req.p("filterCondition");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : friends.getOrDefault(server.userId(req), Map.of()).entrySet()) {
            AccountApi.User u = server.accounts.user(e.getKey());
            if (u.nickName.contains(key) || e.getValue().contains(key)) {
                list.add(u.vo());
            }
        }
        return ok("查询成功", list);
    }

    // 4040: responseUserId, requestMsg; an open request from me
    private Object askFriend(BackendServer.Req req) {
        String me = server.userId(req);
        String to = req.p("responseUserId");
        if (server.accounts.user(to) == null || to.equals(me)) {
            return fail("用户不存在");
        }
        requests.add(new LinkedHashMap<>(Map.of("requestId", String.valueOf(requests.size() + 1), "requestUserId", me,
                "responseUserId", to, "requestMsg", req.p("requestMsg"), "status", "000")));
        return ok("好友申请已发送", null);
    }

    // 4050: the requests sent to me, the newest first
    private Object friendRequests(BackendServer.Req req) {
        String me = server.userId(req);
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : requests) {
            if (r.get("responseUserId").equals(me)) {
                AccountApi.User from = server.accounts.user(r.get("requestUserId"));
                Map<String, Object> el = new LinkedHashMap<>(r);
                el.put("reqNickName", from.nickName);
                el.put("reqHeadImg", from.headImgPreview);
                list.add(0, el);
            }
        }
        return ok("查询成功", list);
    }

    // 4060: friendUserId; accepts that user's open requests to me
    private Object acceptFriend(BackendServer.Req req) {
        String me = server.userId(req);
        boolean open = false;
        for (Map<String, String> r : requests) {
            if (r.get("responseUserId").equals(me) && r.get("requestUserId").equals(req.p("friendUserId"))
                    && r.get("status").equals("000")) {
                r.put("status", "111");
                open = true;
            }
        }
        if (!open) {
            return fail("没有该好友申请");
        }
        befriend(me, req.p("friendUserId"));
        // the asker is told through the IM: a system notice of type 3 with my user as SNSApplication reads it
        AccountApi.User u = server.accounts.user(me);
        notice(req.p("friendUserId"), u.nickName + "同意了你的好友申请", map("msgType", "3", "user", map("userId", me,
                "nickName", u.nickName, "headImg", u.headImg, "headImgPreview", u.headImgPreview)));
        return ok("好友添加成功", null);
    }

    // 4140: reportType, reportContentId, reportedUserId, reportReason
    private Object report(BackendServer.Req req) {
        String me = server.userId(req);
        if (req.p("reportReason").isEmpty() || req.p("reportContentId").isEmpty()) {
            return fail("请选择举报原因");
        }
        reports.add(Map.of("reportType", req.p("reportType"), "reportContentId", req.p("reportContentId"),
                "reportedUserId", req.p("reportedUserId"), "reportUserId", me, "reportReason", req.p("reportReason")));
        return ok("举报成功", null);
    }

    private FriendGroup friendGroup(String me, String groupId) {
        for (FriendGroup g : friendGroups) {
            if (g.userId.equals(me) && g.groupId.equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    // 4020: my friend groups with their members
    private Object friendGroups(BackendServer.Req req) {
        String me = server.userId(req);
        Map<String, String> notes = friends.getOrDefault(me, Map.of());
        List<Object> list = new ArrayList<>();
        for (FriendGroup g : friendGroups) {
            if (g.userId.equals(me)) {
                List<Object> users = new ArrayList<>();
                for (String id : g.members) {
                    users.add(server.accounts.user(id).asFriend(notes.get(id)));
                }
                list.add(map("groupId", g.groupId, "groupName", g.groupName, "userList", users));
            }
        }
        return ok("查询成功", list);
    }

    // 4010: groupName, userId (the members' ids joined with ',')
    private Object addFriendGroup(BackendServer.Req req) {
        FriendGroup g = new FriendGroup();
        g.userId = server.userId(req);
        g.groupName = req.p("groupName");
        if (g.groupName.isEmpty()) {
            return fail("分组名称不能为空");
        }
        g.groupId = String.valueOf(nextFriendGroup++);
        friendGroups.add(g);
        return addMembers(g, req.p("userId"));
    }

    // 4160: groupId, groupName, userId (the new members' ids joined with ','), removeUserId (the removed ones)
    private Object addToFriendGroup(BackendServer.Req req) {
        FriendGroup g = friendGroup(server.userId(req), req.p("groupId"));
        if (g == null) {
            return fail("分组不存在");
        }
        if (!req.p("groupName").isEmpty()) {
            g.groupName = req.p("groupName");
        }
        g.members.removeAll(List.of(req.p("removeUserId").split(",")));
        return addMembers(g, req.p("userId"));
    }

    private Object addMembers(FriendGroup g, String ids) {
        for (String id : ids.split(",")) {
            if (server.accounts.user(id.trim()) != null) {
                g.members.add(id.trim());
            }
        }
        return ok("添加成功", null);
    }

    // 4150: groupId
    private Object deleteFriendGroup(BackendServer.Req req) {
        return friendGroups.remove(friendGroup(server.userId(req), req.p("groupId"))) ? ok("删除成功", null) : fail("分组不存在");
    }

    // 4210 (and 4000 from the privacy screen): the users I hide my info flow from
    private Object unseenList(BackendServer.Req req) {
        return ok("查询成功", people(unseen.getOrDefault(server.userId(req), Set.of())));
    }

    // 4220 (and 4130 from the privacy screen): unseeUserId, one id or several joined with ','
    private Object hideFrom(BackendServer.Req req) {
        String me = server.userId(req);
        for (String id : req.p("unseeUserId").split(",")) {
            if (server.accounts.user(id.trim()) == null) {
                return fail("用户不存在");
            }
            unseen.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(id.trim());
        }
        return ok("设置成功", null);
    }

    // 4230: unseeUserId
    private Object showTo(BackendServer.Req req) {
        unseen.getOrDefault(server.userId(req), new HashSet<>()).remove(req.p("unseeUserId"));
        return ok("设置成功", null);
    }

    // 3021: my QR code, a PNG that reads "…?userId=<me>" (the scanners take the id after '=')
    private Object qrCode(BackendServer.Req req) throws Exception {
        String me = server.userId(req);
        BitMatrix matrix = new QRCodeWriter().encode(server.url() + "/befriend?userId=" + me, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return ok("查询成功", map("QRCodeUrl", server.store("/upload/qrcode/" + me + ".png", png.toByteArray())));
    }
}
