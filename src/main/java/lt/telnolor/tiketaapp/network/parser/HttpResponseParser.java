/*
 * Reads the body of an HTTP response as UTF-8 text and returns it as one string.
 */
package lt.telnolor.tiketaapp.network.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;

public class HttpResponseParser {

	public String parse(HttpResponse response) throws IOException {
		//pasiimti JSON stringa is HTTP atsakymo
		BufferedReader reader = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent(),
                		Charset.forName("UTF-8")));
		StringBuilder builder = new StringBuilder();
		String aux = "";

		try {
		// Lines are appended without their terminators, so line breaks in the body are dropped;
		// for example "a\nb" comes back as "ab".
		aux = reader.readLine();
		while (aux != null) {
		    builder.append(aux);
		    aux = reader.readLine();
		}

		} finally {
			// Closing in finally releases the reader, and with it the entity stream, even when a
			// read fails.
			reader.close();
		}
		return builder.toString();
	}

}
