/*
 * Supplies symbol images for a slot-machine wheel, where each reel position is a fixed-size
 * ImageView loaded from a URL. The constructor turns symbol ids into Symbols by looking up their
 * URLs in the full symbol list. shuffleArray reorders the reel, and getPositionById then reports
 * the index where a given symbol now sits.
 */
package lt.telnolor.daldatro.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

import lt.telnolor.tiketaapp.model.game.Symbol;

public class SlotMachineAdapter extends AbstractWheelAdapter {

	private Context context;

	/**
	 * Reel order: index i holds the symbol the wheel shows at position i. Repeated ids are
	 * allowed, and getPositionById returns the first.
	 */
	private ArrayList<Symbol> items = new ArrayList<Symbol>();;
	private ArrayList<Symbol> allSymbols = new ArrayList<Symbol>();
	private LayoutParams params;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public SlotMachineAdapter(Context context, int[] itemIds, ArrayList<Symbol> allSymbols) {
		this.context = context;
		this.allSymbols = allSymbols;
		// Ids absent from allSymbols get a null URL.
		for (int itemId : itemIds) {
			items.add(new Symbol(itemId, getSymbolImageUrlById(itemId)));
		}
		// 72 density-independent pixels converted to pixels; at density 2.0 each symbol is 144 by
		// 144.
		int size = (int) (72 * context.getResources().getDisplayMetrics().density);
		params = new LayoutParams(size, size);
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
	
	/**
	 * No symbols are given here. items stays empty, so getItemsCount returns 0 until setItems.
	 */
	public SlotMachineAdapter(Context context) {
		this(context, new int[0], new ArrayList<Symbol>());
	}
	
	private String getSymbolImageUrlById(int symbolId) {
		for (Symbol s : allSymbols) {
			if (s.getSymbolID() == symbolId) {
				return s.getUrl();
			}
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		ImageView item;
		// A recycled view is taken to be an ImageView created here.
		if (convertView != null) {
			item = (ImageView) convertView;
		} else {
			item = new ImageView(context);
		}
		// Layout params are set on every bind so that a recycled view also gets the fixed size.
		item.setLayoutParams(params);
		loader.displayImage(items.get(index).getUrl(), item, options);
		return item;
	}

	/**
	 * Shuffles machine symbols
	 */
	public void shuffleArray() {
		// Each call builds a fresh Random seeded from nanoTime.
		long seed = System.nanoTime();
		Collections.shuffle(items, new Random(seed));
	}

	/**
	 * Finds position of the symbol with the given id
	 * 
	 * @return Prize symbol position, or -1 if not found
	 */
	public int getPositionById(int id) {
		int position = 0;
		// Scans in the current order, so the result reflects the latest shuffle or setItems.
		for (Symbol item : items) {
			if (item.getSymbolID() == id) {
				return position;
			}
			position++;
		}
		return -1;
	}

	/**
	 * Replaces the list as given, without looking up URLs by id, so each Symbol must already carry
	 * its URL.
	 */
	public void setItems(ArrayList<Symbol> items) {
		this.items = items;
	}

}
