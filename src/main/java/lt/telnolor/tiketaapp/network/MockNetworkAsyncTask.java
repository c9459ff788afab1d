/*
 * Network task for testing that waits one second and then returns a preset response, or makes the
 * real request when none is set.
 */
package lt.telnolor.tiketaapp.network;

import lt.telnolor.daldatro.data.BaseResponse;

public class MockNetworkAsyncTask extends NetworkAsyncTask {

    private NetworkResponse mMockResponse;

    private String mMockResponseString;

    public MockNetworkAsyncTask(String path, Class<? extends BaseResponse> responseCls) {
        super(path, responseCls);
    }

    public MockNetworkAsyncTask(String path) {
        super(path);
    }

    public MockNetworkAsyncTask(NetworkRequest request, Class<? extends BaseResponse> responseCls) {
        super(request, responseCls);
    }

    @Override
    protected NetworkResponse doInBackground(Void... params) {
        try {
            // The delay runs on the background thread even when the real request follows, so each
            // call takes at least one second. An interrupt only prints the stack trace and carries
            // on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mMockResponse != null) {
            return mMockResponse;
        } else {
            return super.doInBackground(params);
        }
    }

    public NetworkResponse getMockResponse() {
        return mMockResponse;
    }

    /**
     * This must be set before execute for doInBackground to return it.
     */
    public void setMockResponse(NetworkResponse mockResponse) {
        mMockResponse = mockResponse;
    }
}
