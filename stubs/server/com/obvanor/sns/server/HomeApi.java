package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the backend's home extras: the moods on offer (data.json's emotions) and setting my
 * mood for its keep time.
 */
class HomeApi {

    private final BackendServer server;

    HomeApi(BackendServer server) {
        this.server = server;
        server.on("/phiz/getPhizList.do", HomeApi::emotions);
        server.on("/user/info/modifiyUserInfo.do", this::mood);
    }

    private static Map<String, Object> emotion(String phizId) {
        for (Map<String, Object> e : BackendServer.data("emotions")) {
            if (e.get("phizId").equals(phizId)) {
                return e;
            }
        }
        return null;
    }

    // 6077: phizType; the open emotions of that type
    private static Object emotions(BackendServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : BackendServer.data("emotions")) {
            if (e.get("phizType").equals(req.p("phizType")) && "1".equals(e.get("status"))) {
                list.add(e);
            }
        }
        return ok("查询成功", list);
    }

    // 3020 (the mood part): userPhizId, userPhizKeepTime (hours); my mood until then
    private Object mood(BackendServer.Req req) {
        AccountApi.User u = server.accounts.user(server.userId(req));
        if (!req.p("userPhizId").isEmpty()) {
            if (emotion(req.p("userPhizId")) == null) {
                return fail("心情不存在");
            }
            u.userPhizId = req.p("userPhizId");
            u.userPhizEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() + req.num("userPhizKeepTime", 10) * 3600000L));
        }
        return ok("修改成功", map("userVo", u.vo()));
    }
}
