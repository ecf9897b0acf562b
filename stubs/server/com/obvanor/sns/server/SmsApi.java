package com.obvanor.sns.server;

import static com.obvanor.sns.server.BackendServer.fail;
import static com.obvanor.sns.server.BackendServer.ok;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in of the backend's SMS codes: a random 6-digit code per phone and operation (REGISTER,
 * FORGETPWD, CHANGEPHONE), kept and printed to stdout in place of the text message.
 */
class SmsApi {

    private final BackendServer server;
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    SmsApi(BackendServer server) {
        this.server = server;
        server.on("/sms/sendSmsCode.do", this::send);
        server.on("/sms/validateSmsCode.do", this::validate);
    }

    static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    String code(String mobile, String operType) {
        return codes.get(mobile + "/" + operType);
    }

    /** True when the code is the one sent for that phone and operation; it is used up then. */
    boolean take(String mobile, String operType, String code) {
        if (code.isEmpty() || !code.equals(code(mobile, operType))) {
            return false;
        }
        codes.remove(mobile + "/" + operType);
        return true;
    }

    // 2000: mobile, userId, operType
    private Object send(BackendServer.Req req) {
        String mobile = req.p("mobile");
        String operType = req.p("operType");
        if (!isMobile(mobile)) {
            return fail("请输入有效的手机号");
        }
        boolean taken = server.accounts.byLogin(mobile) != null;
        if (taken && (operType.equals("REGISTER") || operType.equals("CHANGEPHONE"))) {
            return fail("该手机号已注册");
        }
        if (!taken && operType.equals("FORGETPWD")) {
            return fail("该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "/" + operType, code);
        System.out.println("SMS to " + mobile + " (" + operType + "): " + code);
        return ok("验证码已发送", null);
    }

    // 6030: mobile, smsCode; checked against the codes sent to that phone, and kept for the step that uses it
    private Object validate(BackendServer.Req req) {
        String prefix = req.p("mobile") + "/";
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue().equals(req.p("smsCode"))) {
                return ok("验证成功", null);
            }
        }
        return fail("验证码错误");
    }
}
