// Stand-in for the app's server (test code): a refusal, sent as {"Root":{"ErrorMessage": message}}.
package standin.server;

public class Refused extends Exception {
    public Refused(String message) {
        super(message);
    }
}
