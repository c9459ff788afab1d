/*
 * Lists prizes as rows with an image, a caption rendered from HTML, a points cost, and info and
 * exchange controls, and passes taps to a PrizeListener. Each row view is inflated once and its
 * children are cached in a ViewHolder stored as the row's tag, so recycled rows are only rebound.
 * Whether a prize can be exchanged depends on the point balance and club membership given to the
 * constructor. The balance can later change through setPointsCount. For non-members, club-only
 * prizes are dimmed and isShowHeader marks where a run of them starts.
 */
package lt.telnolor.daldatro.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import lt.telnolor.daldatro.general.BaseActivity;
import lt.telnolor.daldatro.models.PrizeEntity;
import lt.daldatro.app.R;

public class PrizesAdapter extends ArrayAdapter<PrizeEntity> {
	/**
	 * Holds the child views of one row so that rebinding a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public RelativeLayout prizeItem;
		public TextView title;
		public LinearLayout exchange;
		public TextView exchangeCount;
		public Button info;
		public ImageView image;
		public LinearLayout prizeHeader;
		public LinearLayout dimLayout;
	}

	/**
	 * Receives the prize of the row whose button was tapped; taps are dropped while no listener is
	 * set.
	 */
	public interface PrizeListener {
		public void onExchangeClick(PrizeEntity prize);

		public void onPrizeInfoClick(PrizeEntity prize);
	}

	private final BaseActivity mActivty;
	private int mPointsCount;
	private PrizeListener mListener;
	private Bitmap mFailedBitmap;
	private DisplayImageOptions mOptions;
	private Typeface mOswaldBold;
	private Typeface mOswaldRegular;
	private boolean mIsDaldatroClubMember = false;

	/**
	 * The activity must be a BaseActivity or the cast below throws ClassCastException. Both fonts
	 * are loaded from assets once here and shared by every row.
	 */
	public PrizesAdapter(Activity activty, int pointsCount,
			boolean isDaldatroClubMember, PrizeListener listener) {
		// Resource 0 is passed because getView inflates its own layout instead of using the base
		// class's.
		super(activty, 0);
		mIsDaldatroClubMember = isDaldatroClubMember;
		mActivty = (BaseActivity) activty;
		mPointsCount = pointsCount;
		mListener = listener;
		mOswaldBold = Typeface.createFromAsset(mActivty.getAssets(),
				"OswaldBold.ttf");
		mOswaldRegular = Typeface.createFromAsset(mActivty.getAssets(),
				"OswaldRegular.ttf");
		mOptions = createOptions(activty);
	}

	/**
	 * Images are cached in memory and on disk and drawn with corners rounded by the prize_round
	 * dimension. The black placeholder appears when the URL is empty or loading fails.
	 */
	private DisplayImageOptions createOptions(Context context) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(
						new RoundedBitmapDisplayer(context.getResources()
								.getDimensionPixelSize(R.dimen.prize_round)))
				.showImageOnFail(R.drawable.placeholder_black)
				.showImageForEmptyUri(R.drawable.placeholder_black)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivty
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.game_prizes_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.prizeHeader = (LinearLayout) convertView
					.findViewById(R.id.prizeHeader);
			viewHolder.prizeItem = (RelativeLayout) convertView
					.findViewById(R.id.prizeItem);
			viewHolder.dimLayout = (LinearLayout) convertView
					.findViewById(R.id.dimLayer);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.textViewTitle);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.imageViewPrize);
			viewHolder.exchange = (LinearLayout) convertView
					.findViewById(R.id.buttonExchange);
			viewHolder.exchangeCount = (TextView) convertView
					.findViewById(R.id.buttonExchangeCount);
			viewHolder.info = (Button) convertView
					.findViewById(com.facebook.R.id.info);
			viewHolder.info.setTypeface(mOswaldRegular);
			viewHolder.exchangeCount.setTypeface(mOswaldBold);
			viewHolder.title.setTypeface(mOswaldRegular);

			convertView.setTag(viewHolder);
		}

		// Rows from either branch carry the holder as their tag, so this cast also holds for
		// recycled rows.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final PrizeEntity entity = getItem(position);

		// Visibility is set in both branches because a recycled row may still show the header from
		// its previous position.
		if (isShowHeader(position)) {
			holder.prizeHeader.setVisibility(View.VISIBLE);
		} else {
			holder.prizeHeader.setVisibility(View.GONE);

		}

		ImageLoader.getInstance().displayImage(entity.getImageUrl(),
				holder.image, mOptions);

		holder.exchangeCount.setText(String.valueOf(entity.getPoints()));

		// Listeners are replaced on every bind so that they capture this position's entity, not
		// the one the recycled row showed before.
		holder.info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPrizeInfoClick(entity);
				}
			}
		});
		holder.exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onExchangeClick(entity);
				}
			}
		});

		holder.exchange.setBackgroundResource(R.drawable.button_game_prize_discount);
		holder.title.setText(Html.fromHtml(entity.getCaption()));
		// Exchange needs enough points and, for club-only prizes, membership. Example: with 120
		// points, a 100-point club-only prize is enabled for a member but disabled for a
		// non-member, and a 150-point prize is disabled for both.
		if (mPointsCount >= entity.getPoints()
				&& (mIsDaldatroClubMember || !entity.isForClubMember())) {
			holder.exchange.setEnabled(true);
		} else {
			holder.exchange.setEnabled(false);
		}

		// The dim layer covers exactly the club-only prizes when the user is not a member,
		// whatever the point balance.
		if (!mIsDaldatroClubMember && entity.isForClubMember()) {
			holder.dimLayout.setVisibility(View.VISIBLE);
		} else {
			holder.dimLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	public boolean isShowHeader(int position) {
		// club members don't see any sections
		if (mIsDaldatroClubMember) {
			return false;
		}

		// show header on first position if it holds a club member item
		if (position == 0) {
			if (getItem(position).isForClubMember()) {
				return true;
			}
			return false;
		}
		// Past the first row, a header appears wherever the club flag differs from the previous
		// row. Flags false, false, true, true put the only header at position 2, and unsorted
		// items would produce a header at every change.
		return getItem(position - 1).isForClubMember() != getItem(position)
				.isForClubMember();
	}

	/**
	 * Only rows bound after this call use the new balance; the method does not refresh the list
	 * itself.
	 */
	public void setPointsCount(int pointsCount) {
		mPointsCount = pointsCount;
	}
}
