/*
 * Loads banners of one type and passes a single randomly chosen banner to the registered listener.
 * A successful request uses the fresh response. A failed one falls back to the cached response for
 * the same request, accepted if no older than 300000 ms (5 minutes). The listener can receive null
 * when neither source gives any banners.
 */
package lt.telnolor.tiketaapp.model.banner;

import android.util.Log;

import java.util.Random;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.telnolor.tiketaapp.network.CachedNetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.network.NetworkResponseCache;
import lt.telnolor.tiketaapp.persistance.ObjectsRepository;

public class BannerService implements NetworkAsyncTask.RequestListener {

	private static final String TAG = BannerService.class.getSimpleName();

	/**
	 * Created lazily by getInstance. The cache captures the user id once, at construction.
	 */
	private static BannerService INSTANCE = null;

	private BannerListener mBannerListener;

	/**
	 * Used to store from time to time result if there is no connection.
	 */
	private NetworkResponseCache mCache;

	private Random mRandomGenerator;

	public BannerService() {
		mCache = new NetworkResponseCache(DaldatroApplication.getContext(),
				UserInfo.sharedUserInfo().getUserId(),
				ObjectsRepository.getInstance());
		mRandomGenerator = new Random();
	}

	public static BannerService getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new BannerService();
		}
		return INSTANCE;
	}

	/**
	 * 300000 ms is the 5-minute lifetime for cached responses.
	 */
	public void loadBanner(int bannerId) {
		// responses are cached for 5 minutes
		CachedNetworkAsyncTask request = new CachedNetworkAsyncTask(
				"Banner/Banners", BannerResponse.class,
				300000L);
		// bannerId is sent as the BTypeID parameter, which selects the banner type rather than one
		// banner.
		request.addParameter("BTypeID", bannerId);
		request.setRequestListener(this);
		request.execute();
	}

	/**
	 * Selects property in response list randomly.
	 * 
	 * @return if there is no property null is returned! {@link BannerResponse.Banner}
	 */
	private BannerResponse.Banner getBanner(BannerResponse response) {
		BannerResponse.Banner banner = null;
		if (response != null && response.getBanners() != null
				&& !response.getBanners().isEmpty()) {
			// return random banner from list
			int nextInt = mRandomGenerator.nextInt(response.getBanners()
					.size());
			banner = response.getBanners().get(nextInt);
			Log.v(TAG, "random banner at index: " + nextInt
					+ " bannerURL: " + banner.getBannerImageUrlString());
		}
		return banner;
	}

	@Override
	public void onRequestFail(NetworkAsyncTask request, NetworkError error) {
		// The cache key comes from the failed request itself, so the lookup finds the same
		// request's earlier response. If the lookup yields null, the listener gets null.
		String cacheKey = NetworkResponseCache.getUniqueKey(request.getRequest());
		final BannerResponse cachedResponse = (BannerResponse) mCache.queryCache(
				cacheKey, 300000L);

		loadBannerCallback(cachedResponse);
	}

	@Override
	public void onRequestSuccess(NetworkAsyncTask request, BaseResponse result) {
		loadBannerCallback((BannerResponse) result);
	}

	private void loadBannerCallback(BannerResponse response) {
		// Without a listener the result is dropped; a response arriving after clearBannerListener
		// is not delivered.
		if (mBannerListener != null) {
			mBannerListener.onBannerLoader(getBanner(response));
		}
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.mBannerListener = bannerListener;
	}

	/**
	 * Clears only when the same listener is passed, so an older screen cannot remove a newer one's
	 * listener.
	 */
	public void clearBannerListener(BannerListener bannerListener) {
		if (mBannerListener == bannerListener) {
			mBannerListener = null;
		}
	}

	public interface BannerListener {
		void onBannerLoader(BannerResponse.Banner banner);
	}
}
