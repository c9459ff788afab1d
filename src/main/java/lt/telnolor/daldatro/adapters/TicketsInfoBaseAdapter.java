/*
 * Binds a list of purchase-order tickets to an expandable list. Each ticket is one group, and its
 * group row shows the sector, sector type, row and seat captions. A non-null ticket has exactly
 * one child row, which breaks its price down into base price, combined fees, discount and total.
 * The adapter holds the activity only to inflate layouts and read a string resource. Rows reuse
 * `convertView` where one is supplied.
 */
package lt.telnolor.daldatro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lt.telnolor.daldatro.data.PurchaseCreateOrderResponse;
import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

public class TicketsInfoBaseAdapter extends BaseExpandableListAdapter {

    Activity mActivity;

    /**
     * Held as passed in. List index i is group i, so the list's size and order decide the groups
     * shown.
     */
    private ArrayList<PurchaseCreateOrderResponse.Tickets.Ticket> mTickets;

    public TicketsInfoBaseAdapter(Activity activity, ArrayList<PurchaseCreateOrderResponse.Tickets.Ticket> tickets) {


        mActivity = activity;
        mTickets = tickets;
    }

    @Override
    public int getGroupCount() {
        return mTickets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entry yields a group with no child. A non-null ticket always yields exactly one
        // child, the price breakdown.
        return (mTickets.get(groupPosition) == null) ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTickets.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Since a group has at most one child, `childPosition` is ignored and the child is the
        // group's own ticket.
        return mTickets.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child reuses the group position as its id. This is enough because each group has one
        // child and `hasStableIds` reports false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        // Typefaces are applied only when a row is freshly inflated. A recycled `convertView`
        // already carries them, so this block is skipped for it.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getLayoutInflater();
            convertView = infalInflater.inflate(R.layout.tickets_overview_group_row,
                    parent, false);

            TextView mSectorName = (TextView) convertView.findViewById(R.id.row_sector_name);
            TextView mSectorNumber = (TextView) convertView.findViewById(R.id.row_sector_number);
            TextView mSectorTypeName = (TextView) convertView.findViewById(R.id.row_seat_type_title);
            TextView mSectorTypeValue = (TextView) convertView.findViewById(R.id.row_seat_type_value);
            TextView mRowName = (TextView) convertView.findViewById(R.id.row_row_name);
            TextView mRowValue = (TextView) convertView.findViewById(R.id.row_row_number);
            TextView mSeatName = (TextView) convertView.findViewById(R.id.row_seat_name);
            TextView mSeatValue = (TextView) convertView.findViewById(R.id.row_seat_number);

            mSectorName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
            mSectorNumber.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
            mSectorTypeName.setTypeface(TFLoader.getAkzidenzGroteskRoman());
            mSectorTypeValue.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
            mRowName.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
            mRowValue.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
            mSeatName.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
            mSeatValue.setTypeface(TFLoader.getAkzidenzGroteskLightBold());
        }


        // These four value views are looked up again outside the inflate block because a recycled
        // row skips that block but still needs new text.
        TextView mSectorNumber = (TextView) convertView.findViewById(R.id.row_sector_number);
        TextView mSectorTypeValue = (TextView) convertView.findViewById(R.id.row_seat_type_value);
        TextView mRowValue = (TextView) convertView.findViewById(R.id.row_row_number);
        TextView mSeatValue = (TextView) convertView.findViewById(R.id.row_seat_number);

        final PurchaseCreateOrderResponse.Tickets.Ticket ticket = mTickets.get(groupPosition);

        mSectorNumber.setText(ticket.getSectorCaption());
        mSectorTypeValue.setText(ticket.getSectorTypeCaption());
        mRowValue.setText(ticket.getRowCaption());
        mSeatValue.setText(ticket.getSeatCaption());


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // Unlike the group row, this child row sets its typefaces on every call, whether the view
        // was just inflated or recycled.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getLayoutInflater();
            convertView = infalInflater.inflate(R.layout.tickets_overview_child_row,
                    parent, false);


        }
        TextView mTicketPriceNameTv = (TextView) convertView.findViewById(R.id.ticket_price_name);
        TextView mTicketPriceValueTv = (TextView) convertView.findViewById(R.id.ticket_price_value);
        TextView mTicketTaxNameTv = (TextView) convertView.findViewById(R.id.ticket_tax_name);
        TextView mTicketTaxValueTv = (TextView) convertView.findViewById(R.id.ticket_tax_value);
        TextView mTicketDiscountNameTv = (TextView) convertView.findViewById(R.id.ticket_discount_name);
        TextView mTicketDiscountvalueTv = (TextView) convertView.findViewById(R.id.ticket_discount_value);
        TextView mTicketTotalNameTv = (TextView) convertView.findViewById(R.id.ticket_price_total_name);
        TextView mTicketTotalValueTv = (TextView) convertView.findViewById(R.id.ticket_price_total_value);


        mTicketPriceNameTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketPriceValueTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketTaxNameTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketTaxValueTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketDiscountNameTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketDiscountvalueTv.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        mTicketTotalNameTv.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());
        mTicketTotalValueTv.setTypeface(TFLoader.getAkzidenzGroteskRomanBold());


        // The child reads the same ticket as its group, so its figures always match the seat
        // details shown above it.
        final PurchaseCreateOrderResponse.Tickets.Ticket ticket = mTickets.get(groupPosition);


        float priceSingleTicket = ticket.getPrice();
        float feeSingleTicket = ticket.getPriceExtras();
        float discountSingleTicket = ticket.getDiscount();
        float mDeliveryPrice = ticket.getPriceDelivery();
        float mBoPrice = ticket.getPriceBO();

        // Total is price plus the three fee components minus discount. For example, price 20,
        // extras 1.5, delivery 2, BO 0.5 and discount 3 give fees of 4 and a total of 21.
        float priceFullSingleTicket = priceSingleTicket + (feeSingleTicket + mDeliveryPrice + mBoPrice) - discountSingleTicket;

        // Each amount is formatted to two decimals with the default locale. It is then passed
        // through `Utils.replaceDecimalSeperator` and followed by the price string resource.
        mTicketPriceValueTv.setText(Utils.replaceDecimalSeperator(String.format("%.2f", priceSingleTicket) + " " + mActivity.getString(R.string.event_price_lt_lower_case)));


        // The tax line shows the three fee components as a single sum, the same subtotal that
        // `priceFullSingleTicket` adds to the price.
        mTicketTaxValueTv.setText(Utils.replaceDecimalSeperator(String.format("%.2f", (feeSingleTicket + mDeliveryPrice + mBoPrice)) + " " + mActivity.getString(R.string.event_price_lt_lower_case)));
        mTicketDiscountvalueTv.setText(Utils.replaceDecimalSeperator(String.format("%.2f", discountSingleTicket) + " " + mActivity.getString(R.string.event_price_lt_lower_case)));
        mTicketTotalValueTv.setText(Utils.replaceDecimalSeperator(String.format("%.2f", priceFullSingleTicket) + " " + mActivity.getString(R.string.event_price_lt_lower_case)));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows only display figures and do not respond to selection.
        return false;
    }
}
