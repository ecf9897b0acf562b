package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.map;
import static com.obvanor.sns.server.BackendServer.notice;
import static com.obvanor.sns.server.BackendServer.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the backend's home extras: the moods on offer (data.json's emotions; UserInfoApi sets
 * my mood for its keep time); the public questions of a scene (data.json's questions), my answers to
 * them and the users who answered alike; two-answer questions asked of chosen users (ASKS a day,
 * a chance earned by an answer that met users who answered alike), each told through the IM, and
 * their answers (answered alike, the asker is answered for a chat); the personality test (data.json's
 * tests and testOptions), open again RETEST_DAYS after my last one.
 */
class HomeApi {

    /** questId → userId → answer ("1" the first answer, "0" the second) */
    final Map<String, Map<String, String>> answers = new HashMap<>();
    /** "userId questType questDescribe" of each answer result shown */
    final List<String> answerLogs = new ArrayList<>();
    /** The questions users asked of other users, in order */
    final List<Map<String, Object>> asked = new ArrayList<>();
    /** persQuestId → userId → the answer of a user the question was asked of ("1" the asker's own answer) */
    final Map<String, Map<String, String>> askedAnswers = new HashMap<>();

    /** userId → the time of my last personality test and the options I picked in it */
    final Map<String, Object[]> testLogs = new HashMap<>();

    private static final int ASKS = 3;
    private static final long RETEST_DAYS = 7;

    private final BackendServer server;

    HomeApi(BackendServer server) {
        this.server = server;
        server.on("/phiz/getPhizList.do", HomeApi::emotions);
        server.on("/pubQuest/selectPubQuest.do", this::questions);
        server.on("/PublicQuest/saveAnswerHis.do", this::answer);
        server.on("/questionLogs/answerPublic.do", req -> {
            answerLogs.add(server.userId(req) + " " + req.p("questType") + " " + req.p("questDescribe"));
            return ok("记录成功", null);
        });
        server.on("/perQuest/savePerQuest.do", this::ask);
        server.on("/perQuest/saveAnswerHis.do", this::answerAsked);
        server.on("/testUserLogs/getUserLogsTimes.do", this::testOpen);
        server.on("/character/getCharacterTest.do", HomeApi::tests);
        server.on("/options/getTestOptions.do", HomeApi::testOptions);
        server.on("/testUserLogs/saveUserLogs.do", this::saveTest);
        server.on("/perQuest/listQuest.do", this::askedOf);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The questions the user may still ask today. */
    private int asksLeft(String userId) {
        int left = ASKS;
        for (Map<String, Object> q : asked) {
            if (q.get("createUserId").equals(userId) && ((String) q.get("createTime")).startsWith(today())) {
                left--;
            }
        }
        return left;
    }

    static Map<String, Object> emotion(String phizId) {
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

    // 10110: questSceneId; the scene's open questions that I have not answered, higher priority first
    private Object questions(BackendServer.Req req) {
        String me = server.userId(req);
        String today = today();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> q : BackendServer.data("questions")) {
            if (q.get("questSceneId").equals(req.p("questSceneId")) && "1".equals(q.get("status"))
                    && today.compareTo((String) q.get("startDate")) >= 0 && today.compareTo((String) q.get("endDate")) <= 0
                    && !answers.getOrDefault(q.get("questId"), Map.of()).containsKey(me)) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparing(q -> -Integer.parseInt((String) q.get("priority"))));
        return ok("查询成功", list);
    }

    // 10111: answer, questId, sceneName; keeps my answer and answers the users who answered alike
    private Object answer(BackendServer.Req req) {
        String me = server.userId(req);
        Map<String, String> given = answers.computeIfAbsent(req.p("questId"), k -> new LinkedHashMap<>());
        given.put(me, req.p("answer"));
        List<Object> users = new ArrayList<>();
        for (Map.Entry<String, String> e : given.entrySet()) {
            if (!e.getKey().equals(me) && e.getValue().equals(req.p("answer"))) {
                users.add(SceneApi.bubble(server.accounts.user(e.getKey()), null, server.userInfo.vcr(e.getKey())));
            }
        }
        int left = asksLeft(me);
        return ok("答题成功", map("user", users, "canAsk", !users.isEmpty() && left > 0 ? "1" : "0", "canAskNum", String.valueOf(left)));
    }

    // 4140: persQuestContent, answerYes, answerNo, createUserAnswer, createUserId, toUsers (1-3 ids), isAnonymous
    private Object ask(BackendServer.Req req) {
        String me = server.userId(req);
        String[] to = req.p("toUsers").isEmpty() ? new String[0] : req.p("toUsers").split(",");
        if (req.p("persQuestContent").isEmpty() || req.p("answerYes").isEmpty() || req.p("answerNo").isEmpty()) {
            return fail("问题和答案不能为空");
        }
        if (to.length == 0 || to.length > 3) {
            return fail("请选择一到三位用户");
        }
        for (String id : to) {
            if (server.accounts.user(id) == null) {
                return fail("用户不存在");
            }
        }
        if (asksLeft(me) <= 0) {
            return fail("今日提问次数已用完");
        }
        asked.add(map("persQuestId", String.valueOf(asked.size() + 1), "persQuestContent", req.p("persQuestContent"),
                "answerYes", req.p("answerYes"), "answerNo", req.p("answerNo"), "createUserAnswer", req.p("createUserAnswer"),
                "createUserId", me, "createUserNickName", server.accounts.user(me).nickName, "toUsers", req.p("toUsers"),
                "isAnonymous", req.p("isAnonymous"), "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        // each chosen user is told through the IM: a system notice of type 12 with the question as PrivateQuestionElement reads it
        Map<String, Object> q = asked.get(asked.size() - 1);
        for (String id : to) {
            notice(id, ("0".equals(q.get("isAnonymous")) ? "有人" : q.get("createUserNickName")) + "问了你一个问题",
                    map("msgType", "12", "persQuest", q));
        }
        return ok("问题提交成功", null);
    }

    // 6079: createUserId, createUserNickName, persQuestId, userAnswer; my answer to a question asked of me, kept;
    // answered as the asker did, the asker's user (the home opens a chat with them)
    private Object answerAsked(BackendServer.Req req) {
        String me = server.userId(req);
        for (Map<String, Object> q : asked) {
            if (q.get("persQuestId").equals(req.p("persQuestId")) && q.get("createUserId").equals(req.p("createUserId"))
                    && List.of(((String) q.get("toUsers")).split(",")).contains(me)) {
                if (askedAnswers.computeIfAbsent(req.p("persQuestId"), k -> new LinkedHashMap<>()).putIfAbsent(me, req.p("userAnswer")) != null) {
                    return fail("你已经回答过这个问题");
                }
                if (!req.p("userAnswer").equals(q.get("createUserAnswer"))) {
                    return fail("你们的答案不一样，再找找有缘人吧");
                }
                return ok("答案相同", map("user", server.accounts.user(req.p("createUserId")).vo()));
            }
        }
        return fail("问题不存在");
    }

    // 3101: whether I may take the test now; if not, my last picks and the milliseconds left
    private Object testOpen(BackendServer.Req req) {
        Object[] log = testLogs.get(server.userId(req));
        long left = log == null ? 0 : (Long) log[0] + RETEST_DAYS * 86400000L - System.currentTimeMillis();
        if (left <= 0) {
            return ok("可以答题", map("flag", "true", "time", "0", "result", List.of()));
        }
        return ok("未到重新测试时间", map("flag", "false", "time", String.valueOf(left), "result", log[1]));
    }

    /** The test's options for that sex (those for everyone and those for the sex), in order. */
    private static List<Object> options(String testId, String sex) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : BackendServer.data("testOptions")) {
            if (o.get("testId").equals(testId) && ("".equals(o.get("testOptionSex")) || o.get("testOptionSex").equals(sex))) {
                list.add(o);
            }
        }
        return list;
    }

    // 3102: random (how many questions), pageSize, currentPage, testSex; the questions for that sex,
    // each with that page of its options
    private static Object tests(BackendServer.Req req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : BackendServer.data("tests")) {
            if (list.size() < req.num("random", 3) && ("".equals(t.get("testSex")) || t.get("testSex").equals(req.p("testSex")))) {
                Map<String, Object> q = new LinkedHashMap<>(t);
                q.put("optionList", ((Map<?, ?>) BackendServer.page("", options((String) t.get("testId"), req.p("testSex")), req)).get("data"));
                list.add(q);
            }
        }
        return ok("查询成功", list);
    }

    // 3103: pageSize, currentPage, testOptionSex, testId; a page of the test's options, none past the last
    private static Object testOptions(BackendServer.Req req) {
        Map<String, Object> page = BackendServer.page("查询成功", options(req.p("testId"), req.p("testOptionSex")), req);
        return ((List<?>) page.get("data")).isEmpty() ? fail("暂无数据") : page;
    }

    // 3104: body, a JSON array of {testId, testOptionDescs (1-3), taskOrder}; keeps my picks, the task of taskOrder done
    private Object saveTest(BackendServer.Req req) {
        String me = server.userId(req);
        List<String> picks = new ArrayList<>();
        for (Object o : com.alibaba.fastjson.JSON.parseArray(req.p("body"))) {
            List<?> descs = ((com.alibaba.fastjson.JSONObject) o).getJSONArray("testOptionDescs");
            if (descs == null || descs.isEmpty() || descs.size() > 3) {
                return fail("每题请选择一到三项");
            }
            descs.forEach(d -> picks.add(String.valueOf(d)));
        }
        if (picks.isEmpty()) {
            return fail("请完成测试");
        }
        testLogs.put(me, new Object[] {System.currentTimeMillis(), picks});
        com.alibaba.fastjson.JSON.parseArray(req.p("body")).forEach(o -> server.scenes.taskDone(me,
                String.valueOf(((com.alibaba.fastjson.JSONObject) o).getOrDefault("taskOrder", ""))));
        return ok("保存成功", null);
    }

    // 4140 (listQuest): answerUserId; the questions asked of that user, the newest first
    private Object askedOf(BackendServer.Req req) {
        server.userId(req);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> q : asked) {
            if (List.of(((String) q.get("toUsers")).split(",")).contains(req.p("answerUserId"))) {
                list.add(0, q);
            }
        }
        return ok("查询成功", list);
    }
}
