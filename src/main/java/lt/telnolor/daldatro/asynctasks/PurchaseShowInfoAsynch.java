/*
 * Loads show information for purchase and reshapes its prices and seat blocks into per-price
 * groups before passing the result to an IPurchaseShowInfoListener. The constructor sets the
 * endpoint, and onPreExecute adds the base parameters. On success the JSON under "Root" is parsed
 * into a PurchaseShowInfoResponse. When both its price and block lists are present,
 * fillResponseMap builds the grouped array and stores it back into the same response object. The
 * listener is then called with the object, which may be null. Parse failures are only printed.
 */
package lt.telnolor.daldatro.asynctasks;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lt.telnolor.daldatro.data.PurchaseShowInfoResponse;
import lt.telnolor.daldatro.interfaces.IPurchaseShowInfoListener;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.daldatro.wrappers.ApiResponseWrapper;

public class PurchaseShowInfoAsynch extends BaseAsyncTask
{
	private static final String TAG = PurchaseShowInfoAsynch.class.getSimpleName();

	
	/**
	 * sets listener interface and parameters, adds request
	 * @param listener
	 * @param request
	 */
	public PurchaseShowInfoAsynch(IPurchaseShowInfoListener listener, ApiRequestWrapper request)
	{
		super();
		
		this.mListener = listener;
		this.request = request;
		this.request.setRequest("Purchase/Show/Info");
		Log.i(TAG, "Request " + request.getRequestParameters().toString());
	}


	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		addBaseParameters();
	}


	/**
	 * Handling succeeded call
	 */
	@Override
	protected void onRequestSucceed(ApiResponseWrapper response)
	{
		PurchaseShowInfoResponse orderdata = null;
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		try
		{
			orderdata = mapper.reader(PurchaseShowInfoResponse.class).withRootName("Root").readValue(response.getJsonResponse());
			// The listener is called even when this is null or lacks prices or blocks; in those
			// cases the grouped price-block list is simply not filled.
			if (orderdata != null)
			{
				ArrayList<PurchaseShowInfoResponse.Prices.Price> prices = orderdata.getPrices();
				ArrayList<PurchaseShowInfoResponse.Blocks.Block> blocks = orderdata.getBlocks();
				if (orderdata != null && prices != null && blocks != null)
				{
					fillResponseMap(orderdata);
				}
			}
			((IPurchaseShowInfoListener) mListener).purchaseShowInfoLoaded(orderdata);
		}
		catch (IOException e)
		{
			// Unlike the other branches, the listener receives no callback when parsing fails.
			e.printStackTrace();
		}

	}


	/**
	 * Groups blocks by price (both sorted) into the response's price block list
	 */
	private void fillResponseMap(PurchaseShowInfoResponse orderdata)
	{
		// Example: prices "B"(id 2) and "A"(id 1), and blocks X(id 1, "Zone 2"), Y(id 1, "Zone 1")
		// and Z(id 2, "Balcony"), give [A:[Y,X], B:[Z]]. A block whose ID matches no price is left
		// out, and a price with no blocks gets an empty list.
		ArrayList<PurchaseShowInfoResponse.PriceBlocks> priceBlockLists = new ArrayList<PurchaseShowInfoResponse.PriceBlocks>();
		
		ArrayList<PurchaseShowInfoResponse.Prices.Price> prices = orderdata.getPrices();
		
		
		// With no prices, priceBlockList is left unset, and only a debug message is logged.
		if (prices.size() > 0)
		{
			// Sorting a copy keeps the response's own price list in its received order.
			ArrayList<PurchaseShowInfoResponse.Prices.Price> pricesarr = new ArrayList<PurchaseShowInfoResponse.Prices.Price>();
			for (PurchaseShowInfoResponse.Prices.Price p : prices)
			{
				pricesarr.add(p);
			}
			
			Collections.sort(pricesarr, new Comparator<PurchaseShowInfoResponse.Prices.Price>()
			{

				@Override
				public int compare(PurchaseShowInfoResponse.Prices.Price arg0, PurchaseShowInfoResponse.Prices.Price arg1)
				{
					// Prices are ordered by the natural order of their pricing class value, not by
					// their ID.
					return arg0.getPricingClass().compareTo(arg1.getPricingClass());
				}
			});

			ArrayList<PurchaseShowInfoResponse.Blocks.Block> blocks = orderdata.getBlocks();
			for (int i = 0; i < pricesarr.size(); i++)
			{
				PurchaseShowInfoResponse.Prices.Price p = pricesarr.get(i);
				int pcid = p.getPricingClassID();
				ArrayList<PurchaseShowInfoResponse.Blocks.Block> blocklist = new ArrayList<PurchaseShowInfoResponse.Blocks.Block>();
				// Every price scans the whole block list, so the work grows with the number of
				// prices times the number of blocks.
				for (PurchaseShowInfoResponse.Blocks.Block b : blocks)
				{
					if (b.getPricingClassID() == pcid)
					{
						blocklist.add(b);
					}
				}
				// Within one price group, blocks are ordered only by caption.
				Collections.sort(blocklist, new Comparator<PurchaseShowInfoResponse.Blocks.Block>()
				{

					@Override
					public int compare(PurchaseShowInfoResponse.Blocks.Block arg0, PurchaseShowInfoResponse.Blocks.Block arg1)
					{
						arg0.getPricingClassID();
						return arg0.getCaption().compareTo(arg1.getCaption());
					}
					
				});	
				
				PurchaseShowInfoResponse.PriceBlocks pbl = new PurchaseShowInfoResponse.PriceBlocks();
				pbl.setPrice(p);
				pbl.setBlockList(blocklist);
				priceBlockLists.add(pbl);
			}

			// The setter takes an array, so the list is converted, keeping the sorted price order.
			PurchaseShowInfoResponse.PriceBlocks[] resultArray = priceBlockLists.toArray(new PurchaseShowInfoResponse.PriceBlocks[priceBlockLists.size()]);
			orderdata.setPriceBlockList(resultArray);
		}
		else
			Log.d(TAG, "Empty data, can not fill wheels");
	}

}
