/*
 * Result passed from the background thread to onPostExecute: an error, a parsed response, or
 * neither when no response class was set, which counts as success.
 */
package lt.telnolor.tiketaapp.network;

import lt.telnolor.daldatro.data.BaseResponse;

public class NetworkResponse {
    NetworkError mError;
    BaseResponse mResponse;

    public NetworkError getError() {
        return mError;
    }

    public void setError(NetworkError mError) {
        this.mError = mError;
    }

    public BaseResponse getResponse() {
        return mResponse;
    }

    public void setResponse(BaseResponse mResponse) {
        this.mResponse = mResponse;
    }
}
