package schoolserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stub server's sign-in (rest/auth), over HTTP as the app calls it. */
public class SchoolServerTest {
    private SchoolServer server;

    @Before
    public void start() throws IOException {
        server = new SchoolServer(0);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder("__platform__=mobile");
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        boolean get = method.equals("GET");
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/" + path + (get ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static boolean hasMenu(JsonObject profile, String name) {
        for (JsonElement m : profile.getAsJsonObject("school").getAsJsonObject("app_settings").getAsJsonArray("menus")) {
            if (name.equals(m.getAsJsonObject().get("name").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginIsRefusedWithAWrongPassword() throws IOException {
        JsonObject answer = call("POST", "rest/auth/login", "username", "student", "password", "wrong");
        assertTrue(answer.get("error").getAsBoolean());
        assertEquals(100, answer.get("code").getAsInt());
    }

    @Test
    public void loginGivesAProfileThatTheTokenReadsAgain() throws IOException {
        JsonObject login = call("POST", "rest/auth/login", "username", "student", "password", "student123");
        assertEquals("student", login.get("user_type").getAsString());
        assertTrue(login.get("verified").getAsBoolean());
        assertTrue(login.get("inst_settings").getAsString().contains("DEMO"));
        assertTrue(hasMenu(login, "Profile"));
        String token = login.get("token").getAsString();

        JsonObject profile = call("GET", "rest/auth/profile", "__token__", token);
        assertEquals(login.get("user_pk"), profile.get("user_pk"));
        assertEquals("VIII", profile.get("class_name").getAsString());
        assertEquals(token, profile.get("token").getAsString());
    }

    @Test
    public void anUnknownTokenAnswersCode101() throws IOException {
        JsonObject answer = call("GET", "rest/auth/profile", "__token__", "no-such-token");
        assertTrue(answer.get("error").getAsBoolean());
        assertEquals(101, answer.get("code").getAsInt());
    }

    @Test
    public void aParentsChildSignsInThroughTheOtp() throws IOException {
        JsonObject login = call("POST", "rest/auth/login", "username", "REG1002", "password", "parent123");
        assertFalse(login.get("verified").getAsBoolean());
        String token = login.get("token").getAsString();
        String otp = server.otpFor(token);
        assertNotNull(otp);
        assertEquals(otp, server.lastOtp());

        String wrong = otp.equals("000000") ? "111111" : "000000";
        assertNotEquals(otp, wrong);
        JsonObject refused = call("POST", "rest/auth/verify_otp", "__token__", token, "otp", wrong);
        assertEquals(102, refused.get("code").getAsInt());

        JsonObject verified = call("POST", "rest/auth/verify_otp", "__token__", token, "otp", otp);
        assertFalse(verified.get("error").getAsBoolean());
        assertTrue(call("GET", "rest/auth/profile", "__token__", token).get("verified").getAsBoolean());
    }
}
