/*
 * Stand-in for the school's message server, for the tests and the start runner (the real server
 * can't be had). A JDK HttpServer on 127.0.0.1 that does the server's work on the data file
 * stubs/school.json (read once per start, then kept and changed in memory only). Every reply is
 * computed from that state and the request; bodies are encrypted with the app's own kisa cipher
 * (which needs android.util.Base64, so run it inside Robolectric or with android-all on the path).
 *
 * Accounts (id / password, studentgubun, device, phone):
 *   staff1 / staff1pw  0 staff      push (A)  01011110001
 *   staff2 / staff2pw  0 staff      SMS only  01011110002  (small quota: push 3, sms 1)
 *   prof1  / prof1pw   2 professor  push (A)  01022220001
 *   prof2  / prof2pw   2 professor  SMS only  01022220002
 *   stu1   / stu1pw    1 student    push (A)  01033330001
 *   stu2   / stu2pw    1 student    push (A)  01033330002
 *   stu3   / stu3pw    1 student    SMS only  01033330003
 *
 * Protocol: form post, field en_key = kisa.sencrypt(JSON) (or no body); reply body =
 * sencrypt({"base":{"xmsg","alpha"},"result":{...}}). en_login sets the JSESSIONID cookie that
 * every data endpoint needs (else xmsg "NoLogin"). messagetargetlist answers {"xidedu":{...},
 * "rollbookuser":[...]}; en_m_message_file_download/<push_file_num> answers the raw file bytes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weltero.silla_abookn.kisa;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SchoolServer {
	public static final String DATA_FILE = "stubs/school.json";

	private final HttpServer http;
	private final kisa cipher = new kisa();
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final JSONObject organization;
	private final JSONArray courses, phones, messages;
	private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> user id

	/** Starts a server on 127.0.0.1:port with a fresh state from stubs/school.json. */
	public static SchoolServer start(int port) throws IOException {
		SchoolServer s = new SchoolServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18931);
		System.out.println("school stub server on 127.0.0.1:" + (args.length > 0 ? args[0] : "18931"));
	}

	public void stop() {
		http.stop(0);
	}

	private SchoolServer(HttpServer http) throws IOException {
		this.http = http;
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
			JSONArray u = data.getJSONArray("users");
			for (int i = 0; i < u.length(); i++) users.put(u.getJSONObject(i).getString("id"), u.getJSONObject(i));
			organization = data.getJSONObject("organization");
			courses = data.getJSONArray("courses");
			phones = data.getJSONArray("phones");
			messages = data.getJSONArray("messages");
		} catch (Exception e) {
			http.stop(0);
			throw new IOException("bad data file " + DATA_FILE + ": " + e, e);
		}
		http.createContext("/", this::handle);
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("en_m_message_file_download/")) {
				download(ex, path.substring(path.indexOf('/') + 1));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			JSONObject req = parseForm(new String(body, StandardCharsets.UTF_8));
			String user = sessionUser(ex);
			JSONObject reply;
			if (path.equals("en_login")) reply = login(ex, req);
			else if (path.equals("messagetargetlist")) reply = targetList(user);
			else if (user == null && isEndpoint(path)) reply = answer("NoLogin", "로그인이 필요합니다.", null);
			else reply = user == null ? null : dispatch(path, user, req);
			if (reply == null) {
				respond(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			respond(ex, 200, "text/plain; charset=UTF-8", cipher.sencrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			respond(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The decrypted en_key JSON of a url-encoded form, or null when there is none. */
	private JSONObject parseForm(String body) throws Exception {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0 || !URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("en_key")) continue;
			String plain = cipher.sdecrypt(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			if (plain.isEmpty()) return null;
			try {
				return new JSONObject(plain);
			} catch (Exception notJson) {
				return null;
			}
		}
		return null;
	}

	private String sessionUser(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers == null) return null;
		for (String header : headers)
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
			}
		return null;
	}

	private static boolean isEndpoint(String path) {
		return path.startsWith("en_m_") || path.startsWith("en_p_");
	}

	private static JSONObject answer(String xmsg, String alpha, JSONObject result) throws Exception {
		return new JSONObject().put("base", new JSONObject().put("xmsg", xmsg).put("alpha", alpha))
				.put("result", result == null ? new JSONObject() : result);
	}

	private static JSONObject ok(String key, Object value) throws Exception {
		return answer("Ok", "", new JSONObject().put(key, value));
	}

	private static JSONObject paramError(String alpha) throws Exception {
		return answer("ParamError", alpha, null);
	}

	// ---------------------------------------------------------------- endpoints

	private JSONObject dispatch(String path, String user, JSONObject req) throws Exception {
		switch (path) {
			case "en_m_my_mbs_user_max": return ok("mbs_user_max", quota(user));
			case "en_m_my_push_info": return ok("push_Info_List", received(user));
			case "en_m_my_sended_push_info": return ok("push_Info_List", sent(user));
			case "en_p_mbs_get_phone": return ok("phoneList", phones);
			case "en_m_my_address_with_sms_all_list": return ok("ps_user_addr_smsList", addressBook(user));
			case "en_m_my_sugang_info": return ok("my_SuGang_Stu_List", taughtCourses(user));
			case "en_m_mbs_send_message_with_schedule":
			case "en_m_mbs_send_sms_param_for_dy":
			case "en_m_mbs_send_message_and_sms_dy":
			case "en_m_read_push_info":
			case "en_m_read_push_info_multi":
			case "en_m_my_sended_push_info_detail_count":
			case "en_m_organization_detail_list":
			case "en_m_organization_map_list":
				if (req == null) return paramError("RequestBody is null");
				break;
			default:
				return null;
		}
		switch (path) {
			case "en_m_mbs_send_message_with_schedule": return send(user, req, true, false);
			case "en_m_mbs_send_sms_param_for_dy": return send(user, req, false, true);
			case "en_m_mbs_send_message_and_sms_dy": return send(user, req, true, true);
			case "en_m_read_push_info":
				return read(user, req.has("longValue") ? new JSONArray().put(req.get("longValue")) : null);
			case "en_m_read_push_info_multi": return read(user, req.optJSONArray("bigintList"));
			case "en_m_my_sended_push_info_detail_count": return readCount(user, req);
			case "en_m_organization_detail_list": return userDetails(req.optJSONArray("strList"));
			default: return organizationMap(req.optJSONArray("push_OrganizationList"));
		}
	}

	private JSONObject login(HttpExchange ex, JSONObject req) throws Exception {
		if (req == null) return paramError("RequestBody is null");
		JSONObject u = users.get(req.optString("strValue"));
		if (u == null || !u.getString("password").equals(req.optString("strValue2")))
			return answer("LoginFail", "아이디 또는 비밀번호가 일치하지 않습니다.", null);
		String id = u.getString("id"), sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, id);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		JSONObject user = new JSONObject().put("user_id", id).put("user_name", u.getString("name"))
				.put("phone_num", u.getString("phone")).put("studentgubun", u.getInt("studentgubun"))
				.put("device_id", u.isNull("device") ? "" : "device-" + id);
		JSONObject org = new JSONObject();
		for (String k : new String[]{"organization_name", "organization_code", "org_gubun", "org_status", "org_grade", "org_class"})
			org.put(k, organization.getString(k));
		JSONArray subjects = new JSONArray();
		for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			if (contains(c.getJSONArray("students"), id))
				subjects.put(new JSONObject().put("sugang_code", c.getString("sugang_code")).put("sugang_name", c.getString("sugang_name"))
						.put("professor_id", c.getString("professor")).put("professor_name", name(c.getString("professor"))));
		}
		return answer("Ok", "", new JSONObject().put("user", user).put("organization", org).put("subjectList", subjects));
	}

	/** Limits from the data, sent counts from the stored messages. */
	private JSONObject quota(String user) throws Exception {
		int push = 0, sms = 0, lms = 0, mms = 0;
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (!m.getString("sender").equals(user)) continue;
			push += m.getJSONArray("receivers").length();
			int n = m.getJSONArray("sms").length();
			String type = m.optString("sms_type", "SMS");
			if (type.equals("MMS")) mms += n;
			else if (type.equals("LMS")) lms += n;
			else sms += n;
		}
		JSONObject max = users.get(user).getJSONObject("quota");
		return new JSONObject()
				.put("max_push", "" + max.getInt("max_push")).put("snd_push", "" + push)
				.put("max_sms", "" + max.getInt("max_sms")).put("snd_sms", "" + sms)
				.put("max_lms", "" + max.getInt("max_lms")).put("snd_lms", "" + lms)
				.put("max_mms", "" + max.getInt("max_mms")).put("snd_mms", "" + mms);
	}

	/** A message as the app's lists read it; who = the other side's id and name. */
	private JSONObject entry(JSONObject m, String whoId, String whoName) throws Exception {
		JSONArray files = new JSONArray(), stored = m.optJSONArray("files");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			JSONObject f = stored.getJSONObject(i);
			files.put(new JSONObject().put("push_info_num", m.getLong("push_info_num")).put("push_file_num", f.getLong("push_file_num"))
					.put("foreign_str", f.getString("foreign_str")).put("file_type", f.getString("file_type"))
					.put("file_name", f.getString("file_name")).put("file_status", f.getString("file_status")));
		}
		return new JSONObject().put("push_info_num", m.getLong("push_info_num")).put("i_stamp", m.getString("i_stamp"))
				.put("sugang_student_id", whoId).put("sugang_student_name", whoName)
				.put("push_contents", m.getString("contents")).put("reply", m.getString("reply")).put("kind", m.getString("kind"))
				.put("send_phone_num", m.getString("send_phone_num")).put("fileList", files);
	}

	/** The messages the user received and has not read yet. */
	private JSONArray received(String user) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (contains(m.getJSONArray("receivers"), user) && !contains(m.getJSONArray("read_by"), user))
				list.put(entry(m, m.getString("sender"), name(m.getString("sender"))));
		}
		return list;
	}

	/** Receivers as the app's send stores its room: push ids then SMS phones, names likewise, comma-joined. */
	private JSONArray sent(String user) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			if (!m.getString("sender").equals(user)) continue;
			StringBuilder ids = new StringBuilder(), names = new StringBuilder();
			JSONArray r = m.getJSONArray("receivers"), sms = m.getJSONArray("sms");
			for (int k = 0; k < r.length(); k++) {
				join(ids, r.getString(k));
				join(names, name(r.getString(k)));
			}
			for (int k = 0; k < sms.length(); k++) {
				join(ids, sms.getJSONObject(k).getString("phone"));
				join(names, sms.getJSONObject(k).getString("name"));
			}
			list.put(entry(m, ids.toString(), names.toString()).put("push_count", r.length())
					.put("read_count", m.getJSONArray("read_by").length()));
		}
		return list;
	}

	private static void join(StringBuilder sb, String s) {
		sb.append(sb.length() == 0 ? "" : ",").append(s);
	}

	private JSONObject send(String user, JSONObject req, boolean push, boolean sms) throws Exception {
		JSONArray ids = push ? req.optJSONArray("idList") : new JSONArray();
		JSONArray phoneList = sms ? req.optJSONArray("phoneList") : new JSONArray(), nameList = sms ? req.optJSONArray("strList") : new JSONArray();
		if (ids == null || push && ids.length() == 0) return paramError("check idList");
		for (int i = 0; i < ids.length(); i++) if (!users.containsKey(ids.optString(i))) return paramError("check idList");
		String text = req.optString(push ? "push_contents" : "sms_contents");
		if (sms && (phoneList == null || nameList == null || phoneList.length() == 0 || phoneList.length() != nameList.length()))
			return paramError("check param fail");
		if (text.isEmpty() || req.optString("kind").isEmpty() || req.optString("reply").isEmpty() || !req.has("send_phone_num"))
			return paramError("check param fail");
		String tel = req.getString("send_phone_num");
		if (!tel.replace("-", "").matches("[0-9]+")) return paramError("send_phone_num must be number");
		// the member picker sends a known user's id in place of an SMS receiver's phone
		for (int i = 0; i < phoneList.length(); i++)
			if (!users.containsKey(phoneList.getString(i)) && !phoneList.getString(i).replace("-", "").matches("[0-9]+")) return paramError("check param fail");
		String smsText = req.optString("sms_contents", text);
		int bytes = 0;
		for (char c : smsText.toCharArray()) bytes += c < 128 ? 1 : 2;
		String type = "1".equals(req.optString("isMMS")) ? "MMS" : bytes > 90 ? "LMS" : "SMS";
		JSONObject q = quota(user);
		String key = type.toLowerCase(Locale.US);
		if (Integer.parseInt(q.getString("snd_push")) + ids.length() > Integer.parseInt(q.getString("max_push"))
				|| Integer.parseInt(q.getString("snd_" + key)) + phoneList.length() > Integer.parseInt(q.getString("max_" + key)))
			return answer("ParamError", "send count over max", null);

		long num = 1;
		for (int i = 0; i < messages.length(); i++) num = Math.max(num, messages.getJSONObject(i).getLong("push_info_num") + 1);
		JSONArray receivers = new JSONArray(), smsTo = new JSONArray(), names = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			receivers.put(ids.getString(i));
			names.put(name(ids.getString(i)));
		}
		for (int i = 0; i < phoneList.length(); i++) {
			smsTo.put(new JSONObject().put("name", nameList.getString(i)).put("phone", phoneList.getString(i)));
			names.put(nameList.getString(i));
		}
		String stamp = new SimpleDateFormat("MMM dd, yyyy, h:mm:ss a", Locale.US).format(new Date());
		messages.put(new JSONObject().put("push_info_num", num).put("sender", user).put("receivers", receivers).put("sms", smsTo)
				.put("kind", req.getString("kind")).put("reply", req.getString("reply")).put("contents", text)
				.put("subject", req.optString("SUBJECT")).put("sms_type", type).put("i_stamp", stamp)
				.put("send_phone_num", tel).put("read_by", new JSONArray()));
		// receiver_list is the JSON text of the names array: the app reads it with getString
		return ok("push_Info", new JSONObject().put("push_info_num", num).put("i_stamp", stamp)
				.put("receiver_list", names.toString()).put("push_count", receivers.length()));
	}

	private JSONObject read(String user, JSONArray nums) throws Exception {
		if (nums == null || nums.length() == 0) return paramError("check param fail");
		JSONObject[] found = new JSONObject[nums.length()];
		for (int i = 0; i < nums.length(); i++) {
			found[i] = message(nums.get(i));
			if (found[i] == null || !contains(found[i].getJSONArray("receivers"), user)) return paramError("check param fail");
		}
		int marked = 0;
		for (JSONObject m : found)
			if (!contains(m.getJSONArray("read_by"), user)) {
				m.getJSONArray("read_by").put(user);
				marked++;
			}
		if (marked == 0) return answer("Fail", "AlreadyExists", null);
		return ok("count", marked);
	}

	private JSONObject readCount(String user, JSONObject req) throws Exception {
		JSONObject m = message(req.opt("longValue"));
		if (m == null || !m.getString("sender").equals(user)) return paramError("check param fail");
		return answer("Ok", "", new JSONObject().put("count", m.getJSONArray("read_by").length())
				.put("push_count", m.getJSONArray("receivers").length()));
	}

	private JSONObject userDetails(JSONArray ids) throws Exception {
		if (ids == null) return paramError("check param fail");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject u = users.get(ids.optString(i));
			if (u == null) continue;
			JSONObject device = u.optJSONObject("device");
			list.put(new JSONObject().put("sugang_student_id", u.getString("id")).put("sugang_student_name", u.getString("name"))
					.put("phone_num", u.getString("phone"))
					.put("device_Info", device == null ? JSONObject.NULL : new JSONObject().put("device_gubun", device.getString("device_gubun"))));
		}
		return ok("push_Target_User_IdAndNameList", list);
	}

	private JSONObject organizationMap(JSONArray wanted) throws Exception {
		if (wanted == null || wanted.length() == 0) return paramError("check param fail");
		JSONArray orgs = new JSONArray();
		for (int i = 0; i < wanted.length(); i++) {
			String code = wanted.getJSONObject(i).optString("organization_code");
			JSONArray members = new JSONArray();
			if (code.equals(organization.getString("organization_code"))) {
				JSONArray ids = organization.getJSONArray("members");
				for (int k = 0; k < ids.length(); k++)
					members.put(new JSONObject().put("ps_id", ids.getString(k)).put("ps_name", name(ids.getString(k))));
			}
			orgs.put(new JSONObject().put("organization_code", code).put("push_Target_User_IdAndNameList", members));
		}
		return ok("user_Push_Organization_Wrap", new JSONObject().put("push_OrganizationList", orgs));
	}

	private JSONArray addressBook(String user) throws Exception {
		JSONArray list = new JSONArray(), groups = users.get(user).getJSONArray("address_book");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			list.put(new JSONObject().put("group_name", g.getString("group_name")).put("addr_detail",
					new JSONObject().put("id_list", g.getJSONArray("id_list")).put("sms_list", g.getJSONArray("sms_list"))));
		}
		return list;
	}

	private JSONArray taughtCourses(String user) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			if (!c.getString("professor").equals(user)) continue;
			JSONArray students = new JSONArray(), ids = c.getJSONArray("students");
			for (int k = 0; k < ids.length(); k++) {
				JSONObject s = users.get(ids.getString(k)), device = s.optJSONObject("device");
				students.put(new JSONObject().put("sugang_user_id", s.getString("id")).put("sugang_user_name", s.getString("name"))
						.put("device_gubun", device == null ? JSONObject.NULL : device.getString("device_gubun")));
			}
			list.put(new JSONObject().put("sugang_year", c.getString("year")).put("sugang_semester", c.getString("semester"))
					.put("sugang_sub_code", c.getString("sugang_code")).put("sugang_sub_name", c.getString("sugang_name"))
					.put("sugang_class", c.getString("class")).put("sugang_user_id", user).put("sugang_user_name", name(user))
					.put("sugang_sub_code2", c.getString("sugang_code") + "-" + c.getString("class"))
					.put("row_count", "" + ids.length()).put("gubun", "SUGANG").put("row_number_1", "" + (list.length() + 1))
					.put("studentList", students));
		}
		return list;
	}

	private JSONObject targetList(String user) throws Exception {
		if (user == null) return new JSONObject().put("xidedu", new JSONObject().put("xmsg", "NoLogin").put("alpha", "로그인이 필요합니다."));
		JSONArray rollbook = new JSONArray();
		for (int i = 0; i < courses.length(); i++) {
			JSONObject c = courses.getJSONObject(i);
			if (!c.getString("professor").equals(user)) continue;
			JSONArray students = new JSONArray(), ids = c.getJSONArray("students");
			for (int k = 0; k < ids.length(); k++)
				students.put(new JSONObject().put("sugang_student_id", ids.getString(k)).put("sugang_student_name", name(ids.getString(k))));
			rollbook.put(new JSONObject().put("sugangInfo", new JSONObject().put("sugang_name", c.getString("sugang_name"))
					.put("sugang_code", c.getString("sugang_code"))).put("sugangStudentInfoList", students));
		}
		return new JSONObject().put("xidedu", new JSONObject().put("xmsg", "Ok").put("alpha", "")).put("rollbookuser", rollbook);
	}

	/** Attachment bytes, not encrypted; no session needed (the picture loaders carry no cookie). */
	private void download(HttpExchange ex, String fileNum) throws Exception {
		for (int i = 0; i < messages.length(); i++) {
			JSONArray files = messages.getJSONObject(i).optJSONArray("files");
			for (int k = 0; files != null && k < files.length(); k++) {
				JSONObject f = files.getJSONObject(k);
				if (String.valueOf(f.getLong("push_file_num")).equals(fileNum)) {
					respond(ex, 200, f.getString("file_type"), Base64.getDecoder().decode(f.getString("data")));
					return;
				}
			}
		}
		respond(ex, 404, "text/plain", ("no file " + fileNum).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject message(Object num) throws Exception {
		long n;
		try {
			n = Long.parseLong(String.valueOf(num).trim());
		} catch (NumberFormatException e) {
			return null;
		}
		for (int i = 0; i < messages.length(); i++)
			if (messages.getJSONObject(i).getLong("push_info_num") == n) return messages.getJSONObject(i);
		return null;
	}

	private String name(String id) throws Exception {
		JSONObject u = users.get(id);
		return u == null ? id : u.getString("name");
	}

	private static boolean contains(JSONArray a, String s) {
		for (int i = 0; i < a.length(); i++) if (s.equals(a.optString(i))) return true;
		return false;
	}
}
