// Stand-in for Branch's link service (api2.branch.io), served by StandInServer under /branch/: the Branch SDK's requests reach it over
// plain HTTP through the test support's BranchRemoteInterface. It keeps each link it makes with the data it was given, opens a session
// that carries one of its links with that link's data, and answers the SDK's other calls with what the SDK needs to go on.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

class BranchLinks {
    private final Supplier<String> base;                                    // http://127.0.0.1:<port>/branch/
    private final Map<String, JsonObject> links = new LinkedHashMap<>();    // link -> the data it was made with
    private int nextId = 0;

    BranchLinks(Supplier<String> base) { this.base = base; }

    /** The data a link was made with, or null for an address this service didn't make. */
    JsonObject link(String url) { JsonObject d = links.get(url); return d == null ? null : d.deepCopy(); }

    /** Answers the SDK's request at path (e.g. "v1/url", "v1/install") with body b. */
    JsonObject answer(String path, JsonObject b) {
        switch (path) {
            case "v1/url": {
                String url = base.get() + "l/" + (++nextId);
                JsonObject data = b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data").deepCopy() : new JsonObject();
                for (String k : List.of("feature", "channel", "stage", "campaign", "alias", "tags"))
                    if (b.has(k) && !b.get(k).isJsonNull()) data.add("~" + k, b.get(k));
                links.put(url, data);
                JsonObject r = new JsonObject();
                r.addProperty("url", url);
                return r;
            }
            case "v1/install":
            case "v1/open": {
                String link = null;
                for (String k : List.of("android_app_link_url", "external_intent_uri"))
                    if (link == null && b.has(k) && links.containsKey(b.get(k).getAsString())) link = b.get(k).getAsString();
                JsonObject data = link == null ? new JsonObject() : links.get(link).deepCopy();
                data.addProperty("+clicked_branch_link", link != null);
                data.addProperty("+is_first_session", path.equals("v1/install"));
                if (link != null) data.addProperty("~referring_link", link);
                JsonObject r = session(b);
                r.addProperty("data", data.toString());
                return r;
            }
            case "v1/profile":
            case "v1/logout":
                return session(b);
            default:
                return new JsonObject();
        }
    }

    /** A session for the device the request names (a new one on the first request), as the SDK keeps it. */
    private JsonObject session(JsonObject b) {
        String identity = text(b.get("identity_id")), device = text(b.get("device_fingerprint_id"));
        if (identity == null) identity = "id-" + (++nextId);
        JsonObject r = new JsonObject();
        r.addProperty("session_id", "session-" + (++nextId));
        r.addProperty("identity_id", identity);
        r.addProperty("device_fingerprint_id", device == null ? "device-" + identity : device);
        r.addProperty("link", base.get() + "u/" + identity);
        return r;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() || e.getAsString().isBlank() || e.getAsString().equals("bnc_no_value") ? null : e.getAsString();
    }
}
