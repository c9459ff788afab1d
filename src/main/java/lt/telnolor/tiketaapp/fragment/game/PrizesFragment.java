/*
 * Shows the game's prize list with the user's point balance and carries out exchanges of points
 * for prizes. The balance and club membership arrive in the arguments bundle. PrizesPresenter,
 * built with this view, loads the prizes and prize details and calls back into the IPrizesView
 * methods here. Confirming a prize's info dialog opens an exchange confirmation, which goes to the
 * presenter's takePrize. doExchange then loads an ExchangeModel; a result lowers the local balance
 * and asks the presenter to reload, and a failed exchange also triggers a reload.
 */
package lt.telnolor.tiketaapp.fragment.game;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import lt.telnolor.daldatro.adapters.PrizesAdapter;
import lt.telnolor.daldatro.club.ClubRegisterFirstFragment;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.interfaces.IDialogConfirmListener;
import lt.telnolor.daldatro.models.PrizeEntity;
import lt.telnolor.daldatro.ui.widgets.CustomGradientButton;
import lt.telnolor.tiketaapp.model.game.ExchangeModel;
import lt.telnolor.tiketaapp.model.game.PrizeInfoModel;
import lt.telnolor.tiketaapp.model.game.PrizesModel;
import lt.telnolor.tiketaapp.model.game.prizes.IPrizesView;
import lt.telnolor.tiketaapp.model.game.prizes.PrizesPresenter;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.daldatro.app.R;

public class PrizesFragment extends SimpleBaseFragment implements PrizesAdapter.PrizeListener, IPrizesView
{
	/**
	 * Argument keys written by newInstance and read back in loadContentView.
	 */
	public static final String POINTS_COUNT = "points_count";

	public static final String IS_DALDATRO_CLUB_MEMBER = "is_daldatro_club_member";

	/**
	 * Local point balance, compared with prize costs and lowered after each exchange that returns
	 * an entity.
	 */
	private int mPointsCount;

	private boolean mIsDaldatroClubMember;

	private TextView mPointsCountView;

	private PrizesAdapter mPrizesAdapter;

	private ListView mListView;

	/**
	 * Request code passed to showDialogConfirm for the exchange confirmation. It is kept apart
	 * from REGISTER_DALDATRO_CLUB_DIALOG.
	 */
	private final static int DALDATRO_CLUB_GAME_EXCHANGE_DIALOG = 789;

	private ExchangeModel mExchangeModel;

	/**
	 * Cost of the exchange in progress, read by the single shared exchange observer when the
	 * result arrives.
	 */
	private int mExchangeNeedPoints;

	/**
	 * True from the start of doExchange until the exchange entity arrives; if a request fails
	 * while it is set, onRequestFail reloads the prize list once.
	 */
	private boolean mReloadPrizeList;

	/**
	 * Request code for the club registration dialog, kept apart from the exchange dialog's code.
	 */
	private final static int REGISTER_DALDATRO_CLUB_DIALOG = 700;

	private PrizesPresenter mPrizesPresenter;

	/**
	 * Arguments go in a bundle so loadContentView can read them back with getArguments.
	 */
	public static PrizesFragment newInstance(final int pointsCount, final boolean isDaldatroClubMember)
	{
		final PrizesFragment fragment = new PrizesFragment();
		final Bundle bundle = new Bundle(2);
		bundle.putInt(POINTS_COUNT, pointsCount);
		bundle.putBoolean(IS_DALDATRO_CLUB_MEMBER, isDaldatroClubMember);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// mPrizesPresenter is created in loadContentView, so the content view must have been built
		// before onStart runs.
		mPrizesPresenter.onStart();
	}

	@Override
	public View loadContentView(final LayoutInflater inflater, final ViewGroup container,
		final Bundle savedInstanceState)
	{
		ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.game_prizes_fragment, container, false);
		// The presenter is created before the adapter, so that list callbacks can reach it.
		mPrizesPresenter = new PrizesPresenter(this);
		mPointsCount = getArguments().getInt(POINTS_COUNT);
		mIsDaldatroClubMember = getArguments().getBoolean(IS_DALDATRO_CLUB_MEMBER);
		mPointsCountView = (TextView) contentView.findViewById(R.id.pointsCount);
		mPointsCountView.setText(String.valueOf(mPointsCount));
		mPointsCountView.setTypeface(oswaldBold);
		// The adapter gets the starting balance and membership, and this fragment as its
		// PrizeListener for exchange and info clicks.
		mPrizesAdapter = new PrizesAdapter(getActivity(),mPointsCount,mIsDaldatroClubMember,this);
		mListView = (ListView) contentView.findViewById(R.id.listView);

		mListView.setAdapter(mPrizesAdapter);
		setTitle(R.string.prizes_title, true);

		return contentView;
	}

	protected void buildGui()
	{
		super.buildGui();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	    super.onActivityCreated(savedInstanceState);
        buildGui();
    }

	@Override
	public void onExchangeClick(final PrizeEntity entity)
	{
		// The numeric prize ID is passed on as a String, because takePrize and
		// ExchangeModel.setPrizeId take it that way.
		showExchangeInfoDialog(String.valueOf(entity.getPrizeID()), entity.getPoints(), entity.getCaption());
	}

	private void showExchangeInfoDialog(final String prizeID, final int needPoints, final String title)
	{
		final LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.daldatro_club_game_exchange_dialog, null, false);
		final TextView textViewTokens = (TextView) view.findViewById(R.id.textViewTokens);
		final TextView textViewEvent = (TextView) view.findViewById(R.id.textViewEvent);

		textViewTokens.setText(String.valueOf(needPoints));
		textViewEvent.setText(String.format("%s %s", getString(R.string.to), title));

		showDialogConfirm(view, new IDialogConfirmListener()
		{
			@Override
			public void dialogConfirmed(final int which)
			{
				// Only this confirmation callback acts; the other two are empty, so cancelling
				// sends nothing.
				mPrizesPresenter.takePrize(prizeID, needPoints);
			}

			@Override
			public void dialogCanceled()
			{
			}

			@Override
			public void dialogConfirmed()
			{
			}
		}, DALDATRO_CLUB_GAME_EXCHANGE_DIALOG);

	}

	@Override
	public void showPrizes(final PrizesModel.PrizesResponse response)
	{
		// A null response or prize list leaves the current rows unchanged, but the adapter is
		// still notified below.
		if (response != null && response.getPrizes() != null)
		{
			mPrizesAdapter.clear();
			for (PrizeEntity prize : response.getPrizes())
			{
				mPrizesAdapter.add(prize);
			}

			// Sorting happens only for non-members; members see the prizes in server order.
			if (!mIsDaldatroClubMember)
			{
				mPrizesAdapter.sort(new Comparator<PrizeEntity>()
				{
					@Override
					public int compare(final PrizeEntity prize1, final PrizeEntity prize2)
					{

						// Non-club prizes come first, then club prizes, and each group is sorted
						// by ascending points. For example, a club prize at 30 and a plain prize
						// at 50 give the plain one first.
						if (prize1.isForClubMember() == prize2.isForClubMember())
						{
							if (prize1.getPoints() < prize2.getPoints())
							{
								return -1;
							} else if (prize1.getPoints() == prize2.getPoints())
							{
								return 0;
							} else
							{
								return 1;
							}
						} else
						{
							if (!prize1.isForClubMember())
							{
								return -1;
							} else
							{
								return 1;
							}
						}

					}
				});
			}
		}
		mPrizesAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailShowPrizes(final NetworkAsyncTask task, final NetworkError error)
	{
		// A raw body of exactly "{}" is treated as an empty prize list and shown as a message, not
		// as an error.
		final String data = (task != null) ? task.getRawStringResponse() : null;
		if (data != null && data.equals("{}"))
		{
			showDialog(getString(R.string.game_empty_prize_list));
		} else
		{
			super.onRequestFail(task, error);
		}
	}

	@Override
	public void showCanNotTakePrizeDialog()
	{
		showDialog(getString(R.string.cannot_take_prize_message), getString(R.string.cannot_take_prize_subject));
	}

	@Override
	public void onPrizeInfoClick(final PrizeEntity entity)
	{
		mPrizesPresenter.requestPrizeInfo(entity);
	}

	@Override
	public void doExchange(final String prizeId, final int needPoints)
	{
		// The flag is set before the request starts, so a failure of this exchange leads to a
		// prize list reload.
		mReloadPrizeList = true;
		// The model and its observers are created on the first exchange only. Later calls reuse
		// them and change only the prize ID and needed points.
		if (mExchangeModel == null)
		{
			mExchangeModel = new ExchangeModel();
			mExchangeModel.setLoadingStateListener(this);
			mExchangeModel.setEntityObserver(new BaseEntityModel.EntityObserver()
			{

				@Override
				public void onEntitySet(final BaseEntityModel model)
				{
					// A response has arrived, so a later failure no longer needs to reload the
					// list.
					mReloadPrizeList = false;
					final ExchangeModel exchangeModel = (ExchangeModel) model;
					// A null entity ends here: the balance is unchanged and no reload is
					// requested.
					if (exchangeModel.getEntity() == null)
					{
						return;
					}
					// For example, a balance of 120 and an exchange costing 50 leave 70.
					mPointsCount = mPointsCount - mExchangeNeedPoints;
					mPointsCountView.setText(String.valueOf(mPointsCount));

					// A discount code opens the discount dialog; otherwise a result with no error
					// message opens the congratulations dialog; in every case the list reloads.
					if (exchangeModel.getEntity().getCode() != null)
					{
						String discount = exchangeModel.getEntity().getCode();
						showDiscountDialog(exchangeModel.getEntity().getEventName(), discount);
					} else if (exchangeModel.getEntity().getErrorMessage() == null
							&& exchangeModel.getEntity().getResult() != null)
					{

						Log.d("doExchange", "ticketID:" + exchangeModel.getEntity().getTicketID());

						showCongratsDialog();
					}
					mPrizesPresenter.onNeedReload();
				}
			});
			mExchangeModel.setFailureObserver(this);
		}

		// The cost is stored before load, so the shared observer subtracts this exchange's points.
		mExchangeNeedPoints = needPoints;
		mExchangeModel.setPrizeId(prizeId);
		mExchangeModel.load();
	}

	@Override
	public void onRequestFail(final NetworkAsyncTask task, final NetworkError error)
	{
		super.onRequestFail(task, error);
		// The reload runs only if a failure interrupts an exchange, and resets the flag so it runs
		// once.
		if (mReloadPrizeList)
		{
			mReloadPrizeList = false;
			mPrizesPresenter.onNeedReload();
		}
	}

	private void showDiscountDialog(final String title, final String discount)

	{
		final ViewGroup discountView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.daldatro_club_game_exchange_discount_dialog, null);
		final TextView textViewYourDiscountCode = (TextView) discountView
				.findViewById(R.id.textViewYourDiscountCode);
		final TextView textViewDiscount = (TextView) discountView.findViewById(R.id.textViewDiscount);
		final TextView textViewEvent = (TextView) discountView.findViewById(R.id.textViewEvent);
		textViewDiscount.setText(discount);
		// A null title leaves only the apply-discount text, ended with a period.
		if (title != null)
		{
			textViewEvent.setText(String.format("%s %s", getString(R.string.apply_discount), title));
		} else
		{
			textViewEvent.setText(getString(R.string.apply_discount) + ".");
		}
		showDialog(discountView,getString(R.string.game_info_discount2));
	}

	@Override
	public void showInfoDialog(final PrizeInfoModel.PrizeInfoResponse response)
	{
		final String needPointsStr = response.getPoints();

		final String dateTimeStart = response.getDateTimeStart();
		final String title = response.getCaption();
		final String eventName = response.getEventName();

		final String showName = response.getShowName();
		final String hall = response.getArena();
		final String city = response.getCity();
		final String description = response.getDescription();
		final String validTo = response.getValidTo();
		final String discount = response.getDiscount();
		// The points string must be an integer; parseInt throws NumberFormatException otherwise.
		final int needPoints = Integer.parseInt(response.getPoints());
		final String prizeID = response.getPrizeId();
		final boolean isForClubMember = response.isForClubMember();
		final ArrayList<PrizeInfoModel.Pricing> pricings = response.getPricings();
		
		String location = "";
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.daldatro_club_game_info_dialog, null);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(oswaldRegular);
		TextView textViewSubTitle = (TextView) view.findViewById(R.id.textViewSubTitle);
		textViewSubTitle.setTypeface(oswaldRegular);
		TextView textViewShowName = (TextView) view.findViewById(R.id.textViewShowName);
		textViewShowName.setTypeface(oswaldRegular);
		TextView textViewEventDate = (TextView) view.findViewById(R.id.textViewEventDate);
		textViewEventDate.setTypeface(oswaldRegular);
		TextView textViewEventLocation = (TextView) view.findViewById(R.id.textViewEventLocation);
		textViewEventLocation.setTypeface(oswaldRegular);
		TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);
		textViewDescription.setTypeface(oswaldRegular);
		TextView textViewValidUntil = (TextView) view.findViewById(R.id.textViewValidUntil);
		textViewValidUntil.setTypeface(oswaldRegular);
		final TextView textViewPricings = (TextView) view.findViewById(R.id.textViewPricings);
		textViewPricings.setTypeface(oswaldRegular);
		
		if(pricings != null && pricings.size() > 0){
			String tmpPrices = "";
			for(PrizeInfoModel.Pricing pricing : pricings)
			{
				String currency = "";
				// Only the EUR code gets a symbol; other currencies show the price followed by a
				// blank.
				if(pricing.getCurrencyCode().equals("EUR"))
					currency = "€";
				tmpPrices += pricing.getPriceFormatted() + " " + currency + ", ";
            }
			// The last two characters, the trailing ", ", are cut off. For example, "10 €, 15 , "
			// becomes "10 €, 15 " and trim then gives "10 €, 15".
			tmpPrices = tmpPrices.substring(0, tmpPrices.length()-2);
			textViewPricings.setVisibility(View.VISIBLE);
			textViewPricings.setText(String.format("%s\n%s",getString(R.string.discount_for_categories),tmpPrices.trim()));
		} else 	{
			textViewPricings.setVisibility(View.GONE);
		}
		final CustomGradientButton buttonBack = (CustomGradientButton) view.findViewById(R.id.back_button);
		final CustomGradientButton buttonPrize = (CustomGradientButton) view.findViewById(R.id.submit_button);
		buttonPrize.setText(needPointsStr);
		buttonPrize.setTypeface(oswaldRegular);
		// The prize button is disabled if the balance is below the cost, or if a non-member views
		// a club-only prize. For example, 40 points against a cost of 50 disables it.
		if (mPointsCount < needPoints || (!mIsDaldatroClubMember && isForClubMember))
		{
			buttonPrize.setEnabled(false);
		} else
		{
			buttonPrize.setEnabled(true);
		}
		buttonBack.setTypeface(oswaldRegular);


		String formattedDate = getFormattedDate(dateTimeStart);
		textViewTitle.setText(title);
		textViewTitle.setEllipsize(TextUtils.TruncateAt.END);
		textViewTitle.setMaxLines(2);
		textViewSubTitle.setText(eventName);
		if(showName != null)
		{
			textViewShowName.setVisibility(View.VISIBLE);
			textViewShowName.setText(showName);
		}
		else
		{
			textViewShowName.setVisibility(View.GONE);
		}
		textViewEventDate.setText(formattedDate);
		// Location is "city, hall" when both are present, otherwise whichever is non-empty; the
		// view is hidden only when both are empty.
		if(TextUtils.isEmpty(city) && TextUtils.isEmpty(hall))
		{
			textViewEventLocation.setVisibility(View.GONE);
			location = city;
		}
		else  if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(hall))
		{
			location = city + ", " + hall;
		}
		else if(TextUtils.isEmpty(city) && !TextUtils.isEmpty(hall))
		{
			location = hall;
		}
		else
		{
			location = city;
		}
		// A null validTo leaves the validity text as the layout defines it.
		if(validTo != null)
		{
			String stringValidTo = getFormattedDate(validTo);
			textViewValidUntil.setText(getString(R.string.offer_valid_until) + " " + stringValidTo);
		}
		textViewEventLocation.setText(location);
		if(description != null)
			textViewDescription.setText(Html.fromHtml(description));

		
		// The dialog title depends on whether the prize carries a discount or a ticket.
		showDialogConfirm(view,(discount != null) ? getString(R.string.game_info_discount) : getString(R.string.game_info_ticket),   new IDialogConfirmListener()
		{
			@Override
			public void dialogConfirmed()
			{
				// The balance is checked again on confirm, since the dialog can be confirmed even
				// if the button state differs.
				if (mPointsCount < needPoints)
				{
					Toast.makeText(getActivity(), R.string.game_not_enought_points, Toast.LENGTH_SHORT).show();
				} else
				{
					// new Handler() is bound to the calling thread's looper, so the exchange
					// confirmation opens on that thread 400 ms later.
					Handler h = new Handler();
					h.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							showExchangeInfoDialog(prizeID, needPoints, title);

						}
					}, 400);

				}
			}

			@Override
			public void dialogCanceled(){}

			@Override
			public void dialogConfirmed(int which){}
		});

	}

	/**
	 * Parses a "yyyy-MM-dd'T'HH:mm:ss" string in the default time zone and reformats it as
	 * "yyyy-MM-dd - HH:mm". On a ParseException the current time is formatted instead.
	 */
	private String getFormattedDate(String sDateTimeStart)
	{

		Date dateTimeStart1 = new Date();
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		try
		{
			dateTimeStart1 = inFormat.parse(sDateTimeStart);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		inFormat.applyPattern("yyyy-MM-dd - HH:mm");
		String formattedDate = inFormat.format(dateTimeStart1);
		return formattedDate;
	}

	public void updatePoints(final String points)
	{
		if (mPointsCountView != null)
		{
			mPointsCountView.setText(points);
		}
		if (mPrizesAdapter != null && mListView != null)
		{
			// Integer.valueOf throws NumberFormatException if points is not an integer;
			// invalidateViews redraws the visible rows with the new balance.
			mPrizesAdapter.setPointsCount(Integer.valueOf(points));
			mListView.invalidateViews();
		}
	}

	private void showCongratsDialog()
	{
		final LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.daldatro_club_game_congratulations_dialog, null, false);
		final TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewTitle.setTypeface(oswaldBold);
		final TextView textViewMessage = (TextView) view.findViewById(R.id.textViewMessage);
		textViewMessage.setTypeface(oswaldBold);
		// The congratulations dialog is shown with a null title.
		showDialog(view, null);
	}

	private void showRegisterTkClubDialog()
	{
		final LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.daldatro_club_register_prizes_dialog, null, false);
		showDialogConfirm(view, new IDialogConfirmListener()
		{

			@Override
			public void dialogConfirmed(final int which)
			{
				// Confirming opens the first club registration screen, passing false to
				// pushFragment.
				pushFragment(new ClubRegisterFirstFragment(), "clubRegisterTag", false);
			}

			@Override
			public void dialogCanceled()
			{
			}

			@Override
			public void dialogConfirmed()
			{
			}
		}, REGISTER_DALDATRO_CLUB_DIALOG, false);
	}
}
