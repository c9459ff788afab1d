/*
 * Contract for turning a raw response string into an instance of the requested BaseResponse
 * subtype.
 */
package lt.telnolor.tiketaapp.network.parser;

import java.io.IOException;

import lt.telnolor.daldatro.data.BaseResponse;

public interface BaseResponseParser {

    public BaseResponse parse(String result, Class<? extends BaseResponse> responseClass) throws IOException;

}
