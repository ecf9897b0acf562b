package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in of the backend's scene forum (the shop page toShop.jsp): a forum bubble on each scene's
 * home field, the forum page of the scene whose bubble the user was shown last, posts with pictures,
 * replies (quoting a reply or not), likes, and a user looked up by openKey. The page's script calls
 * the app's JS bridge "forum" (WebClientObject).
 */
class ForumApi {

    /** A post or a reply as the backend keeps it; content is the JSON array SubjectCreateActivity sends. */
    static final class Entry {
        String id, sceneId, postId, userId, title, content, quote;
        final Set<String> praises = new LinkedHashSet<>();
    }

    private final BackendServer server;
    private final List<Entry> posts = new ArrayList<>();
    private final List<Entry> replies = new ArrayList<>();
    /** userId → the scene whose forum bubble that user was shown last */
    private final Map<String, String> here = new HashMap<>();
    private int nextId = 1, nextFile = 1;

    ForumApi(BackendServer server) {
        this.server = server;
        server.on("/toShop.jsp", this::page);
        server.on("/forumPost/uploadforumImgs.do", this::upload);
        server.on("/forumPost/publishPost.do", this::post);
        server.on("/forumReply/publishReply.do", this::reply);
        server.on("/forumPost/postIncreasePraise.do", req -> praise(req, posts, "postId"));
        server.on("/forumReply/replyPraise.do", req -> praise(req, replies, "replyId"));
        server.on("/api/common/loadUserInfoWithIdByOpenKey.do", this::byOpenKey);
    }

    /** The scene's forum bubble (homeType 555555) from its data.json entry; the viewer's forum is now that scene's. */
    List<Object> bubble(Map<String, Object> scene, String viewer) {
        if (viewer != null) {
            here.put(viewer, (String) scene.get("sceneId"));
        }
        return List.of(map("homeType", "555555", "homePic", scene.get("sceneUrl"), "homeDataMap",
                map("goodsId", Integer.parseInt((String) scene.get("sceneId")), "goodsName", scene.get("sceneTopic"), "goodsDesc", scene.get("sendWord"))));
    }

    private static Entry find(List<Entry> list, String id) {
        for (Entry e : list) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    // 6020: multipart parts photoFiles; each kept, answered as {imgThumb} in order
    private Object upload(BackendServer.Req req) {
        server.userId(req);
        List<Object> list = new ArrayList<>();
        for (BackendServer.Upload file : req.uploads) {
            list.add(map("imgThumb", server.store("/upload/forum/" + nextFile++ + ".png", file.data())));
        }
        return list.isEmpty() ? fail("请选择图片") : ok("上传成功", list);
    }

    // 9998: postTitle, postContent, sceneId, hasImg
    private Object post(BackendServer.Req req) {
        String me = server.userId(req);
        if (BackendServer.data("scenes").stream().noneMatch(s -> s.get("sceneId").equals(req.p("sceneId")))) {
            return fail("场景不存在");
        }
        if (req.p("postTitle").isEmpty() || JSON.parseArray(req.p("postContent")).isEmpty()) {
            return fail("请填写标题和内容");
        }
        Entry p = new Entry();
        p.id = String.valueOf(nextId++);
        p.sceneId = req.p("sceneId");
        p.userId = me;
        p.title = req.p("postTitle");
        p.content = req.p("postContent");
        posts.add(p);
        return ok("发布成功", null);
    }

    // 9997 / 9996: replyContent, postId, replyTargetContent (9996: the reply quoted)
    private Object reply(BackendServer.Req req) {
        String me = server.userId(req);
        if (find(posts, req.p("postId")) == null) {
            return fail("话题不存在");
        }
        if (JSON.parseArray(req.p("replyContent")).isEmpty()) {
            return fail("请填写内容");
        }
        Entry r = new Entry();
        r.id = String.valueOf(nextId++);
        r.postId = req.p("postId");
        r.userId = me;
        r.content = req.p("replyContent");
        r.quote = req.p("replyTargetContent");
        replies.add(r);
        return ok("回复成功", null);
    }

    // 9995 postId / 9994 replyId: I like it, once
    private Object praise(BackendServer.Req req, List<Entry> list, String key) {
        String me = server.userId(req);
        Entry e = find(list, req.p(key));
        if (e == null) {
            return fail("内容不存在");
        }
        return e.praises.add(me) ? ok("点赞成功", null) : fail("您已经赞过了");
    }

    // 3001: openKey; the user who has it
    private Object byOpenKey(BackendServer.Req req) {
        server.userId(req);
        for (AccountApi.User u : server.accounts.users()) {
            if (u.openKey.equals(req.p("openKey"))) {
                return ok("查询成功", map("userVo", u.vo()));
            }
        }
        return fail("用户不存在");
    }

    // toShop.jsp: username, md5pw (the MD5 of the stored password); the page of the user's forum, the newest post first
    private Object page(BackendServer.Req req) {
        AccountApi.User u = server.accounts.byLogin(req.p("username"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>论坛</title></head><body>");
        if (u == null || !u.userPwd.equalsIgnoreCase(req.p("md5pw"))) {
            return html.append("<a id=\"login\" onclick=\"forum.showLoginView()\">请先登录</a></body></html>").toString();
        }
        String sceneId = here.get(u.userId);
        if (sceneId != null) {
            html.append("<a id=\"post\" onclick=\"forum.showPostNewView(").append(sceneId).append(")\">发表话题</a>");
        }
        for (int i = posts.size() - 1; i >= 0; i--) {
            Entry p = posts.get(i);
            if (p.sceneId.equals(sceneId)) {
                html.append("<div><h2>").append(esc(p.title)).append("</h2>").append(owner(p));
                body(html, p.content);
                html.append(buttons(p, "forum.mkPostPraise")).append("<a id=\"reply-").append(p.id)
                        .append("\" onclick=\"forum.showReplyNewView(").append(p.id).append(")\">回复</a>");
                for (Entry r : replies) {
                    if (r.postId.equals(p.id)) {
                        html.append("<div>").append(owner(r));
                        if (!r.quote.isEmpty()) {
                            JSONObject q = JSON.parseObject(r.quote);
                            html.append("<blockquote>").append(esc(q.getString("nickName") + "：" + q.getString("text"))).append("</blockquote>");
                        }
                        body(html, r.content);
                        String quote = JSON.toJSONString(Map.of("replyId", r.id, "nickName", server.accounts.user(r.userId).nickName, "text", text(r.content)));
                        html.append(buttons(r, "forum.mkReplyPraise")).append("<a id=\"quote-").append(r.id).append("\" data-quote=\"").append(esc(quote))
                                .append("\" onclick=\"forum.showQuoteReplyView(").append(p.id).append(", this.getAttribute('data-quote'))\">回复TA</a></div>");
                    }
                }
                html.append("</div>");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** The author's name (its user view) and a chat with the author (by openKey). */
    private String owner(Entry e) {
        AccountApi.User u = server.accounts.user(e.userId);
        return "<p><a id=\"user-" + e.id + "\" onclick=\"forum.showUserView(" + u.userId + ")\">" + esc(u.nickName) + "</a> <a id=\"chat-" + e.id
                + "\" onclick=\"forum.getUserOpenKey('" + u.openKey + "')\">私信</a></p>";
    }

    private static String buttons(Entry e, String like) {
        return "<a id=\"praise-" + e.id + "\" onclick=\"" + like + "(" + e.id + ")\">赞 " + e.praises.size() + "</a> ";
    }

    /** The content items: ctype 1 a picture (url) with its caption, 2 a text. */
    private static void body(StringBuilder html, String content) {
        JSONArray items = JSON.parseArray(content);
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getIntValue("ctype") == 1) {
                html.append("<img src=\"").append(esc(item.getString("url"))).append("\">");
            }
            html.append("<p>").append(esc(item.getString("des"))).append("</p>");
        }
    }

    private static String text(String content) {
        StringBuilder sb = new StringBuilder();
        JSONArray items = JSON.parseArray(content);
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("ctype") == 2) {
                sb.append(items.getJSONObject(i).getString("des"));
            }
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
