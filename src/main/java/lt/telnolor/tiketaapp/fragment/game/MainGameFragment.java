/*
 * Runs a three-reel slot game screen, or the rules screen when the rules are not yet accepted or
 * are forced. After the views are built, a serializable BetsModel is restored or created, and its
 * "stake", "points" and "line" property changes drive the labels. A club-membership check then
 * loads the points, while a chain of loads runs alongside it: version, then combinations and
 * symbols, then drums, then symbol images, and finally wheel setup. Pressing start deducts the
 * stake and spins the wheels, and 2.5 seconds later it asks SpinModel for the result. The
 * response, or a failure, stops the wheels on a combination and unlocks the GUI. A changed version
 * in a response makes update() flush the cached models and reload the chain, and a lights runnable
 * blinks between onResume and onPause.
 */
package lt.telnolor.tiketaapp.fragment.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import lt.telnolor.daldatro.adapters.GameCombinationsAdapter;
import lt.telnolor.daldatro.adapters.SlotMachineAdapter;
import lt.telnolor.daldatro.asynctasks.ClubMembersStatusAsync;
import lt.telnolor.daldatro.general.BannerState;
import lt.telnolor.daldatro.general.BaseActivity;
import lt.telnolor.daldatro.general.BaseEntityModel;
import lt.telnolor.daldatro.general.LoadingStateListener;
import lt.telnolor.daldatro.general.MainActivity;
import lt.telnolor.daldatro.general.SimpleBaseFragment;
import lt.telnolor.daldatro.interfaces.IClubMembersStatusLoadedListener;
import lt.telnolor.daldatro.main.MainFragment;
import lt.telnolor.daldatro.models.UserInfo;
import lt.telnolor.daldatro.ui.widgets.LocaleButton;
import lt.telnolor.daldatro.utils.RepeatListener;
import lt.telnolor.daldatro.utils.TFLoader;
import lt.telnolor.daldatro.wrappers.ApiRequestWrapper;
import lt.telnolor.tiketaapp.dialog.CaptchaDialog;
import lt.telnolor.tiketaapp.fragment.login.LoginFragment;
import lt.telnolor.tiketaapp.model.game.AntiFraudService;
import lt.telnolor.tiketaapp.model.game.BetsModel;
import lt.telnolor.tiketaapp.model.game.Combination;
import lt.telnolor.tiketaapp.model.game.CombinationsModel;
import lt.telnolor.tiketaapp.model.game.Drum;
import lt.telnolor.tiketaapp.model.game.DrumModel;
import lt.telnolor.tiketaapp.model.game.PointsModel;
import lt.telnolor.tiketaapp.model.game.SoundsController;
import lt.telnolor.tiketaapp.model.game.SpinModel;
import lt.telnolor.tiketaapp.model.game.Symbol;
import lt.telnolor.tiketaapp.model.game.SymbolsModel;
import lt.telnolor.tiketaapp.model.game.VersionModel;
import lt.telnolor.tiketaapp.model.game.WheelsController;
import lt.telnolor.tiketaapp.network.NetworkAsyncTask;
import lt.telnolor.tiketaapp.network.NetworkError;
import lt.telnolor.tiketaapp.util.game.CombinationGenerator;
import lt.daldatro.app.R;

public class MainGameFragment extends SimpleBaseFragment implements PropertyChangeListener {
    public static final String TAG = "MainGameFragment";

    /**
     * Bundle key under which onSaveInstanceState stores the BetsModel and onActivityCreated reads
     * it back.
     */
    private static final String BETS = "BETS";
    /**
     * Request id matched in dialogConfirmed; when it matches, the login fragment is pushed.
     */
    private static final int CONFIRM_LOGIN = 1513;

    /**
     * Fallback version id returned by getVersionId while no version entity is loaded or its id is
     * null or empty.
     */
    public static final String VERSION_ID = "1";
    private static final int GAME_BANNER_ID = 9;

    /**
     * Values for a fresh BetsModel when nothing was restored: 0 points, stake 50 and step 5.
     * loadPoints later replaces the points, and the version response replaces the step and sets
     * the min and max stake.
     */
    private static final int DEFAULT_POINTS = 0;
    private static final int DEFAULT_STAKE = 50;
    private static final int DEFAULT_STEP = 5;

    /**
     * Delay in milliseconds between two flips of the side lights.
     */
    private static final int LIGHTS_INTERVAL = 2000;
    public static final int SLOT_MACHINE_ICON_WIDTH_MDPI = 72;
    /**
     * Width of each side panel in dp (72 - 30 = 42); initWheel subtracts two of these from the
     * screen width before dividing it among the wheels.
     */
    private static final int SLOT_MACHINE_SIDE_WIDTH_MDPI = SLOT_MACHINE_ICON_WIDTH_MDPI - 30;

    private PrizesFragment mPrizesFragment;
    private TextView mPointsDiffView;
    private TextView mPointsCountView;
    private GameCombinationsAdapter mCombinationsAdapter;
    private ImageView mLightsLeft;
    private ImageView mLightsLeftInvert;
    private ImageView mLightsRight;
    private ImageView mLightsRightInvert;
    private BetsModel mBetsModel;
    private TextView mStakeView;
    private TextView mLinesView;
    private ImageButton mAddLineButton;
    private ImageButton mDelLineButton;
    private ImageButton mMinusButton;
    private ImageButton mPlusButton;
    private LocaleButton mStartButton;
    private LocaleButton mPrizesButton;
    private GridView mGridView;
    private WheelsController mWheelsController;
    private PointsModel mPointsModel;
    private VersionModel mVersionModel;
    private DrumModel mDrumModel;
    private SymbolsModel mSymbolsModel;
    private CombinationsModel mCombinationsModel;
    private SoundsController mSoundsController;

    private BaseActivity mActivity;

    private Handler mHandler = new Handler();
    private Handler mRollOutHandler;
    private SpinModel mSpinModel;
    private ClubMembersStatusAsync mClubMembersStatusAsync;

    /**
     * Combination the wheels last stopped on; setDrums prefers it, so wheels rebuilt after a
     * reload keep showing the last result.
     */
    private Integer[] mLastCombination;

    /**
     * True from the moment any wheel starts scrolling until a spin's stop callback runs; onDestroy
     * uses it to tell an interrupted spin apart from an idle screen.
     */
    private boolean mWheelScrolled = false;

    /**
     * Passed to every WheelsController built here, so any wheel starting to scroll locks the
     * controls and marks a spin as in progress.
     */
    OnWheelScrollListener mScrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            disableGui();
            mWheelScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    /**
     * Number of symbol images finished in the current setSymbols pass; wheel setup runs once it
     * equals the number of symbols.
     */
    private int mLoadedImagesCount;
    private boolean mIsDaldatroClubMember;
    /**
     * Kept true by SpinModel's loading listener while a spin request is in flight, so onDestroy
     * knows whether to cancel its network task.
     */
    private boolean mRollTaskStarted;

    /**
     * Set when the club check, an image load or any model request fails; while it is set, the
     * start button shows an error toast instead of playing.
     */
    private boolean mError = false;

    /**
     * Set when a spin response carries a version id different from the current one; update()
     * consumes it and reloads the game data.
     */
    private boolean mNewVersion;

    /**
     * Set through forceShowRules; onActivityCreated then shows the rules once and clears it.
     */
    private boolean mForceRules = false;

    private ViewGroup mGameView;
    private View mAvailableSpaceView;

    private Animation mAnimationChangePoints;

    /**
     * Each run flips both sides between the normal and the inverted light image and reposts itself
     * after LIGHTS_INTERVAL, so the blinking keeps going until stopTimedTasks removes the
     * callback. Comparing through toString lets the initial tag and the Integer tags set here
     * match "0" alike.
     */
    private Runnable mGameLightsHandlerTask = new Runnable() {
        public void run() {
            if (mLightsLeft.getTag().toString().equals("0")) {
                mLightsLeft.setTag(1);
                mLightsLeft.setVisibility(View.INVISIBLE);
                mLightsLeftInvert.setVisibility(View.VISIBLE);
            } else {
                mLightsLeft.setTag(0);
                mLightsLeft.setVisibility(View.VISIBLE);
                mLightsLeftInvert.setVisibility(View.INVISIBLE);
            }

            if (mLightsRight.getTag().toString().equals("0")) {
                mLightsRight.setTag(1);
                mLightsRight.setVisibility(View.INVISIBLE);
                mLightsRightInvert.setVisibility(View.VISIBLE);
            } else {
                mLightsRight.setTag(0);
                mLightsRight.setVisibility(View.VISIBLE);
                mLightsRightInvert.setVisibility(View.INVISIBLE);
            }
            mHandler.postDelayed(mGameLightsHandlerTask, LIGHTS_INTERVAL);
        }
    };
    /**
     * Counts plays in the app's private preferences; when it reports a check is due, start goes
     * through the captcha first.
     */
    private AntiFraudService antiFraudService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
        mAnimationChangePoints = AnimationUtils.loadAnimation(activity, R.anim.moving_points);
        mSoundsController = new SoundsController(activity);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("lt.daldatro.app", Context.MODE_PRIVATE);
        antiFraudService = new AntiFraudService(sharedPreferences);
    }

    @Override
    public View loadContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mGameView = (ViewGroup) inflater.inflate(R.layout.game_fragment, container, false);
        setTitle(R.string.menu_club_game, true);
        return mGameView;
    }

    @Override
    protected void buildGui() {
        super.buildGui();

        mAvailableSpaceView = mGameView.findViewById(R.id.availableSpaceView);
        // On every layout pass, the measured height in pixels is compared with BANNER_HEIGHT_DP
        // converted by density; at density 2 the threshold is twice that dp value. With enough
        // room and the banner hidden or showing, the banner is shown and the listener removes
        // itself so this happens once. Without room, a hidden banner gets the footer instead.
        mAvailableSpaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.d(TAG, "height" + mAvailableSpaceView.getMeasuredHeight());
                if (mAvailableSpaceView.getMeasuredHeight() >= BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density) {
                    if (mBannerState == BannerState.HIDDEN || mBannerState == BannerState.SHOWING) {
                        showBanner(GAME_BANNER_ID);
                        mAvailableSpaceView.removeOnLayoutChangeListener(this);
                    }
                } else {
                    if (mBannerState == BannerState.HIDDEN) {
                        hideBanner();
                        showFooter(15);
                    }

                }
            }
        });

        mGridView = (GridView) mGameView.findViewById(R.id.gridView);

        //Disable GridView scrolling
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only ACTION_MOVE blocks dragging, so the combinations grid cannot
                // scroll, while down and up events still pass through.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        menuTextRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the rules to the back stack so back returns to the game, unlike the
                // first-time path in onActivityCreated.
                showRules(true);
            }
        });
        menuTextRight.setVisibility(View.VISIBLE);
        menuTextRight.setLocaleText(R.string.rules_menu_button);
        menuTextRight.setTypeface(Typeface.create(TFLoader.getOswaldRegular(), Typeface.NORMAL));

        mPointsCountView = (TextView) mGameView.findViewById(R.id.pointsCount);
        mPointsCountView.setTypeface(oswaldBold);

        mStakeView = (TextView) mGameView.findViewById(R.id.stake);
        mStakeView.setTypeface(oswaldBold);

        mLinesView = (TextView) mGameView.findViewById(R.id.lines);
        mLinesView.setTypeface(oswaldBold);

        mPrizesButton = (LocaleButton) mGameView.findViewById(R.id.buttonPrizes);
        mPrizesButton.setTypeface(oswaldBold);
        // LocaleButton asks for new text when the locale changes; rebuilding the spannable keeps
        // the coin icon after relabeling.
        mPrizesButton.setOnLocaleChangedValueListener(new LocaleButton.OnLocaleChangedValueListener() {
            @Override
            public CharSequence getTextOnLocaleChanged() {
                return getExchangePointsSpannable();
            }
        });
        Spannable spannable = getExchangePointsSpannable();
        mPrizesButton.setText(spannable);

        // The prizes fragment gets the current points and membership, and it is kept in a field so
        // propertyChange can push later point changes to it while it is added.
        mPrizesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrizesFragment = PrizesFragment.newInstance(mBetsModel.getPoints(), mIsDaldatroClubMember);
                pushFragment(mPrizesFragment, "clubGamePrizesTag", true);
            }
        });

        mLightsLeft = (ImageView) mGameView.findViewById(R.id.lightsLeft);
        mLightsLeftInvert = (ImageView) mGameView.findViewById(R.id.lightsLeftInvert);
        mLightsRight = (ImageView) mGameView.findViewById(R.id.lightsRight);
        mLightsRightInvert = (ImageView) mGameView.findViewById(R.id.lightsRightInvert);

        mAddLineButton = (ImageButton) mGameView.findViewById(R.id.buttonAddLine);
        mAddLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model changes here; the lines label follows through the "line" property
                // change.
                mBetsModel.addLine();
            }
        });

        mDelLineButton = (ImageButton) mGameView.findViewById(R.id.buttonDelLine);
        mDelLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBetsModel.delLine();
            }
        });

        mMinusButton = (ImageButton) mGameView.findViewById(R.id.buttonMinus);
        // The repeat listeners below turn a press-and-hold into repeated stake changes.
        mMinusButton.setOnTouchListener(mMinusButtonRepeatListener);

        mPlusButton = (ImageButton) mGameView.findViewById(R.id.buttonPlus);
        mPlusButton.setOnTouchListener(mPlusButtonRepeatListener);

        mStartButton = (LocaleButton) mGameView.findViewById(R.id.buttonStart);
        mStartButton.setTypeface(oswaldBold);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: a recorded error blocks play, then the model must allow a bet,
                // and only then is the captcha or the spin started.
                if (mError) {
                    Toast.makeText(getActivity(), R.string.custom_dialog_error_general, Toast.LENGTH_LONG).show();
                    return;
                }
                if (mBetsModel.isBetPossible()) {
                    if (antiFraudService.requiresCheck()) {
                        performAntiFraudCheck();
                    } else {
                        startPlay();
                    }
                } else {
                    showDialog(getString(R.string.game_lack_of_points));
                }
            }
        });
        mPointsDiffView = (TextView) mGameView.findViewById(R.id.pointsDiffTextView);
        mPointsDiffView.setTypeface(oswaldBold);
    }

    /**
     * Counts the play, locks the controls, deducts the stake right away (which fires the points
     * animation) and starts the reels. The stake is captured before the 2500 ms delay, so the
     * request sends exactly the amount deducted. The handler is kept in a field so onDestroy can
     * drop the pending request.
     */
    private void startPlay() {
        antiFraudService.increasePlayCount();
        disableGui();
        final int stake = mBetsModel.getStake();
        mBetsModel.minusPoints(stake);

        startMixWheels();

        mSoundsController.playGameStartSound();

        mRollOutHandler = new Handler();
        mRollOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "rollOutCombination start");
                rollOutCombination(stake);
            }
        }, 2500);
    }

    private void performAntiFraudCheck() {
        // Shows the captcha view inside a dialog, with the controls locked while it is open. On
        // dismiss, a correct answer resets the play counter and starts the spin; a wrong one shows
        // a retry message and unlocks the controls without playing.
        final CaptchaDialog captchaDialog = (CaptchaDialog) getActivity().getLayoutInflater().inflate(R.layout.dialog_captcha, null, false);
        disableGui();
        showDialog(null, null, getResources().getString(R.string.continue_text), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (captchaDialog.validate()) {
                    antiFraudService.resetPlayCount();
                    startPlay();
                } else {
                    showDialog(getString(R.string.try_again), getString(R.string.incorrect_answer), getResources().getString(R.string.close), null, null, null);
                    enableGui();
                }
            }
        }, captchaDialog, null);
        // Clearing these window flags lets the captcha's input field take focus and bring up the
        // soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @NonNull
    private Spannable getExchangePointsSpannable() {
        // Three spaces are appended and the last one is replaced by the coin image; for an
        // 8-character label the text has 11 characters and the span covers index 10 to 11. The
        // other two spaces separate the icon from the text.
        String text = getString(R.string.exchange_button) + "   ";
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ImageSpan(getActivity(), R.drawable.coin_small, DynamicDrawableSpan.ALIGN_BASELINE), text.length() - 1, text.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildGui runs before the model is touched, because the code below writes into the views
        // it finds.
        buildGui();

        if (savedInstanceState != null) {
            // A model still held by this instance wins over the saved one, so a retained fragment
            // keeps its live state.
            if (mBetsModel == null) {
                mBetsModel = (BetsModel) savedInstanceState.getSerializable(BETS);
            }
        }
        if (mBetsModel == null) {
            //Default values
            mBetsModel = new BetsModel(DEFAULT_STAKE, DEFAULT_POINTS, DEFAULT_STEP);
        }
        // Registered every time this runs, so all later stake, points and line updates reach
        // propertyChange.
        mBetsModel.addChangeListener(this);

        if (!mBetsModel.isMinusBtnEnabled()) {
            mMinusButton.setImageResource(R.drawable.bt_minus_disabled);
            mMinusButton.setEnabled(false);
        }

        if (!mBetsModel.isPlusBtnEnabled()) {
            mPlusButton.setImageResource(R.drawable.bt_plus_disabled);
            mPlusButton.setEnabled(false);
        }

        mStakeView.setText(String.valueOf(mBetsModel.getStake()));
        mLinesView.setText(String.valueOf(mBetsModel.getLineValue()));
        mPointsCountView.setText(String.valueOf(mBetsModel.getPoints()));

        // Starts the club check, whose success loads the points, and the version data load at the
        // same time. Any old wheels controller has its sounds released before being replaced,
        // because a new one is built on every pass.
        if (!isFirstTimeGame() && !mForceRules) {
            mCombinationsAdapter = new GameCombinationsAdapter(getActivity());
            mGridView.setAdapter(mCombinationsAdapter);
            if (mWheelsController != null) {
                mWheelsController.releaseSounds();
            }
            mWheelsController = new WheelsController(mScrolledListener, mActivity);

            ApiRequestWrapper apiRequestWrapper = new ApiRequestWrapper();
            // The club status request is keyed by the shared user's id.
            apiRequestWrapper.addParameter("UID", UserInfo.sharedUserInfo().getUserId());
            mClubMembersStatusAsync = new ClubMembersStatusAsync(new IClubMembersStatusLoadedListener() {
                @Override
                public void onDaldatroClubCheck(boolean isMember) {
                    mIsDaldatroClubMember = isMember;
                    loadPoints();
                }

                @Override
                public void onRequestExceptionFail(String message) {
                    // A failed membership check is shown to the user and blocks play through
                    // mError.
                    showDialog(getString(R.string.custom_dialog_error_general));
                    mError = true;
                }
            }, apiRequestWrapper);
            mClubMembersStatusAsync.execute();

            loadVersionData();
        } else {
            mForceRules = false;
            showRules(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lights runnable runs now and reposts itself, so the blinking only runs while the
        // fragment is resumed.
        startTimedTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimedTasks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the BetsModel so a recreated fragment restores the stake, points and lines.
        outState.putSerializable(BETS, mBetsModel);
    }

    @Override
    public void onDestroy() {
        // When a spin was under way, the wheels stop, the pending delayed request is dropped, any
        // in-flight spin request is cancelled and the user is told the game was cancelled. Then
        // the club check is cancelled, sounds are released and model observers are detached, so
        // late network results don't call into a destroyed fragment.
        super.onDestroy();

        if (mWheelsController != null && mWheelScrolled) {
            mWheelsController.stopAll();
            if (mRollOutHandler != null) {
                mRollOutHandler.removeCallbacksAndMessages(null);
            }
            if (mSpinModel != null && mRollTaskStarted) {
                mSpinModel.getNetworkTask().cancel(true);
                mRollTaskStarted = false;
            }
            Toast.makeText(getActivity(), R.string.game_canceled, Toast.LENGTH_LONG).show();
        }

        if (mClubMembersStatusAsync != null) {
            mClubMembersStatusAsync.cancel(true);
        }
        if (mWheelsController != null) {
            mWheelsController.releaseSounds();
        }
        mSoundsController.release();

        if (mDrumModel != null) {
            mDrumModel.setEntityObserver(null);
        }

        if (mCombinationsModel != null) {
            mCombinationsModel.setEntityObserver(null);
        }

        if (mPointsModel != null) {
            mPointsModel.setEntityObserver(null);
        }

        if (mSymbolsModel != null) {
            mSymbolsModel.setEntityObserver(null);
        }

        if (mVersionModel != null) {
            mVersionModel.setEntityObserver(null);
        }

        mPrizesButton.setOnLocaleChangedValueListener(null);
    }

    public void showSpinResult(final int combinationId, final int allPoints, final int wonPoints, final int lostPoints) {
        // A known combination id stops the reels on it, applies the server's total and then shows
        // the win screen when points were won and the fragment is visible. An unknown id,
        // including 0 from a failed parse, goes to the random-combination branch.
        final Integer[] combination = getCombination(combinationId);

        if (combination != null) {
            Log.d(TAG, "stop start");
            mLastCombination = combination;
            mWheelsController.stopAllDelayed(combination, new WheelsController.OnStopDelayedListener() {
                @Override
                public void onStop() {
                    Log.d(TAG, "stop end");
                    mWheelScrolled = false;
                    mBetsModel.setPoints(allPoints);
                    // The controls stay locked after a win until the win screen is dismissed;
                    // otherwise they unlock here.
                    if (wonPoints > 0 && isVisible()) {
                        // Unboxed to int[] because Bundle.putIntArray takes primitives.
                        int[] symbolsIntArray = new int[combination.length];
                        int j = 0;
                        for (Integer i : combination) {
                            symbolsIntArray[j++] = i;
                        }
                        showWinFragment(symbolsIntArray, wonPoints);
                    } else {
                        enableGui();
                    }
                    update();
                }
            });
        } else {
            // Builds a random three-symbol combination from the known symbol ids, avoiding the
            // model's excluded combinations, for the wheels to stop on.
            CombinationGenerator combinationGenerator = new CombinationGenerator(mSymbolsModel.getEntity().getSymbolsIds(), mCombinationsModel.getEntity()
                    .getExcludedCombinations(), 3);
            mLastCombination = combinationGenerator.generateCombination();
            mWheelsController.stopAllDelayed(mLastCombination, new WheelsController.OnStopDelayedListener() {
                @Override
                public void onStop() {
                    mWheelScrolled = false;

                    // If the remaining points can't cover the minimum bet, then after 500 ms the
                    // lost screen is shown and the stake is set to 0.
                    if (!mBetsModel.isMinBetPossible()) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showLostFragment();
                                mBetsModel.setStake(0);
                                enableGui();
                            }
                        }, 500);

                    } else {
                        enableGui();
                    }
                    update();
                }
            });
        }
    }

    private void showWinFragment(final int[] symbols, final int wonPoints) {
        // The 250 ms delay lets the reels settle before the overlay. The win screen is added over
        // the content frame with a back-stack entry, and commitAllowingStateLoss keeps the delayed
        // commit from throwing if the state was already saved.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean(WinLostFragment.WIN, true);
                args.putIntArray(WinLostFragment.SYMBOLS, symbols);
                args.putInt(WinLostFragment.POINTS, wonPoints);
                WinLostFragment winLostFragment = WinLostFragment.newInstance(args, new WinLostFragment.WinFragmentListener() {
                    @Override
                    public void onDismiss() {
                        enableGui();
                    }
                });
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                ft.add(R.id.content_frame, winLostFragment, "clubGameWinTag");
                ft.addToBackStack("clubGameTag");
                ft.commitAllowingStateLoss();
                mSoundsController.playWinSound();
            }
        }, 250);
    }

    private void showLostFragment() {
        // The lost screen gets no dismiss listener; its caller unlocks the controls itself.
        Bundle args = new Bundle();
        args.putBoolean(WinLostFragment.WIN, false);
        WinLostFragment winLostFragment = WinLostFragment.newInstance(args, null);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        ft.add(R.id.content_frame, winLostFragment, "clubGameWinTag");
        ft.addToBackStack("clubGameTag");
        ft.commitAllowingStateLoss();
    }

    private void startMixWheels() {
        // All three reels get the same mix parameters and keep turning until stopAllDelayed stops
        // them.
        mWheelsController.mixWheel(WheelsController.Wheel.FIRST, 170, 50000);
        mWheelsController.mixWheel(WheelsController.Wheel.SECOND, 170, 50000);
        mWheelsController.mixWheel(WheelsController.Wheel.THIRD, 170, 50000);
    }

    private Integer[] getCombination(int combinationId) {
        // Searches linearly for the id; a full three-symbol combination is returned as is, and a
        // shorter one is filled up by the generator. It returns null when the combinations are not
        // loaded or no combination has that id.
        if (mCombinationsModel != null && mCombinationsModel.getEntity() != null) {
            for (Combination combination : mCombinationsModel.getEntity().getCombinations()) {
                if (combination.getCombinationId() == combinationId) {
                    if (combination.getSymbols().length == 3) {
                        return combination.getSymbols();
                    } else {
                        CombinationGenerator generator = new CombinationGenerator(mSymbolsModel.getEntity().getSymbolsIds(), mCombinationsModel.getEntity()
                                .getExcludedCombinations(), 3);
                        return generator.generateMissingCombinationPart(combination.getSymbols());
                    }
                }
            }
        }
        return null;
    }

    private WheelView initWheel(int id, int[] drumData, ArrayList<Symbol> symbols, int currentSym) {
        // Sets up one cyclic, non-touchable reel showing three items, starting on the given
        // symbol.
        WheelView wheel = getWheel(id);

        SlotMachineAdapter adapter = new SlotMachineAdapter(mActivity, drumData, symbols);
        wheel.setViewAdapter(adapter);
        // Translates the symbol id into its position on this drum, since a drum lists symbol ids
        // in its own order.
        int currentItem = adapter.getPositionById(currentSym);
        wheel.setCurrentItem(currentItem);
        wheel.setCyclic(true);
        wheel.setEnabled(false);
        wheel.setVisibleItems(3);
        wheel.setCenterDrawableVisible(false);
        wheel.setShadowsVisible(false);


        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width;
        // Display.getSize exists from API 13; older systems fall back to getWidth.
        if (Build.VERSION.SDK_INT > 12) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        float density = mActivity.getResources().getDisplayMetrics().density;
        // Each reel gets a third of the screen minus both side panels, with its icon centred by
        // equal margins. Example: 1080 px wide at density 3 gives sides 2*42*3 = 252, a column of
        // (1080-252)/3 = 276, an icon of 72*3 = 216 and a margin of (276-216)/2 = 30.
        int parentWidth = (width - (int) (2 * SLOT_MACHINE_SIDE_WIDTH_MDPI * density)) / 3;
        int slotMachineWidth = (int) (SLOT_MACHINE_ICON_WIDTH_MDPI * density);
        int margin = (parentWidth - slotMachineWidth) / 2;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        wheel.setLayoutParams(layoutParams);
        BounceInterpolator interpolator = new BounceInterpolator();
        wheel.setInterpolator(interpolator);
        wheel.setItemParams(slotMachineWidth, slotMachineWidth);
        wheel.setOffsetPercent(50);
        wheel.setBackgroundResource(kankan.wheel.R.drawable.wheel_bg);
        return wheel;
    }

    private void rollOutCombination(final int stake) {
        // The SpinModel and its listeners are created once and reused; each spin only sets the
        // stake and version id and loads again.
        if (mSpinModel == null) {
            mSpinModel = new SpinModel();
            mSpinModel.setLoadingStateListener(new LoadingStateListener() {
                @Override
                public void onLoadStarted(NetworkAsyncTask sender) {
                    mRollTaskStarted = true;
                }

                @Override
                public void onLoadEnded(NetworkAsyncTask sender) {
                    mRollTaskStarted = false;
                }
            });
            mSpinModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel rawEntityModel) {
                    Log.d(TAG, "rollOutCombination end");
                    SpinModel spinModel = (SpinModel) rawEntityModel;
                    int combinationId = 0;
                    int allPoints = 0;
                    int wonPoints = 0;
                    int lostPoints = 0;
                    // Each field is parsed on its own and falls back to 0 if it is missing or not
                    // numeric; a combination id of 0 makes showSpinResult take the
                    // random-combination branch.
                    try {
                        combinationId = Integer.valueOf(spinModel.getEntity().getCombinationID());
                    } catch (Exception e) {
                        //throws null point exc on wrong response
                    }
                    try {
                        allPoints = Integer.valueOf(spinModel.getEntity().getAllPoints());
                    } catch (Exception e) {
                        //throws null point exc on wrong response
                    }
                    try {
                        wonPoints = Integer.valueOf(spinModel.getEntity().getWon());
                    } catch (Exception e) {
                        //throws null point exc on wrong response
                    }

                    try {
                        lostPoints = Integer.valueOf(spinModel.getEntity().getLost());
                    } catch (Exception e) {
                        //throws null point exc on wrong response
                    }
                    showSpinResult(combinationId, allPoints, wonPoints, lostPoints);
                    // A response reporting another version id marks the game data as stale;
                    // update(), run after the reels stop, does the reload.
                    VersionModel.VersionResponse response = spinModel.getEntity().getVersion();
                    if (response != null && !response.getVersionId().equals(getVersionId())) {
                        mNewVersion = true;
                    }
                }
            });
            mSpinModel.setFailureObserver(new BaseEntityModel.FailureObserver() {
                @Override
                public void onRequestFail(final NetworkAsyncTask sender, final NetworkError error) {
                    // On failure the reels still stop, on a random combination, and only then are
                    // the error recorded through onRequestFail and the controls unlocked.
                    CombinationGenerator combinationGenerator = new CombinationGenerator(mSymbolsModel.getEntity().getSymbolsIds(), mCombinationsModel.getEntity()
                            .getExcludedCombinations(), 3);
                    final Integer[] combination = combinationGenerator.generateCombination();
                    mWheelsController.stopAllDelayed(combination, new WheelsController.OnStopDelayedListener() {
                        @Override
                        public void onStop() {
                            MainGameFragment.this.onRequestFail(sender, error);
                            enableGui();
                            update();
                        }
                    });
                }
            });
        }

        // The version id goes with the stake, so the server can spot an outdated client.
        mSpinModel.setStake(String.valueOf(stake));
        mSpinModel.setVersionId(getVersionId());
        mSpinModel.load();
    }

    private void update() {
        // Turns off caching and drops the entities of the four data models, so loadVersionData
        // requests everything fresh instead of reusing stored data.
        if (mNewVersion) {
            mNewVersion = false;
            mSymbolsModel.setCacheEnabled(false);
            mSymbolsModel.setEntity(null);

            mVersionModel.setCacheEnabled(false);
            mVersionModel.setEntity(null);

            mCombinationsModel.setCacheEnabled(false);
            mCombinationsModel.setEntity(null);

            mDrumModel.setCacheEnabled(false);
            mDrumModel.setEntity(null);

            loadVersionData();
        }
    }

    private WheelView getWheel(int id) {
        return (WheelView) mGameView.findViewById(id);
    }

    /**
     * Locks every control, the menu included, and swaps the plus and minus images, because
     * disabling alone does not change their drawable.
     */
    private void disableGui() {
        mMinusButton.setEnabled(false);
        mPlusButton.setEnabled(false);

        mAddLineButton.setEnabled(false);
        mDelLineButton.setEnabled(false);

        mStartButton.setEnabled(false);
        mPrizesButton.setEnabled(false);

        menuButtonLeft.setEnabled(false);
        menuTextRight.setEnabled(false);

        mMinusButton.setImageResource(R.drawable.bt_minus_disabled);
        mPlusButton.setImageResource(R.drawable.bt_plus_disabled);
    }

    /**
     * Plus and minus come back only where the model allows them, so at a stake limit the matching
     * button stays disabled.
     */
    private void enableGui() {
        mAddLineButton.setEnabled(true);
        mDelLineButton.setEnabled(true);

        mStartButton.setEnabled(true);
        mPrizesButton.setEnabled(true);

        menuButtonLeft.setEnabled(true);
        menuTextRight.setEnabled(true);

        if (mBetsModel.isPlusBtnEnabled()) {
            mPlusButton.setImageResource(R.drawable.button_game_plus);
            mPlusButton.setEnabled(true);
        }
        if (mBetsModel.isMinusBtnEnabled()) {
            mMinusButton.setImageResource(R.drawable.button_game_minus);
            mMinusButton.setEnabled(true);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events that arrive while the fragment is detached are dropped, since its views and
        // resources would be used.
        if (!isAdded()) {
            return;
        }
        if (event.getPropertyName().equals("stake")) {
            mStakeView.setText(event.getNewValue().toString());
        } else if (event.getPropertyName().equals("points")) {
            // The points label is updated through the animation rather than directly, and an open
            // prizes screen gets the new value too.
            pointsChangeAnimation(event.getOldValue().toString(), event.getNewValue().toString());
            if (mPrizesFragment != null && mPrizesFragment.isAdded()) {
                mPrizesFragment.updatePoints(event.getNewValue().toString());
            }
        } else if (event.getPropertyName().equals("line")) {
            mLinesView.setText(event.getNewValue().toString());
        }
    }

    private void showRules(boolean addToBackstack) {
        // The boolean decides whether back returns to the game.
        pushFragment(new RulesFragment(), "clubGameRulesTag", addToBackstack);
    }

    private boolean isFirstTimeGame() {
        // A game counts as first-time until the shared user info reports the rules as accepted.
        return !UserInfo.sharedUserInfo().isTkClubGameRulesAccepted();
    }

    private void loadPoints() {
        // The model and its entity observer are created once; the server's points replace the
        // local value only when they differ, and the stake buttons are then updated for the new
        // balance.
        if (mPointsModel == null) {
            mPointsModel = new PointsModel();
            mPointsModel.setLoadingStateListener(this);
            mPointsModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel rawEntityModel) {
                    PointsModel pointsModel = (PointsModel) rawEntityModel;
                    int points = Integer.valueOf(pointsModel.getEntity().getPoints());
                    if (mBetsModel.getPoints() != points) {
                        mBetsModel.initPoints(points);
                    }
                    updatePlusMinusButtons();
                }
            });
        }
        mPointsModel.setFailureObserver(this);
        mPointsModel.load();
    }

    private void loadVersionData() {
        // Applies the server's step and min and max stake to the model, then loads the
        // combinations and the symbols. With a version already loaded, it skips the request and
        // goes straight on.
        if (mVersionModel == null) {
            mVersionModel = new VersionModel();
            mVersionModel.setLoadingStateListener(this);
            mVersionModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel rawEntityModel) {
                    VersionModel versionModel = (VersionModel) rawEntityModel;
                    if (versionModel.getEntity() == null) {
                        return;
                    }

                    VersionModel.VersionResponse versionResponse = versionModel.getEntity();
                    mBetsModel.setStep(Integer.valueOf(versionResponse.getStep()));
                    mBetsModel.setMinStake(Integer.valueOf(versionResponse.getMin()));
                    mBetsModel.setMaxStake(Integer.valueOf(versionResponse.getMax()));
                    updatePlusMinusButtons();

                    loadCombinations();
                    loadSymbols();
                }
            });
        }
        mVersionModel.setFailureObserver(this);
        if (mVersionModel.getEntity() == null) {
            mVersionModel.load();
        } else {
            loadCombinations();
            loadSymbols();
        }
    }

    private void loadCombinations() {
        // Has no entity observer; its data is read later by setSymbols and getCombination. The
        // version id is set only when the model is created.
        if (mCombinationsModel == null) {
            mCombinationsModel = new CombinationsModel();
            mCombinationsModel.setLoadingStateListener(this);
            mCombinationsModel.setVersionId(getVersionId());
        }
        mCombinationsModel.setFailureObserver(this);
        if (mCombinationsModel.getEntity() == null) {
            mCombinationsModel.load();
        }
    }

    private void loadSymbols() {
        // The symbols must exist before the drums, because the drum step reads them; loading the
        // symbols leads on to the drum data.
        if (mSymbolsModel == null) {
            mSymbolsModel = new SymbolsModel();
            mSymbolsModel.setLoadingStateListener(this);
            mSymbolsModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel rawEntityModel) {
                    if (rawEntityModel.getEntity() == null) {
                        return;
                    }
                    loadDrumData();
                }
            });
            mSymbolsModel.setVersionId(getVersionId());
        }
        mSymbolsModel.setFailureObserver(this);
        if (mSymbolsModel.getEntity() != null) {
            loadDrumData();
        } else {
            mSymbolsModel.load();
        }
    }

    private void loadDrumData() {
        // Both the cached path and the observer path end in setSymbols with the symbol list and
        // the drum list.
        if (mDrumModel == null) {
            mDrumModel = new DrumModel();
            mDrumModel.setVersionId(getVersionId());
            mDrumModel.setLoadingStateListener(this);
            mDrumModel.setEntityObserver(new BaseEntityModel.EntityObserver() {
                @Override
                public void onEntitySet(BaseEntityModel rawEntityModel) {
                    if (rawEntityModel.getEntity() == null) {
                        return;
                    }
                    ArrayList<Drum> drums = ((DrumModel) rawEntityModel).getEntity().getDrums();
                    setSymbols(mSymbolsModel.getEntity().getSymbols(), drums);
                }
            });
        }
        mDrumModel.setFailureObserver(this);
        if (mDrumModel.getEntity() != null) {
            setSymbols(mSymbolsModel.getEntity().getSymbols(), mDrumModel.getEntity().getDrums());
        } else {
            mDrumModel.load();
        }
    }

    private void setDrums(ArrayList<Drum> drums, ArrayList<Symbol> symbols) {
        if (drums == null) {
            return;
        }

        // The reels start on symbol id 1 unless the last spin response gives a combination, and
        // mLastCombination overrides both.
        Integer[] combination = {1, 1, 1};
        if (mSpinModel != null && mSpinModel.getEntity() != null) {
            int id = 0;
            try {
                id = Integer.valueOf(mSpinModel.getEntity().getCombinationID());
                combination = getCombination(id);
            } catch (NumberFormatException e) {
                //Wrong response format
            }
        }

        if (mLastCombination != null) {
            combination = mLastCombination;
        }

        // Each drum is placed by its position, 1 to 3, on the matching slot view; drums with any
        // other position are skipped.
        for (Drum drum : drums) {
            if (drum.getPosition() == 1) {
                mWheelsController.addWheel(WheelsController.Wheel.FIRST,
                        initWheel(R.id.slot_1, drum.getSymbolsIds(), symbols, combination[0]));
            } else if (drum.getPosition() == 2) {
                mWheelsController.addWheel(WheelsController.Wheel.SECOND,
                        initWheel(R.id.slot_2, drum.getSymbolsIds(), symbols, combination[1]));
            } else if (drum.getPosition() == 3) {
                mWheelsController.addWheel(WheelsController.Wheel.THIRD,
                        initWheel(R.id.slot_3, drum.getSymbolsIds(), symbols, combination[2]));
            }
        }
    }

    /**
     * Preloads every symbol image and shows a progress dialog until the last one completes; with 8
     * symbols, the 8th completion triggers the setup. Any failure records an error and closes the
     * dialog.
     */
    private void setSymbols(ArrayList<Symbol> symbols, final ArrayList<Drum> drums) {
        if (symbols == null) {
            return;
        }
        final int symbolsSize = symbols.size();
        mLoadedImagesCount = 0;
        showProgressDialog();
        for (final Symbol s : symbols) {
            ImageLoader.getInstance().loadImage(s.getUrl(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    mError = true;
                    dismissProgressDialog();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mLoadedImagesCount++;
                    if (symbolsSize == mLoadedImagesCount) {
                        dismissProgressDialog();
                        // The images load asynchronously, so the fragment may have been detached
                        // by the time the last one arrives.
                        if (mActivity == null || !isAdded()) {
                            return;
                        }
                        if (mCombinationsModel != null && mCombinationsModel.getEntity() != null && mSymbolsModel != null) {
                            showCombinationsInfo(mCombinationsModel.getEntity().getCombinations(), mSymbolsModel.getEntity().getSymbols());
                        }
                        // The reels are built only after all images are cached, so the adapters
                        // can draw them at once.
                        setDrums(drums, mSymbolsModel.getEntity().getSymbols());
                        mWheelsController.invalidate();
                    }
                }
            });
        }
    }

    private void showCombinationsInfo(ArrayList<Combination> rawCombinations, ArrayList<Symbol> symbols) {
        // Refills the adapter in the interleaved order from regroupCombinations, so the two-column
        // grid reads low payouts on the left and high ones on the right.
        if (mCombinationsAdapter != null && rawCombinations != null) {
            mCombinationsAdapter.clear();
            mCombinationsAdapter.setSymbols(symbols);
            List<Combination> combinations = regroupCombinations(rawCombinations);
            for (Combination combination : combinations) {
                mCombinationsAdapter.add(combination);
            }
            mCombinationsAdapter.notifyDataSetChanged();
        }
    }

    private void startTimedTasks() {
        // Runs the lights task once directly; it keeps itself going by reposting.
        mGameLightsHandlerTask.run();
    }

    private void stopTimedTasks() {
        mHandler.removeCallbacks(mGameLightsHandlerTask);
    }

    @Override
    public void dialogConfirmed(int requestId) {
        // Only the login confirmation is acted on; any other request id is ignored.
        if (requestId == CONFIRM_LOGIN) {
            pushFragment(new LoginFragment(), "loginTag", true);
        }
    }

    @Override
    public void dialogCanceled() {
        ((MainActivity) getActivity()).pushFragment(new MainFragment(), "mainTag");
    }

    @Override
    public void onRequestFail(NetworkAsyncTask sender, NetworkError error) {
        super.onRequestFail(sender, error);
        mError = true;

    }

    /**
     * Takes effect only if called before onActivityCreated, which reads and clears the flag.
     */
    public void forceShowRules(boolean forceShowRules) {
        mForceRules = forceShowRules;
    }

    private String getVersionId() {
        // Prefers the loaded version's id and falls back to VERSION_ID when there is none.
        if (mVersionModel == null || mVersionModel.getEntity() == null) {
            return VERSION_ID;
        }
        String versionId = mVersionModel.getEntity().getVersionId();
        if (versionId != null && !versionId.isEmpty()) {
            return versionId;
        } else {
            return VERSION_ID;
        }
    }

    /**
     * Sorts the given list in place by points, ascending, puts the first half (rounded down) on
     * the left and the rest on the right, then interleaves them. Example with points
     * 10,20,30,40,50: half is 2, left [10,20], right [30,40,50], output 10,30,20,40,50. The right
     * half is never shorter, so it drives the loop.
     */
    private List<Combination> regroupCombinations(ArrayList<Combination> rawCombinations) {
        List<Combination> combinations = new ArrayList<>();
        List<Combination> leftCombinations = new ArrayList<>();
        List<Combination> rightCombinations = new ArrayList<>();
        Collections.sort(rawCombinations, new Comparator<Combination>() {
            @Override
            public int compare(Combination lhs, Combination rhs) {
                return lhs.getPoints() < rhs.getPoints() ? -1 : (lhs.getPoints() > rhs.getPoints()) ? 1 : 0;
            }
        });
        int half = rawCombinations.size() / 2;

        int counter = 0;
        for (Combination combination : rawCombinations) {
            if (counter < half) {
                leftCombinations.add(combination);
            } else {
                rightCombinations.add(combination);
            }
            counter++;
        }

        for (int i = 0; i < rightCombinations.size(); i++) {
            if(i < leftCombinations.size()) {
                combinations.add(leftCombinations.get(i));
            }
            if(i<rightCombinations.size()) {
                combinations.add(rightCombinations.get(i));
            }
        }
        return combinations;
    }

    private void pointsChangeAnimation(String oldPointsStr, final String newPointsStr) {
        // An empty or zero old value just sets the new text with no animation. Otherwise the
        // difference is shown colored with a sign, and the count label changes when the animation
        // ends. Example 900 to 850 shows "-50" in the minus color, and 850 to 1000 shows "+150".
        int newPoints = 0;
        int oldPoints = 0;

        if (oldPointsStr != null && !oldPointsStr.isEmpty()) {
            oldPoints = Integer.parseInt(oldPointsStr);
        } else {
            mPointsCountView.setText(newPointsStr);
        }

        if (oldPoints == 0) {
            mPointsCountView.setText(newPointsStr);
        } else {

            if (newPointsStr != null && !newPointsStr.isEmpty()) {
                newPoints = Integer.parseInt(newPointsStr);
            } else {
                mPointsCountView.setText(newPointsStr);
            }

            int diff = newPoints - oldPoints;

            if (diff < 0) {
                mPointsDiffView.setTextColor(getResources().getColor(R.color.minus_points));
                mPointsDiffView.setText(String.valueOf(diff));
            } else if (diff > 0) {
                mPointsDiffView.setTextColor(getResources().getColor(R.color.plus_points));
                mPointsDiffView.setText("+" + diff);
            }

            mPointsDiffView.startAnimation(mAnimationChangePoints);

            mAnimationChangePoints.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mPointsDiffView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPointsCountView.setText(newPointsStr);
                    mPointsDiffView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Press-and-hold handler whose click lowers the stake, plays the change sound and rechecks
     * both buttons' limits.
     */
    RepeatListener mMinusButtonRepeatListener = new RepeatListener(400, 100, R.drawable.bt_minus_active, R.drawable.bt_minus_disabled, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mBetsModel.minusStake();
            mSoundsController.playStakeChangeSound();
            updatePlusMinusButtons();
        }
    });

    /**
     * Same as the minus handler, but it raises the stake.
     */
    RepeatListener mPlusButtonRepeatListener = new RepeatListener(400, 100, R.drawable.bt_plus_active, R.drawable.bt_plus_disabled, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mBetsModel.plusStake();
            mSoundsController.playStakeChangeSound();
            updatePlusMinusButtons();
        }
    });

    private void updatePlusMinusButtons() {
        // Changes a button only when its state differs from the model. Before disabling, a
        // synthetic ACTION_CANCEL goes to the repeat listener so that holding the button stops
        // repeating once the limit is reached.
        if (mBetsModel.isMinusBtnEnabled()) {
            if (!mMinusButton.isEnabled()) {
                mMinusButton.setEnabled(true);
                mMinusButton.setImageResource(R.drawable.button_game_minus);
            }
        } else {
            if (mMinusButton.isEnabled()) {
                mMinusButtonRepeatListener.onTouch(mMinusButton, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                mMinusButton.setEnabled(false);
                mMinusButton.setImageResource(R.drawable.bt_minus_disabled);
            }
        }

        if (mBetsModel.isPlusBtnEnabled()) {
            if (!mPlusButton.isEnabled()) {
                mPlusButton.setEnabled(true);
                mPlusButton.setImageResource(R.drawable.button_game_plus);
            }
        } else {
            if (mPlusButton.isEnabled()) {
                mPlusButtonRepeatListener.onTouch(mPlusButton, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                mPlusButton.setEnabled(false);
                mPlusButton.setImageResource(R.drawable.bt_plus_disabled);
            }
        }
    }
}
