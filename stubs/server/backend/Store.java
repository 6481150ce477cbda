// Stand-in backend for tests and the start command, NOT the real server: the in-memory state
// (seeded from stubs/server/data.json) and one method per endpoint, each returning the JSON reply.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.JSONSerializable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Store {
    static final String BASE = "http://app.campus-qa.example";
    static final int PAGE = 10;

    /** Reference lists and the app version, as in data.json. */
    public final JSONObject ref;
    /** Users by id. Numbers are kept as text; good_at is a list of good-at values. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Questions by id: user_id (asker), to_uid (consultant or ""), pay_coin, cat, cnt, question_add, add_time. */
    public final Map<String, JSONObject> questions = new LinkedHashMap<>();
    /** Consults (answers) by id: question_id, user_id (answerer), cnt, is_accept ("2" = adopted), add_time. */
    public final Map<String, JSONObject> consults = new LinkedHashMap<>();
    /** Comments: consult_id, user_id (sender), to_uid (answerer), score, content, add_time. */
    public final List<JSONObject> comments = new ArrayList<>();
    public final List<JSONObject> applications = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    /** Last verification code issued per phone. */
    public final Map<String, String> verifyCodes = new HashMap<>();
    /** Uploaded images by URL path. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Path of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private int nextUserId = 1001, nextId = 3001, uploadSeq;
    private final Random random = new Random();

    static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    Store(JSONObject data) {
        ref = data;
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = newUser();
            u.putAll((JSONObject) o);
            users.put(u.getString("id"), u);
            nextUserId = Math.max(nextUserId, u.getIntValue("id") + 1);
        }
        for (Object o : data.getJSONArray("questions")) {
            JSONObject q = newQuestion();
            q.putAll((JSONObject) o);
            questions.put(q.getString("id"), q);
        }
        for (Object o : data.getJSONArray("consults")) {
            JSONObject c = (JSONObject) o;
            c.putIfAbsent("is_accept", "1");
            consults.put(c.getString("id"), c);
        }
        for (Object o : data.getJSONArray("comments")) {
            JSONObject cm = (JSONObject) o;
            cm.put("to_uid", consults.get(cm.getString("consult_id")).getString("user_id"));
            comments.add(cm);
        }
        for (String id : questions.keySet()) nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        for (String id : consults.keySet()) nextId = Math.max(nextId, Integer.parseInt(id) + 1);
        for (String k : List.of("users", "questions", "consults", "comments")) ref.remove(k);
    }

    static Store load(String file) {
        try {
            return new Store(JSON.parseObject(Files.readString(Path.of(file))));
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + file, e);
        }
    }

    /** Answers one API call; null when the path is not an endpoint. */
    JSONObject call(String path, Map<String, String> p, byte[] file) {
        String ep = path.replaceAll("^/+|/+$", "");
        try {
            return switch (ep) {
                case "" -> "UP".equalsIgnoreCase(arg(p, "optype")) ? version() : null;
                case "api_u/get_verifi_code" -> verifyCode(p);
                case "api_u/register_phone" -> registerPhone(p);
                case "api_u/register_qq" -> registerQQ(p);
                case "api_u/login" -> login(p);
                case "api_u/register_get_user_type" -> ok("user_type", ref.get("user_type"));
                case "api_u/register_perfect" -> registerPerfect(p);
                case "api_u/center_info" -> userReply(userArg(p, "user_id"));
                case "api_u/day_sign" -> daySign(p);
                case "api_u/apply_consult" -> applyConsult(p);
                case "api_u/edit_base_info" -> editBaseInfo(p);
                case "api_u/edit_goods_at" -> editGoodsAt(p);
                case "api_u/edit_name" -> editName(p);
                case "api_u/up_face" -> upload(p, file, "face", "photo");
                case "api_u/edit_verify" -> upload(p, file, "verify", "img_url");
                case "api_u/my_question" -> myQuestion(p);
                case "api_u/my_answer" -> myAnswer(p);
                case "api_u/my_get_comment" -> myComments(p, true);
                case "api_u/my_send_comment" -> myComments(p, false);
                case "api_u/no_answer_question" -> noAnswerQuestion(p);
                case "api_u/question_type" -> questionType(p);
                case "api_u/get_notice_num" -> noticeNum(p);
                case "api_u/update_notice_num" -> updateNoticeNum(p);
                case "api_u/my_apply" -> ok("apply", ref.get("apply"));
                case "api_u/my_tool" -> ok("tool", ref.get("tool"));
                case "api_common/search_school_by_name" -> searchNames(ref.getJSONArray("college"), arg(p, "school_name"), "school");
                case "api_common/search_major_by_name" -> searchNames(ref.getJSONArray("major"), arg(p, "major_name"), "major");
                case "api_common/get_middle_school_by_city" -> middleSchools(p);
                case "api_core/get_region" -> ok("region", ref.get("region"));
                case "api_find/get_good_at" -> ok("good_at", ref.get("good_at"));
                case "api_find/get_consult_type" -> ok("consult_type", ref.get("consult_type"));
                case "api_find/get_ad" -> ok("ad", ref.get("ad"));
                case "api_find/search" -> search(p);
                case "api_consult/get_data" -> consultantList(p);
                case "api_consult/get_consult_info_by_user_id" -> consultInfo(p);
                case "api_consult/get_answer_by_user_id" -> answersBy(p);
                case "api_consult/ask" -> ask(p);
                case "api_consult/ask_add_cnt" -> askAdd(p);
                case "api_consult/answer_question", "api_consult/gotit_question" -> answer(p);
                case "api_consult/accept" -> accept(p);
                case "api_consult/give_flower" -> giveFlower(p);
                case "api_consult/give_comment" -> giveComment(p);
                case "api_answer/get_data" -> answerList(p);
                case "api_answer/get_answer_info" -> answerInfo(p);
                case "api_push/upload_registration_id" -> registrationId(p);
                case "api_set/check_update" -> version();
                case "api_set/suggest" -> suggest(p);
                default -> null;
            };
        } catch (Fail f) {
            return obj("app_return_flag", "fail", "error_msg", f.getMessage());
        }
    }

    // ---- helpers ----

    static JSONObject obj(Object... keyValues) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) r.put((String) keyValues[i], keyValues[i + 1]);
        return r;
    }

    static JSONObject ok(Object... keyValues) {
        JSONObject r = obj("app_return_flag", "success");
        r.putAll(obj(keyValues));
        return r;
    }

    static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String need(Map<String, String> p, String key) {
        String v = arg(p, key);
        if (v.isEmpty()) throw new Fail("缺少参数 " + key);
        return v;
    }

    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    static void add(JSONObject o, String key, int delta) {
        o.put(key, String.valueOf(o.getIntValue(key) + delta));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static int pageIndex(Map<String, String> p) {
        try {
            return Math.max(0, Integer.parseInt(arg(p, "current_num")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = pageIndex(p) * PAGE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static <T> List<T> newestFirst(Iterable<T> items, Predicate<T> filter) {
        List<T> r = new ArrayList<>();
        for (T t : items) if (filter.test(t)) r.add(t);
        Collections.reverse(r);
        return r;
    }

    JSONObject user(String id) {
        JSONObject u = users.get(id);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    JSONObject userArg(Map<String, String> p, String key) {
        return user(need(p, key));
    }

    static boolean isConsultant(JSONObject u) {
        return "1".equals(u.getString("is_consult"));
    }

    JSONObject byAccount(String account) {
        for (JSONObject u : users.values()) if (account.equals(u.getString("user_name"))) return u;
        return null;
    }

    JSONObject byOpenid(String openid) {
        for (JSONObject u : users.values()) if (openid.equalsIgnoreCase(u.getString("openid"))) return u;
        return null;
    }

    JSONObject newUser() {
        JSONObject u = new JSONObject(true);
        for (String k : List.of("user_name", "password", "openid", "nick_name", "photo", "user_type", "middle_school_id",
                "school_name", "major_name", "img_url", "registration_id", "last_sign", "consult_name", "level_name",
                "level", "consult_price", "contact", "sign", "school_id", "major_id")) u.put(k, "");
        u.put("id", String.valueOf(nextUserId++));
        u.put("score", "0");
        u.put("coin", "100");
        u.put("flower", "0");
        u.put("is_consult", "0");
        u.put("good_at", new JSONArray());
        return u;
    }

    static JSONObject newQuestion() {
        JSONObject q = new JSONObject(true);
        q.put("to_uid", "");
        q.put("pay_coin", "0");
        q.put("cat", "0");
        q.put("question_add", "");
        return q;
    }

    JSONObject middleSchool(String id) {
        for (Object list : ref.getJSONObject("middle_school").values())
            for (Object s : (JSONArray) list) if (id.equals(((JSONObject) s).getString("id"))) return (JSONObject) s;
        return null;
    }

    /** A user without a good_at list is sent with "good_at": null. */
    Object goodAtView(JSONObject u) {
        if (u.get("good_at") == null) return (JSONSerializable) (out, name, type, features) -> out.out.writeNull();
        JSONArray r = new JSONArray();
        for (Object v : u.getJSONArray("good_at")) r.add(obj("good_id", v));
        return r;
    }

    JSONObject userView(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : List.of("id", "user_name", "nick_name", "photo", "user_type", "is_consult", "consult_name",
                "score", "coin", "flower", "school_name", "major_name")) v.put(k, str(u, k));
        JSONObject school = middleSchool(str(u, "middle_school_id"));
        v.put("high_school", school == null ? "" : school.getString("school_name"));
        boolean applied = applications.stream().anyMatch(a -> a.getString("user_id").equals(u.getString("id")));
        v.put("can_apply_consult", isConsultant(u) || applied ? "0" : "1");
        v.put("good_at", goodAtView(u));
        return v;
    }

    JSONObject userReply(JSONObject u) {
        return ok("user", userView(u), "img_url", str(u, "img_url"));
    }

    List<JSONObject> commentsReceived(String userId) {
        return comments.stream().filter(c -> c.getString("to_uid").equals(userId)).collect(Collectors.toList());
    }

    JSONObject consultantView(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : List.of("id", "nick_name", "photo", "user_type", "flower", "level_name", "level", "consult_name",
                "consult_price", "contact", "sign", "school_name", "school_id", "major_name", "major_id")) v.put(k, str(u, k));
        String id = u.getString("id");
        String received = String.valueOf(commentsReceived(id).size());
        v.put("answer_num", String.valueOf(consults.values().stream().filter(c -> c.getString("user_id").equals(id)).count()));
        v.put("comment_num", received);
        v.put("score_num", received);
        v.put("good_at", goodAtView(u));
        return v;
    }

    // ---- questions and consults ----

    /** A question id, or a consult id resolved to its question. */
    JSONObject question(String id) {
        JSONObject c = consults.get(id);
        JSONObject q = questions.get(c == null ? id : c.getString("question_id"));
        if (q == null) throw new Fail("问题不存在");
        return q;
    }

    List<JSONObject> consultsOf(JSONObject q) {
        return consults.values().stream().filter(c -> c.getString("question_id").equals(q.getString("id")))
                .collect(Collectors.toList());
    }

    boolean adopted(JSONObject q) {
        return consultsOf(q).stream().anyMatch(c -> "2".equals(c.getString("is_accept")));
    }

    /** Open questions with no reward are 抢答: they close after the first answer. */
    static boolean isQuick(JSONObject q) {
        return str(q, "to_uid").isEmpty() && q.getIntValue("pay_coin") == 0;
    }

    boolean answerable(JSONObject q) {
        return !adopted(q) && !(isQuick(q) && !consultsOf(q).isEmpty());
    }

    JSONObject commentOn(String consultId) {
        for (JSONObject cm : comments) if (cm.getString("consult_id").equals(consultId)) return cm;
        return null;
    }

    JSONObject commentView(JSONObject cm) {
        JSONObject sender = user(cm.getString("user_id")), v = new JSONObject(true);
        v.put("consult_id", cm.getString("consult_id"));
        v.put("send_user_name", str(sender, "nick_name"));
        v.put("send_user_photo", str(sender, "photo"));
        for (String k : List.of("content", "score", "add_time")) v.put(k, cm.getString(k));
        return v;
    }

    /** Q-shape: the question, asker as to_uid, and all its answers. */
    JSONObject questionView(JSONObject q) {
        JSONObject asker = user(q.getString("user_id")), v = new JSONObject(true);
        v.put("id", q.getString("id"));
        v.put("question_id", q.getString("id"));
        v.put("to_uid", asker.getString("id"));
        v.put("to_uid_name", str(asker, "nick_name"));
        v.put("to_uid_photo", str(asker, "photo"));
        v.put("question", q.getString("cnt"));
        v.put("question_add", str(q, "question_add"));
        v.put("cat", str(q, "cat"));
        v.put("add_time", q.getString("add_time"));
        v.put("is_accept", adopted(q) ? "2" : "1");
        v.put("operate_info", obj("answer", answerable(q) ? "1" : "0",
                "add_cnt", str(q, "question_add").isEmpty() ? "1" : "0"));
        JSONArray answerUsers = new JSONArray();
        for (JSONObject c : consultsOf(q)) {
            JSONObject by = user(c.getString("user_id")), a = new JSONObject(true);
            a.put("user_id", by.getString("id"));
            a.put("user_name", str(by, "nick_name"));
            a.put("user_photo", str(by, "photo"));
            a.put("user_type", str(by, "user_type"));
            a.put("cnt", c.getString("cnt"));
            a.put("is_accept", c.getString("is_accept"));
            a.put("consult_id", c.getString("id"));
            JSONObject cm = commentOn(c.getString("id"));
            if (cm != null) a.put("consult_comment", commentView(cm));
            answerUsers.add(a);
        }
        v.put("answer_user", answerUsers);
        return v;
    }

    /** C-shape: one answer, with its question's fields; id is the consult id. */
    JSONObject consultView(JSONObject c) {
        JSONObject v = questionView(question(c.getString("question_id"))), by = user(c.getString("user_id"));
        v.put("id", c.getString("id"));
        v.put("user_id", by.getString("id"));
        v.put("user_name", str(by, "nick_name"));
        v.put("user_photo", str(by, "photo"));
        v.put("user_type", str(by, "user_type"));
        v.put("cnt", c.getString("cnt"));
        v.put("is_accept", c.getString("is_accept"));
        JSONObject cm = commentOn(c.getString("id"));
        v.put("rate_cnt", cm == null ? "" : cm.getString("content"));
        v.put("rate_time", cm == null ? "" : cm.getString("add_time"));
        return v;
    }

    List<JSONObject> questionViews(List<JSONObject> qs) {
        return qs.stream().map(this::questionView).collect(Collectors.toList());
    }

    List<JSONObject> consultViews(List<JSONObject> cs) {
        return cs.stream().map(this::consultView).collect(Collectors.toList());
    }

    // ---- account and profile ----

    JSONObject verifyCode(Map<String, String> p) {
        String phone = need(p, "phone");
        if (byAccount(phone) != null) throw new Fail("该手机号已注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        verifyCodes.put(phone, code);
        return ok("verifi_code", code);
    }

    JSONObject registerPhone(Map<String, String> p) {
        String phone = need(p, "phone"), password = need(p, "password");
        if (byAccount(phone) != null) throw new Fail("该手机号已注册");
        JSONObject u = newUser();
        u.put("user_name", phone);
        u.put("password", password);
        u.put("nick_name", phone);
        users.put(u.getString("id"), u);
        return userReply(u);
    }

    JSONObject registerQQ(Map<String, String> p) {
        String openid = need(p, "openid").toUpperCase();
        if (byOpenid(openid) != null) throw new Fail("该 openid 已注册");
        JSONObject u = newUser();
        u.put("openid", openid);
        u.put("nick_name", arg(p, "nick_name").isEmpty() ? "QQ用户" : arg(p, "nick_name"));
        users.put(u.getString("id"), u);
        return userReply(u);
    }

    JSONObject login(Map<String, String> p) {
        String type = arg(p, "type");
        JSONObject u;
        if ("1".equals(type)) {
            String name = need(p, "user_name"), password = need(p, "password");
            u = byAccount(name);
            if (u == null) throw new Fail("账号不存在");
            if (!password.equals(u.getString("password"))) throw new Fail("密码错误");
        } else if ("2".equals(type)) {
            String openid = arg(p, "openid");
            u = openid.isEmpty() ? null : byOpenid(openid);
            if (u == null) throw new Fail("openid 未注册");
        } else {
            throw new Fail("登录类型错误");
        }
        return userReply(u);
    }

    void setMiddleSchool(JSONObject u, String id) {
        if (id.isEmpty()) return;
        if (middleSchool(id) == null) throw new Fail("中学不存在");
        u.put("middle_school_id", id);
    }

    JSONObject registerPerfect(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        String type = arg(p, "user_type");
        if (!type.isEmpty()) {
            if (ref.getJSONArray("user_type").stream().noneMatch(t -> type.equals(((JSONObject) t).getString("value"))))
                throw new Fail("身份不存在");
            u.put("user_type", type);
        }
        setMiddleSchool(u, arg(p, "middle_school_id"));
        u.put("school_name", arg(p, "school_name"));
        u.put("major_name", arg(p, "major_name"));
        return userReply(u);
    }

    JSONObject editBaseInfo(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        setMiddleSchool(u, arg(p, "middle_school_id"));
        u.put("school_name", arg(p, "school_name"));
        u.put("major_name", arg(p, "major_name"));
        return userReply(u);
    }

    JSONObject editGoodsAt(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        JSONArray chosen = new JSONArray();
        for (String v : need(p, "goods_at").split("_")) {
            if (v.equals("0") || ref.getJSONArray("good_at").stream().noneMatch(g -> v.equals(((JSONObject) g).getString("value"))))
                throw new Fail("擅长领域无效: " + v);
            if (!chosen.contains(v)) chosen.add(v);
        }
        u.put("good_at", chosen);
        return userReply(u);
    }

    JSONObject editName(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        u.put("nick_name", need(p, "name"));
        return userReply(u);
    }

    /** up_face (field photo) and edit_verify (field img_url): store the image and point the user at it. */
    JSONObject upload(Map<String, String> p, byte[] file, String kind, String field) {
        JSONObject u = userArg(p, "user_id");
        if (file == null || file.length == 0) throw new Fail("未收到图片");
        String path = "/upload/" + kind + "/" + u.getString("id") + "-" + (++uploadSeq) + ".jpg";
        uploads.put(path, file);
        u.put(field, BASE + path);
        return userReply(u);
    }

    JSONObject daySign(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        String today = LocalDate.now().toString();
        if (today.equals(u.getString("last_sign"))) throw new Fail("今天已经签到过了");
        u.put("last_sign", today);
        add(u, "score", 5);
        return ok("score", u.getString("score"));
    }

    JSONObject applyConsult(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        if (isConsultant(u)) throw new Fail("您已经是咨询师");
        if (applications.stream().anyMatch(a -> a.getString("user_id").equals(u.getString("id"))))
            throw new Fail("申请已提交，请等待审核");
        applications.add(obj("user_id", u.getString("id"), "add_time", now()));
        return ok();
    }

    JSONObject registrationId(Map<String, String> p) {
        userArg(p, "user_id").put("registration_id", arg(p, "registration_id"));
        return ok();
    }

    JSONObject suggest(Map<String, String> p) {
        String content = need(p, "content");
        feedback.add(obj("user_id", arg(p, "user_id"), "content", content, "add_time", now()));
        return ok();
    }

    JSONObject version() {
        JSONObject v = ref.getJSONObject("version");
        return ok("version_num", v.getIntValue("version_num"), "down_url", v.getString("down_url"),
                "update_info", v.getString("update_info"));
    }

    // ---- the user's own lists and notices ----

    JSONObject myQuestion(Map<String, String> p) {
        String id = userArg(p, "user_id").getString("id");
        return ok("question", questionViews(page(newestFirst(questions.values(), q -> q.getString("user_id").equals(id)), p)));
    }

    JSONObject myAnswer(Map<String, String> p) {
        String id = userArg(p, "user_id").getString("id");
        return ok("answer", consultViews(page(newestFirst(consults.values(), c -> c.getString("user_id").equals(id)), p)));
    }

    JSONObject myComments(Map<String, String> p, boolean received) {
        String id = userArg(p, "user_id").getString("id");
        List<JSONObject> list = newestFirst(comments, c -> c.getString(received ? "to_uid" : "user_id").equals(id));
        double avg = list.stream().mapToDouble(c -> c.getDoubleValue("score")).average().orElse(0);
        return ok("avg_score", Math.round(avg * 10) / 10.0,
                "comment", page(list, p).stream().map(this::commentView).collect(Collectors.toList()));
    }

    boolean answeredBy(JSONObject q, String userId) {
        return consultsOf(q).stream().anyMatch(c -> c.getString("user_id").equals(userId));
    }

    /** Type-1 questions addressed to this consultant that they have not answered yet. */
    List<JSONObject> waitingFor(String id) {
        return newestFirst(questions.values(), q -> id.equals(q.getString("to_uid")) && !answeredBy(q, id) && answerable(q));
    }

    JSONObject noAnswerQuestion(Map<String, String> p) {
        return ok("question", questionViews(page(waitingFor(userArg(p, "user_id").getString("id")), p)));
    }

    JSONObject questionType(Map<String, String> p) {
        String type = need(p, "type");
        if (!type.equals("1") && !type.equals("2")) throw new Fail("类型错误");
        boolean quick = type.equals("1");
        return ok("question", questionViews(page(newestFirst(questions.values(),
                q -> str(q, "to_uid").isEmpty() && isQuick(q) == quick && answerable(q)), p)));
    }

    /** Unread items per notice type: 1 answers to my questions, 2 questions waiting for me, 3 comments received. */
    List<JSONObject> unread(String id, String type) {
        Predicate<JSONObject> fresh = o -> !o.getBooleanValue("notice_read");
        return switch (type) {
            case "1" -> consults.values().stream()
                    .filter(c -> fresh.test(c) && question(c.getString("question_id")).getString("user_id").equals(id))
                    .collect(Collectors.toList());
            case "2" -> waitingFor(id).stream().filter(fresh).collect(Collectors.toList());
            case "3" -> commentsReceived(id).stream().filter(fresh).collect(Collectors.toList());
            default -> throw new Fail("类型错误");
        };
    }

    JSONObject noticeNum(Map<String, String> p) {
        String id = userArg(p, "user_id").getString("id");
        JSONObject r = ok();
        for (int i = 0; i < 3; i++) {
            String type = String.valueOf(i + 1);
            r.put(String.valueOf(i), obj("type", type, "count", String.valueOf(unread(id, type).size())));
        }
        return r;
    }

    JSONObject updateNoticeNum(Map<String, String> p) {
        String id = userArg(p, "user_id").getString("id");
        for (JSONObject o : unread(id, need(p, "type"))) o.put("notice_read", true);
        return ok();
    }

    // ---- reference searches and consultants ----

    static JSONObject searchNames(JSONArray all, String text, String key) {
        JSONArray r = new JSONArray();
        for (Object o : all) {
            JSONObject s = (JSONObject) o;
            if (s.getString("name").contains(text))
                r.add(key.equals("school") ? new JSONObject(true).fluentPutAll(s).fluentPut("school_name", s.getString("name")) : s);
        }
        return ok(key, r);
    }

    JSONObject middleSchools(Map<String, String> p) {
        JSONArray list = ref.getJSONObject("middle_school").getJSONArray(arg(p, "city_id"));
        return ok("middle_school", list == null ? new JSONArray() : list);
    }

    List<JSONObject> consultants(Predicate<JSONObject> filter) {
        return users.values().stream().filter(u -> isConsultant(u) && filter.test(u)).collect(Collectors.toList());
    }

    static boolean anyOrEqual(String wanted, String actual) {
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(actual);
    }

    JSONObject search(Map<String, String> p) {
        String type = arg(p, "user_type"), goodAt = arg(p, "good_at_id"), college = arg(p, "college"), major = arg(p, "major");
        List<JSONObject> found = consultants(u -> anyOrEqual(type, u.getString("user_type"))
                && (goodAt.isEmpty() || goodAt.equals("0") || u.getJSONArray("good_at").contains(goodAt))
                && str(u, "school_name").contains(college) && str(u, "major_name").contains(major));
        return ok("result", page(found, p).stream().map(this::consultantView).collect(Collectors.toList()));
    }

    JSONObject consultantList(Map<String, String> p) {
        String type = arg(p, "type");
        return ok("consult", page(consultants(u -> anyOrEqual(type, u.getString("user_type"))), p).stream()
                .map(this::consultantView).collect(Collectors.toList()));
    }

    JSONObject consultInfo(Map<String, String> p) {
        JSONObject u = userArg(p, "user_id");
        if (!isConsultant(u)) throw new Fail("该用户不是咨询师");
        return ok("consult", List.of(consultantView(u)));
    }

    JSONObject answersBy(Map<String, String> p) {
        String id = userArg(p, "user_id").getString("id");
        return ok("answer", consultViews(page(newestFirst(consults.values(), c -> c.getString("user_id").equals(id)), p)));
    }

    JSONObject answerList(Map<String, String> p) {
        String type = need(p, "type");
        List<JSONObject> list;
        if (type.equals("1")) list = consultViews(newestFirst(consults.values(), c -> true));
        else if (type.equals("2")) list = questionViews(page(newestFirst(questions.values(), q -> true), p));
        else throw new Fail("类型错误");
        return ok("question", list, "answer", list);
    }

    JSONObject answerInfo(Map<String, String> p) {
        String type = arg(p, "type"), consultId = arg(p, "consult_id");
        if (type.equals("1")) {
            JSONObject c = consults.get(need(p, "consult_id"));
            return ok("info", c != null ? consultView(c) : questionView(question(consultId)));
        }
        if (type.equals("2")) return ok("info", questionView(question(need(p, "question_id"))));
        throw new Fail("类型错误");
    }

    // ---- asking, answering, adopting, flowers, comments ----

    JSONObject ask(Map<String, String> p) {
        String type = need(p, "type");
        JSONObject asker = userArg(p, "user_id"), q = newQuestion();
        if (type.equals("1")) {
            JSONObject to = userArg(p, "to_uid");
            if (!isConsultant(to)) throw new Fail("该用户不是咨询师");
            q.put("to_uid", to.getString("id"));
        } else if (type.equals("4")) {
            int coin;
            try {
                coin = Integer.parseInt(need(p, "pay_coin"));
            } catch (NumberFormatException e) {
                coin = 0;
            }
            if (coin <= 0) throw new Fail("悬赏金额无效");
            if (asker.getIntValue("coin") < coin) throw new Fail("上大学币不足");
            add(asker, "coin", -coin);
            q.put("pay_coin", String.valueOf(coin));
        } else {
            throw new Fail("提问类型错误");
        }
        q.put("cnt", need(p, "cnt"));
        q.put("id", String.valueOf(nextId++));
        q.put("user_id", asker.getString("id"));
        if (!arg(p, "cat").isEmpty()) q.put("cat", arg(p, "cat"));
        q.put("add_time", now());
        questions.put(q.getString("id"), q);
        return ok();
    }

    JSONObject askAdd(Map<String, String> p) {
        JSONObject q = question(need(p, "question_id"));
        String text = need(p, "add_cnt");
        if (!str(q, "question_add").isEmpty()) throw new Fail("已经追问过了");
        q.put("question_add", text);
        return ok();
    }

    /** answer_question and gotit_question. */
    JSONObject answer(Map<String, String> p) {
        JSONObject by = userArg(p, "user_id");
        if (!isConsultant(by)) throw new Fail("只有咨询师可以回答");
        JSONObject q = question(need(p, "question_id"));
        String text = need(p, "cnt");
        if (!answerable(q)) throw new Fail("该问题已不能回答");
        JSONObject c = new JSONObject(true);
        c.put("id", String.valueOf(nextId++));
        c.put("question_id", q.getString("id"));
        c.put("user_id", by.getString("id"));
        c.put("cnt", text);
        c.put("is_accept", "1");
        c.put("add_time", now());
        consults.put(c.getString("id"), c);
        return ok();
    }

    JSONObject accept(Map<String, String> p) {
        JSONObject asker = userArg(p, "user_id"), c = consults.get(need(p, "consult_id"));
        if (c == null) throw new Fail("回答不存在");
        JSONObject q = question(c.getString("question_id"));
        if (!q.getString("user_id").equals(asker.getString("id"))) throw new Fail("只有提问者可以采纳回答");
        if (adopted(q)) throw new Fail("该问题已采纳过回答");
        c.put("is_accept", "2");
        add(user(c.getString("user_id")), "coin", q.getIntValue("pay_coin"));
        return ok();
    }

    JSONObject giveFlower(Map<String, String> p) {
        if (!arg(p, "user_id").isEmpty()) userArg(p, "user_id");
        JSONObject to = userArg(p, "to_uid");
        add(to, "flower", 1);
        return ok("current_flower", to.getString("flower"));
    }

    JSONObject giveComment(Map<String, String> p) {
        JSONObject sender = userArg(p, "user_id"), c = consults.get(need(p, "consult_id"));
        if (c == null) throw new Fail("回答不存在");
        if (!question(c.getString("question_id")).getString("user_id").equals(sender.getString("id")))
            throw new Fail("只有提问者可以评价");
        if (commentOn(c.getString("id")) != null) throw new Fail("已经评价过了");
        String score = arg(p, "score").isEmpty() ? "5" : arg(p, "score"), content = need(p, "content");
        try {
            float s = Float.parseFloat(score);
            if (s < 0 || s > 5) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Fail("评分无效");
        }
        JSONObject cm = new JSONObject(true);
        cm.put("consult_id", c.getString("id"));
        cm.put("user_id", sender.getString("id"));
        cm.put("to_uid", c.getString("user_id"));
        cm.put("score", score);
        cm.put("content", content);
        cm.put("add_time", now());
        comments.add(cm);
        return ok();
    }
}
