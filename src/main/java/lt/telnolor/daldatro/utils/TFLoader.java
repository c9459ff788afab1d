/*
 * Lazily creates and caches typefaces from font files in the app's assets. init must receive an
 * AssetManager before any getter runs, because each getter passes that stored manager to
 * Typeface.createFromAsset on its first call. Each getter checks its own static field and loads
 * the matching .ttf or .otf file only while that field is null. Every later call returns the
 * cached instance. All state is static, so every caller in the app shares the same typeface
 * objects.
 */
package lt.telnolor.daldatro.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 
 * TFLoader.java
 * 
 * Type Face Loader loads type faces for other objects in the application
 */
public class TFLoader {

	/**
	 * There is one static cache per font file, and null means that file has not been loaded yet.
	 */
	private static Typeface OswaldLight;
	private static Typeface OswaldBold;
	private static Typeface OswaldRegular;
	private static Typeface AkzidenzGroteskRoman;
	private static Typeface AkzidenzGroteskLightBoldItalic;
	private static Typeface AkzidenzGroteskLightBold;
	private static Typeface Arial;
	private static Typeface Arialbd;
	private static Typeface Ariali;
	private static Typeface Arialbi;
	private static Typeface Ariblk;
	private static Typeface AkzidenzGroteskRomanBold;
	private static Typeface NovecentowideBold;
	private static Typeface NovecentowideDemiBold;
	private static Typeface NovecentowideLight;
	private static Typeface NovecentowideMedium;
	private static Typeface NovecentowideNormal;
	
	/**
	 * init sets this manager and every getter reads it. A getter called before init passes null to
	 * createFromAsset.
	 */
	private static AssetManager assets;
	
	/**
	 * Calling init again only replaces the manager. Typefaces already cached stay as they are, and
	 * only later first loads use the new manager.
	 */
	public static void init(AssetManager assets){
		TFLoader.assets = assets;
	}
	
	/**
	 * All getters follow this pattern: the null check makes the first call read the file, and
	 * later calls return the same object.
	 */
	public static Typeface getAkzidenzGroteskLightBoldItalic(){
		if (AkzidenzGroteskLightBoldItalic == null){
			// The asset path is relative to the assets root and must match the file name exactly,
			// including case and extension.
			AkzidenzGroteskLightBoldItalic = Typeface.createFromAsset(assets, "AkzidenzGroteskLightBoldItalic.ttf");
		}
		return AkzidenzGroteskLightBoldItalic;
	}

	public static Typeface getAkzidenzGroteskLightBold(){
		if (AkzidenzGroteskLightBold == null){
			AkzidenzGroteskLightBold = Typeface.createFromAsset(assets, "AkzidenzGroteskLightBold.ttf");
		}
		return AkzidenzGroteskLightBold;
	}
	
	public static Typeface getAkzidenzGroteskRomanBold(){
		if (AkzidenzGroteskRomanBold == null){
			AkzidenzGroteskRomanBold = Typeface.createFromAsset(assets, "AkzidenzGroteskRomanBold.ttf");
		}
		return AkzidenzGroteskRomanBold;
	}
	
	public static Typeface getOswaldRegular(){
		if (OswaldRegular == null){
			OswaldRegular = Typeface.createFromAsset(assets, "OswaldRegular.ttf");
		}
		return OswaldRegular;
	}
	
	public static Typeface getAkzidenzGroteskRoman(){
		if (AkzidenzGroteskRoman == null){
			AkzidenzGroteskRoman = Typeface.createFromAsset(assets, "AkzidenzGroteskRoman.ttf");
		}
		return AkzidenzGroteskRoman;
	}
	
	public static Typeface getArial(){
		if (Arial == null){
			// The Arial family is spread over five getters, each cached separately by its own file
			// name.
			Arial = Typeface.createFromAsset(assets, "Arial.ttf");
		}
		return Arial;
	}
	
	public static Typeface getArialbd(){
		if (Arialbd == null){
			Arialbd = Typeface.createFromAsset(assets, "Arialbd.ttf");
		}
		return Arialbd;
	}
	
	public static Typeface getAriali(){
		if (Ariali == null){
			Ariali = Typeface.createFromAsset(assets, "Ariali.ttf");
		}
		return Ariali;
	}
	
	public static Typeface getArialbi(){
		if (Arialbi == null){
			Arialbi = Typeface.createFromAsset(assets, "Arialbi.ttf");
		}
		return Arialbi;
	}
	
	public static Typeface getAriblk(){
		if (Ariblk == null){
			Ariblk = Typeface.createFromAsset(assets, "Ariblk.ttf");
		}
		return Ariblk;
	}
	
	public static Typeface getNovecentowideBold(){
		if (NovecentowideBold == null){
			// The Novecento wide files are loaded as .otf, while every other family here uses
			// .ttf.
			NovecentowideBold = Typeface.createFromAsset(assets, "NovecentowideBold.otf");
		}
		return NovecentowideBold;
	}

	public static Typeface getNovecentowideDemiBold(){
		if (NovecentowideDemiBold == null){
			NovecentowideDemiBold = Typeface.createFromAsset(assets, "NovecentowideDemiBold.otf");
		}
		return NovecentowideDemiBold;
	}

	public static Typeface getNovecentowideLight(){
		if (NovecentowideLight == null){
			NovecentowideLight = Typeface.createFromAsset(assets, "NovecentowideLight.otf");
		}
		return NovecentowideLight;
	}

	public static Typeface getNovecentowideMedium(){
		if (NovecentowideMedium == null){
			NovecentowideMedium = Typeface.createFromAsset(assets, "NovecentowideMedium.otf");
		}
		return NovecentowideMedium;
	}

	public static Typeface getNovecentowideNormal(){
		if (NovecentowideNormal == null){
			NovecentowideNormal = Typeface.createFromAsset(assets, "NovecentowideNormal.otf");
		}
		return NovecentowideNormal;
	}
	
	public static Typeface getOswaldBold(){
		if (OswaldBold == null){
			OswaldBold = Typeface.createFromAsset(assets, "OswaldBold.ttf");
		}
		return OswaldBold;
	}
	
	/**
	 * Like the others, OswaldLight stays null until this getter is first called.
	 */
	public static Typeface getOswaldLight(){
		if (OswaldLight == null){
			OswaldLight = Typeface.createFromAsset(assets, "OswaldLight.ttf");
		}
		return OswaldLight;
	}
	
	
}
