/*
 * Static helpers for an Android app: parsing and formatting dates with SimpleDateFormat patterns,
 * cleaning price strings and turning them into floats, picking count-dependent word endings from
 * string resources, reading screen size and density, rendering nine-patch images, reading raw
 * resources, hashing to MD5 and tallying tickets per order discount. The date helpers create a
 * fresh Calendar or SimpleDateFormat on each call and funnel most formatting through the two
 * private getYearMonthDay overloads. Helpers that need resources take a Context, and getString
 * falls back to a fixed placeholder when that Context is null.
 */
package lt.telnolor.daldatro.general;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.models.LocaleSettings;
import lt.telnolor.tiketaapp.DaldatroApplication;
import lt.daldatro.app.R;

public class Utils {
	private static CharSequence dateYearAhead;
	
	/**
	 * Logs at error level under one fixed tag, so these messages show even when lower log levels
	 * are filtered.
	 */
	public static void print(String message){
		Log.e("daldatro_android", message);
	}
	
	/**
	 * Get string from context, or a placeholder when context is null.
	 * Avoids a null pointer exception.
	 */
	public static String getString(Context context, int resId) {
		String string;
		if (context != null) {
			string = context.getResources().getString(resId);
		} else {
			string = getString();
		}
		return string;
	}
	
	/**
	 * A comma is rewritten to a dot, so "12,50" becomes "12.50"; any other input comes back with
	 * the same characters.
	 */
	public static String replaceDecimalSeperator(String numberWithPrice) {
	    if (numberWithPrice.contains(",")) {
	        return numberWithPrice.replace(",", ".");
	    } else {
	        if (numberWithPrice.contains("."))
	            return numberWithPrice.replace(".", ".");
	        else {
	            return numberWithPrice;
	        }
	    }
	}
	
	/**
	 * Parses with the device's default time zone and locale; the pattern has no zone part. Input
	 * that does not match throws ParseException.
	 */
	public static Date getDateFromString(String timeStamp)  throws ParseException {
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date ret;
		ret = isoFormat.parse(timeStamp);
		return ret;
	}
	
	public static String modifyFilePathForUIL(String uilUrl){
		String ret = uilUrl;
		if(uilUrl.contains("file:/")){
			ret = "file:///"+uilUrl.substring("file:/".length());
		}
		return ret;
	}
	
	public static Date getDateFromStringWithFormat(String timeStamp, String format)  throws ParseException {
		SimpleDateFormat isoFormat = new SimpleDateFormat(format);
		Date ret;
		ret = isoFormat.parse(timeStamp);
		return ret;
	}
	
	/**
	 * Tries the full date-time pattern first and falls back to a date-only pattern; if both fail,
	 * the ParseException from the second attempt reaches the caller.
	 */
	public static String getShortDateFromString(String date) throws ParseException {
		Calendar c = new GregorianCalendar();
		Date d;
		try{
			d = getDateFromString(date);
		}catch(ParseException e){
			SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
			d = isoFormat.parse(date);
		}
		c.setTime(d);
		return getYearMonthDay(c);
	}
	
	/**
	 * Calendar.add shifts the year field and, when the day no longer exists in the target month,
	 * clamps it to that month's last day.
	 */
	public static Date getDateMinusYears(Date date, int years) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, -years);
		Date targetDate = cal.getTime();
		return targetDate;
	}
	
	public static String getShortDateFromDate(Date d) {
		if (d != null) {
			Calendar c = new GregorianCalendar();
			c.setTime(d);
			return getYearMonthDay(c);
		} else
			return null;
	}
	
	/**
	 * Calendar.add rolls month and year over when the day passes a month's end; on a parse failure
	 * the trace is printed and null is returned.
	 */
	public static String pushOneDayForward(String date) {
		String newDate = null;
		try {
			Date d = getDateFromStringWithFormat(date, "yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.DATE, 1);
			newDate = getYearMonthDay(cal);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDate;
	}
	
	/**
	 * Formats in GMT, not the device zone, so the printed hour can differ from local time; a null
	 * date gives an empty string.
	 */
	public static String getDateStringFromDate(Date date, String dateFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String postDate = date != null ? sdf.format(date) : "";
		return postDate;
	}
	
	/**
	 * An unknown zone id makes TimeZone.getTimeZone return GMT, so the output then matches the
	 * two-argument overload.
	 */
	public static String getDateStringFromDate(Date date, String dateFormat, String timeZoneId) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		String postDate = date != null ? sdf.format(date) : "";
		return postDate;
	}
	public static String getDateFromDate(Date date) {
		if (date != null) {
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			return getYearMonthDay(c, "yyyy-MM-dd HH:mm");
		} else
			return null;
	}
	
	public static String getDateTimeFrom(Date date) {
		if (date != null) {
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			return getYearMonthDay(c, "yyyy-MM-dd HH:mm");
		} else
			return null;
	}
	
	public static String getLongDateFromDate(Date date) {
		if (date != null) {
			Calendar c = new GregorianCalendar();
			c.setTime(date);
			return getYearMonthDay(c, "yyyy-MM-dd HH:mm:ss");
		} else
			return null;
	}
	
	public static String getLongDateFromNow() {
		Calendar c = new GregorianCalendar();
		return getYearMonthDay(c, "yyyy-MM-dd HH:mm:ss");
	}
	
	//cuts .00 side of prices
	public static String removePriceZero(String price) {
		return removePriceZero(price, -1);
	}
	/**
	 * cutAt is added to the index just after the last separator to find the cut point. With the
	 * default of -1, "80.00" has its dot end at index 3, 5 - 3 = 2 exceeds -1, and substring(0, 2)
	 * gives "80". The comma branch cuts only when more than two characters follow the comma. Null
	 * or empty input, or a string with neither separator, returns "".
	 */
	public static String removePriceZero(String price, int cutAt) {
		String ret = "";
		if (isNotEmpty(price)) {
			int indexComma = price.lastIndexOf(",") + 1;
			int indexDot = price.lastIndexOf(".") + 1;
			if (indexComma > 0) {
				int l = price.length();
				if ((l - indexComma) > 2) {
					ret = price.substring(0, indexComma + cutAt);
				}
			} else if (indexDot > 0 && ((price.length() - indexDot) > cutAt)) {
				ret = price.substring(0, indexDot + cutAt);
			}
		}
		return ret;
	}
	
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		return getYearMonthDay(c);
	}
	/**
	 * Setting the calendar on the formatter makes it format in that calendar's time zone.
	 */
	private static String getYearMonthDay(Calendar c) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setCalendar(c);
		return dateFormat.format(c.getTime());
	}
	private static String getYearMonthDay(Calendar c, String dateFormat) {
		SimpleDateFormat df = new SimpleDateFormat(dateFormat);
		df.setCalendar(c);
		return df.format(c.getTime());
	}
	
	/**
	 * Counted from the current moment in the default time zone; the day is clamped when the next
	 * month is shorter.
	 */
	public static String getDateMonthAhead() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 1);
		return getYearMonthDay(c);
	}
	public static String getDateYearAhead() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 1);
		return getYearMonthDay(c);
	}
	
	/**
	 * The nine-patch chunk stored in the decoded bitmap tells the drawable which areas stretch, so
	 * drawing it into a newWidth by newHeight ARGB_8888 bitmap scales the image without distorting
	 * its fixed borders.
	 */
	public static Bitmap getNinepatch(int drawableResourceId, int newWidth, int newHeight, Context context) {

		  Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
	      byte[] np = bitmap.getNinePatchChunk();
	      NinePatchDrawable npDrawable = new NinePatchDrawable(context.getResources(), 
	                bitmap, np, new Rect(), null);
	      npDrawable.setBounds(0, 0, newWidth, newHeight);
	      Bitmap out = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(out);
	      npDrawable.draw(canvas);
	      
	      return out;
	    }
	/**
	 * Sets the same bounds as getNinepatch but hands back the drawable itself, already sized,
	 * instead of the rendered bitmap.
	 */
	public static Drawable getNinepatchScaled(int drawableResourceId, int newWidth, int newHeight, Context context) {

		  Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
	      byte[] np = bitmap.getNinePatchChunk();
	      NinePatchDrawable npDrawable = new NinePatchDrawable(context.getResources(), 
	                bitmap, np, new Rect(), null);
	      npDrawable.setBounds(new Rect(0, 0, newWidth, newHeight));
	      Bitmap out = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	      Canvas canvas = new Canvas(out);
	      npDrawable.draw(canvas);
	      return npDrawable.getCurrent();
	    }
	
	/**
	 * Expects "year-month-day" and builds "day monthName  year weekday" with Lithuanian month and
	 * weekday names; note the double space before the year. Input with fewer than three parts, or
	 * a month that does not parse, is caught and returns "".
	 */
	public static String getDateString(String isoDate){
		String newDate = "";
		DateFormatSymbols symbols = new DateFormatSymbols(new Locale("lt"));
		String[] monthsLocale = symbols.getMonths();
		String[] weekdaysLocale = symbols.getWeekdays();
		try {
			String[] DmY = isoDate.split("-");
			// The month is 1-based in the input, while the symbol array is 0-based, hence the -1.
			newDate = DmY[2] + " " + monthsLocale[Integer.parseInt(DmY[1])-1] + "  " + DmY[0];
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, Integer.parseInt(DmY[0]));
			cal.set(Calendar.MONTH,Integer.parseInt(DmY[1])-1);
			cal.set(Calendar.DATE, Integer.parseInt(DmY[2]));
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			// getWeekdays is indexed by the 1-based Calendar.DAY_OF_WEEK values (SUNDAY is 1), so
			// the raw field value is used as the index.
			newDate = newDate + " " + weekdaysLocale[cal.get(Calendar.DAY_OF_WEEK)];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newDate;
	}
	/**
	 * Only exact low, medium and high densities get their own names; every other value, such as
	 * 320 or 480, maps to "xhdpi".
	 */
	public static String determineScreenType(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int den = metrics.densityDpi;
		Log.d("Utils", "screen density: " + den);
		String type = "hdpi";
		if(den == DisplayMetrics.DENSITY_HIGH){
				type = "hdpi";
		}else if(den == DisplayMetrics.DENSITY_MEDIUM){
				type = "mdpi";
		}else if(den == DisplayMetrics.DENSITY_LOW){
				type = "ldpi";
		}else
			type = "xhdpi";
		
		return type;
	}
	public static int determineScreenTypeConstant(Activity activity){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int den = metrics.densityDpi;
		return den;
	}
	
	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context){
		int width;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(android.os.Build.VERSION.SDK_INT > 13){
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}else{
			width = display.getWidth();
		}
		return width;
	}
	
	@SuppressLint("NewApi")
	public static int getScreenHeight(Context context){
		int height;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if(android.os.Build.VERSION.SDK_INT > 13){
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}else{
			height = display.getHeight();
		}
		return height;
	}
	
	/**
	 * Produces "year monthName day suffix", with the month name taken from the month_verbal array
	 * by Calendar's 0-based month and lowercased. When parsing fails the builder comes back empty.
	 */
	public static StringBuilder getVerbalDateString(Context context, String isoDate){
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date d = null;
		try {
			d = isoFormat.parse(isoDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (d != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			String[] months = context.getResources().getStringArray(R.array.month_verbal);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			sb.append(year);
			sb.append(' ');
			sb.append(months[month].toLowerCase());
			sb.append(' ');
			sb.append(day);
			sb.append(' ');
			sb.append(getString(context, R.string.day_short_name));

		}
		return sb;
	}

	public static boolean isNotEmpty(String field) {
		return field != null && field.length() > 0;
	}

	/**
	 * Null, empty or unparsable text yields 0; unparsable text also prints a stack trace.
	 */
	public static float parseFlaot(String str) {
		float floatNum = 0f;
		if (isNotEmpty(str))
			try {
				floatNum = Float.parseFloat(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		return floatNum;
	}
	
	/**
	 * For the "LT" locale the ending depends on the count. Remainders 11 to 19 mod 100 use
	 * purchase_link_u. Otherwise the last digit decides: 1 gives purchase_link_ui, 0 gives
	 * purchase_link_u, and any other digit gives purchase_link_ams. So 21 takes ui, 12 takes u and
	 * 5 takes ams. Other locales return "s" for more than one ticket and "" otherwise.
	 */
	public static String getLocalizedTicketsString(Context context, int numberOfTickets) {
		String locale = LocaleSettings.getInstance(context).getLocale();
		if (locale.equals("LT")) {
			String ending;
			int number = numberOfTickets % 100;
			if ((number > 10) && (number < 20))
				ending = getString(context, R.string.purchase_link_u);
			else {
				number = numberOfTickets % 10;
				switch (number) {
				case 1:
					ending = getString(context, R.string.purchase_link_ui);
					break;
				case 0:
					ending = getString(context, R.string.purchase_link_u);
					break;
				default:
					ending = getString(context, R.string.purchase_link_ams);
				}
			}
			return ending;
		} else {
			if (numberOfTickets > 1)
				return "s";
			else
				return "";
		}
	}
	
	/**
	 * Follows the same ending rule as the ticket helper, with no locale check: for example 1 and
	 * 31 take friends_end_as, 11 and 20 take friends_end_u, and 3 takes friends_end_ai.
	 */
	public static String getLocalizedFriendString(Context context, int friendsNumber) {
		String ending;
		int number = friendsNumber % 100;
		if ((number > 10) && (number < 20))
			ending = getString(context, R.string.friends_end_u);
		else {
			number = friendsNumber % 10;
			switch (number) {
			case 1:
				ending = getString(context, R.string.friends_end_as);
				break;
			case 0:
				ending = getString(context, R.string.friends_end_u);
				break;
			default:
				ending = getString(context, R.string.friends_end_ai);
			}
		}
		return ending;
	}

	/**
	 * Tries the text as written, then with commas turned into dots, so "12,5" gives 12.5. Null
	 * input throws NullPointerException, which the general catch turns into 0.
	 */
	public static float parseFromStringToFloat(String priceStr) {
		float price = 0;
		try {
			price = Float.parseFloat(priceStr);
		} catch (NumberFormatException e1) {
			try {
				price = Float.parseFloat(priceStr.replace(",", "."));
			} catch (NumberFormatException e) {
				price = 0f;
			}
		} catch (Exception e1) {
			price = 0f;
		}
		return price;
	}

	/**
	 * Remove trailing zeros from a whole price. For example 80.00 to 80.
	 */
	public static String parseModulusFromPrice(String priceStr) {
		// A whole value loses its fraction, so "80.00" parses to 80.0 and comes back as "80".
		// "80.50" keeps a fraction and comes back unchanged. Unparsable input parses to 0 and so
		// returns "0".
		float price = parseFromStringToFloat(priceStr);
		int priceInt = (int) price;
		float modulus = price - priceInt;
		return modulus == 0f ? priceInt + "" : priceStr;
	}
	
	/**
	 * Decodes the resource as UTF-8 in 1024-character chunks. The finally block closes the stream
	 * even when reading throws; the exception then still reaches the caller.
	 */
	public static String readFromRawFile(Context appContext, int rawResourceID) throws Exception {
		InputStream is = appContext.getResources().openRawResource(rawResourceID);

		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
		    Reader reader = new BufferedReader(
		            new InputStreamReader(is, "UTF-8"));
		    int n;
		    while ((n = reader.read(buffer)) != -1) {
		        writer.write(buffer, 0, n);
		    }
		} finally {
		    is.close();
		}

		String jsonString  = writer.toString();
		return jsonString;
	}
	
	/**
	 * Hashes the UTF-8 bytes and renders the digest as a base-16 number built from its unsigned
	 * magnitude. If MD5 or UTF-8 is unavailable the trace is printed and null is returned.
	 */
	public static String encodeToMD5(String str) {
		String digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = str.getBytes("UTF-8");
			md.update(bytes, 0, bytes.length);
			digest = new BigInteger(1, md.digest()).toString(16);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return digest;
	}
	
	/**
	 * Count active tickets assigned to discounts.
	 */
	public static void fillDetailDiscountData(PurchaseCreateOrderResponse createOrderResponse) {
		// For each ticket, every discount whose ID equals the ticket's discount ID gets one
		// increment, so the work grows with tickets times discounts. Tickets with a null, empty or
		// "0" discount ID are skipped.
		for (PurchaseCreateOrderResponse.Tickets.Ticket ticket : createOrderResponse.getTickets()) {
			String discountIdTicket = ticket.getDiscountID();
			if (Utils.isNotEmpty(discountIdTicket)) {
				if (!discountIdTicket.equals("0")) {
					for (PurchaseCreateOrderResponse.OrderDiscounts.OrderDiscount discount : createOrderResponse
							.getDiscounts()) {
						String discountIdDiscount = discount.getDiscountID();
						if (discountIdTicket.equals(discountIdDiscount))
							discount.incementActiveTickets();
					}
				}
			}
		}
	}
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5
	 * + 0.5 = 18.
	 */
	public static int DpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

	/**
	 * Fallback text used by getString(Context, int) when no Context is given.
	 */
	public static String getString() {
		return "no_string";
	}

	/**
	 * month is 0-based, matching Calendar.MONTH; a value outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String monthByYearhMonth(Context context, int month) {

		String[] str = new String[12];
		str[0] = context.getString(R.string.month_jan);
		str[1] = context.getString(R.string.month_feb);
		str[2] = context.getString(R.string.month_mar);
		str[3] = context.getString(R.string.month_apr);
		str[4] = context.getString(R.string.month_may);
		str[5] = context.getString(R.string.month_jun);
		str[6] = context.getString(R.string.month_jul);
		str[7] = context.getString(R.string.month_aug);
		str[8] = context.getString(R.string.month_sep);
		str[9] = context.getString(R.string.month_oct);
		str[10] = context.getString(R.string.month_nov);
		str[11] = context.getString(R.string.month_dec);
		return str[month];
	}
	
	/**
	 * Reads the date in the default time zone and returns "year monthName dayd.". The month name
	 * comes from the application-wide context, not from the context argument.
	 */
	public static String getDateString(Context context, long timeMillis) {
		Calendar ontheday = Calendar.getInstance(Locale.getDefault());
		ontheday.setTimeInMillis(timeMillis);

		int year = ontheday.get(Calendar.YEAR);
		int month = ontheday.get(Calendar.MONTH);
		int day = ontheday.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is already zero-based
		return year+" "+monthByYearhMonth(DaldatroApplication.getContext(),month)+" "+day+"d.";
	}
	
	/**
	 * A null context, or any SIM state other than SIM_STATE_READY, gives false.
	 */
	public static boolean isSimCardAvailable(Context context) {
		if (context == null) return false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();

		switch (simState) {
		case TelephonyManager.SIM_STATE_READY:
			return true;
		case TelephonyManager.SIM_STATE_ABSENT:
			// 1
			return false;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			// 2
			return false;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			// 3
			return false;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			// 4
			return false;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			// 0
			return false;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static void setBackgroundResource(View view, int resourceId) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			view.setBackgroundResource(resourceId);
		else
			view.setBackgroundDrawable(view.getContext().getResources().getDrawable(resourceId));
	}
}
