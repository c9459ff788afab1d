/*
 * Shows the end-of-game result screen, picking a win or lost layout from the boolean WIN argument.
 * The win path shows the POINTS value, sizes the symbol row to the SYMBOLS array, then in
 * onActivityCreated gets the symbol catalog from a SymbolsModel, either cached or loaded with an
 * observer callback. It then pulses the points and loads each symbol image by URL. onAttach must
 * run before the win path because it loads the animations, and onCreateView sets the flag and
 * views that onActivityCreated reads. Tapping closes the screen, and detaching notifies the
 * listener.
 */
package lt.telnolor.tiketaapp.fragment.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import lt.telnolor.daldatro.general.BaseActivity;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.BaseFragment;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.tiketaapp.model.game.Symbol;
import lt.telnolor.tiketaapp.model.game.SymbolsModel;
import lt.daldatro.app.R;

public class WinLostFragment extends BaseFragment
{
    /**
     * Number of extra zoom-in restarts after the first pulse: counts 0 to 3 each restart it,
     * giving five zoom-in/zoom-out pairs in total.
     */
    private static final int TOTAL_ANIMATIONS_COUNT = 4;

    /**
     * Argument keys: SYMBOLS is an int array of symbol ids, POINTS an int, and WIN selects the
     * layout (false when absent).
     */
    public static final String SYMBOLS = "SYMBOLS";
    public static final String POINTS = "POINTS";
    public static final String WIN = "WIN";

    private RelativeLayout mMainContainer;
    private RelativeLayout mWinContainer;
    private LinearLayout mPointsContainer;
    private ImageView mFirstSymbol;
    private ImageView mSecondSymbol;
    private ImageView mThirdSymbol;

    private BaseActivity mActivity;
    private SymbolsModel mSymbolsModel;

    private boolean mShowWinFragment;

    /**
     * Held only in this field, so it is null if the fragment is built through its no-argument
     * constructor without setListener.
     */
    private WinFragmentListener mListener;

    private Animation mAnimationZoomIn;
    private Animation mAnimationZoomOut;

    /**
     * Incremented only in the zoom-out end callback and never reset in this class, so it limits
     * the pulses for the fragment's lifetime.
     */
    private int animationCount = 0;

    public static WinLostFragment newInstance(Bundle bundle, WinFragmentListener listener)
    {
        WinLostFragment winLostFragment = new WinLostFragment();
        winLostFragment.setListener(listener);
        winLostFragment.setArguments(bundle);
        return winLostFragment;
    }

    public void setListener(WinFragmentListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The win layout's click handler casts this further to MainActivity, so the host must be
        // one.
        mActivity = (BaseActivity) activity;
        mAnimationZoomIn = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
        mAnimationZoomOut = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Fires on every detach, whether the win or the lost screen was shown.
        if (mListener != null)
        {
            mListener.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored for onActivityCreated, which returns early for the lost screen.
        mShowWinFragment = getArguments().getBoolean(WIN, false);

        return mShowWinFragment ? initWinLayout(inflater) : initLostLayout(inflater);
    }

    private View initWinLayout(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.game_win_fragment, null);

        mMainContainer = (RelativeLayout) view.findViewById(R.id.containerMain);
        mPointsContainer = (LinearLayout) view.findViewById(R.id.containerPoints);

        mFirstSymbol = (ImageView) view.findViewById(R.id.imageViewFirst);
        mSecondSymbol = (ImageView) view.findViewById(R.id.imageViewSecond);
        mThirdSymbol = (ImageView) view.findViewById(R.id.imageViewThird);

        // SYMBOLS must be present, since its length is read unguarded.
        int[] symbols = getArguments().getIntArray(SYMBOLS);
        int points = getArguments().getInt(POINTS);
        ((TextView) view.findViewById(R.id.textViewPoints)).setText(String.valueOf(points));

        // One symbol hides slots two and three and two symbols hide slot three. Any other length
        // keeps all three visible, and the image loop below fills at most three.
        if (symbols.length == 1)
        {
            mSecondSymbol.setVisibility(View.GONE);
            mThirdSymbol.setVisibility(View.GONE);
        } else if (symbols.length == 2)
        {
            mThirdSymbol.setVisibility(View.GONE);
        }

        mWinContainer = (RelativeLayout) view.findViewById(R.id.winContainer);

        mWinContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) mActivity).goBack();
            }
        });

        return view;
    }

    private View initLostLayout(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.game_lost_fragment, null);
        ((TextView) view.findViewById(R.id.lost_game_text_line_1)).setTypeface(oswaldBold);
        ((TextView) view.findViewById(R.id.lost_game_text_line_2)).setTypeface(oswaldRegular);
        ((TextView) view.findViewById(R.id.lost_game_text_line_3)).setTypeface(oswaldRegular);
        ((TextView) view.findViewById(R.id.lost_game_text_line_4)).setTypeface(oswaldRegular);

        // The whole view is clickable, so a tap anywhere dismisses the lost screen.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (!mShowWinFragment)
        {
            return;
        }

        // The model and its observer are created once per instance, so later calls reuse any
        // entity already loaded.
        if (mSymbolsModel == null)
        {
            mSymbolsModel = new SymbolsModel();
            mSymbolsModel.setVersionId("1");
            // Runs when load() delivers the catalog, drawing the symbols asynchronously instead of
            // on the direct path below.
            mSymbolsModel.setEntityObserver(new BaseEntityModel.EntityObserver()
            {
                @Override
                public void onEntitySet(BaseEntityModel entity)
                {
                    SymbolsModel symbolsModel = (SymbolsModel) entity;
                    showWinningSymbols(getArguments().getIntArray(SYMBOLS), symbolsModel.getEntity());
                }
            });
        }

        // With a cached catalog the symbols are shown immediately and no new load is started.
        if (mSymbolsModel.getEntity() != null)
        {
            showWinningSymbols(getArguments().getIntArray(SYMBOLS), mSymbolsModel.getEntity());
        } else
        {
            mSymbolsModel.load();
        }
    }

    private void showWinningSymbols(int[] symbols, SymbolsModel.SymbolResponse response)
    {
        // Zoom in and out alternately to pulse the points a limited number of times
        mAnimationZoomIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            // Each zoom-in end chains straight into a zoom-out on the same container.
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mPointsContainer.startAnimation(mAnimationZoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        mAnimationZoomOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The counter is checked before incrementing, so values 0 to 3 each restart the
                // cycle and the zoom-out ending at 4 stops it.
                if (animationCount < TOTAL_ANIMATIONS_COUNT)
                {
                    mPointsContainer.startAnimation(mAnimationZoomIn);
                    animationCount++;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        mPointsContainer.startAnimation(mAnimationZoomIn);
        // Array position picks the image slot: index 0 is the first view and so on, and indexes
        // from 3 up are ignored.
        for (int i = 0; i < symbols.length; i++)
        {
            String symbolUrl = getSymbolUrlById(response.getSymbols(), symbols[i]);

            if (i == 0)
            {
                ImageLoader.getInstance().displayImage(symbolUrl, mFirstSymbol);
            } else if (i == 1)
            {
                ImageLoader.getInstance().displayImage(symbolUrl, mSecondSymbol);
            } else if (i == 2)
            {
                ImageLoader.getInstance().displayImage(symbolUrl, mThirdSymbol);
            }
        }
    }

    /**
     * Linear scan returning the URL of the first symbol whose id matches, or null when none
     * matches or the list is empty.
     */
    public String getSymbolUrlById(ArrayList<Symbol> symbols, int id)
    {
        for (Symbol symbol : symbols)
        {
            if (symbol.getSymbolID() == id)
            {
                return symbol.getUrl();
            }
        }

        return null;
    }

    public interface WinFragmentListener
    {
        void onDismiss();
    }
}
