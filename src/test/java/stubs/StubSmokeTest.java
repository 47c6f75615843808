package stubs;

import static org.junit.Assert.assertEquals;

import com.weltero.silla_abookn.kisa;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// throw-away check of the stub server (to be deleted)
@RunWith(RobolectricTestRunner.class)
public class StubSmokeTest {
	static SchoolServer server;
	String cookie;

	@BeforeClass public static void up() throws Exception { server = SchoolServer.start(18931); }
	@AfterClass public static void down() { server.stop(); }

	JSONObject call(String ep, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18931/" + ep).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(json == null ? new byte[0] : ("en_key=" + URLEncoder.encode(new kisa().sencrypt(json), "UTF-8")).getBytes());
		String sc = c.getHeaderField("Set-Cookie");
		if (sc != null) cookie = sc.split(";")[0];
		return new JSONObject(new kisa().sdecrypt(new String(c.getInputStream().readAllBytes())));
	}

	String xmsg(JSONObject o) throws Exception { return o.getJSONObject("base").getString("xmsg"); }

	@Test public void flow() throws Exception {
		assertEquals("NoLogin", xmsg(call("en_m_my_push_info", null)));
		assertEquals("LoginFail", xmsg(call("en_login", "{\"strValue\":\"prof1\",\"strValue2\":\"x\"}")));
		assertEquals("Ok", xmsg(call("en_login", "{\"strValue\":\"prof1\",\"strValue2\":\"prof1pw\"}")));
		JSONObject sent = call("en_m_mbs_send_message_with_schedule", "{\"idList\":[\"stu2\"],\"send_id\":\"prof1\",\"send_phone_num\":\"01022220001\",\"kind\":\"2\",\"isMMS\":\"0\",\"reply\":\"1\",\"push_contents\":\"안녕\",\"sms_contents\":\"안녕\"}");
		JSONObject info = sent.getJSONObject("result").getJSONObject("push_Info");
		String num = info.getString("push_info_num");
		assertEquals("강도윤", new JSONArray(info.getString("receiver_list")).getString(0));
		assertEquals("0", call("en_m_my_sended_push_info_detail_count", "{\"longValue\":\"" + num + "\"}").getJSONObject("result").getString("count"));
		cookie = null;
		call("en_login", "{\"strValue\":\"stu2\",\"strValue2\":\"stu2pw\"}");
		JSONArray box = call("en_m_my_push_info", null).getJSONObject("result").getJSONArray("push_Info_List");
		JSONObject last = box.getJSONObject(box.length() - 1);
		assertEquals(num, last.getString("push_info_num"));
		assertEquals("prof1", last.getString("sugang_student_id"));
		assertEquals("Ok", xmsg(call("en_m_read_push_info", "{\"longValue\":\"" + num + "\"}")));
		assertEquals("AlreadyExists", call("en_m_read_push_info", "{\"longValue\":\"" + num + "\"}").getJSONObject("base").getString("alpha"));
		cookie = null;
		call("en_login", "{\"strValue\":\"prof1\",\"strValue2\":\"prof1pw\"}");
		assertEquals("1", call("en_m_my_sended_push_info_detail_count", "{\"longValue\":\"" + num + "\"}").getJSONObject("result").getString("count"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18931/en_m_message_file_download/501").openConnection();
		assertEquals("image/png", c.getContentType());
		assertEquals(0x89, c.getInputStream().read());
	}
}
