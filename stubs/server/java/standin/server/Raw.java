// Stand-in for the app's server (test code): an answer sent as is (BSON, PNG, HTML or a redirect).
package standin.server;

public class Raw {
    public final byte[] body;
    public final String contentType;
    /** When set, the answer is a 302 redirect to this address. */
    public String location;

    public Raw(byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    public static Raw redirect(String location) {
        Raw raw = new Raw(new byte[0], "text/plain");
        raw.location = location;
        return raw;
    }
}
