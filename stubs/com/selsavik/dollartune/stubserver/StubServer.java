// Stand-in for the app's own backend, which can't be had here. A small HTTP server on 127.0.0.1
// that keeps everything in memory, starting from a JSON data file; "{base}" in the file stands for
// its own address, so media paths point at its /media/ folder (media/ beside the data file). Each
// call is a form POST to /<call> answered with JSON {"status":"success", ...} or
// {"status":"error","message":...}. There is no SMS gateway: sendOtp prints the SMS it would send.
// Run: StubServer <port> <data file>.
package com.selsavik.dollartune.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Every request goes through serve, which returns only files lying directly in the media folder
 * (anything else gets a 404 with an empty body) and otherwise decodes the URL-encoded body into a
 * form map for the synchronized call method, turning an IllegalArgumentException or JSONException
 * into an error answer. sendOtp comes first: on a number's first use it creates a user with the
 * next id (U1, U2, ...) and starting offer lists copied from the data file, then stores a fresh
 * six-digit OTP that verifyOtp checks and removes. Apart from sendOtp, verifyOtp and the state,
 * age-group and city lists, each call needs a userId that sendOtp created. subscribeOffer with
 * item type 5 puts a campaign in earning on the first call and moves it to earned on the second,
 * while other types go straight to completed; both subscribe calls add the campaign's RewardPoints
 * to the user's points, and getOffers lists only campaigns that are in none of the three lists.
 */
public class StubServer {

    private final HttpServer http;
    private final JSONObject data;
    private final File mediaDir;
    private final Map<String, JSONObject> usersByMobile = new HashMap<>();
    private final Map<String, JSONObject> usersById = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Every SMS that a gateway would have sent, in order. */
    public final List<String> sentSms = new ArrayList<>();

    public StubServer(int port, File dataFile) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = new JSONObject(text.replace("{base}", baseUrl()));
        mediaDir = new File(dataFile.getParentFile(), "media");
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Stand-in server at " + server.baseUrl());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The user with this mobile number (id, points, completed, earning, earned, plays...), or null. */
    public synchronized JSONObject user(String mobileNumber) {
        return usersByMobile.get(mobileNumber);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        String type = "application/json";
        if (path.startsWith("/media/")) {
            File file = new File(mediaDir, path.substring("/media/".length()));
            if (file.isFile() && file.getParentFile().equals(mediaDir)) {
                body = Files.readAllBytes(file.toPath());
                type = "application/octet-stream";
            } else {
                body = new byte[0];
                code = 404;
            }
        } else {
            Map<String, String> form = new HashMap<>();
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String query = scanner.hasNext() ? scanner.next() : "";
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JSONObject answer;
            try {
                answer = call(path.substring(1), form).put("status", "success");
            } catch (IllegalArgumentException | JSONException e) {
                answer = new JSONObject();
                try {
                    answer.put("status", "error").put("message", e.getMessage());
                } catch (JSONException ignored) {
                }
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject call(String call, Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject();
        if (call.equals("sendOtp")) {
            String mobile = field(form, "mobileNumber");
            if (!mobile.matches("[0-9]{10}")) {
                throw new IllegalArgumentException("Invalid mobile number");
            }
            JSONObject user = usersByMobile.get(mobile);
            if (user == null) {
                user = new JSONObject().put("userId", "U" + (usersByMobile.size() + 1)).put("mobileNumber", mobile).put("points", 0)
                        .put("completed", copy("completedOffers")).put("earning", copy("earningOffers"))
                        .put("earned", copy("earnedOffers")).put("ringtonePlays", new JSONArray()).put("callMe", new JSONArray());
                usersByMobile.put(mobile, user);
                usersById.put(user.getString("userId"), user);
            }
            String otp = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
            user.put("otp", otp);
            String sms = "SMS from DLTUNE to " + mobile + ": Your DollarTune OTP is " + otp;
            sentSms.add(sms);
            System.out.println(sms);
            return answer;
        }
        if (call.equals("verifyOtp")) {
            JSONObject user = usersByMobile.get(field(form, "mobileNumber"));
            if (user == null) {
                throw new IllegalArgumentException("Unknown user");
            }
            if (!user.optString("otp").equals(field(form, "otp"))) {
                throw new IllegalArgumentException("Wrong OTP");
            }
            user.remove("otp");
            return answer.put("userId", user.getString("userId"));
        }
        if (call.equals("getStates")) {
            return answer.put("states", data.optJSONArray("states"));
        }
        if (call.equals("getAgeGroups")) {
            return answer.put("ageGroups", data.optJSONArray("ageGroups"));
        }
        if (call.equals("getCities")) {
            String stateID = field(form, "stateID");
            JSONArray cities = new JSONArray();
            JSONArray all = data.optJSONArray("cities");
            for (int i = 0; all != null && i < all.length(); i++) {
                if (all.getJSONObject(i).optString("StateID").equals(stateID)) {
                    cities.put(all.getJSONObject(i));
                }
            }
            return answer.put("cities", cities);
        }

        JSONObject user = usersById.get(field(form, "userId"));
        if (user == null) {
            throw new IllegalArgumentException("Unknown user");
        }
        switch (call) {
            case "getOffers":
                return answer.put("ads", notTaken(user, "ads")).put("apps", notTaken(user, "apps"));
            case "getCompletedOffers":
                return answer.put("offers", user.getJSONArray("completed"));
            case "getAppOffers":
                return answer.put("earning", user.getJSONArray("earning")).put("earned", user.getJSONArray("earned"));
            case "getRedeemHistory":
                return answer.put("transactions", data.optJSONArray("redeemHistory"));
            case "getReferrers":
                return answer.put("referrers", data.optJSONArray("referrers"));
            case "updateProfile":
                user.put("profile", new JSONObject().put("ageGroupID", field(form, "ageGroupID"))
                        .put("stateID", field(form, "stateID")).put("cityID", field(form, "cityID")));
                return answer;
            case "callMe": {
                JSONObject offer = campaign(field(form, "campaignID"), "ads", "apps");
                user.getJSONArray("callMe").put(new JSONObject().put("CampaignID", offer.getString("CampaignID"))
                        .put("itemDetailId", field(form, "itemDetailId")).put("itemTypeId", field(form, "itemTypeId")));
                return answer;
            }
            case "subscribeRingtone": {
                JSONObject ringtone = campaign(field(form, "campaignID"), "ringtones");
                user.getJSONArray("ringtonePlays").put(new JSONObject().put("CampaignID", ringtone.getString("CampaignID"))
                        .put("playedDate", field(form, "playedDate")));
                return credit(user, ringtone, answer);
            }
            case "subscribeOffer": {
                field(form, "itemDetailId");
                JSONObject offer = campaign(field(form, "campaignID"), "ads", "apps");
                String campaignID = offer.getString("CampaignID");
                if (indexOf(user.getJSONArray("completed"), campaignID) >= 0 || indexOf(user.getJSONArray("earned"), campaignID) >= 0) {
                    throw new IllegalArgumentException("Offer already completed");
                }
                if (!field(form, "itemTypeId").equals("5")) {
                    user.getJSONArray("completed").put(offer);
                } else if (indexOf(user.getJSONArray("earning"), campaignID) < 0) {
                    user.getJSONArray("earning").put(offer);
                } else {
                    user.getJSONArray("earning").remove(indexOf(user.getJSONArray("earning"), campaignID));
                    user.getJSONArray("earned").put(offer);
                }
                return credit(user, offer, answer);
            }
            default:
                throw new IllegalArgumentException("Unknown call: " + call);
        }
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing field: " + name);
        }
        return value;
    }

    private JSONArray copy(String key) throws JSONException {
        return new JSONArray(data.optJSONArray(key) == null ? "[]" : data.getJSONArray(key).toString());
    }

    private static int indexOf(JSONArray offers, String campaignID) throws JSONException {
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).optString("CampaignID").equals(campaignID)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject campaign(String campaignID, String... keys) throws JSONException {
        for (String key : keys) {
            JSONArray offers = data.optJSONArray(key);
            int index = offers == null ? -1 : indexOf(offers, campaignID);
            if (index >= 0) {
                return offers.getJSONObject(index);
            }
        }
        throw new IllegalArgumentException("Unknown campaign: " + campaignID);
    }

    private JSONArray notTaken(JSONObject user, String key) throws JSONException {
        JSONArray offers = new JSONArray();
        JSONArray all = data.optJSONArray(key);
        for (int i = 0; all != null && i < all.length(); i++) {
            String campaignID = all.getJSONObject(i).optString("CampaignID");
            if (indexOf(user.getJSONArray("completed"), campaignID) < 0 && indexOf(user.getJSONArray("earning"), campaignID) < 0
                    && indexOf(user.getJSONArray("earned"), campaignID) < 0) {
                offers.put(all.getJSONObject(i));
            }
        }
        return offers;
    }

    private static JSONObject credit(JSONObject user, JSONObject offer, JSONObject answer) throws JSONException {
        user.put("points", user.getInt("points") + offer.optInt("RewardPoints"));
        return answer.put("points", user.getInt("points"));
    }
}
