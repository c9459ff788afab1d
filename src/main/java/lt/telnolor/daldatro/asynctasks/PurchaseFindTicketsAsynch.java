/*
 * Finds tickets for a purchase, saves the venue map image from the reply into the app cache
 * directory, and hands the rest of the data to the listener. Unlike the JSON tasks, the
 * constructor installs an ApiCaller typed for ApiBsonResponseWrapper, and doInBackground posts the
 * request through it. Both handleErrors and onRequestSucceed decode the reply's BSON byte array
 * with a BsonFactory-backed mapper. handleErrors maps the bytes to BaseResponse for the shared
 * error check. onRequestSucceed maps them to PurchaseFindTicketsResponse, reports any embedded
 * error message, writes the map bytes to a file and clears them from the response.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.undercouch.bson4jackson.BsonFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lt.telnolor.daldatro.api.ApiCaller;
import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.data.PurchaseFindTicketsResponse;
import lt.telnolor.daldatro.interfaces.IPurchaseFindTicketsListener;
import lt.telnolor.daldatro.wrappers.ApiBsonResponseWrapper;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;
import lt.telnolor.tiketaapp.DaldatroApplication;

public class PurchaseFindTicketsAsynch extends BaseAsyncTask {
	private static final String TAG = PurchaseFindTicketsAsynch.class.getSimpleName();
	
	public PurchaseFindTicketsAsynch(IPurchaseFindTicketsListener listener, ApiRequestWrapper request) {
		mListener = listener;
		this.request = request;
		this.request.setRequest("Purchase/Tickets/Find");
		
		Log.i(TAG, "Request " + request.getRequestParameters().toString());
		
		// Replacing the caller makes the response arrive as an ApiBsonResponseWrapper, and the
		// casts in onRequestSucceed and handleErrors depend on that.
		this.caller = new ApiCaller<ApiBsonResponseWrapper>(ApiBsonResponseWrapper.class);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		addBaseParameters();
	}
	
	@Override
	protected ApiResponseWrapper doInBackground(Void... params) {		
		// The result is also kept in the inherited response field before it is returned.
		response = this.caller.makePostCall(this.request.getRequest(), this.request.getRequestParameters());		
		return response;
	}
	
	@Override
	protected void onRequestSucceed(ApiResponseWrapper apiResponseWrapper) {
		PurchaseFindTicketsResponse response = null;
		ApiBsonResponseWrapper bsonResponse = (ApiBsonResponseWrapper) apiResponseWrapper;
		
		ObjectMapper mapper = new ObjectMapper(new BsonFactory());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

		try {
			// The BSON mapper has no root unwrapping, so the whole document maps straight onto
			// PurchaseFindTicketsResponse.
			response = mapper.readValue(bsonResponse.getResponseValueArray(), PurchaseFindTicketsResponse.class);

			// If response has message - show it
			String msg = messageFound(response);
			// A non-empty error message inside the parsed data stops processing: the listener gets
			// that message, the request is logged, and no map file is written.
			if (msg != null && msg.length() > 0) {
				((IPurchaseFindTicketsListener) mListener).purchaseFindTicketsError(msg);
				publishErrorLog(msg, this.request.getRequest(), this.request.getRequestParameters().toString());
				return;
			}

			String path = DaldatroApplication.getContext().getCacheDir().getAbsolutePath();
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File photoFile = new File(path + "photo.jpg");
			// When an earlier map file exists, it is deleted and ImageLoader's disc cache is
			// cleared, so the images that cache held are dropped before the new bytes are written.
			if (photoFile.exists()) {
				photoFile.delete();
				ImageLoader.getInstance().getDiscCache().clear();
			}
			
			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(photoFile);
				bos = new BufferedOutputStream(fos);
				// getVenueMap() supplies the raw bytes that are written out as the image file.
				bos.write(response.getVenueMap());
				bos.flush();
				bos.close();
				
				Log.d(TAG, "FOTO saved size" + photoFile.length());
				Log.d(TAG, "FOTO last modified" + photoFile.lastModified());
			}
			catch (IOException ioe) {
				// A write failure is only logged, and the listener is still called with the
				// response afterwards.
				Log.e(TAG, "Exception in photo save", ioe);
			}
			finally {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			}
			
			// The map bytes are cleared from the response after saving, so the listener receives
			// the ticket data without the image; the image exists only in the file.
			response.setVenueNull();
			((IPurchaseFindTicketsListener) mListener).purchaseFindTicketsLoaded(response);
		} catch (IOException e) {
			e.printStackTrace();
			((IPurchaseFindTicketsListener) mListener).purchaseFindTicketsError("");
			// publishErrorLog gets a null message on this path, while the message path above
			// passes the server's text.
			publishErrorLog(null, this.request.getRequest(), this.request.getRequestParameters().toString());
		}
	}

	/**
	 * Returns the error message nested in the data's root, or null when the data or its root is
	 * absent; the caller treats null and empty the same.
	 */
	private String messageFound(PurchaseFindTicketsResponse response) {
		if (response.getData() != null && response.getData().getRoot() != null) {
			return response.getData().getRoot().getErrorMessage();
		}

		return null;
	}
	
	@Override
	protected BaseResponse handleErrors(ApiResponseWrapper networkResponse)
			throws Exception {
		ApiBsonResponseWrapper response = (ApiBsonResponseWrapper) networkResponse;
		
		ObjectMapper mapper = new ObjectMapper(new BsonFactory());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        		
        // The same bytes are decoded here as a BaseResponse for the inherited error check, and
        // decoded again in onRequestSucceed as the full response type.
        BaseResponse baseResponse = mapper.readValue(response.getResponseValueArray(), BaseResponse.class);
        return super.handleErrors(networkResponse, baseResponse);
	}
}
