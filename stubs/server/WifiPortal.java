/*
 * Routes the probe, login page and the userV2.do login, online and logout requests by path and
 * method, keyed by client address: a POST login checks the stored Wi-Fi password and stores a
 * random userIndex, the online page hands that index out in its logout link, and logout succeeds
 * only when the index matches, after which the probe returns the redirect script again.
 */
package server;

/*
 * Stand-in for the campus Wi-Fi portal (a network gate at http://203.0.113.10:8080/eportal/...) and
 * for the outside page it guards (the app's probe of http://m.baidu.com, which arrives here as "/").
 * It is a plain stand-in that lets the app's code run, not a network gate: it lets nothing through,
 * it only remembers, per client address, which student logged in with the Wi-Fi password of
 * campus.json. Until then the probe gets the portal's redirect script. Replies are GBK, as the
 * portal's are.
 */

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import server.CampusServer.Req;
import server.CampusServer.Res;

final class WifiPortal implements CampusServer.Service {

    private static final String NASIP = "07e38f2323f330cd5ffcc3a203a63100";
    private static final String MAC = "5c0a5b3e21f4";

    private static final class Login {
        final String sid;
        final String userIndex;

        Login(String sid, String userIndex) {
            this.sid = sid;
            this.userIndex = userIndex;
        }
    }

    private final CampusServer server;
    /** client address -> who is logged in from there. */
    private final Map<String, Login> online = new HashMap<>();

    WifiPortal(CampusServer server) {
        this.server = server;
    }

    @Override
    public Res handle(Req r) throws Exception {
        if (r.path.equals("/")) return probe(r);
        if (r.path.equals("/eportal/index.jsp")) return loginPage();
        if (!r.path.equals("/eportal/userV2.do")) return null;
        String method = String.valueOf(r.query.get("method"));
        if (method.equals("login") && r.method.equals("POST")) return login(r);
        if (method.equals("login")) {
            // The portal's page for this address: the online page carries the logout link.
            Login l = online.get(r.remote);
            if (l == null) return loginPage();
            return gbk("<html><head><title>上网信息</title></head><body><p>用户 " + l.sid + " 已在线</p>"
                    + "<a href=\"userV2.do?method=logout&userIndex=" + l.userIndex + "&t=wireless-v2\">下线</a>"
                    + "</body></html>");
        }
        if (method.equals("logout")) {
            Login l = online.get(r.remote);
            if (l == null || !l.userIndex.equals(r.query.get("userIndex"))) {
                return gbk("<html><body><p>下线失败：用户信息不存在</p></body></html>");
            }
            online.remove(r.remote);
            return gbk("<html><body><script>goToLogout();</script><p>下线成功</p></body></html>");
        }
        return gbk("<html><body><p>未知的操作</p></body></html>");
    }

    /** GET / (the probe): the redirect script while this address is not logged in. */
    private Res probe(Req r) {
        if (online.containsKey(r.remote)) {
            return Res.html(200, "<!DOCTYPE html><html><head><title>百度一下</title></head><body>百度一下，你就知道</body></html>", "UTF-8");
        }
        return Res.html(200, "<script>top.self.location.href='" + r.base() + "/eportal/index.jsp?wlanuserip="
                + r.remote + "&wlanacname=WHU-AC-01&nasip=" + NASIP + "&mac=" + MAC + "&t=wireless-v2'</script>", "GBK");
    }

    /**
     * POST /eportal/userV2.do?method=login&param=true&...&username=&pwd= (the values also come
     * as form fields): "用户不存在" / "密码不匹配", else this address is logged in.
     */
    private Res login(Req r) throws Exception {
        String sid = r.query.containsKey("username") ? r.query.get("username") : r.form.get("username");
        String pwd = r.query.containsKey("pwd") ? r.query.get("pwd") : r.form.get("pwd");
        JSONObject st = sid == null ? null : server.students.get(sid);
        if (st == null) return gbk("<html><body><p>认证失败：用户不存在</p></body></html>");
        if (!st.getJSONObject("passwords").getString("wifi").equals(pwd)) {
            return gbk("<html><body><p>认证失败：密码不匹配，请输入正确的密码</p></body></html>");
        }
        online.put(r.remote, new Login(sid, CampusServer.randomHex(12)));
        return gbk("<html><head><title>认证成功</title></head><body><p>" + st.getString("name") + "，您已成功连接校园网</p></body></html>");
    }

    private static Res loginPage() {
        return gbk("<html><head><title>武汉大学校园网认证</title></head><body><form method=\"post\" "
                + "action=\"userV2.do?method=login&param=true\"><input name=\"username\"><input name=\"pwd\" type=\"password\">"
                + "<input type=\"submit\" value=\"登录\"></form></body></html>");
    }

    private static Res gbk(String html) {
        return Res.html(200, html, "GBK");
    }
}
