/*
 * Deserializes a JSON string into the given BaseResponse subclass with Jackson, expecting the
 * payload wrapped in an outer object keyed Root. A new mapper is built on each call.
 */
package lt.telnolor.tiketaapp.network.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.io.IOException;

import lt.telnolor.daldatro.data.BaseResponse;

public class JsonBaseResponseParser implements BaseResponseParser {

    public static final String TAG = "JsonBaseResponseParser";

	@Override
	public BaseResponse parse(String json, Class<? extends BaseResponse> responseClass) throws IOException {

		ObjectMapper mapper = new ObjectMapper();
		// Unknown fields are ignored, a lone value may fill an array field, and the outer wrapper
		// is stripped, so {"Root": {...}} binds the inner object.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		
		// withRootName makes Root the expected wrapper key instead of the name derived from the
		// class.
		ObjectReader reader = mapper.reader(responseClass).withRootName("Root");

        Log.d(TAG, "Parsing JSON...");
		BaseResponse response = reader.readValue(json);
        Log.d(TAG, "Done pasring...");

		return response;
	}

}
