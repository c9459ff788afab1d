/*
 * Picks a primary and an optional secondary display currency and converts prices between them. The
 * defaults come either from the current date compared with fixed switch-over dates, or from
 * whether prices are given in euros. downloadCurrency can later replace them with rates from the
 * server. A rate of 1.0 marks the primary currency. A positive rate multiplies a price and a
 * negative rate divides it by its magnitude. Every constructor stores itself as the shared
 * instance that getInstance returns.
 */
package lt.telnolor.daldatro.models;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import lt.telnolor.daldatro.data.BaseResponse;
import lt.telnolor.daldatro.general.BaseSettings;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;

public class CurrencyService extends BaseSettings {
	
	private static final String TAG = CurrencyService.class.getSimpleName();
	
	private static final String CURRENCY_PREF_KEY = "CURRENCY_PREF_KEY";
	
	public static final String ID_LTL = "LTL";
	public static final String ID_EUR = "EUR";
	public static final String SYMBOL_LTL = "Lt.";
	public static final String SYMBOL_EUR = "€";
	public static final String PRIMARY_CURRENCY_ENTITY = "PRIMARY_CURRENCY_ENTITY";
	public static final String SECONDARY_CURRENCY_ENTITY = "SECONDARY_CURRENCY_ENTITY";
	/**
	 * Used as a multiplier when euro prices are shown in litas, and negated when litas prices are
	 * shown in euros.
	 */
	public static final float DEFAULT_LTL_RATE = 3.4528f;
	
	protected CurrencyEntity primaryCurrency;
	protected CurrencyEntity secondaryCurrency;
	
	/**
	 * Chooses which default rule init applies: true after the eurPrice constructor, false after
	 * the date-based one.
	 */
	private boolean currencyByType;
	
	private boolean eurPrice;
	
	/**
	 * Reuses the current instance if there is one, whichever constructor made it.
	 */
	public static CurrencyService getInstance(Context context){
		if(sInstance == null){
			sInstance = new CurrencyService(context);
		}
		return sInstance;
	}
	
	/**
	 * Always builds a new instance and replaces the shared one, so earlier getInstance callers
	 * keep their old object.
	 */
	public static CurrencyService getInstance(Context context, boolean eurPrice){
		sInstance = new CurrencyService(context, eurPrice);
		return sInstance;
	}
	
	private static CurrencyService sInstance;
	
	public CurrencyService(Context context){
		super(context);
		currencyByType = false;
		init();
		sInstance = this;
	}
	
	public CurrencyService(Context context, boolean eurPrice){
		super(context);
		this.eurPrice = eurPrice;
		currencyByType = true;
		init();
		sInstance = this;
	}
	
	private void init(){
		if(currencyByType){
			getDefaultValuesByType();
		} else {
			getDefaultValuesByDate(); 
		}
	}
	
	/**
	 * Before the first date, litas is primary with euros secondary. Between the two dates, euros
	 * are primary with litas secondary. From the second date on, only euros remain.
	 */
	private void getDefaultValuesByDate(){
		Calendar calendar = Calendar.getInstance();
		Date now = now();
		
		if(isDateEarlyEuroChange(calendar, now)){
			primaryCurrency = new CurrencyEntity(ID_EUR, SYMBOL_EUR, 1.0f);
			secondaryCurrency = new CurrencyEntity(ID_LTL, SYMBOL_LTL, DEFAULT_LTL_RATE);
		} else if(isDateLateEuroChange(calendar, now)){
			primaryCurrency = new CurrencyEntity(ID_EUR, SYMBOL_EUR, 1.0f);
			secondaryCurrency = null;
		} else {
			primaryCurrency = new CurrencyEntity(ID_LTL, SYMBOL_LTL, 1.0f);
			// The negative rate makes modifyPriceByCurrency divide, turning a litas price into
			// euros.
			secondaryCurrency = new CurrencyEntity(ID_EUR, SYMBOL_EUR, -DEFAULT_LTL_RATE);
		}
	}
	
	private void getDefaultValuesByType(){
		if(eurPrice){
			primaryCurrency = new CurrencyEntity(ID_EUR, SYMBOL_EUR, 1.0f);
			Calendar calendar = Calendar.getInstance();
			Date now = now();
			
			// Once the late switch-over date has passed, euro prices get no secondary currency.
			if(!isDateLateEuroChange(calendar, now)){
				secondaryCurrency = new CurrencyEntity(ID_LTL, SYMBOL_LTL, DEFAULT_LTL_RATE);
			} else {
				secondaryCurrency = null;
			}
		} else {
			primaryCurrency = new CurrencyEntity(ID_LTL, SYMBOL_LTL, 1.0f);
			secondaryCurrency = new CurrencyEntity(ID_EUR, SYMBOL_EUR, -DEFAULT_LTL_RATE);
		}
	}
	
	/**
	 * Kept as a protected method so that the current time can be overridden, for example in a
	 * subclass used for tests.
	 */
	protected Date now(){
		return new Date();
	}
	
	/**
	 * Checks whether the date falls between midnight of the start date, inclusive, and midnight of
	 * the end date, exclusive. It overwrites fields of the calendar that is passed in.
	 */
	protected boolean isDateEarlyEuroChange(Calendar calendar, Date date){
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		calendar.set(Calendar.YEAR, 2015);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Date fromDate = calendar.getTime();
		
		calendar.set(Calendar.YEAR, 2015);
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Date toDate = calendar.getTime();
		
		boolean isDateBetween = (date.after(fromDate) || date.equals(fromDate)) && date.before(toDate);
		return isDateBetween;
	}
	
	protected boolean isDateLateEuroChange(Calendar calendar, Date now){
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		calendar.set(Calendar.YEAR, 2015);
		calendar.set(Calendar.MONTH, Calendar.JULY);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Date euroDate = calendar.getTime();
		
		// Strictly after, so a time exactly equal to the computed cutoff does not count as late.
		return now.after(euroDate);
	}
	
	/**
	 * Runs asynchronously. On failure the current currencies stay as they are; on success the
	 * values from the server replace them once the callback runs.
	 */
	public void downloadCurrency(){
		Utils.print("Downloading new currencies...");
		NetworkAsyncTask task = new NetworkAsyncTask("Currencies/Get", CurrencyResponse.class);
		task.setRequestListener(new NetworkAsyncTask.RequestListener() {
			
			@Override
			public void onRequestFail(NetworkAsyncTask task, NetworkError error) {
				Utils.print("Currency update failed. Leaving default values...");
			}
			
			@Override
			public void onRequestSuccess(NetworkAsyncTask task, BaseResponse response) {
				Utils.print("Currencies were updated.");
				if(response instanceof CurrencyResponse){
					CurrencyResponse currencyResponse = (CurrencyResponse) response;
					// Both are cleared first so that no currency from before the download
					// survives.
					primaryCurrency = null;
					secondaryCurrency = null;
					// An entity with a rate of exactly 1.0 becomes primary and any other becomes
					// secondary. If several match, the last one in the list wins.
					for(CurrencyEntity entity : currencyResponse.getCurrencies()){
						if(entity.getRate() == 1.0f){
							primaryCurrency = entity;
						} else {
							secondaryCurrency = entity;
						}
					}
					
					// If the server sent no currency with a rate of 1.0, the defaults are
					// restored, and this also replaces any secondary currency that was just set.
					if(primaryCurrency == null){
						init();
					}
				}
			}
		});
		task.execute();
	}
	
	/**
	 * Returns null for a null or empty price. It returns the price unchanged if there is no
	 * currency, if the rate is 1.0, or if the price cannot be parsed.
	 */
	public static String modifyPriceByCurrency(String price, CurrencyEntity currencyEntity){
		if(TextUtils.isEmpty(price)) return null;
		if(currencyEntity == null){
			return price;
		}
		try{
			if(currencyEntity.getRate() == 1.0f){
				return price;
			}
			float currentPriceFloat = Float.parseFloat(Utils.replaceDecimalSeperator(price));
			// With a rate of 3.4528, "10" gives about "34.528"; with a rate of -3.4528, "34.528"
			// gives about "10.0". The result is a float printed by String.valueOf, with no
			// rounding.
			return String.valueOf(currencyEntity.getRate() >= 0.0f ? currentPriceFloat * currencyEntity.getRate() : currentPriceFloat / (-currencyEntity.getRate()));
		} catch(NumberFormatException ex){
			ex.printStackTrace();
			return price;
		}
	}
	
	/**
	 * Returns null if nothing is stored under the key or if the stored object is not a
	 * CurrencyEntity.
	 */
	private CurrencyEntity pullCurrencyEntity(String id){
		Object currencyInterface = getObject(id);
		if(currencyInterface != null && currencyInterface instanceof CurrencyEntity){
			return (CurrencyEntity) currencyInterface;
		}
		
		return null;
	}
	
	/**
	 * Null entities are skipped, so an existing stored value is kept rather than erased.
	 */
	private void saveCurrency(String id, CurrencyEntity currencyEntity){
		if(currencyEntity != null){
			putObject(id, currencyEntity);
		}
	}

	public CurrencyEntity getPrimaryCurrency() {
		return primaryCurrency;
	}

	public CurrencyEntity getSecondaryCurrency() {
		return secondaryCurrency;
	}

	/**
	 * Gives BaseSettings the preference key under which this class's objects are stored.
	 */
	@Override
	protected String getSettingsKey() {
		return CURRENCY_PREF_KEY;
	}
}
