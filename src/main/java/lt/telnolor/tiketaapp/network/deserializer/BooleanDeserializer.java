/*
 * Turns a JSON value into a Boolean by reading it as an integer, so only a value of 1 becomes true
 * and any other value becomes false.
 */
package lt.telnolor.tiketaapp.network.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class BooleanDeserializer extends JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		// getValueAsInt coerces the current token, so 1 gives true while 0 or 2 gives false.
		return (jp.getValueAsInt() == 1);
	}

}
