// Stand-in for the app's server (test code): one path's answer.
package standin.server;

/** Answers one call: a Map, List, POJO or JsonNode is sent as {"Root": answer}; a {@link Raw} is sent as is. */
@FunctionalInterface
public interface Handler {
    Object answer(Call call) throws Refused;
}
