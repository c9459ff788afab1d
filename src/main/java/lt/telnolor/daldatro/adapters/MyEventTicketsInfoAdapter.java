/*
 * Binds a caller-owned list of TicketEntity objects to rows showing sector, seat type, row and
 * seat captions plus price, tax, discount and total amounts. The list is kept in the data field
 * rather than handed to ArrayAdapter, so getCount and getView both read it directly and later
 * changes to it show up on the next bind. Each money field is a MultiCurrencyTextView that
 * receives the entity's currency, primary and secondary fonts, two-decimal formatters and finally
 * the amount as text. changeButton switches the toggle_button background between an expand and a
 * hide drawable.
 */
package lt.telnolor.daldatro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.utils.CurrencyFormatBuilder;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class MyEventTicketsInfoAdapter extends ArrayAdapter<TicketEntity> {

    private final Activity mActivity;
    /**
     * Held by reference, not copied; the super constructor receives no items from it, so
     * ArrayAdapter's own item storage is not where rows come from.
     */
    private final ArrayList<TicketEntity> data;
    private final int resourceId;

    public MyEventTicketsInfoAdapter(Activity activity, int resource, ArrayList<TicketEntity> data) {
        // The resource id goes to super as well, but since getView is overridden, only resourceId
        // decides the inflated layout.
        super(activity, resource);
        mActivity = activity;
        this.data = data;
        resourceId = resource;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // Recycled rows are reused as they are; every font, width, currency, format and text below
        // is set again on each call, so no value from the row's previous ticket remains.
        if (row == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            // Passing parent with false gives the row layout params from the ListView without
            // attaching it, since the ListView adds the row itself.
            row = inflater.inflate(resourceId, parent, false);
        }

        // A clickable view handles its own touch events, so taps on the toggle area go to it
        // rather than to the list row.
        row.findViewById(R.id.expandable_toggle_rl).setClickable(true);
        TextView   sectorName = (TextView  ) row.findViewById(R.id.row_sector_name     );
        TextView   sectorNumb = (TextView  ) row.findViewById(R.id.row_sector_number   );
        TextView seatTypeName = (TextView  ) row.findViewById(R.id.row_seat_type_title);
        TextView seatTypeValue = (TextView ) row.findViewById(R.id.row_seat_type_value);
        TextView   rowName    = (TextView  ) row.findViewById(R.id.row_row_name       );
        TextView   rowNumber  = (TextView  ) row.findViewById(R.id.row_row_number     );
        TextView seatName     = (TextView  ) row.findViewById(R.id.row_seat_name      );
        TextView   seatNumber = (TextView  ) row.findViewById(R.id.row_seat_number    );

        sectorName .setTypeface(TFLoader.getAkzidenzGroteskRoman    ());
        sectorNumb .setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        seatTypeName.setTypeface(TFLoader.getAkzidenzGroteskRoman    ());
        seatTypeValue.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        rowName    .setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        rowNumber  .setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        seatName   .setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        seatNumber .setTypeface(TFLoader.getAkzidenzGroteskLightBold());

        // position stays below data.size() because getCount reports that size.
        TicketEntity ent = data.get(position);

        // set max width to sector field; narrower when the screen type constant is 120
        if (Utils.determineScreenTypeConstant(mActivity) != 120)
            sectorNumb.setMaxWidth(Utils.DpToPx(getContext(), 150));
        else
            sectorNumb.setMaxWidth(Utils.DpToPx(getContext(), 90 ));

        sectorNumb .setText(ent.getSectorCaption());
        seatTypeValue.setText(ent.getSectorTypeCaption());
        rowNumber  .setText(ent.getRowCaption());
        seatNumber .setText(ent.getSeatCaption());

        TextView ticketPriceName = (TextView) row.findViewById(R.id.ticket_price_name);
        MultiCurrencyTextView ticketPriceValue = (MultiCurrencyTextView) row.findViewById(R.id.ticket_price_value);
        // Each of the four money views is given the same entity currency here, then its fonts and
        // formatters, and setPrice is called last.
        ticketPriceValue.setEurPrice(ent.getCurrency());
        TextView ticketTaxName = (TextView) row.findViewById(R.id.ticket_tax_name);
        MultiCurrencyTextView ticketTaxValue = (MultiCurrencyTextView) row.findViewById(R.id.ticket_tax_value);
        ticketTaxValue.setEurPrice(ent.getCurrency());
        TextView ticketDiscountName = (TextView) row.findViewById(R.id.ticket_discount_name);
        MultiCurrencyTextView ticketDiscountValue = (MultiCurrencyTextView) row.findViewById(R.id.ticket_discount_value);
        ticketDiscountValue.setEurPrice(ent.getCurrency());
        TextView ticketPriceTotalName = (TextView) row.findViewById(R.id.ticket_price_total_name);
        MultiCurrencyTextView ticketPriceTotalValue = (MultiCurrencyTextView) row.findViewById(R.id.ticket_price_total_value);
        ticketPriceTotalValue.setEurPrice(ent.getCurrency());

        ticketPriceName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        // PRIMARY and SECONDARY are styled separately, each with the same font within a field;
        // only the total uses the bold face.
        ticketPriceValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRoman());
        ticketPriceValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY,TFLoader.getAkzidenzGroteskRoman());
        ticketTaxName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        ticketTaxValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRoman());
        ticketTaxValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY,TFLoader.getAkzidenzGroteskRoman());
        ticketDiscountName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        ticketDiscountValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY,TFLoader.getAkzidenzGroteskRoman());
        ticketDiscountValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRoman());
        ticketPriceTotalName.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        ticketPriceTotalValue.setTypeface(MultiCurrencyTextView.Type.PRIMARY,TFLoader.getAkzidenzGroteskRomanBold());
        ticketPriceTotalValue.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRomanBold());
        // %.2f pads or rounds to two decimals, so 12.5 prints as 12.50 and 3.457 as 3.46.
        CurrencyFormatBuilder primaryFormatBuilder = MultiCurrencyTextView.getDefaultPrimaryFormatBuilder()
                .setDecimalFormat("%.2f")
                .forceDecimalFormat(true);
        CurrencyFormatBuilder secondaryFormatBuilder = MultiCurrencyTextView.getDefaultSecondaryFormatBuilder()
                .setDecimalFormat("%.2f")
                .forceDecimalFormat(true);
        // The same two builder objects are passed to all four money views of the row.
        ticketPriceValue.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, primaryFormatBuilder);
        ticketPriceValue.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, secondaryFormatBuilder);
        // Amounts are handed over as strings from String.valueOf; for example, 12.5 becomes
        // "12.5".
        ticketPriceValue.setPrice(String.valueOf(ent.getPrice()));
        ticketTaxValue.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, primaryFormatBuilder);
        ticketTaxValue.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, secondaryFormatBuilder);
        ticketTaxValue.setPrice(String.valueOf(ent.getTaxes()));
        ticketDiscountValue.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, primaryFormatBuilder);
        ticketDiscountValue.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, secondaryFormatBuilder);
        ticketDiscountValue.setPrice(String.valueOf(ent.getDiscount()));
        ticketPriceTotalValue.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, primaryFormatBuilder);
        ticketPriceTotalValue.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, secondaryFormatBuilder);
        ticketPriceTotalValue.setPrice(String.valueOf(ent.getTotalPrice()));
        return row;
    }

    /**
     * The row count comes from the list passed to the constructor, so an empty list shows no rows.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Looks up toggle_button inside vi, which must contain it: mode 1 sets the expand drawable,
     * and any other value sets the minus_hide drawable.
     */
    protected void changeButton(int mode, View vi){
        if (mode == 1)
            ((View)vi.findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.expand_bt);
        else
            ((View)vi.findViewById(R.id.toggle_button)).setBackgroundResource(R.drawable.minus_hide);
    }
}
