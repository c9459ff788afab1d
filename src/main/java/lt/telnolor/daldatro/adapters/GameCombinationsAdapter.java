/*
 * Shows each Combination as a row of up to three symbol images and an "x"-prefixed points label.
 * setSymbols supplies the Symbol list that getView, through getSymbolUrlById, uses to turn each
 * symbol id into an image URL, which ImageLoader then loads into the row's ImageViews from right
 * to left. Rows are recycled through a ViewHolder kept in the view tag, and every row reports
 * itself disabled.
 */
package lt.telnolor.daldatro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lt.telnolor.tiketaapp.model.game.Combination;
import lt.telnolor.tiketaapp.model.game.Symbol;
import lt.daldatro.app.R;

public class GameCombinationsAdapter extends ArrayAdapter<Combination> {

    private Typeface mOswaldRegular;
    private Typeface mOswaldBold;
    private ArrayList<Symbol> mSymbols;


    public GameCombinationsAdapter(Context context) {
        // Resource 0 is passed because getView is overridden and inflates its own layout.
        super(context, 0);

        // The typefaces are built once per adapter here instead of on every getView call.
        mOswaldBold = Typeface.createFromAsset(context.getAssets(), "OswaldBold.ttf");
        mOswaldRegular = Typeface.createFromAsset(context.getAssets(), "OswaldRegular.ttf");
    }

    /**
     * Only the reference is stored and nothing is redrawn here, so rows already on screen keep
     * their images until the list binds them again.
     */
    public void setSymbols(ArrayList<Symbol> symbols){
        mSymbols = symbols;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Get view for row item
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.combination_item, null);
            holder = new ViewHolder();
            holder.imageOne = (ImageView) convertView.findViewById(R.id.imageViewOne);
            holder.imageTwo = (ImageView) convertView.findViewById(R.id.imageViewTwo);
            holder.imageThree = (ImageView) convertView.findViewById(R.id.imageViewThree);
            holder.multiplier = (TextView) convertView.findViewById(R.id.textViewMultiplier);
            holder.multiplier.setTypeface(mOswaldBold);

            convertView.setTag(holder);
        }
        // Read back for both new and recycled views, so the holder always matches convertView.
        holder = (ViewHolder) convertView.getTag();
        Combination combination = getItem(position);
        ImageLoader imageLoader = ImageLoader.getInstance();
        int symbol = 0;

        // Ids with no URL are skipped without advancing symbol, so the next id takes the slot: ids
        // [7, 9] with only 9 known put 9's image in imageThree and leave symbol at 1.
        for (Integer symbolId : combination.getSymbols()) {
            String url = getSymbolUrlById(symbolId);
            if (url == null) continue;
            if (symbol == 0) {
                imageLoader.displayImage(url, holder.imageThree);
            } else if (symbol == 1) {
                imageLoader.displayImage(url, holder.imageTwo);
            } else if (symbol == 2) {
                imageLoader.displayImage(url, holder.imageOne);
            }
            symbol++;
        }
        // Slots left over on the left show the any-symbol placeholder. One resolved symbol fills
        // imageOne and imageTwo this way; two resolved symbols fill only imageOne.
        if (symbol < 3) {
            // Cancelling first stops a load still pending from this view's previous row from
            // overwriting the placeholder.
            imageLoader.cancelDisplayTask(holder.imageOne);
            holder.imageOne.setImageResource(R.drawable.ic_any_simbol);
        }
        if (symbol < 2) {
            imageLoader.cancelDisplayTask(holder.imageTwo);
            holder.imageTwo.setImageResource(R.drawable.ic_any_simbol);
        }
        if (symbol < 1) {
            imageLoader.cancelDisplayTask(holder.imageThree);
            holder.imageThree.setImageResource(R.drawable.ic_any_simbol);
        }
        holder.multiplier.setText("x" + combination.getPoints());

        return convertView;
    }

    /**
     * Linear scan returning the first matching Symbol's URL, or null when no list is set or no id
     * matches.
     */
    private String getSymbolUrlById(int id) {
        if (mSymbols == null) return null;
        for (Symbol s : mSymbols) {
            if (s.getSymbolID() == id) {
                return s.getUrl();
            }
        }
        return null;
    }

    static class ViewHolder {
        public ImageView imageOne;
        public ImageView imageTwo;
        public ImageView imageThree;
        public TextView multiplier;
    }

    /**
     * Together with isEnabled, returning false makes the rows non-selectable and unclickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
