// Stand-in for the app's server (test code): one request as the handlers see it.
package standin.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class Call {
    /** The path after the prefix, e.g. "Event/InfoTest". */
    public final String path;
    /** The "Root" object of the posted JSON, an empty object if none. */
    public final JsonNode root;
    /** The raw body (for BSON posts). */
    public final byte[] body;
    /** Request headers, names in lower case. */
    public final Map<String, String> headers;

    public Call(String path, JsonNode root, byte[] body, Map<String, String> headers) {
        this.path = path;
        this.root = root;
        this.body = body;
        this.headers = headers;
    }

    /** A posted value as text; null when missing, empty or "null". */
    public String str(String name) {
        JsonNode value = root.get(name);
        if (value == null || value.isNull()) return null;
        String text = value.asText();
        return text.isEmpty() || "null".equals(text) ? null : text;
    }

    public int integer(String name, int dflt) {
        String text = str(name);
        try {
            return text == null ? dflt : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public String uid() {
        return str("UID");
    }

    public String lang() {
        String lang = str("LangKey");
        return lang == null ? "LT" : lang;
    }
}
