/*
 * Pages a ticket list supplied by a listener across a ViewPager, placing lineCount tickets on each
 * page. Each page is a vertical LinearLayout of inflated ticket rows showing sector, type, row and
 * seat, plus a QR image. Clicking the QR image passes the ticket's absolute list index back to the
 * listener, if viewing is allowed. getCount and instantiateItem read the listener's list on every
 * call. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged rebuilds every
 * page from the current list.
 */
package lt.telnolor.tiketaapp.widget.reservation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.daldatro.app.R;

@SuppressWarnings("ALL")
public class MyEventsTicketsPagerAdapter extends PagerAdapter {

    private static final String TAG = MyEventsTicketsPagerAdapter.class.getSimpleName();

    /**
     * The smallest tickets-per-page value setLineCount will accept.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 2;
    private int lineCount = DEFAULT_ITEMS_PER_PAGE;

    FragmentActivity activity;
    public ImageLoader loader;
    private LayoutInflater inflater;

    private IMyEventTicketsListener mListener;

    public MyEventsTicketsPagerAdapter(FragmentActivity a, IMyEventTicketsListener myEventTicketsListener) {
        activity = a;
        loader = ImageLoader.getInstance();
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = myEventTicketsListener;
    }

    public void setLineCount(int lineCount) {
        // Values below 2 are ignored, and an unchanged value skips the needless page rebuild.
        if(lineCount < DEFAULT_ITEMS_PER_PAGE || lineCount == this.lineCount) {
            return;
        }
        this.lineCount = lineCount;
        notifyDataSetChanged();
    }

    private int itemThatCanBeFilledCount() {
        return lineCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page's root LinearLayout itself.
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        if(mListener == null || mListener.getTickets() == null) {
            return 0;
        }
        if(mListener.getTickets().size() == 0) {
            return 0;
        }
        // Integer division truncates before Math.ceil runs, so this holds the number of full pages
        // only; the remainder check below adds the partial page. Example: 5 tickets at 2 per page
        // gives 5 / 2 = 2, and 5 % 2 = 1 adds a third page.
        int itemsInTickets = (int) Math.ceil(mListener.getTickets().size() / itemThatCanBeFilledCount());
        // an extra page for the remaining tickets
        if(mListener.getTickets().size() % itemThatCanBeFilledCount() > 0) {
            itemsInTickets++;
        }
        return itemsInTickets;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem start");
        LinearLayout mainLL = new LinearLayout(activity);
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setLayoutParams(new ViewPager.LayoutParams());

        // Fills up to lineCount slots, mapping page and slot to a list index; page 1 with
        // lineCount 2 covers indices 2 and 3.
        for (int i = 0; i < itemThatCanBeFilledCount(); i++) {
            int itemPos = position * itemThatCanBeFilledCount() + i;
            // The last page may be only partly filled, so slots past the end of the list are
            // skipped.
            if(itemPos < mListener.getTickets().size()) {
                TicketEntity ticket = mListener.getTickets().get(itemPos);

                LinearLayout rl = (LinearLayout) inflater.inflate(R.layout.my_events_ticket_tab_item_lw, mainLL, false);
                // Views are ordered in caption/value pairs. The values sit at indices 1, 3, 5 and
                // 7 and are the only ones given text here; the captions only get fonts. Index 8 is
                // the event status view.
                TextView tvs[] = {
                        (TextView) rl.findViewById(R.id.sector_caption),
                        (TextView) rl.findViewById(R.id.sector_number),
                        (TextView) rl.findViewById(R.id.type_caption),
                        (TextView) rl.findViewById(R.id.type),
                        (TextView) rl.findViewById(R.id.row_caption),
                        (TextView) rl.findViewById(R.id.row),
                        (TextView) rl.findViewById(R.id.seat_caption),
                        (TextView) rl.findViewById(R.id.seat),
                        (TextView) rl.findViewById(R.id.event_status)
                };
                tvs[0].setTypeface(TFLoader.getOswaldLight());
                tvs[1].setTypeface(TFLoader.getOswaldBold());
                tvs[2].setTypeface(TFLoader.getOswaldLight());
                tvs[3].setTypeface(TFLoader.getOswaldLight());
                tvs[4].setTypeface(TFLoader.getOswaldLight());
                tvs[5].setTypeface(TFLoader.getOswaldBold());
                tvs[6].setTypeface(TFLoader.getOswaldLight());
                tvs[7].setTypeface(TFLoader.getOswaldBold());
                tvs[8].setTypeface(TFLoader.getNovecentowideBold());

                tvs[1].setText(ticket.getSectorCaption());
                tvs[3].setText(ticket.getSectorTypeCaption().toUpperCase());
                tvs[5].setText(ticket.getRowCaption());
                tvs[7].setText(ticket.getSeatCaption());

                tvs[7].setText(ticket.getSeatCaption());

                ImageView qrImage = (ImageView) rl.findViewById(R.id.qr_code_image);
                // itemPos is captured per row, so each click reports that ticket's index in
                // getTickets(), not its slot on the page.
                qrImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is checked again at click time because it can change after
                        // the page was built.
                        if(mListener != null && mListener.allowViewTickets()) {
                            mListener.qrImageClicked(itemPos);
                        }
                    }
                });
                // The image reflects permission at build time and is refreshed only when the pages
                // are rebuilt.
                if (mListener != null &&  mListener.allowViewTickets()) {
                    qrImage.setImageResource(R.drawable.qr_1);
                } else {
                    qrImage.setImageResource(R.drawable.qr_waiting_2);
                }
                mainLL.addView(rl);
            }
        }
        ((ViewPager) container).addView(mainLL, 0);
        return mainLL;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces ViewPager to destroy and re-create every page on notifyDataSetChanged, so ticket
        // or lineCount changes always show.
        return POSITION_NONE;
    }

    /**
     * Supplies the tickets, receives QR clicks as indices into the getTickets() list, and decides
     * whether tickets may be viewed.
     */
    public interface IMyEventTicketsListener {
        ArrayList<TicketEntity> getTickets();
        void qrImageClicked(int ticketPosition);

        boolean allowViewTickets();
    }
}
