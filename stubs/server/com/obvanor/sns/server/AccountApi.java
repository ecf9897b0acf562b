package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the backend's accounts: register, head image, login, session check, log out,
 * passwords, phone number and the user's config. Passwords are kept as the app sends them (MD5,
 * upper hex).
 */
class AccountApi {

    /** A user as the backend keeps it. */
    static final class User {
        String userId, bubbleNumber, loginName, userPwd, nickName, userSex, headImg = "", headImgPreview = "", userMood = "";
        String longitude = "", latitude = "", locationDesc = "", phoneUniqueKey = "";
        String userSource = "", operSystem = "", downloadSource = "", registerDate, lastLoginTime = "", clientToken;
        int points;
        String userPhizId = "", userPhizEndTime = "";
        /** the user's key for the web pages (3001) */
        String openKey;
        final Map<String, String> config = new LinkedHashMap<>();

        /** The user as UserElement parses it. */
        Map<String, Object> vo() {
            return map("userId", userId, "bubbleNumber", bubbleNumber, "loginName", loginName, "mobileNo", loginName, "nickName", nickName,
                    "userSex", userSex, "headImg", headImg, "headImgPreview", headImgPreview, "userMood", userMood,
                    "userPoints", String.valueOf(points), "status", "1", "longitude", longitude, "latitude", latitude,
                    "locationDesc", locationDesc, "phoneUniqueKey", phoneUniqueKey, "userSource", userSource,
                    "operSystem", operSystem, "downloadSource", downloadSource, "registerDate", registerDate,
                    "lastLoginTime", lastLoginTime, "clientToken", clientToken, "userPhizId", userPhizId,
                    "userPhizEndTime", userPhizEndTime, "openKey", openKey);
        }

        /** The user as FriendElement parses it. */
        Map<String, Object> asFriend(String note) {
            return map("userId", userId, "nickName", nickName, "headImg", headImg, "headImgPreview", headImgPreview,
                    "friendNote", note == null ? "" : note, "clientToken", clientToken, "userMood", userMood,
                    "locationDesc", locationDesc);
        }
    }

    private final BackendServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private int nextId = 100001;
    private int nextImg = 1;

    AccountApi(BackendServer server) {
        this.server = server;
        server.on("/session/sessionConcact.do", this::checkSession);
        server.on("/user/register/uploadHeadImg.do", this::uploadHead);
        server.on("/user/register/register.do", this::register);
        server.on("/user/login/login.do", this::login);
        server.on("/user/login/logout.do", this::logout);
        server.on("/user/info/modifiyLoginPwd.do", this::forgotPwd);
        server.on("/user/info/modifiyLoginPwdWithOriginPwd.do", this::modifyPwd);
        server.on("/bindMobile/updateBindMobile.do", this::modifyPhone);
        server.on("/user/info/getUserConfValue.do", this::config);
    }

    User user(String userId) {
        return users.get(userId);
    }

    Collection<User> users() {
        return users.values();
    }

    User byLogin(String loginName) {
        for (User u : users.values()) {
            if (u.loginName.equals(loginName)) {
                return u;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The login reply: the user with its new session id as STOKEN, and its configs. */
    private Map<String, Object> loggedIn(String msg, User u) {
        Map<String, Object> vo = u.vo();
        vo.put("STOKEN", server.openSession(u.userId));
        return ok(msg, map("userVo", vo, "configs", configs(u, "")));
    }

    static List<Object> configs(User u, String name) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : u.config.entrySet()) {
            if (name.isEmpty() || name.equals(e.getKey())) {
                list.add(map("userId", u.userId, "configName", e.getKey(), "configValue", e.getValue()));
            }
        }
        return list;
    }

    // 1010: valid while the STOKEN session is logged in
    private Object checkSession(BackendServer.Req req) {
        server.userId(req);
        return ok("会话有效", null);
    }

    // 3010: multipart part headImgfile; kept and served back, the preview under "_s"
    private Object uploadHead(BackendServer.Req req) {
        BackendServer.Upload file = req.files.get("headImgfile");
        if (file == null || file.data().length == 0) {
            return fail("请选择头像");
        }
        int dot = file.fileName().lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : file.fileName().substring(dot);
        String name = "/upload/head/" + nextImg++;
        return ok("上传成功", map("headImg", server.store(name + ext, file.data()),
                "headImgPreview", server.store(name + "_s" + ext, file.data())));
    }

    // 2020: loginName, nickName, userSex, userPwd, userPwdConfirm, smsCode, headImg, headImgPreview, ...
    private Object register(BackendServer.Req req) {
        String mobile = req.p("loginName");
        if (!SmsApi.isMobile(mobile)) {
            return fail("请输入有效的手机号");
        }
        if (byLogin(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (req.p("userPwd").isEmpty() || !req.p("userPwd").equals(req.p("userPwdConfirm"))) {
            return fail("两次输入的密码不一致");
        }
        if (req.p("nickName").isEmpty()) {
            return fail("请输入您的昵称");
        }
        if (!server.sms.take(mobile, "REGISTER", req.p("smsCode"))) {
            return fail("验证码错误");
        }
        User u = new User();
        u.userId = String.valueOf(nextId++);
        // the 7see number shown on "me" and the profile: 7 before the user id
        u.bubbleNumber = "7" + u.userId;
        u.loginName = mobile;
        u.userPwd = req.p("userPwd");
        u.nickName = req.p("nickName");
        u.userSex = req.p("userSex");
        u.headImg = req.p("headImg");
        u.headImgPreview = req.p("headImgPreview");
        u.longitude = req.p("longitude");
        u.latitude = req.p("latitude");
        u.locationDesc = req.p("locationDesc");
        u.phoneUniqueKey = req.p("phoneUniqueKey");
        u.userSource = req.p("userSource");
        u.operSystem = req.p("operSystem");
        u.downloadSource = req.p("downloadSource");
        u.registerDate = now();
        u.lastLoginTime = u.registerDate;
        // the IM token: the user id before '@'
        u.clientToken = u.userId + "@" + UUID.randomUUID().toString().replace("-", "");
        u.openKey = UUID.randomUUID().toString().replace("-", "");
        users.put(u.userId, u);
        return loggedIn("注册成功", u);
    }

    // 2010: loginName, userPwd, phoneUniqueKey, longitude, latitude, locationDesc
    private Object login(BackendServer.Req req) {
        User u = byLogin(req.p("loginName"));
        if (u == null) {
            return fail("该手机号尚未注册");
        }
        if (!u.userPwd.equals(req.p("userPwd"))) {
            return fail("密码错误");
        }
        u.phoneUniqueKey = req.p("phoneUniqueKey");
        u.longitude = req.p("longitude");
        u.latitude = req.p("latitude");
        u.locationDesc = req.p("locationDesc");
        u.lastLoginTime = now();
        return loggedIn("登录成功", u);
    }

    // 2080
    private Object logout(BackendServer.Req req) {
        server.userId(req);
        server.closeSession(req.stoken);
        return ok("退出成功", null);
    }

    // 2030 forgot password: mobileNo, smsCode, userPwd, userPwdConfirm
    private Object forgotPwd(BackendServer.Req req) {
        User u = byLogin(req.p("mobileNo"));
        if (u == null) {
            return fail("该手机号尚未注册");
        }
        if (req.p("userPwd").isEmpty() || !req.p("userPwd").equals(req.p("userPwdConfirm"))) {
            return fail("两次输入的密码不一致");
        }
        if (!server.sms.take(u.loginName, "FORGETPWD", req.p("smsCode"))) {
            return fail("验证码错误");
        }
        u.userPwd = req.p("userPwd");
        return ok("密码已重置，请登录", null);
    }

    // 2030 change password: loginName, userOrginPwd, userPwd, userPwdConfirm; answers a new STOKEN
    private Object modifyPwd(BackendServer.Req req) {
        User u = users.get(server.userId(req));
        if (!u.loginName.equals(req.p("loginName")) || !u.userPwd.equals(req.p("userOrginPwd"))) {
            return fail("原始密码错误");
        }
        if (req.p("userPwd").isEmpty() || !req.p("userPwd").equals(req.p("userPwdConfirm"))) {
            return fail("两次输入的密码不一致");
        }
        u.userPwd = req.p("userPwd");
        server.closeSession(req.stoken);
        return ok("密码修改成功", map("STOKEN", server.openSession(u.userId)));
    }

    // 2030 change phone: mobileNo, smsCode (CHANGEPHONE, sent to the new phone); answers a new STOKEN
    private Object modifyPhone(BackendServer.Req req) {
        User u = users.get(server.userId(req));
        String mobile = req.p("mobileNo");
        if (!SmsApi.isMobile(mobile)) {
            return fail("请输入有效的手机号");
        }
        if (byLogin(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!server.sms.take(mobile, "CHANGEPHONE", req.p("smsCode"))) {
            return fail("验证码错误");
        }
        u.loginName = mobile;
        server.closeSession(req.stoken);
        return ok("手机号更换成功", map("STOKEN", server.openSession(u.userId)));
    }

    // 3050: userId, configName (optional)
    private Object config(BackendServer.Req req) {
        String me = server.userId(req);
        User u = users.getOrDefault(req.p("userId"), users.get(me));
        return ok("查询成功", configs(u, req.p("configName")));
    }
}
