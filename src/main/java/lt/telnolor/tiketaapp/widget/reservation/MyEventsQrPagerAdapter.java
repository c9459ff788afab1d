/*
 * Shows one ticket per ViewPager page, with its sector, type, row and seat values, barcode text,
 * ticket number and a QR code drawn from the barcode. instantiateItem inflates a page for the
 * ticket at that position, fills it, adds it to the pager and returns the layout as the page key.
 * isViewFromObject and destroyItem expect that key to be a RelativeLayout. The close button, the
 * send button and the member icon are driven by the listener given to the constructor. The ticket
 * list is the caller's own list, used by reference.
 */
package lt.telnolor.tiketaapp.widget.reservation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.Utils;
import lt.telnolor.daldatro.models.TicketEntity;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.daldatro.utils.QrImageView;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.tiketaapp.util.qr.QRCodeEncoder;
import lt.daldatro.app.R;

public class MyEventsQrPagerAdapter extends PagerAdapter {

    /**
     * May be null; every use is checked first.
     */
    private IQrAdapterListener mListener;

    @Override
	public int getCount() {
		// One page per ticket in the caller's list.
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
	
	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		// The position is the ticket index, one ticket per page.
		final TicketEntity ticket = items.get(position);
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout relativeLayout =
            (RelativeLayout) inflater.inflate(R.layout.my_events_dialog_qr_pager_item, null);
		
		LinearLayout headerLayout = (LinearLayout) relativeLayout.findViewById(R.id.top_header);
		// Header and footer are raised above their siblings in the RelativeLayout, so they draw
		// over any child that overlaps them.
		headerLayout.bringToFront();

        LinearLayout footerContainer = (LinearLayout)  relativeLayout.findViewById(R.id.footer_container);
        footerContainer.bringToFront();

        // Even indices are caption labels that only get a font here; odd indices also receive the
        // ticket's values.
        TextView[] tvItems = {
            (TextView)relativeLayout.findViewById(R.id.sector_caption),
            (TextView)relativeLayout.findViewById(R.id.sector_number),
            (TextView)relativeLayout.findViewById(R.id.type_caption),
            (TextView)relativeLayout.findViewById(R.id.type),
            (TextView)relativeLayout.findViewById(R.id.row_caption),
            (TextView)relativeLayout.findViewById(R.id.row),
            (TextView)relativeLayout.findViewById(R.id.seat_caption),
            (TextView)relativeLayout.findViewById(R.id.seat) 
        };

        tvItems[0].setTypeface(TFLoader.getOswaldLight()); 
        tvItems[1].setTypeface(TFLoader.getOswaldBold()); 
        tvItems[2].setTypeface(TFLoader.getOswaldLight()); 
        tvItems[3].setTypeface(TFLoader.getOswaldBold()); 
        tvItems[4].setTypeface(TFLoader.getOswaldLight()); 
        tvItems[5].setTypeface(TFLoader.getOswaldBold()); 
        tvItems[6].setTypeface(TFLoader.getOswaldLight()); 
        tvItems[7].setTypeface(TFLoader.getOswaldBold());
        
        tvItems[1].setText(ticket.getSectorCaption());
        tvItems[3].setText(ticket.getSectorTypeCaption());
        tvItems[5].setText(ticket.getRowCaption());
        tvItems[7].setText(ticket.getSeatCaption());
        
        ImageView tkMember = (ImageView) relativeLayout.findViewById(R.id.tk_member_icon);
        // Without a listener, the member icon keeps the visibility set in the layout.
        if (mListener != null) {
        	tkMember.setVisibility(mListener.isTkMember() ? View.VISIBLE : View.GONE);
        }
        Button buttonClose = (Button) relativeLayout.findViewById(R.id.close_button);
        buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.closeDialog();
			}
		});
        
        CustomGradientButton buttonSend = (CustomGradientButton) relativeLayout.findViewById(R.id.send_button);
        buttonSend.setTypeface(TFLoader.getOswaldRegular());
        buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The send tap passes the ticket id captured for this page.
				if (mListener != null)
					mListener.sendDialog(ticket.getTicketId());
			}
		});
        
        
        TextView textViewCode = (TextView) relativeLayout.findViewById(R.id.bar_code);
        textViewCode.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        textViewCode.setText(ticket.getBarcode());
        TextView textViewId = (TextView) relativeLayout.findViewById(R.id.ticket_number);
        textViewId.setTypeface(TFLoader.getAkzidenzGroteskRoman());
        // The ticket number is the localized label followed directly by the id, with no separator
        // added here.
        textViewId.setText(Utils.getString(activity, R.string.mine_ticket_dialog_number)+ticket.getTicketId());
        
        int width_px = 0;
        int height_px = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // API levels above 13 read the size through Display.getSize; older levels use getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT > 13) {
            Point size = new Point();
            display.getSize(size);
            width_px = size.x;
            height_px = size.y;
        } else {
            width_px = display.getWidth();
            height_px = display.getHeight();
        }
        
        // QR code takes 70% of the screen width
        height_px = width_px = (width_px * 7) / 10;
    	// Integer arithmetic rounds the side down, so a 1080 px wide screen gives 1080 * 7 / 10 =
    	// 756 px. The height is replaced by the same value, so the code is square.
    	Bitmap bitmap = null;
		try {
			// The barcode text is encoded as a QR code, with the computed side passed as its size.
			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(ticket.getBarcode(), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), width_px);
			bitmap = qrCodeEncoder.encodeAsBitmap();
			QrImageView imageView = (QrImageView) relativeLayout.findViewById(R.id.generated_code);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			Utils.print("Could not encode barcode" + e);
		} catch (IllegalArgumentException e) {
			Utils.print("Could not encode barcode" + e);
		}
		
		((ViewPager) container).addView(relativeLayout, 0);
		
		return relativeLayout;
	}
	
	private FragmentActivity activity;
    /**
     * Caller's ticket list, held by reference and read on every getCount and instantiateItem call.
     */
    private ArrayList<TicketEntity> items;
	
	public MyEventsQrPagerAdapter(FragmentActivity activity, ArrayList<TicketEntity> tickets,
			IQrAdapterListener listener) {
		items = tickets; 
		this.activity = activity;
		this.mListener = listener;
	}
	
	/**
	 * isTkMember is asked once per page, as that page is built, to set the member icon's
	 * visibility.
	 */
	public interface IQrAdapterListener {
	    void sendDialog(String id);
	    void closeDialog();

	    boolean isTkMember();
	}

}
