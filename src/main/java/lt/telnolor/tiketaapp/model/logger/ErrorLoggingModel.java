/*
 * Sends an error report to the logger server. formErrorMessage fills the report fields and stamps
 * the time. createServerAsyncTask then turns the fields that are not null into parameters on a
 * task bound to a NetworkClient for that server. Request results are handled by the base class
 * first and then passed on to the optional listener. The class is Serializable, but the client and
 * the listener are transient, so only the four report strings are serialized.
 */
package lt.telnolor.tiketaapp.model.logger;

import java.io.Serializable;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkClient;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.network.NetworkServerDescriptor;

public class ErrorLoggingModel extends BaseEntityModel<BaseResponse> implements Serializable {
    private String mErrorReportDate;
    private String mErrorReportMessage;
    private String mErrorReportURL;
    private String mErrorReportOriginalRequest;

    /**
     * Deserialization does not run this class's constructors, so after it this field and the
     * listener are null.
     */
    private transient NetworkClient mNetworkClient;
    private transient NetworkAsyncTask.RequestListener mListener;

    /**
     * The listener is optional. The no-argument constructor leaves it null, and results then stop
     * at the base class.
     */
    public ErrorLoggingModel(NetworkAsyncTask.RequestListener listener) {
        mListener = listener;
        mNetworkClient = new NetworkClient(NetworkServerDescriptor.loggerServerDescriptor());
    }

    public ErrorLoggingModel() {
        mNetworkClient = new NetworkClient(NetworkServerDescriptor.loggerServerDescriptor());
    }

    @Override
    protected NetworkAsyncTask createServerAsyncTask() {
        // No response class is given, unlike other models that pass one for parsing.
        NetworkAsyncTask networkAsyncTask = new NetworkAsyncTask("Logger/", null);
        networkAsyncTask.setNetworkClient(mNetworkClient);

        if (mErrorReportDate != null) {
            networkAsyncTask.addParameter("ErrorReportDate", mErrorReportDate);
        }

        if (mErrorReportOriginalRequest != null) {
            networkAsyncTask.addParameter("OriginalRequest", mErrorReportOriginalRequest);
        }

        if (mErrorReportURL != null) {
            networkAsyncTask.addParameter("ErrorURL", mErrorReportURL);
        }

        if (mErrorReportMessage != null) {
            networkAsyncTask.addParameter("ErrorMessage", mErrorReportMessage);
        }

        return networkAsyncTask;
    }

    /**
     * The date is taken when this is called, not when the request is sent. Null arguments are left
     * out of the request.
     */
    public void formErrorMessage(String errorMessage, String errorURL, String originalRequest) {
        mErrorReportDate = Utils.getLongDateFromNow();
        mErrorReportMessage = errorMessage;
        mErrorReportURL = errorURL;
        mErrorReportOriginalRequest = originalRequest;
    }

    @Override
    public void onRequestFail(NetworkAsyncTask networkAsyncTask, NetworkError e) {
        // Base handling runs before the listener is told, for both failure and success.
        super.onRequestFail(networkAsyncTask, e);

        if (mListener != null) {
            mListener.onRequestFail(networkAsyncTask, e);
        }
    }

    @Override
    public void onRequestSuccess(NetworkAsyncTask networkAsyncTask, BaseResponse baseResponse) {
        super.onRequestSuccess(networkAsyncTask, baseResponse);

        if (mListener != null) {
            mListener.onRequestSuccess(networkAsyncTask, baseResponse);
        }
    }
}
