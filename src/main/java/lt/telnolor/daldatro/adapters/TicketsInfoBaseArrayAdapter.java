/*
 * Fills one flat list row per ticket, combining seat details and a price breakdown in a single
 * layout given by `resourceId`. Each `getView` call binds captions and typefaces, then works out
 * fees and the total from the ticket's amounts. The amounts go to `MultiCurrencyTextView` fields,
 * each with a primary and a secondary formatter. The rows and the count come from the adapter's
 * own `data` list rather than the storage of `ArrayAdapter`. `changeButton` switches the
 * background of a row's toggle button.
 */
package lt.telnolor.daldatro.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lt.telnolor.daldatro.models.TicketInfo;
import lt.telnolor.daldatro.ui.widgets.MultiCurrencyTextView;
import lt.telnolor.daldatro.utils.CurrencyFormatBuilder;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class TicketsInfoBaseArrayAdapter extends ArrayAdapter<TicketInfo> {

    private final Activity mActivity;
    /**
     * Source of every row. It is read by `getView` and sized by `getCount`, but never handed to
     * the superclass.
     */
    private final ArrayList<? extends TicketInfo> data;
    private final int resourceId;

    public TicketsInfoBaseArrayAdapter(Activity activity, int resourceId, ArrayList<? extends TicketInfo> data) {
        // Only the layout id goes to the superclass, without the list. This is why `getCount` is
        // overridden to report `data.size()`.
        super(activity, resourceId);
        this.mActivity = activity;
        this.data = data;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout from `resourceId` must contain every id looked up below. The four price
            // value ids must be `MultiCurrencyTextView` instances, or the casts further down
            // throw.
            view = mActivity.getLayoutInflater().inflate(resourceId, parent, false);
        }

        View toggleLayout = view.findViewById(R.id.expandable_toggle_rl);
        // The toggle area is marked clickable on every bind, so a recycled row keeps that state
        // too.
        toggleLayout.setClickable(true);


        TextView mSectorName = (TextView) view.findViewById(R.id.row_sector_name);
        TextView mSectorNumber = (TextView) view.findViewById(R.id.row_sector_number);
        TextView mSectorTypeName = (TextView) view.findViewById(R.id.row_seat_type_title);
        TextView mSectorTypeValue = (TextView) view.findViewById(R.id.row_seat_type_value);
        TextView mRowName = (TextView) view.findViewById(R.id.row_row_name);
        TextView mRowValue = (TextView) view.findViewById(R.id.row_row_number);
        TextView mSeatName = (TextView) view.findViewById(R.id.row_seat_name);
        TextView mSeatValue = (TextView) view.findViewById(R.id.row_seat_number);

        // Typefaces are reapplied on every call, recycled or not, so each row's fonts do not
        // depend on which view was reused.
        mSectorName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mSectorNumber.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        mSectorTypeName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mSectorTypeValue.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        mRowName.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        mRowValue.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        mSeatName.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        mSeatValue.setTypeface(TFLoader.getAkzidenzGroteskLightBold());

        final TicketInfo ticket = data.get(position);

        mSectorNumber.setText(ticket.getSectorCaption());
        mSectorTypeValue.setText(ticket.getSectorTypeCaption());
        mRowValue.setText(ticket.getRowCaption());
        mSeatValue.setText(ticket.getSeatCaption());


        TextView mTicketPriceNameTv = (TextView) view.findViewById(R.id.ticket_price_name);
        MultiCurrencyTextView mTicketPriceValueTv = (MultiCurrencyTextView) view.findViewById(R.id.ticket_price_value);
        TextView mTicketTaxNameTv = (TextView) view.findViewById(R.id.ticket_tax_name);
        MultiCurrencyTextView mTicketTaxValueTv = (MultiCurrencyTextView) view.findViewById(R.id.ticket_tax_value);
        TextView mTicketDiscountNameTv = (TextView) view.findViewById(R.id.ticket_discount_name);
        MultiCurrencyTextView mTicketDiscountvalueTv = (MultiCurrencyTextView) view.findViewById(R.id.ticket_discount_value);
        TextView mTicketTotalNameTv = (TextView) view.findViewById(R.id.ticket_price_total_name);
        MultiCurrencyTextView mTicketTotalValueTv = (MultiCurrencyTextView) view.findViewById(R.id.ticket_price_total_value);

        mTicketPriceNameTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        // A `MultiCurrencyTextView` takes a typeface per display type. Both primary and secondary
        // are set so either amount renders in the same face.
        mTicketPriceValueTv.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRoman());
        mTicketPriceValueTv.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRoman());
        mTicketTaxNameTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketTaxValueTv.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRoman());
        mTicketTaxValueTv.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRoman());
        mTicketDiscountNameTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketDiscountvalueTv.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRoman());
        mTicketDiscountvalueTv.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRoman());
        mTicketTotalNameTv.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        mTicketTotalValueTv.setTypeface(MultiCurrencyTextView.Type.PRIMARY, TFLoader.getAkzidenzGroteskRomanBold());
        mTicketTotalValueTv.setTypeface(MultiCurrencyTextView.Type.SECONDARY, TFLoader.getAkzidenzGroteskRomanBold());

        float priceSingleTicket = ticket.getPrice();
        float feeSingleTicket = ticket.getPriceExtras();
        float discountSingleTicket = ticket.getDiscount();
        float mDeliveryPrice = ticket.getPriceDelivery();
        float mBoPrice = ticket.getPriceBO();

        // Fees combine extras, delivery and BO. Price 20 with extras 1.5, delivery 2, BO 0.5 and
        // discount 3 gives fees of 4 and a total of 21.
        float feesSingleTicket = feeSingleTicket + mDeliveryPrice + mBoPrice;
        float priceFullSingleTicket = priceSingleTicket + feesSingleTicket - discountSingleTicket;

        // Default builders are fetched on each call and set to a forced two-decimal format. The
        // same two builder objects are then given to all four value views.
        CurrencyFormatBuilder defaultPrimaryFormatBuilder = MultiCurrencyTextView.getDefaultPrimaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true);
        CurrencyFormatBuilder defaultSecondaryFormatBuilder = MultiCurrencyTextView.getDefaultSecondaryFormatBuilder().setDecimalFormat("%.2f").forceDecimalFormat(true);

        mTicketPriceValueTv.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, defaultPrimaryFormatBuilder);
        mTicketPriceValueTv.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, defaultSecondaryFormatBuilder);
        // The amount is passed as `String.valueOf(float)`, so 21.0f arrives as "21.0". The
        // two-decimal display comes from the formatter builders set just above.
        mTicketPriceValueTv.setPrice(String.valueOf(priceSingleTicket));

        mTicketTaxValueTv.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, defaultPrimaryFormatBuilder);
        mTicketTaxValueTv.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, defaultSecondaryFormatBuilder);
        mTicketTaxValueTv.setPrice(String.valueOf(feesSingleTicket));

        mTicketDiscountvalueTv.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, defaultPrimaryFormatBuilder);
        mTicketDiscountvalueTv.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, defaultSecondaryFormatBuilder);
        mTicketDiscountvalueTv.setPrice(String.valueOf(discountSingleTicket));

        mTicketTotalValueTv.setTextFormatterByType(MultiCurrencyTextView.Type.PRIMARY, defaultPrimaryFormatBuilder);
        mTicketTotalValueTv.setTextFormatterByType(MultiCurrencyTextView.Type.SECONDARY, defaultSecondaryFormatBuilder);
        mTicketTotalValueTv.setPrice(String.valueOf(priceFullSingleTicket));

        return view;
    }

    @Override
    public int getCount() {
        // Reports the size of `data` because the superclass was given no items.
        return data.size();
    }

    /**
     * A `button` value of 1 sets the expand drawable on the row's toggle button. Any other value
     * sets the minus drawable.
     */
    protected void changeButton(int button, View v) {
        if (button == 1) {
            v.findViewById(R.id.toggle_button).setBackgroundResource(R.drawable.expand_bt);
        } else {
            v.findViewById(R.id.toggle_button).setBackgroundResource(R.drawable.minus_hide);
        }
    }
}
