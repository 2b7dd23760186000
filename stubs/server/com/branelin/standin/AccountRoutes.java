/*
 * Stand-in backend, part of StandInServer: accounts and real names. A visitor account per device
 * id, third-party identities that sign in to or link to one account, session tokens it issues and
 * checks, deletion; the real name and ID number each account submits, and the play time its
 * heartbeats report (minors get MINOR_SECONDS in all; the stand-in does not reset it daily).
 * Answers {"code":0,"data":{...}} or {"code":N,"msg":...}. Also the account center's pages: the terms
 * of service (/userAgreement.html), the privacy policy (/privacyPolicy.html) and an archive's page
 * (/archive/<id>), each plain HTML.
 */
package com.branelin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountRoutes {
    public static final int TOKEN_INVALID = 1003;
    public static final int NOT_REGISTERED = 5003;
    public static final int ALREADY_LINKED = 5004;
    public static final long MINOR_SECONDS = 3600;
    public static final int MAX_FAILURES = 5;

    private static class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        final List<JSONObject> linked = new ArrayList<>();
        String idCard;
        int failures;
        long playSeconds;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** "TYPE:id" of each identity to the account it belongs to. */
    private final Map<String, Account> identities = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    /** The name each ID number was first verified with. */
    private final Map<String, String> idNames = new HashMap<>();

    void register(StandInServer server) {
        server.route("/account/login/visitor", r -> login(r.json(), "VISITOR", r.json().optString("device_id"), true));
        server.route("/account/login/third", r -> login(r.json(), r.json().optString("type"), r.json().optString("id"), true));
        server.route("/account/login/custom_svc", r -> login(r.json(), "VISITOR", r.json().optString("device_id"),
                r.json().optBoolean("create_account")));
        server.route("/account/verify", r -> session(r.json(), a -> new JSONObject().put("uid", a.uid)));
        server.route("/account/link", r -> session(r.json(), a -> link(a, r.json().optString("type"), r.json().optString("id"))));
        server.route("/account/delete", r -> session(r.json(), this::delete));
        server.route("/realname/query", r -> session(r.json(), a -> new JSONObject()
                .put("status", a.idCard == null ? "NotAuthentication" : "Verified")));
        server.route("/realname/auth", r -> session(r.json(), a -> auth(a, r.json().optString("name").trim(),
                r.json().optString("id_card").trim().toUpperCase())));
        server.route("/realname/heartbeat", r -> session(r.json(), a -> heartbeat(a, r.json().optLong("play_seconds"))));
        server.route("/userAgreement.html", r -> page("Terms of Service", "Play fair and keep your account to yourself."));
        server.route("/privacyPolicy.html", r -> page("Privacy Policy", "Your account and play data stay with this game."));
        server.route("/archive/", r -> page("Archive", "Save record " + r.path.substring("/archive/".length()).replaceAll("[^\\w-]", "")));
    }

    private static StandInServer.Reply page(String title, String line) {
        return StandInServer.Reply.html("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + line + "</p></body></html>");
    }

    private interface Action {
        Object run(Account account) throws Exception;
    }

    private static StandInServer.Reply ok(Object data) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", 0).put("data", data));
    }

    private static StandInServer.Reply refuse(int code, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("code", code).put("msg", msg));
    }

    private static JSONObject identity(String type, String id) throws Exception {
        return new JSONObject().put("type", type).put("id", id).put("nickname", "").put("avatar", "");
    }

    private synchronized StandInServer.Reply login(JSONObject body, String type, String id, boolean create) throws Exception {
        if (id.isEmpty() || type.isEmpty()) {
            return refuse(400, "no identity");
        }
        Account account = identities.get(type + ":" + id);
        boolean isNew = account == null;
        if (isNew && !create) {
            return refuse(NOT_REGISTERED, "no account for this device");
        }
        if (isNew) {
            account = new Account();
            accounts.put(account.uid, account);
            account.linked.add(identity(type, id));
            identities.put(type + ":" + id, account);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return ok(new JSONObject().put("uid", account.uid).put("session_token", token).put("new_account", isNew)
                .put("account_type", type).put("linked_accounts", new JSONArray(account.linked)));
    }

    private synchronized StandInServer.Reply session(JSONObject body, Action action) throws Exception {
        Account account = sessions.get(body.optString("session_token"));
        if (account == null) {
            return refuse(TOKEN_INVALID, "session token invalid");
        }
        Object data = action.run(account);
        return data instanceof StandInServer.Reply ? (StandInServer.Reply) data : ok(data);
    }

    private Object link(Account account, String type, String id) throws Exception {
        Account owner = identities.get(type + ":" + id);
        if (owner != null && owner != account) {
            return refuse(ALREADY_LINKED, type + " " + id + " is linked to another account");
        }
        if (owner == null) {
            for (JSONObject linked : account.linked) {
                if (linked.optString("type").equals(type)) {
                    return refuse(ALREADY_LINKED, "this account already has a " + type + " link");
                }
            }
            account.linked.add(identity(type, id));
            identities.put(type + ":" + id, account);
        }
        return new JSONObject().put("linked_accounts", new JSONArray(account.linked));
    }

    private Object delete(Account account) throws Exception {
        accounts.remove(account.uid);
        identities.values().removeIf(a -> a == account);
        sessions.values().removeIf(a -> a == account);
        return new JSONObject();
    }

    private Object auth(Account account, String name, String idCard) throws Exception {
        if (account.failures >= MAX_FAILURES) {
            return info("VerifyFailedOverTimes", "too many attempts", 0);
        }
        LocalDate birth = birthDate(idCard);
        String known = idNames.get(idCard);
        if (name.isEmpty() || birth == null) {
            account.failures++;
            return info("IDIllegal", "the ID number is not valid", 5);
        }
        if (known != null && !known.equals(name)) {
            account.failures++;
            return info("VerifyFailed", "the name does not match the ID number", 5);
        }
        idNames.put(idCard, name);
        account.idCard = idCard;
        return info(known == null ? "Verified" : "IDExist", "", 0);
    }

    private static JSONObject info(String status, String msg, int waitSec) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg).put("wait_sec", waitSec);
    }

    /** The birth date of an 18-digit ID number whose check digit is right; null otherwise. */
    static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != idCard.charAt(17)) {
            return null;
        }
        try {
            return LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    private Object heartbeat(Account account, long playSeconds) throws Exception {
        if (account.idCard == null) {
            return new JSONObject().put("status", "LIMIT").put("msg", "not verified");
        }
        account.playSeconds += Math.max(0, playSeconds);
        boolean minor = Period.between(birthDate(account.idCard), LocalDate.now()).getYears() < 18;
        boolean limited = minor && account.playSeconds >= MINOR_SECONDS;
        return new JSONObject().put("status", limited ? "LIMIT" : "NORMAL");
    }

    /** How many accounts there are now. */
    public synchronized int accountCount() {
        return accounts.size();
    }

    /** The play time the heartbeats of this account have reported, in seconds. */
    public synchronized long playSeconds(String uid) {
        Account account = accounts.get(uid);
        return account == null ? -1 : account.playSeconds;
    }
}
