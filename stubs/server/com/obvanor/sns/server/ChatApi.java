package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.notice;
import static com.obvanor.sns.server.BackendServer.ok;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in of the backend's group chats: create, rename, members in and out, dismiss. The groups
 * are SocialApi's (8010 lists them); the creator is a group's first member and its owner; the IM
 * stand-in is told the members as they change, for its group messages, and a removed member and the
 * members of a dismissed group get a system notice with the groupId. Also the
 * short videos sent in a chat, kept in the file store.
 */
class ChatApi {

    private final BackendServer server;
    private final List<SocialApi.Group> groups;
    private int nextGroup = 1;
    private int nextVideo = 1;

    ChatApi(BackendServer server, SocialApi social) {
        this.server = server;
        this.groups = social.groups;
        server.on("/chatGroup/createGroup.do", this::create);
        server.on("/chatGroup/updateGroup.do", this::rename);
        server.on("/chatGroup/selectGroupUser.do", this::members);
        server.on("/chatGroupUser/addGroupUser.do", this::addMembers);
        server.on("/chatGroupUser/deleteGroupUser.do", this::removeMembers);
        server.on("/chatGroup/deleteGroup.do", this::dismiss);
        server.on("/chatVideo/uploadChatVideo.do", this::uploadVideo);
    }

    private SocialApi.Group group(String groupId) {
        for (SocialApi.Group g : groups) {
            if (g.groupId.equals(groupId)) {
                return g;
            }
        }
        return null;
    }

    private static boolean owns(SocialApi.Group g, String userId) {
        return g.members.iterator().next().equals(userId);
    }

    /** The known users among the comma-separated ids ("12,34," as the app sends them). */
    private List<String> users(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (server.accounts.user(id.trim()) != null) {
                list.add(id.trim());
            }
        }
        return list;
    }

    // 8000: groupName, userIds, groupHeadImg; the new group of me and those users, its id answered
    private Object create(BackendServer.Req req) {
        String me = server.userId(req);
        List<String> others = users(req.p("userIds"));
        others.remove(me);
        if (others.isEmpty()) {
            return fail("请选择群成员");
        }
        SocialApi.Group g = new SocialApi.Group();
        g.groupId = String.valueOf(900000 + nextGroup++);
        g.groupName = req.p("groupName");
        g.groupHeadImg = req.p("groupHeadImg");
        g.members.add(me);
        g.members.addAll(others);
        groups.add(g);
        RongIMClient.groupMembers(g.groupId, g.members);
        return ok("创建成功", g.groupId);
    }

    // 8030: groupId, groupName; the owner renames the group
    private Object rename(BackendServer.Req req) {
        String me = server.userId(req);
        SocialApi.Group g = group(req.p("groupId"));
        if (g == null || !owns(g, me)) {
            return fail("只有群主可以修改群名称");
        }
        g.groupName = req.p("groupName");
        return ok("修改成功", null);
    }

    // 8040: groupId; the members, the owner first
    private Object members(BackendServer.Req req) {
        String me = server.userId(req);
        SocialApi.Group g = group(req.p("groupId"));
        if (g == null || !g.members.contains(me)) {
            return fail("您不在该群中");
        }
        List<Object> list = new ArrayList<>();
        for (String id : g.members) {
            AccountApi.User u = server.accounts.user(id);
            list.add(map("userId", u.userId, "userNickname", u.nickName, "headImg", u.headImgPreview,
                    "isGroupOwner", owns(g, id) ? 1 : 0, "clientToken", u.clientToken, "userMood", u.userMood));
        }
        return ok("查询成功", list);
    }

    // 8020: groupId, userIds; a member brings those users in
    private Object addMembers(BackendServer.Req req) {
        String me = server.userId(req);
        SocialApi.Group g = group(req.p("groupId"));
        if (g == null || !g.members.contains(me)) {
            return fail("您不在该群中");
        }
        g.members.addAll(users(req.p("userIds")));
        RongIMClient.groupMembers(g.groupId, g.members);
        return ok("添加成功", null);
    }

    // 8050: groupId, userIds; a member leaves (his own id), or the owner removes others
    private Object removeMembers(BackendServer.Req req) {
        String me = server.userId(req);
        SocialApi.Group g = group(req.p("groupId"));
        List<String> ids = users(req.p("userIds"));
        if (g == null || !g.members.contains(me) || !owns(g, me) && !ids.equals(List.of(me)) || owns(g, me) && ids.contains(me)) {
            return fail("无法删除该成员");
        }
        g.members.removeAll(ids);
        RongIMClient.groupMembers(g.groupId, g.members);
        if (owns(g, me)) {
            for (String id : ids) {
                notice(id, "你已被移出群聊" + g.groupName, map("msgType", "1", "groupId", g.groupId));
            }
        }
        return ok("删除成功", null);
    }

    // 8060: groupId; the owner dismisses the group
    private Object dismiss(BackendServer.Req req) {
        String me = server.userId(req);
        SocialApi.Group g = group(req.p("groupId"));
        if (g == null || !owns(g, me)) {
            return fail("只有群主可以解散该群");
        }
        groups.remove(g);
        RongIMClient.groupMembers(g.groupId, List.of());
        for (String id : g.members) {
            if (!id.equals(me)) {
                notice(id, "群聊" + g.groupName + "已解散", map("msgType", "2", "groupId", g.groupId));
            }
        }
        return ok("解散成功", null);
    }

    // 6020: multipart part video; kept, with a preview picture (a plain frame: the stand-in decodes no video)
    private Object uploadVideo(BackendServer.Req req) throws IOException {
        server.userId(req);
        if (req.uploads.isEmpty()) {
            return fail("请选择视频");
        }
        String name = "/upload/chatVideo/" + nextVideo++;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", frame);
        return ok("上传成功", map("videoUrl", server.store(name + ".mp4", req.uploads.get(0).data()),
                "videoPreUrl", server.store(name + "_s.png", frame.toByteArray())));
    }
}
