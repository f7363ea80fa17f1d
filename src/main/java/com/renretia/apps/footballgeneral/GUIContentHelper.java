/*
 * Static helpers that build and update the app's tabbed main screen: setup and teardown, tab
 * switching, and the live, schedule, standings, top-scorer and team views built from Gson-parsed
 * JSON. mainOnCreate runs a fixed start-up chain: notification permission, channels, open counter,
 * back handling, remote config and update check. The open counter it raises in default
 * SharedPreferences is read later by showRateTheApp. Most fill methods clear the target layout,
 * inflate one row per item and tag rows with their data object, so update-only passes can find and
 * patch those rows. Shared state lives in Globals flags such as IsPro and UseExtendedTop and in
 * the cached "standingNew" JSON, which getLiveFill and createSpinner both read.
 */
package com.renretia.apps.footballgeneral;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.RemoteConfigOwnAd;
import com.renretia.apps.footballgeneral.contracts.Schedule;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamCounter;
import com.renretia.apps.footballgeneral.contracts.TeamMatch;
import com.renretia.apps.footballgeneral.contracts.Topscorer;
import com.renretia.apps.footballgeneral.contracts.TopscorerInfoExtra;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static methods and no fields; every caller passes in the Activity the method works
 * on.
 */
public class GUIContentHelper {

    /**
     * Clearing both setup flags lets the next mainOnCreate set up banner and native ads again;
     * then native popup ads are destroyed and banner requests stopped. Any exception is dropped
     * without logging.
     */
    public static void mainOnDestroy() {
        try {
            Globals.SetupNativeAdsCalled = false;
            Globals.SetupBannerCalled = false;
            NativePopup.destroyAll(true);
            BannerHelper.killAdRequests();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the start-up steps in order inside one try, so a failure at any step is logged and
     * skips every later step, including the remote config fetch and the update check.
     */
    public static void mainOnCreate(BaseTabActivity _this) {
        try {
            Globals.SetupBannerCalled = false;
            Globals.SetupNativeAdsCalled = false;
            InAppPurchaseHelper._firstTimeAnimation = true;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                // On Android 13 and later the request is made only while
                // shouldShowRequestPermissionRationale is false, which holds before the first
                // request and after the user blocked further prompts; after a single denial no
                // request is made here.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(_this, Manifest.permission.POST_NOTIFICATIONS))
                    ActivityCompat.requestPermissions(_this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            }
            // Channels are created only when none exists yet, so repeated creates do not redo the
            // work.
            if (!Notifier.notificationChannelExists(_this))
                Notifier.createChannels(_this);
            // Runs on its own thread; showRateTheApp reads the stored count later.
            raiseOpenAppCount(_this);
            ((MyApplication) _this.getApplicationContext()).activityMain = _this;
            // Registers a back callback on Android 13+ that finishes the activity.
            onBackAndroid13(_this);
            _this.findViewById(R.id.tvRemoveAds).setOnClickListener(v -> {
                try {
                    // The request code identifies the purchase result in onActivityResult.
                    _this.startActivityForResult(new Intent(_this, PurchaseActivity.class), PurchaseActivity.REQUEST_CODE);
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
            // Both run last, after the UI wiring, and both report back asynchronously through
            // listeners.
            initRemoteConfig();
            checkAppUpdate(_this);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Applies default settings, then fetches and activates remote values in the background; the
     * listener only logs. getResult is true when newly fetched values were activated and false
     * when the active ones were already current.
     */
    private static void initRemoteConfig() {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                Globals.log("RemoteConfig updated: " + task.getResult());
                            } else {
                                Globals.log("RemoteConfig failed");
                            }
                        } catch (Exception e) {
                            Globals.log(e);
                        }
                    });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The update manager and install-state listener are stored on the activity. The listener is
     * registered before the info request, so it is already attached when a flow started below
     * reports progress.
     */
    private static void checkAppUpdate(BaseTabActivity _this) {
        try {
            _this.appUpdateManager = AppUpdateManagerFactory.create(_this);
            _this.appUpdateManager.registerListener(_this.installStateUpdatedListener);
            _this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                try {
                    // A flexible update starts only when one is available and the flexible type is
                    // allowed; otherwise nothing happens. The flow result comes back to the
                    // activity under request code 3234.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        _this.appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, _this, 3234);
                    }
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * On Android 13+ back gestures reach the platform back dispatcher, which finishes the
     * activity; older versions are left unchanged here.
     */
    private static void onBackAndroid13(Activity _this) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                _this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        () -> {
                            try {
                                _this.finish();
                            } catch (Exception ignored) {
                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Launches the package's own launcher intent after a 100 ms delay on the main looper; the
     * caller's activity is not finished here, and a failure in the delayed start is dropped.
     */
    public static void restartApp(Activity _this) {
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                try {
                    _this.startActivity(_this.getBaseContext().getPackageManager().getLaunchIntentForPackage(_this.getBaseContext().getPackageName()));
                } catch (Exception ignored) {
                }
            }, 100);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Raises OPEN_APP_COUNT in default SharedPreferences off the UI thread, so the synchronous
     * commit does not block start-up. For example, a stored 4 becomes 5, and a missing key counts
     * as 0 and becomes 1.
     */
    private static void raiseOpenAppCount(Context _this) {
        try {
            Thread raiseOpenAppCountThread = new Thread() {
                public void run() {
                    try {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_this);
                        int openAppCount = settings.getInt("OPEN_APP_COUNT", 0);
                        openAppCount++;
                        settings.edit().putInt("OPEN_APP_COUNT", openAppCount).commit();
                    } catch (Exception ignored) {
                    }
                }
            };
            raiseOpenAppCountThread.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Android 8.0 (O) and later open SettingsActivity, older versions the Settings screen; both
     * start for a result with request code 0.
     */
    public static void launchSettings(Activity _this) {
        @SuppressWarnings("deprecation")
        Intent i;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                i = new Intent(_this, SettingsActivity.class);
                _this.startActivityForResult(i, 0);
            } else {
                i = new Intent(_this, Settings.class);
                _this.startActivityForResult(i, 0);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Returns true after swapping the whole content view for the notice layout when the online
     * settings report the app as too old, so a true result means the normal layout is gone. With
     * no online settings yet, it returns false.
     */
    public static boolean checkVersionExpired(Activity _this) {
        boolean value = false;
        if (Globals.getSettingsOnline(_this) != null) {
            if (Globals.getSettingsOnline(_this).appTooOld()) {
                _this.setContentView(R.layout.notice);
                value = true;
                _this.findViewById(R.id.rlAppExpired).setOnClickListener(v -> {
                    try {
                        // The store link uses the Java package name of the activity's class as the
                        // app id.
                        String urlOnPlayStore = "https://play.google.com/store/apps/details?id=" + _this.getClass().getPackage().getName();
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse(urlOnPlayStore));
                        _this.startActivity(i);
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                });
            }
        }
        return value;
    }

    /**
     * Opens the calendar's insert screen, prefilled with a "Home - Away" title built from the long
     * team names; any failure is logged.
     */
    public static void onClickShareToCalendar(Activity _this, String teamId1, String teamId2, String matchDate) {
        try {
            String homeTeam = Team.getTeamLongNameNew(_this, teamId1);
            String awayTeam = Team.getTeamLongNameNew(_this, teamId2);
            Calendar calendar = Globals.convertStringToCalendar(matchDate);//calendar in gmt
            calendar.setTimeZone(TimeZone.getTimeZone("gmt"));
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());//calendar in selected time zone
            // cal takes over the same instant, and getTimeInMillis gives epoch milliseconds, which
            // is what the calendar extras take whatever the calendar's zone.
            cal.setTime(calendar.getTime());
            // The event is not all-day and lasts two hours: end = begin + 2 × 60 × 60 × 1000 =
            // begin + 7,200,000 ms.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis() + 2 * 60 * 60 * 1000)
                    .putExtra(CalendarContract.Events.TITLE, homeTeam + " - " + awayTeam);
            _this.startActivity(intent);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The team's match JSON arrives as the text of a TextView; an empty text means nothing was
     * loaded yet and the list is left as it is. The text is parsed into a TeamMatch list and
     * passed on with teamId.
     */
    public static void fillTeamPage(Activity _this, TextView jsonView, ListView lvTeam, SwipeRefreshLayout swipeRefreshLayout, String teamId) {
        try {
            if (jsonView.getText().toString().equals(""))
                return;
            ArrayList<TeamMatch> arrTeamMatch;
            Gson gson = new Gson();
            StringReader reader = new StringReader(jsonView.getText().toString());
            arrTeamMatch = gson.fromJson(reader,
                    new TypeToken<ArrayList<TeamMatch>>() {
                    }.getType());
            fillTeamListView(_this, lvTeam, arrTeamMatch, swipeRefreshLayout, teamId);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Attaches a scroll listener that keeps pull-to-refresh enabled only at the top, then sets a
     * TeamAdapter built from the row layout, the matches and teamId. Each call sets a new
     * listener, replacing the previous one.
     */
    private static void fillTeamListView(Activity _this, ListView lvTeam, ArrayList<TeamMatch> arrTeamMatch, SwipeRefreshLayout swipeRefreshLayout, String teamId) {
        try {
            lvTeam.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        // Refresh is allowed only when the first item is visible and its top edge
                        // is not above the list: first item 0 with top -12 px disables refresh,
                        // top 0 enables it. With no children, top counts as 0.
                        int topRowVerticalPosition =
                                (lvTeam.getChildCount() == 0) ? 0 : lvTeam.getChildAt(0).getTop();
                        swipeRefreshLayout.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            });
            // A null list, as Gson returns for the JSON text "null", leaves the previous adapter
            // in place.
            if (arrTeamMatch != null) {
                TeamAdapter adapter = new TeamAdapter(_this, R.layout.new_teamrow, arrTeamMatch, teamId);
                lvTeam.setAdapter(adapter);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Rebuilds topLayout with one row per scorer in list order, ranks shown from 1. rowCount
     * tracks the rows added, so an empty list, or the single "-" placeholder, ends with the "no
     * information" row.
     */
    public static void getFillTopScorer(Activity _this, View.OnClickListener onClickTopscorer, LinearLayout topLayout, ArrayList<Topscorer> arrTopscorer) {
        int rowCount = 0;
        try {
            // The rank column width is measured once from the text "88" and applied to every row,
            // so one- and two-digit ranks line up.
            int maxTopNumberWidth = -1;
            DisplayMetrics metrics = new DisplayMetrics();
            _this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            LayoutInflater inflater = _this.getLayoutInflater();
            if (topLayout.getChildCount() > 0)
                topLayout.removeViews(0, topLayout.getChildCount());
            topLayout.setVisibility(View.VISIBLE);
            int j = 0;
            // i is the 1-based rank shown and j the 0-based list index; j stays equal to i - 1
            // throughout the loop.
            for (int i = 1; i <= arrTopscorer.size(); i++) {
                View mytoprow = inflater.inflate(R.layout.new_topscorerrow, topLayout, false);
                mytoprow.setOnClickListener(onClickTopscorer);

                TextView tvNumber = mytoprow.findViewById(R.id.top_number);
                if (maxTopNumberWidth == -1) {
                    tvNumber.setText("88");
                    tvNumber.measure(0, 0);
                    maxTopNumberWidth = tvNumber.getMeasuredWidth();
                }
                // Tied goal counts hide the rank but keep its space (INVISIBLE). Goals "10", "10",
                // "8" show ranks 1, blank, 3; the comparison is on the goal strings.
                if (j > 0 && arrTopscorer.size() > j && arrTopscorer.get(j).getC().equals(arrTopscorer.get(j - 1).getC())) {
                    tvNumber.setVisibility(View.INVISIBLE);
                } else {
                    tvNumber.setVisibility(View.VISIBLE);
                    tvNumber.setText(String.valueOf(i));
                }
                ViewGroup.LayoutParams lp = tvNumber.getLayoutParams();
                lp.width = maxTopNumberWidth;
                tvNumber.setLayoutParams(lp);

                if (arrTopscorer.size() > j) {
                    // Besides the visible name, team and goals, the row stores the player id,
                    // player name and team id in extra TextViews, which travel with the clicked
                    // row to onClickTopscorer.
                    String mannName = " " + Team.getTeamLongNameNew(_this, arrTopscorer.get(j).getE());

                    TextView tv = mytoprow.findViewById(R.id.top_teamname);
                    // The team name is limited to a quarter of the screen width, e.g. 270 px on a
                    // 1080 px wide display.
                    tv.setMaxWidth((int) (0.25 * metrics.widthPixels));

                    tv = mytoprow.findViewById(R.id.top_name);
                    tv.setText(arrTopscorer.get(j).getA());

                    tv = mytoprow.findViewById(R.id.top_teamname);
                    tv.setText(mannName);

                    tv = mytoprow.findViewById(R.id.top_goals);
                    tv.setText(arrTopscorer.get(j).getC());

                    tv = mytoprow.findViewById(R.id.top_player_id);
                    tv.setText(arrTopscorer.get(j).getD());

                    tv = mytoprow.findViewById(R.id.top_player_name);
                    tv.setText(arrTopscorer.get(j).getA());

                    tv = mytoprow.findViewById(R.id.top_team_id);
                    tv.setText(arrTopscorer.get(j).getE());
                } else {
                    TextView tv = mytoprow.findViewById(R.id.top_name);
                    tv.setText("-");

                    tv = mytoprow.findViewById(R.id.top_teamname);
                    tv.setText("-");

                    tv = mytoprow.findViewById(R.id.top_goals);
                    tv.setText("0");
                }

                ImageView ivTeamIcon = mytoprow.findViewById(R.id.top_team_icon);
                // With logos switched off in the online settings, the icon is set GONE so it takes
                // no space.
                if (Globals.getSettingsOnline(_this).showTeamLogos())
                    Team.setTeamLogoFromId(_this, ivTeamIcon, arrTopscorer.get(j).getE());
                else
                    ivTeamIcon.setVisibility(View.GONE);
                j++;

                // A list holding only one entry named "-" is a placeholder. It adds no row, which
                // leaves rowCount at 0 and shows the "no information" row instead.
                if ((arrTopscorer.size() != 1) ||
                        (!arrTopscorer.get(0).getA().trim().equals("-"))) {
                    topLayout.addView(mytoprow);
                    rowCount++;
                    if (i < arrTopscorer.size()) {
                        // Dividers go only between rows, never after the last one.
                        GUIGeneralHelper.addDivider(inflater, topLayout, _this);
                    }
                }
            }

            // rowCount counts the rows added. 0 shows the "no information" row.
            if (rowCount == 0) {
                addEmptyRow(inflater, topLayout, _this);
            }

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Same row scheme as getFillTopScorer for per-team counters: rank by position, rank hidden
     * when getB equals the previous entry's, team long name, counter text, and the team id stored
     * in the row for the click listener.
     */
    public static void getFillTopScorerYellowRedAndMore(Activity _this, View.OnClickListener onClickTopscorer, LinearLayout topLayout, ArrayList<TeamCounter> arrTeamCounter) {
        int rowCount = 0;
        try {
            int maxTopNumberWidth = -1;
            LayoutInflater inflater = _this.getLayoutInflater();
            if (topLayout.getChildCount() > 0)
                topLayout.removeViews(0, topLayout.getChildCount());
            topLayout.setVisibility(View.VISIBLE);
            // i is the 1-based rank, and entries are read at index i - 1.
            for (int i = 1; i <= arrTeamCounter.size(); i++) {
                LinearLayout mytoprow = (LinearLayout) inflater.inflate(R.layout.new_topscorerrowothers, topLayout, false);

                TextView tvNumber = mytoprow.findViewById(R.id.top_number);
                if (maxTopNumberWidth == -1) {
                    tvNumber.setText("88");
                    tvNumber.measure(0, 0);
                    maxTopNumberWidth = tvNumber.getMeasuredWidth();
                }
                // Counters "5", "5", "3" give ranks 1, blank, 3; equal strings count as a tie.
                if (i > 1 && arrTeamCounter.get(i - 1).getB().equals(arrTeamCounter.get(i - 2).getB())) {
                    tvNumber.setVisibility(View.INVISIBLE);
                } else {
                    tvNumber.setVisibility(View.VISIBLE);
                    tvNumber.setText(String.valueOf(i));
                }
                ViewGroup.LayoutParams lp = tvNumber.getLayoutParams();
                lp.width = maxTopNumberWidth;
                tvNumber.setLayoutParams(lp);

                ImageView ivTeamIcon = mytoprow.findViewById(R.id.top_team_icon);
                if (Globals.getSettingsOnline(_this).showTeamLogos())
                    Team.setTeamLogoFromId(_this, ivTeamIcon, arrTeamCounter.get(i - 1).getIdTeam());
                else
                    ivTeamIcon.setVisibility(View.GONE);

                TextView tv = mytoprow.findViewById(R.id.top_teamname);
                tv.setText(Team.getTeamLongNameNew(_this, arrTeamCounter.get(i - 1).getA()));

                tv = mytoprow.findViewById(R.id.top_counter);
                tv.setText(arrTeamCounter.get(i - 1).getB());

                tv = mytoprow.findViewById(R.id.top_team_id);
                tv.setText(arrTeamCounter.get(i - 1).getA());

                mytoprow.setOnClickListener(onClickTopscorer);

                topLayout.addView(mytoprow);
                rowCount++;
                if (i < arrTeamCounter.size()) {
                    GUIGeneralHelper.addDivider(inflater, topLayout, _this);
                }
            }

            // Reached only for an empty list, since every entry here adds a row.
            if (rowCount == 0) {
                addEmptyRow(inflater, topLayout, _this);
            }

        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Builds the "no information" row from the top-scorer row layout: the name field shows
     * txtNoInformation while rank, logo and team name are GONE. The row gets its own rounded
     * background and ElementMargin above and below.
     */
    private static void addEmptyRow(LayoutInflater inflater, LinearLayout topLayout, Activity _this) {
        try {
            final LinearLayout mytoprow = (LinearLayout) inflater.inflate(R.layout.new_topscorerrow, topLayout, false);
            mytoprow.setBackgroundResource(R.drawable.rounded_list_background);
            // The cast to LinearLayout.LayoutParams holds because inflating with topLayout as
            // parent creates params of that parent's type.
            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) mytoprow.getLayoutParams();
            int elementmargin = _this.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
            llParams.setMargins(0, elementmargin, 0, elementmargin);
            mytoprow.setLayoutParams(llParams);
            TextView tv = mytoprow.findViewById(R.id.top_name);
            tv.setText(_this.getText(R.string.txtNoInformation));
            mytoprow.findViewById(R.id.top_number).setVisibility(View.GONE);
            mytoprow.findViewById(R.id.top_team_icon).setVisibility(View.GONE);
            mytoprow.findViewById(R.id.top_teamname).setVisibility(View.GONE);
            topLayout.addView(mytoprow);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Returns a " (#a)" suffix with a team's table position, only for gameType 2 or 122 and only
     * once the team has played. The first row whose f equals teamId and whose c parses above 0
     * wins: a = "3", c = "5" yields " (#3)", while c = "0" or a null list yields "".
     */
    private static String getStandingPos(ArrayList<Standings> arrStandings, String teamId, int gameType) {
        String result = "";
        if ((gameType == 2) || (gameType == 122)) {
            if (arrStandings != null) {
                for (int i = 0; i < arrStandings.size(); i++) {
                    // c must be numeric: Integer.valueOf throws NumberFormatException otherwise,
                    // and this method has no catch of its own.
                    int played = Integer.valueOf(arrStandings.get(i).c);
                    if (arrStandings.get(i).f.equals(teamId) && (played > 0)) {
                        result = " (#" + arrStandings.get(i).a + ")";
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns an HH:MM:SS countdown to kickoff only for matches that are not finished, postponed
     * or cancelled and start within the next 24 hours; otherwise it returns "".
     */
    private static String getCountDown(Live lMatch) {
        String result = "";
        if (lMatch.isFinished() || lMatch.isPostponed() || lMatch.isCancelled())
            return result;
        // The result of getTimeDiffInSeconds is negated; only values from 0 to 86400 (24 × 3600)
        // produce text.
        long timeDiff = -(Globals.getTimeDiffInSeconds(lMatch.getK()));
        if ((timeDiff <= 86400) && (timeDiff >= 0)) {
            // 3725 s gives 1 hour, leaving 125; then 2 minutes, leaving 5; so "01:02:05". 86400 s
            // gives "24:00:00".
            long hours = timeDiff / 3600;
            timeDiff -= hours * 3600;
            long minutes = timeDiff / 60;
            timeDiff -= minutes * 60;
            result = String.format("%02d:%02d:%02d", hours, minutes, timeDiff);
        }
        return result;
    }

    /**
     * Updates the ad container, tab icons, tab text colors and the active marker for the current
     * tab.
     */
    public static void onTabChanged(Activity _this, TabHost tabHost) {
        try {
            int currentTab = tabHost.getCurrentTab();
            RelativeLayout layout = _this.findViewById(R.id.ad);
            if (layout != null) {
                // Pro users: the ad container is emptied and hidden. Others: it is made visible on
                // tabs other than 1, and only once it holds an ad view.
                if (Globals.IsPro) {
                    if (layout.getChildCount() > 0)
                        layout.removeAllViews();
                    layout.setVisibility(View.GONE);
                } else {
                    if ((currentTab != 1) && (layout.getChildCount() > 0)) {
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The tab widget must hold at least five tabs; a missing one makes the lookup throw,
            // and the catch then skips everything below, including the tinting. The selected tab
            // gets its filled icon, the others their outlined one.
            AppCompatImageView tab_icon_1 = tabHost.getTabWidget().getChildAt(0).findViewById(R.id.icon);
            AppCompatImageView tab_icon_2 = tabHost.getTabWidget().getChildAt(1).findViewById(R.id.icon);
            AppCompatImageView tab_icon_3 = tabHost.getTabWidget().getChildAt(2).findViewById(R.id.icon);
            AppCompatImageView tab_icon_4 = tabHost.getTabWidget().getChildAt(3).findViewById(R.id.icon);
            AppCompatImageView tab_icon_5 = tabHost.getTabWidget().getChildAt(4).findViewById(R.id.icon);
            if (currentTab == 0) {
                tab_icon_1.setImageResource(R.drawable.trophy_filled);
                tab_icon_2.setImageResource(R.drawable.clock_outlined);
                tab_icon_3.setImageResource(R.drawable.calendar_outlined);
                tab_icon_4.setImageResource(R.drawable.stats_tournament_outlined);
                tab_icon_5.setImageResource(R.drawable.team_outlined);
            } else if (currentTab == 1) {
                tab_icon_1.setImageResource(R.drawable.trophy_outlined);
                tab_icon_2.setImageResource(R.drawable.clock_filled);
                tab_icon_3.setImageResource(R.drawable.calendar_outlined);
                tab_icon_4.setImageResource(R.drawable.stats_tournament_outlined);
                tab_icon_5.setImageResource(R.drawable.team_outlined);
            } else if (currentTab == 2) {
                tab_icon_1.setImageResource(R.drawable.trophy_outlined);
                tab_icon_2.setImageResource(R.drawable.clock_outlined);
                tab_icon_3.setImageResource(R.drawable.calendar_filled);
                tab_icon_4.setImageResource(R.drawable.stats_tournament_outlined);
                tab_icon_5.setImageResource(R.drawable.team_outlined);
            } else if (currentTab == 3) {
                tab_icon_1.setImageResource(R.drawable.trophy_outlined);
                tab_icon_2.setImageResource(R.drawable.clock_outlined);
                tab_icon_3.setImageResource(R.drawable.calendar_outlined);
                tab_icon_4.setImageResource(R.drawable.stats_tournament_filled);
                tab_icon_5.setImageResource(R.drawable.team_outlined);
            } else if (currentTab == 4) {
                tab_icon_1.setImageResource(R.drawable.trophy_outlined);
                tab_icon_2.setImageResource(R.drawable.clock_outlined);
                tab_icon_3.setImageResource(R.drawable.calendar_outlined);
                tab_icon_4.setImageResource(R.drawable.stats_tournament_outlined);
                tab_icon_5.setImageResource(R.drawable.team_filled);
            }

            // Tinting runs after the icons are swapped, because setImageResource replaces the
            // drawable and the tint must go on the new one.
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                View view = tabHost.getTabWidget().getChildAt(i);
                AppCompatImageView vIcon = view.findViewById(R.id.icon);
                View vActive = view.findViewById(R.id.vActive);
                Drawable drawable = vIcon.getDrawable();
                TextView tvText = view.findViewById(R.id.text);

                // Both colors come from theme attributes, so they follow the current theme.
                int colorSelected = GUIGeneralHelper.getColorFromAttr(_this, R.attr.font_color_on_dark);
                int colorUnselected = GUIGeneralHelper.getColorFromAttr(_this, R.attr.tab_unselected);
                if (i == currentTab) {
                    drawable.setTint(colorSelected);
                    tvText.setTextColor(colorSelected);
                    vActive.setVisibility(View.VISIBLE);
                } else {
                    drawable.setTint(colorUnselected);
                    tvText.setTextColor(colorUnselected);
                    vActive.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Writes a status in parentheses: the live minute for status "7" and "9", otherwise a kickoff
     * countdown when one applies, else the plain status text. A blank status text leaves txtStatus
     * unchanged.
     */
    private static void setStatusText(Activity _this, TextView txtStatus, String match_status, Live lMatch) {
        try {
            String text = GUIGeneralHelper.getStatusText(_this, match_status);
            if (text.trim().equals(""))
                return;
            // Status "7" counts minutes since timestamp M: under 1 shows 1, over 45 shows stoppage
            // time as "45+x" with x capped at 99. For example, 52 minutes gives "45+7'".
            if (match_status.equals("7") && !lMatch.getM().equals("")) {
                text += ", ";
                long minutes = Globals.getTimeDiffInMinutes(lMatch.getM());
                if (minutes < 1)
                    text += "1";
                else if (minutes > 45) {
                    text += "45+" + Math.min(minutes - 45, 99);
                } else
                    text += minutes;
                text += "'";
                txtStatus.setText("(" + text + ")");
            } else if (match_status.equals("9") && !lMatch.getN().equals("")) {
                text += ", ";
                // Status "9" adds 45 to the minutes since N: 50 minutes since N gives 95, shown as
                // "90+5'"; 10 minutes gives 55; any sum under 45 shows 45.
                long minutes = Globals.getTimeDiffInMinutes(lMatch.getN()) + 45;
                if (minutes < 45) {
                    text += "45";
                } else if (minutes > 90) {
                    text += "90+" + Math.min(minutes - 90, 99);
                } else
                    text += minutes;
                text += "'";
                txtStatus.setText("(" + text + ")");
            } else {
                // Used for every other status, and for "7" or "9" when their timestamp is empty.
                String countDown = getCountDown(lMatch);
                if (countDown.equals(""))
                    txtStatus.setText("(" + text + ")");
                else
                    txtStatus.setText("(" + countDown + ")");
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Renders or refreshes live match rows in topLayout. In update mode existing rows are patched
     * in place by match id; otherwise the layout is rebuilt with one day table per local calendar
     * day. Only the standings read has its own catch, so an exception while building rows reaches
     * the caller.
     */
    public static void getLiveFill(Activity _this, View.OnClickListener onClickMatch, TableLayout topLayout, ArrayList<Live> arrMatches,
                                   boolean updateOnly, int gameType, boolean finishedCLOnly, Map<String, Boolean> dictionarySub) {
        Downloader downloader = new Downloader();
        if (updateOnly) {
            // Update mode inflates nothing: for each match it scans every tagged day table and
            // every row in it, so the work grows with matches × rows. Rows are found by their tag,
            // the Live object set when they were built.
            for (int i = 0; i < arrMatches.size(); i++) {
                String status = arrMatches.get(i).getL();
                for (int j = 0; j < topLayout.getChildCount(); j++) {
                    if (topLayout.getChildAt(j).getTag() == null)
                        continue;
                    // Only children tagged "general_table" are searched; untagged children are
                    // skipped.
                    if (topLayout.getChildAt(j).getTag().equals("general_table")) {
                        TableLayout tlRoot = (TableLayout) topLayout.getChildAt(j);
                        for (int k = 0; k < tlRoot.getChildCount(); k++) {
                            View view = tlRoot.getChildAt(k);
                            if (view == null)
                                continue;
                            if (view.getTag() == null)
                                continue;
                            if (view.getTag() instanceof Live) {
                                TextView txtStatus = view.findViewById(R.id.statusText);
                                // Rows are matched on the Live id field j; a row whose tag has no
                                // id is left alone.
                                String matchId = ((Live) view.getTag()).j;
                                if (matchId != null)
                                    if (matchId.equals(arrMatches.get(i).getJ())) {
                                        TextView tv = view.findViewById(R.id.sch_score_home);
                                        tv.setText(arrMatches.get(i).getHalfTimeAndLiveScoreHome());

                                        tv = view.findViewById(R.id.sch_score_away);
                                        tv.setText(arrMatches.get(i).getHalfTimeAndLiveScoreAway());

                                        String matchTimeText = arrMatches.get(i).getQ(_this);
                                        matchTimeText += Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(arrMatches.get(i).getK()));

                                        tv = view.findViewById(R.id.tvMatchTime);
                                        tv.setText(matchTimeText);

                                        setStatusText(_this, txtStatus, status, arrMatches.get(i));

                                        // The row's tag is replaced with the new Live, so the next
                                        // update pass compares against current data.
                                        view.setTag(arrMatches.get(i));

                                        AppCompatImageView ivFavorite = view.findViewById(R.id.match_favorite);

                                        setFavoriteMarkings(_this, gameType, arrMatches.get(i), view.findViewById(R.id.sch_team_home), view.findViewById(R.id.sch_team_away), ivFavorite, dictionarySub);

                                        // Only the icon is shown here; the click listener stays
                                        // the one attached when the row was first built.
                                        if (!arrMatches.get(i).isFinished())
                                            ivFavorite.setVisibility(View.VISIBLE);

                                        // Animation
                                        toggleAnimation(txtStatus, status);
                                    }
                            }
                        }
                    }
                }
            }
        } else {
            TableLayout tlMatchDay = null;
            ArrayList<Standings> stList = null;
            try {
                // Standings for the position suffix come from the cached "standingNew" JSON. A
                // single group is used as is; several are merged, keeping the first row seen for
                // each team id f. Any failure, including an empty list where get(0) throws, is
                // logged and leaves stList null, so no positions are appended.
                StringReader reader = new StringReader(downloader.readFromCacheFile(_this, "standingNew"));

                Gson gson = new Gson();
                ArrayList<GroupStanding> groupStandings = gson.fromJson(reader,
                        new TypeToken<ArrayList<GroupStanding>>() {
                        }.getType());

                if (groupStandings != null) {
                    if (groupStandings.size() <= 1)
                        stList = groupStandings.get(0).getStandings();
                    else {
                        stList = new ArrayList<>();
                        for (int i = 0; i < groupStandings.size(); i++) {
                            Globals.log(groupStandings.get(i).getGroupName(_this));


                            for (int ii = 0; ii < groupStandings.get(i).getStandings().size(); ii++) {
                                boolean isContains = false;
                                for (int iii = 0; iii < stList.size(); iii++) {
                                    if (stList.get(iii).f.equals(groupStandings.get(i).getStandings().get(ii).f))
                                        isContains = true;
                                }
                                if (!isContains)
                                    stList.add(groupStandings.get(i).getStandings().get(ii));
                            }
                        }

                    }
                }
            } catch (Exception e) {
                Globals.log(e);
            }

            if (topLayout.getChildCount() > 0)
                topLayout.removeViews(0, topLayout.getChildCount());
            topLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = _this.getLayoutInflater();

            int rowCount = 0;
            // olddate starts at a fixed early instant, so the first match opens a new day table
            // unless it falls on that same calendar day.
            Date olddate = new Date();
            olddate.setTime(946681200L);
            Date matchTime = new Date();

            // lastMatchDate is the local day of the final match and is used only for gameType 62;
            // with no matches it is the current time, and the loop never reads it.
            Date lastMatchDate = matchTime;
            if (!arrMatches.isEmpty())
                lastMatchDate = Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(arrMatches.get(arrMatches.size() - 1).getK());

            boolean contentAdSet = false;
            for (int i = 0; i < arrMatches.size(); i++) {
                Live lMatch = arrMatches.get(i);
                matchTime = Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(lMatch.getK());

                // Days are compared by local year, month and day through the deprecated Date
                // getters. A match on the same day as the previous one gets a divider in the
                // current table; a new day gets a new table.
                if (matchTime.getYear() == olddate.getYear() && matchTime.getMonth() == olddate.getMonth() &&
                        matchTime.getDate() == olddate.getDate()) {
                    GUIGeneralHelper.addDivider(inflater, tlMatchDay, _this);
                } else {
                    tlMatchDay = (TableLayout) inflater.inflate(R.layout.general_table, topLayout, false);
                    topLayout.addView(tlMatchDay);

                    // For gameType 62 the table for the last match day gets no bottom margin.
                    if (gameType == 62) {
                        if (matchTime.getYear() == lastMatchDate.getYear() && matchTime.getMonth() == lastMatchDate.getMonth() &&
                                matchTime.getDate() == lastMatchDate.getDate()) {
                            LinearLayout.LayoutParams layoutParams =
                                    (LinearLayout.LayoutParams) tlMatchDay.getLayoutParams();
                            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                            tlMatchDay.setLayoutParams(layoutParams);
                        }
                    }

                    // The remote-config own ad is added only once, right after the first day
                    // table.
                    if (!contentAdSet) {
                        RemoteConfigOwnAd.add(_this, topLayout);
                        contentAdSet = true;
                    }

                    olddate = matchTime;
                }

                View mytoprow = inflater.inflate(R.layout.new_matchrow, tlMatchDay, false);
                TextView tvMatchTime = mytoprow.findViewById(R.id.tvMatchTime);

                // Update mode finds rows through this tag.
                mytoprow.setTag(lMatch);

                String match_status = lMatch.getL();

                TextView txtStatus = mytoprow.findViewById(R.id.statusText);
                setStatusText(_this, txtStatus, match_status, lMatch);

                String matchTimeText = lMatch.getQ(_this);
                matchTimeText += Globals.firstCharToUpper(Globals.convertUtcMatchTimeToPhoneTimeZone_Long(lMatch.getK()));
                tvMatchTime.setText(matchTimeText);

                ImageView ivIcon1 = mytoprow.findViewById(R.id.sch_team_home_icon);
                ImageView ivIcon2 = mytoprow.findViewById(R.id.sch_team_away_icon);
                if (Globals.getSettingsOnline(_this).showTeamLogos()) {
                    Team.setTeamLogo(_this, ivIcon1, lMatch.getTeamLogoGuid1());
                    Team.setTeamLogo(_this, ivIcon2, lMatch.getTeamLogoGuid2());
                } else {
                    ivIcon1.setVisibility(View.GONE);
                    ivIcon2.setVisibility(View.GONE);
                }
                TextView tv = mytoprow.findViewById(R.id.sch_team_home);
                // Team names get a " (#n)" standing suffix when getStandingPos finds one.
                tv.setText(Team.getTeamLongNameNew(_this, lMatch.getB()) + getStandingPos(stList, lMatch.getB(), gameType));

                tv = mytoprow.findViewById(R.id.sch_score_home);
                tv.setText(lMatch.getHalfTimeAndLiveScoreHome());

                tv = mytoprow.findViewById(R.id.sch_team_away);
                tv.setText(Team.getTeamLongNameNew(_this, lMatch.getC()) + getStandingPos(stList, lMatch.getC(), gameType));

                tv = mytoprow.findViewById(R.id.sch_score_away);
                tv.setText(lMatch.getHalfTimeAndLiveScoreAway());

                AppCompatImageView ivFavorite = mytoprow.findViewById(R.id.match_favorite);
                setFavoriteMarkings(_this, gameType, lMatch, mytoprow.findViewById(R.id.sch_team_home), mytoprow.findViewById(R.id.sch_team_away), ivFavorite, dictionarySub);

                // Finished matches get no favorite control; all others get a click listener and a
                // visible icon.
                if (!lMatch.isFinished()) {
                    mytoprow.findViewById(R.id.rlMatchFavorite).setOnClickListener(new LiveFavoriteClickListener(_this, gameType, lMatch, ivFavorite, mytoprow.findViewById(R.id.sch_team_home), mytoprow.findViewById(R.id.sch_team_away), dictionarySub));
                    ivFavorite.setVisibility(View.VISIBLE);
                }

                // Only the content area opens the match; the favorite area has its own listener.
                RelativeLayout s = (RelativeLayout) mytoprow.findViewById(R.id.llContent);
                s.setOnClickListener(onClickMatch);

                tlMatchDay.addView(mytoprow);
                rowCount++;

                // Animation
                toggleAnimation(txtStatus, match_status);
            }

            // With no matches, a single table holding the "no live matches" text is shown.
            if (rowCount == 0) {
                TableLayout tlRoot = (TableLayout) inflater.inflate(R.layout.general_table, topLayout, false);
                topLayout.addView(tlRoot);
                View mytoprow = inflater.inflate(R.layout.general_row, tlRoot, false);
                TextView tv = mytoprow.findViewById(R.id.text);
                tv.setText(_this.getText(R.string.txtLiveNoMatches));
                tlRoot.addView(mytoprow);
            }
        }
    }

    /**
     * Toggles the match favorite through GUIGeneralHelper.onClickFavorite, then re-applies the
     * team underlines and the favorite icon so the row shows the new state.
     */
    static void onClickLiveFavorite(Activity _this, int gameType, Live lMatch, AppCompatImageView ivFavorite, TextView tv1, TextView tv2, Map<String, Boolean> dictionarySub, View view) {
        try {
            GUIGeneralHelper.onClickFavorite(_this, gameType, lMatch.j, lMatch.getGameType(), ivFavorite);
            setFavoriteMarkings(_this, gameType, lMatch, tv1, tv2, ivFavorite, dictionarySub);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * A team name is underlined and drawn in the accent color when the match game type is not "1"
     * and dictionarySub maps that team's id (b for home, c for away) to true. Otherwise it is
     * reset to plain text in the normal font color.
     */
    private static void setFavoriteMarkings(Activity _this, int gameType, Live lMatch, TextView tv1, TextView tv2, AppCompatImageView ivFavorite, Map<String, Boolean> dictionarySub) {
        try {
            int foreColor = GUIGeneralHelper.getColorFromAttr(_this, R.attr.myColorAccent);
            int fontColor = GUIGeneralHelper.getColorFromAttr(_this, R.attr.font_color_on_light);

            // Setting the plain string again drops any underline span from an earlier call, so
            // switching the marking off works.
            String text = tv1.getText().toString();
            // containsKey comes first because get returns null for a missing key, and unboxing
            // that null would throw.
            if (!lMatch.getGameType().equals("1") && ((dictionarySub.containsKey(lMatch.b)) && (dictionarySub.get(lMatch.b)))) {
                SpannableString content = new SpannableString(text);
                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                tv1.setText(content);
                tv1.setTextColor(foreColor);
            } else {
                tv1.setText(text);
                tv1.setTextColor(fontColor);
            }

            text = tv2.getText().toString();
            if (!lMatch.getGameType().equals("1") && ((dictionarySub.containsKey(lMatch.c)) && (dictionarySub.get(lMatch.c)))) {
                SpannableString content = new SpannableString(text);
                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                tv2.setText(content);
                tv2.setTextColor(foreColor);
            } else {
                tv2.setText(text);
                tv2.setTextColor(fontColor);
            }

            // The checked drawable is shown when getValueFromKey returns false and the unchecked
            // one when it returns true; getScheduleFill uses the same mapping.
            if (!NotificationFavorites.getValueFromKey(gameType, lMatch.j, lMatch.getGameType()))
                ivFavorite.setImageResource(R.drawable.favorite_checked);
            else
                ivFavorite.setImageResource(R.drawable.favorite_unchecked);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Asks the server for request type "9" with "&idl=" plus the match id and returns the text;
     * any exception gives "". The call runs on the caller's thread.
     */
    public static String getMatchInfoExtra(Activity _this, Downloader downloader, String matchId) {
        String result = "";
        try {
            result = downloader.getFromServer(_this, "9", "&idl=" + matchId);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Offers the favorite teams screen at most once, tracked in the private "localPreferences"
     * file. The flag is written before the team-name check, so if names are not loaded on that
     * first call, the screen is not offered later.
     */
    public static void checkForTeamNotificationsFirstTime(Activity _this) {
        try {
            SharedPreferences settings = _this.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
            boolean checkForTeams = settings.getBoolean("SETTINGS_FAVORITE_TEAMS_ASKED", false);
            if (!checkForTeams) {
                settings.edit().putBoolean("SETTINGS_FAVORITE_TEAMS_ASKED", true).commit();
                if ((Globals.NewTeamNames != null) && (Globals.NewTeamNames.size() != 0)) {
                    _this.startActivity(new Intent(_this, FavoriteTeamsActivity.class));
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Blinks the status text for statuses "7", "9", "11", "13" and "14" and cancels blinking for
     * all others. An existing animation is reset and restarted instead of replaced, so repeated
     * updates do not stack new animations.
     */
    private static void toggleAnimation(TextView txtStatus, String match_status) {
        try {
            if (match_status.equals("7") || match_status.equals("9") || match_status.equals("11") ||
                    match_status.equals("13") || match_status.equals("14")) {
                if (txtStatus.getAnimation() == null) {
                    // blinking status text
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    // Fades from opaque to invisible in 100 ms after a 300 ms start offset, then
                    // reverses and repeats without end.
                    anim.setDuration(100);
                    anim.setStartOffset(300);
                    anim.setRepeatMode(Animation.REVERSE);
                    anim.setRepeatCount(Animation.INFINITE);
                    txtStatus.startAnimation(anim);
                } else if (txtStatus.getAnimation().hasEnded()) {
                    txtStatus.getAnimation().reset();
                    txtStatus.getAnimation().start();
                } else {
                    txtStatus.getAnimation().cancel();
                    txtStatus.getAnimation().reset();
                    txtStatus.getAnimation().start();
                }
            } else {
                if (txtStatus.getAnimation() != null)
                    txtStatus.getAnimation().cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches every standings group between a wide team-name column and an extra info column by
     * animating their layout weights over 500 ms, then flips the header arrows. The two weights
     * always add up to 0.36, so the other columns keep their share.
     */
    public static void expandStandingsInfo(Activity _this) {
        try {
            float scale = ConfigurationHelper.getAllowedFontScale(_this);

            TableLayout tlStandingRoot = _this.findViewById(R.id.tlGroups);
            boolean isShrinkMode = true;
            for (int i = 0; i < tlStandingRoot.getChildCount(); i++) {
                TableLayout tlRootHead = (TableLayout) tlStandingRoot.getChildAt(i).findViewById(R.id.maintable);
                final View myview0 = tlRootHead.findViewById(R.id.teamname);
                final View myview01 = tlRootHead.findViewById(R.id.llExpandInfoHeader);
                if ((myview0 != null) && (myview01 != null)) {
                    float end;
                    float start;
                    // A team-name weight above 0.01 means the name is wide: it animates 0.36 → 0
                    // while the info column goes 0 → 0.36, and isShrinkMode becomes false. Once
                    // any group header sets it false, it stays false for all later groups and
                    // rows.
                    if (((LinearLayout.LayoutParams) myview0.getLayoutParams()).weight > 0.01) {
                        isShrinkMode = false;
                        end = 0;
                        start = 0.36f;
                    } else {
                        start = 0;
                        end = 0.36f;
                    }

                    // With an allowed font scale above 1.25, the played/goals/points block is
                    // hidden while the info column opens and shown again when it closes.
                    if (scale > 1.25f) {
                        if (isShrinkMode) {
                            tlRootHead.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.VISIBLE);
                        } else {
                            tlRootHead.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.GONE);
                        }
                    }

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
                    valueAnimator.setDuration(500);
                    valueAnimator.setStartDelay(0);
                    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    // Each frame writes both weights and requests layout; at v = 0.12 the name
                    // gets 0.12 and the info column 0.24.
                    valueAnimator.addUpdateListener(valueAnimator1 -> {
                        float v = (float) valueAnimator1.getAnimatedValue();
                        ((LinearLayout.LayoutParams) myview0.getLayoutParams()).weight = v;
                        ((LinearLayout.LayoutParams) myview01.getLayoutParams()).weight = 0.36f - v;
                        myview0.requestLayout();
                        myview01.requestLayout();
                    });
                    valueAnimator.start();
                }
                // Each body row takes its direction from its own current weight, so a row follows
                // its own state rather than the header's.
                TableLayout tlRoot = (TableLayout) tlStandingRoot.getChildAt(i).findViewById(R.id.maintable);
                for (int j = 0; j < tlRoot.getChildCount(); j++) {
                    final View myview = tlRoot.getChildAt(j);
                    final View myview1 = myview.findViewById(R.id.teamname);
                    final View myview2 = myview.findViewById(R.id.llExpandInfo);
                    if ((myview1 != null) && (myview2 != null)) {
                        float start;
                        float end;
                        if (((LinearLayout.LayoutParams) myview1.getLayoutParams()).weight > 0.01) {
                            start = 0.36f;
                            end = 0;
                        } else {
                            start = 0;
                            end = 0.36f;
                        }

                        if (scale > 1.25f) {
                            if (isShrinkMode) {
                                myview.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.VISIBLE);
                            } else {
                                myview.findViewById(R.id.llPlayedGoalsPoints).setVisibility(View.GONE);
                            }
                        }

                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
                        valueAnimator.setDuration(500);
                        valueAnimator.setStartDelay(0);
                        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        valueAnimator.addUpdateListener(valueAnimator1 -> {
                            float v = (float) valueAnimator1.getAnimatedValue();
                            ((LinearLayout.LayoutParams) myview1.getLayoutParams()).weight = v;
                            ((LinearLayout.LayoutParams) myview2.getLayoutParams()).weight = 0.36f - v;
                            myview1.requestLayout();
                            myview2.requestLayout();
                        });
                        valueAnimator.start();
                    }
                }
            }
            // The arrows flip once, after all groups, with isClick true so they start without
            // delay.
            animateExpandArrows(_this, isShrinkMode, true);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Flips both arrows to 0° when isShrinkMode is true and to 180° otherwise. Only the left
     * arrow's current rotation is checked: if it already equals the target, neither arrow moves.
     */
    public static void animateExpandArrows(Activity _this, boolean isShrinkMode, boolean isClick) {
        try {
            final View myview = _this.findViewById(R.id.arrow_left);
            final View myview2 = _this.findViewById(R.id.arrow_right);
            float start;
            float end;
            if (isShrinkMode) {
                start = 180;
                end = 0;
            } else {
                start = 0;
                end = 180;
            }
            if (((int) myview.getRotation()) == ((int) end)) {
                return;
            }
            // Each flip narrows the arrow to 10% width in 250 ms, rotates it in 1 ms while it is
            // narrow, then widens it back in 250 ms, so the rotation itself is hard to see.
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(myview, "scaleX", 1f, 0.1f);
            scaleDownX.setDuration(250);

            ObjectAnimator rotate = ObjectAnimator.ofFloat(myview, "rotation", start, end);
            rotate.setDuration(1);

            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(myview, "scaleX", 0.1f, 1f);
            scaleUpX.setDuration(250);

            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.playSequentially(scaleDownX, rotate, scaleUpX);


            // right arrow
            ObjectAnimator scaleDownX2 = ObjectAnimator.ofFloat(myview2, "scaleX", 1f, 0.1f);
            scaleDownX2.setDuration(250);

            ObjectAnimator rotate2 = ObjectAnimator.ofFloat(myview2, "rotation", start, end);
            rotate2.setDuration(1);

            ObjectAnimator scaleUpX2 = ObjectAnimator.ofFloat(myview2, "scaleX", 0.1f, 1f);
            scaleUpX2.setDuration(250);

            AnimatorSet scaleDown2 = new AnimatorSet();
            scaleDown2.playSequentially(scaleDownX2, rotate2, scaleUpX2);

            // When not triggered by a click, both flips wait 500 ms, the length of the weight
            // animation.
            if (!isClick) {
                scaleDown.setStartDelay(500);
                scaleDown2.setStartDelay(500);
            }
            scaleDown.start();
            scaleDown2.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Fills one group's standings table. The first child, the header, stays; everything after it
     * is replaced by team rows with dividers between them. Each row carries the team id in a
     * TextView for the onClickTeam listener.
     */
    public static void getStandingFill(Activity _this, View.OnClickListener onClickTeam, View root, ArrayList<Standings> stList, boolean finishedCLOnly, Map<String, Boolean> dictionarySub) {
        try {
            LayoutInflater inflater = _this.getLayoutInflater();

            TableLayout tlStandingRoot = root.findViewById(R.id.maintable);

            // removeViews(1, count - 1) keeps child 0; with only the header present it removes
            // nothing.
            if (tlStandingRoot.getChildCount() > 0)
                tlStandingRoot.removeViews(1, tlStandingRoot.getChildCount() - 1);

            GUIGeneralHelper.addDivider(inflater, tlStandingRoot, _this);
            String oldpos = "";
            String curpos = "";
            if ((stList != null) && (stList.size() > 0))
                oldpos = stList.get(0).m;
            // With logos off, the header's logo column is hidden to match the rows.
            if (!Globals.getSettingsOnline(_this).showTeamLogos()) {
                View teamLogoView = tlStandingRoot.findViewById(R.id.lStandingHeader).findViewById(R.id.position);
                teamLogoView.setVisibility(View.GONE);
            }
            for (int i = 0; i < stList.size(); i++) {
                curpos = stList.get(i).m;
                if (!oldpos.equals(curpos))
                    oldpos = curpos;

                View mytoprow = inflater.inflate(R.layout.new_standingrow, tlStandingRoot, false);


                TextView tv = mytoprow.findViewById(R.id.position1);
                tv.setText(stList.get(i).a);

                ImageView ivIcon = mytoprow.findViewById(R.id.stan_team_icon);
                if (Globals.getSettingsOnline(_this).showTeamLogos())
                    Team.setTeamLogo(_this, ivIcon, stList.get(i).getTeamLogoGuid());
                else
                    ivIcon.setVisibility(View.GONE);
                // The position circle is colored by the row's qualification code m.
                setStandingPositionColor(curpos, tv);

                tv = mytoprow.findViewById(R.id.teamname);
                String text = Team.getTeamLongNameNew(_this, stList.get(i).f);
                // In this mode, teams that dictionarySub maps to true are underlined and shown in
                // the accent color; a null dictionarySub is allowed here and just skips the
                // marking.
                if (finishedCLOnly && (dictionarySub != null) && ((dictionarySub.containsKey(stList.get(i).f)) && (dictionarySub.get(stList.get(i).f)))) {

                    tv.setTextColor(GUIGeneralHelper.getColorFromAttr(_this, R.attr.myColorAccent));

                    SpannableString content = new SpannableString(text);
                    content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                    tv.setText(content);

                } else {
                    tv.setText(text);
                }

                // Trend icon: the forward arrow turned 270° and green when isHigher, turned 90°
                // and red when isLower, a clock when isEvenLive, otherwise no image.
                ImageView iv = mytoprow.findViewById(R.id.updown);
                if (stList.get(i).isHigher()) {
                    iv.setImageResource(R.drawable.ic_baseline_arrow_forward_ios_24);
                    iv.setColorFilter(ContextCompat.getColor(_this, R.color.light_colorMyGreen), android.graphics.PorterDuff.Mode.SRC_IN);
                    iv.setRotation(270f);
                } else if (stList.get(i).isLower()) {
                    iv.setImageResource(R.drawable.ic_baseline_arrow_forward_ios_24);
                    iv.setColorFilter(ContextCompat.getColor(_this, R.color.light_colorMyRed), android.graphics.PorterDuff.Mode.SRC_IN);
                    iv.setRotation(90f);
                } else if (stList.get(i).isEvenLive()) {
                    iv.setImageResource(R.drawable.ic_baseline_access_time_24);
                    iv.setColorFilter(ContextCompat.getColor(_this, R.color.light_colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    iv.setImageBitmap(null);
                }

                tv = mytoprow.findViewById(R.id.matchescount1);
                tv.setText(stList.get(i).c);

                tv = mytoprow.findViewById(R.id.goalsdiff1);
                tv.setText(stList.get(i).getD());

                tv = mytoprow.findViewById(R.id.points1);
                tv.setText(stList.get(i).e);

                tv = mytoprow.findViewById(R.id.teamid);
                tv.setText(stList.get(i).f);

                // Rows are tagged with their Standings only when finishedCLOnly is false.
                if (!finishedCLOnly) {
                    mytoprow.setTag(stList.get(i));
                }

                tv = mytoprow.findViewById(R.id.won);
                tv.setText(stList.get(i).g);

                tv = mytoprow.findViewById(R.id.draw);
                tv.setText(stList.get(i).h);

                tv = mytoprow.findViewById(R.id.lost);
                tv.setText(stList.get(i).i);

                tv = mytoprow.findViewById(R.id.goals);
                tv.setText(stList.get(i).getGoalsForAndAgainst());

                mytoprow.setOnClickListener(onClickTeam);


                tlStandingRoot.addView(mytoprow);
                if (i < (stList.size() - 1)) {
                    GUIGeneralHelper.addDivider(inflater, tlStandingRoot, _this);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Maps a qualification code to a colored circle background; codes with no entry of their own
     * get grey, and null and empty codes also end with the grey circle.
     */
    private static void setStandingPositionColor(String position, TextView tv) {
        try {
            if (position == null) {
                tv.setBackgroundResource(R.drawable.circle_background_grey);
            } else if (position.equals("")) {
                tv.setBackgroundResource(R.drawable.circle_background_grey);
            }

            if (position.equals("1")) {
                tv.setBackgroundResource(R.drawable.circle_background_green2);
            } else if (position.equals("2")) {
                tv.setBackgroundResource(R.drawable.circle_background_green);
            } else if (position.equals("3")) {
                tv.setBackgroundResource(R.drawable.circle_background_blue2);
            } else if (position.equals("4")) {
                tv.setBackgroundResource(R.drawable.circle_background_blue);
            } else if (position.equals("5")) {
                tv.setBackgroundResource(R.drawable.circle_background_red);
            } else if (position.equals("6")) {
                tv.setBackgroundResource(R.drawable.circle_background_red2);
            } else if (position.equals("7")) {
                tv.setBackgroundResource(R.drawable.circle_background_green2);
            } else if (position.equals("8")) {
                tv.setBackgroundResource(R.drawable.circle_background_green);
            } else if (position.equals("9")) {
                tv.setBackgroundResource(R.drawable.circle_background_yellow);
            } else if (position.equals("10")) {
                tv.setBackgroundResource(R.drawable.circle_background_green2);
            } else if (position.equals("11")) {
                tv.setBackgroundResource(R.drawable.circle_background_red);
            } else if (position.equals("12")) {
                tv.setBackgroundResource(R.drawable.circle_background_red2);
            } else if (position.equals("13")) {
                tv.setBackgroundResource(R.drawable.circle_background_red);
            } else if (position.equals("19")) {
                tv.setBackgroundResource(R.drawable.circle_background_purple);
            } else if (position.equals("20")) {
                tv.setBackgroundResource(R.drawable.circle_background_green2);
            } else if (position.equals("21")) {
                tv.setBackgroundResource(R.drawable.circle_background_blue);
            } else if (position.equals("23")) {
                tv.setBackgroundResource(R.drawable.circle_background_green);
            } else if (position.equals("24")) {
                tv.setBackgroundResource(R.drawable.circle_background_yellow2);
            } else if (position.equals("25")) {
                tv.setBackgroundResource(R.drawable.circle_background_purple);
            } else if (position.equals("26")) {
                tv.setBackgroundResource(R.drawable.circle_background_blue);
            } else if (position.equals("30")) {
                tv.setBackgroundResource(R.drawable.circle_background_green2);
            } else if (position.equals("40")) {
                tv.setBackgroundResource(R.drawable.circle_background_purple);
            } else if (position.equals("41")) {
                tv.setBackgroundResource(R.drawable.circle_background_blue2);
            } else {
                tv.setBackgroundResource(R.drawable.circle_background_grey);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }


    /**
     * Linear search for the first schedule entry whose round equals the reference. It returns 0
     * when none matches, so rendering then starts at the head of the list.
     */
    private static int getIndexOfFirstItemWithRound(ArrayList<Schedule> arrSchedule, int int_reference_round) {
        int result = 0;
        try {
            for (int i = 0; i < arrSchedule.size(); i++) {
                int round = arrSchedule.get(i).getRoundAsInt();
                if (round == int_reference_round) {
                    result = i;
                    break;
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return result;
    }

    /**
     * Builds or refreshes a schedule of maxMatchDays entries, starting at the first entry of
     * int_reference_round. Update mode only refreshes the favorite icons of existing rows; a full
     * build groups the entries into day tables tagged "MatchDayTable".
     */
    public static void getScheduleFill(Activity _this, View.OnClickListener onClickMatch, int maxMatchDays, TableLayout topLayout, ArrayList<Schedule> arrSchedule,
                                                int int_reference_round, boolean updateOnly) {
        try {
            if (updateOnly) {
                for (int i = 0; i < maxMatchDays; i++) {
                    for (int j = 0; j < topLayout.getChildCount(); j++) {
                        // Only tables tagged "MatchDayTable" by a full build are scanned, and
                        // within them only rows tagged with a Schedule.
                        if (topLayout.getChildAt(j).getTag().equals("MatchDayTable")) {
                            TableLayout tlRoot = (TableLayout) topLayout.getChildAt(j);
                            for (int k = 0; k < tlRoot.getChildCount(); k++) {
                                if (!((tlRoot.getChildAt(k).getTag() instanceof Schedule)))
                                    continue;
                                Schedule mySchedule = (Schedule) tlRoot.getChildAt(k).getTag();

                                AppCompatImageView ivFavorite = tlRoot.getChildAt(k).findViewById(R.id.match_favorite);

                                // Favorites are keyed by type 3, the entry's getB() id and game
                                // type "1", matching the listener attached in the full build.
                                if (!NotificationFavorites.getValueFromKey(3, mySchedule.getB(), "1"))
                                    ivFavorite.setImageResource(R.drawable.favorite_checked);
                                else
                                    ivFavorite.setImageResource(R.drawable.favorite_unchecked);
                            }
                        }
                    }
                }
            } else {
                int index = 0;
                LayoutInflater inflater = _this.getLayoutInflater();
                if (topLayout.getChildCount() > 0) {
                    topLayout.removeViews(0, topLayout.getChildCount());
                }
                topLayout.setVisibility(View.VISIBLE);

                // index marks where rendering starts and advances by one for each of the
                // maxMatchDays rows. If the list ends first, get throws and the catch ends the
                // fill, keeping the rows already added.
                index = getIndexOfFirstItemWithRound(arrSchedule, int_reference_round);

                Date olddate = new Date();
                // olddate starts at a fixed early instant, so the first entry normally opens the
                // first day table.
                olddate.setTime(946681200L);
                TableLayout tlMatchDay = null;
                for (int i = 0; i < maxMatchDays; i++) {

                    Date detdate = Globals.convertUtcMatchTimeToPhoneTimeZone_Long_AsDate(arrSchedule.get(index).getF());

                    // A new day table starts when the year, month or day of month differs from
                    // the previous entry.
                    if (detdate.getYear() == olddate.getYear() && detdate.getMonth() == olddate.getMonth() && detdate.getDate() == olddate.getDate()) {
                        GUIGeneralHelper.addDivider(inflater, tlMatchDay, _this);
                    } else {
                        tlMatchDay = (TableLayout) inflater.inflate(R.layout.general_table, topLayout, false);
                        tlMatchDay.setTag("MatchDayTable");
                        topLayout.addView(tlMatchDay);
                        olddate = detdate;
                    }

                    View mytoprow = inflater.inflate(R.layout.new_matchrow, tlMatchDay, false);
                    String time = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(arrSchedule.get(index).getF());
                    TextView tv = mytoprow.findViewById(R.id.tvMatchTime);
                    tv.setText(Globals.firstCharToUpper(time));

                    tv = mytoprow.findViewById(R.id.sch_team_home);
                    tv.setText(Team.getTeamLongNameNew(_this, arrSchedule.get(index).getJ()));

                    tv = mytoprow.findViewById(R.id.sch_team_away);
                    tv.setText(Team.getTeamLongNameNew(_this, arrSchedule.get(index).getK()));

                    tv = mytoprow.findViewById(R.id.sch_score_home);
                    tv.setText(arrSchedule.get(index).getHalfTimeAndLiveScoreHome());

                    tv = mytoprow.findViewById(R.id.sch_score_away);
                    tv.setText(arrSchedule.get(index).getHalfTimeAndLiveScoreAway());

                    mytoprow.setTag(arrSchedule.get(index));

                    ImageView ivIcon1 = mytoprow.findViewById(R.id.sch_team_home_icon);
                    ImageView ivIcon2 = mytoprow.findViewById(R.id.sch_team_away_icon);

                    // Finished entries show the status text for code "6" and get no favorite
                    // control; the others get a clickable favorite icon keyed like the update
                    // mode.
                    if (arrSchedule.get(index).isFinished()) {
                        String finished_string = GUIGeneralHelper.getStatusText(_this, "6");
                        String txt = "(" + finished_string + ")";
                        tv = mytoprow.findViewById(R.id.statusText);
                        tv.setText(txt);
                    } else {
                        Schedule mySchedule = arrSchedule.get(index);
                        AppCompatImageView ivFavorite = mytoprow.findViewById(R.id.match_favorite);

                        mytoprow.findViewById(R.id.rlMatchFavorite).setOnClickListener(view -> {
                            try {
                                GUIGeneralHelper.onClickFavorite(_this, 3, mySchedule.getB(), "1", ivFavorite);
                            } catch (Exception e) {
                                Globals.log(e);
                            }
                        });

                        if (!NotificationFavorites.getValueFromKey(3, mySchedule.getB(), "1"))
                            ivFavorite.setImageResource(R.drawable.favorite_checked);
                        else
                            ivFavorite.setImageResource(R.drawable.favorite_unchecked);
                        ivFavorite.setVisibility(View.VISIBLE);
                    }

                    // Logos follow the online setting; when logos are off, both icons are GONE.
                    if (Globals.getSettingsOnline(_this).showTeamLogos()) {
                        Team.setTeamLogo(_this, ivIcon1, arrSchedule.get(index).getTeamLogoGuid1());
                        Team.setTeamLogo(_this, ivIcon2, arrSchedule.get(index).getTeamLogoGuid2());
                    } else {
                        ivIcon1.setVisibility(View.GONE);
                        ivIcon2.setVisibility(View.GONE);
                    }

                    // A TV logo is shown for I, and likewise for TV2, only when the value is not
                    // null, not empty and not "-1", and the match is not finished.
                    if ((arrSchedule.get(index).getI() != null) && (!arrSchedule.get(index).getI().equals("")) &&
                            (!arrSchedule.get(index).getI().equals("-1")) && !arrSchedule.get(index).isFinished()) {
                        ImageView imageView = (ImageView) mytoprow.findViewById(R.id.sch_tv);
                        imageView.setVisibility(View.VISIBLE);
                        TV.setTvLogo(imageView, arrSchedule.get(index).getI());
                    }
                    if ((arrSchedule.get(index).getTV2() != null) && (!arrSchedule.get(index).getTV2().equals("")) &&
                            (!arrSchedule.get(index).getTV2().equals("-1")) && !arrSchedule.get(index).isFinished()) {
                        ImageView imageView = (ImageView) mytoprow.findViewById(R.id.sch_tv_2);
                        imageView.setVisibility(View.VISIBLE);
                        TV.setTvLogo(imageView, arrSchedule.get(index).getTV2());
                    }

                    RelativeLayout s = (RelativeLayout) mytoprow.findViewById(R.id.llContent);
                    s.setOnClickListener(onClickMatch);

                    // Entries whose getB() is "0" are still added and count toward maxMatchDays,
                    // but are hidden with GONE.
                    if (arrSchedule.get(index).getB().equals("0")) {
                        mytoprow.setVisibility(View.GONE);
                    }
                    tlMatchDay.addView(mytoprow);
                    index++;
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }

    }

    /**
     * Pro users reach the review dialog on every call. Others see it only if it was never shown
     * and the open count is above the remote threshold: with a threshold of 5, a count of 5 does
     * nothing and 6 shows it.
     */
    public static void showRateTheApp(Activity _this) {
        try {
            if (!Globals.IsPro) {
                int appLaunchCounter = Globals.getSettingsOnline(_this).getRateTheAppLaunchCount();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_this);
                int openAppCount = settings.getInt("OPEN_APP_COUNT", 0);
                if ((settings.getBoolean("RATE_APP_SHOWN_BEFORE", false)) || (openAppCount <= appLaunchCounter))
                    return;
            }
            showRateTheAppDialog(_this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests an in-app review flow and launches it when the request completes.
     * RATE_APP_SHOWN_BEFORE is stored before getResult, so it is set even when the request failed
     * and getResult throws. BackFromRateDialog is set once the launched flow completes.
     */
    public static void showRateTheAppDialog(Activity _this) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(_this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                try {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_this);
                    settings.edit().putBoolean("RATE_APP_SHOWN_BEFORE", true).commit();

                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(_this, reviewInfo);
                    flow.addOnCompleteListener(task2 -> Globals.BackFromRateDialog = true);
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Builds the team spinner once; a non-null adapter means it already exists, and nothing
     * happens. Any failure is dropped silently and leaves the spinner as it was.
     */
    public static void createSpinner(BaseTabActivity _this, AdapterView.OnItemSelectedListener onSelectSpinner, TeamSpinnerAdapter myAdapter) {
        if (myAdapter == null) {
            try {
                Spinner spinner = _this.getTabHost().getCurrentView().findViewById(R.id.spinner_teams);
                // Team ids come from a ";"-separated list; each id becomes one spinner item in
                // that order.
                String[] teamsString = Team.getActiveTeamIds(_this).split(";");

                ArrayList<Standings> stArrayList = new ArrayList<>();

                // Logos are looked up in the cached "standingNew" standings, all groups flattened;
                // the first row with a matching team id supplies the logo, and an id with no match
                // gets "".
                StringReader reader = new StringReader(FileUtilities.readFromCacheFile(_this, "standingNew"));
                Gson gson = new Gson();
                ArrayList<GroupStanding> groupStandings = gson.fromJson(reader,
                        new TypeToken<ArrayList<GroupStanding>>() {
                        }.getType());
                for (GroupStanding group : groupStandings) {
                    for (Standings item : group.getStandings()) {
                        stArrayList.add(item);
                    }
                }

                List<TeamSpinnerItem> teamSpinnerItemArrayList = new ArrayList<>();
                for (int i = 0; i < teamsString.length; i++) {
                    String teamName = Team.getTeamLongNameNew(_this, teamsString[i]);
                    String logoId = "";
                    for (Standings item : stArrayList) {
                        if (item.getIdTeam().equals(teamsString[i])) {
                            logoId = item.getTeamLogoGuid();
                            break;
                        }
                    }
                    teamSpinnerItemArrayList.add(new TeamSpinnerItem(teamsString[i], teamName, logoId));
                }

                TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(_this, teamSpinnerItemArrayList);
                spinner.setAdapter(adapter);

                // The listener is attached before setSelection below, so selecting the saved team
                // also reaches onSelectSpinner.
                spinner.setOnItemSelectedListener(onSelectSpinner);

                // The selected team is kept in the "SPINNER_SELECTED_TEAM" preferences. With none
                // saved, the first team's id is stored and the spinner is left as it is; otherwise
                // the saved team is selected if it is still listed, and an unknown id leaves the
                // default selection.
                SharedPreferences settings = _this.getSharedPreferences("SPINNER_SELECTED_TEAM", Context.MODE_PRIVATE);
                String team_id = settings.getString("TEAM_ID", "");
                if (team_id.equals("")) {
                    TeamSpinnerItem teamItem = (TeamSpinnerItem) spinner.getItemAtPosition(0);
                    team_id = teamItem.team_id;
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("TEAM_ID", team_id);
                    editor.commit();
                } else {
                    for (int i = 0; i < spinner.getCount(); i++) {
                        TeamSpinnerItem teamItem = (TeamSpinnerItem) spinner.getItemAtPosition(i);
                        String item_id = teamItem.team_id;
                        if (item_id.equals(team_id)) {
                            spinner.setSelection(i, true);
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    // Checks whether the app was installed from the Play Store
    private static boolean verifyInstaller(Context ctx) {
        // Any exception leaves the default true. A null installer name gives false, as does any
        // installer other than "com.android.vending".
        boolean result = true;
        try {
            String installer = null;
            Method getInstallerMethod = Class.forName("android.content.pm.PackageManager").getMethod("getInstallerPackageName", String.class);
            PackageManager pm = ctx.getPackageManager();
            Object installerName = getInstallerMethod.invoke(pm, ctx.getPackageName());
            if (installerName == null)
                result = false;
            else {
                installer = (String) Class.forName("android.content.pm.PackageManager").getMethod("getInstallerPackageName", String.class).invoke(ctx.getPackageManager(), ctx.getPackageName());
                if (!installer.equals("com.android.vending")) {
                    result = false;
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Adjusts controls that depend on the tab after a tab change. Each view is looked up by id and
     * skipped when the current layout lacks it; any exception is dropped.
     */
    public static void toggleBlitz(BaseTabActivity _this, int tabIndex, TeamSpinnerAdapter myAdapter, AdapterView.OnItemSelectedListener onSelectSpinner) {
        try {
            View myView = _this.findViewById(R.id.llStandingBottom);
            View myView2 = _this.getTabHost().getCurrentView().findViewById(R.id.topNavigation);
            LinearLayout teamBox = _this.getTabHost().getCurrentView().findViewById(R.id.llBoxTeamLayout);
            if (myView != null) {
                // The bottom standings bar shows only on tab 0, the top navigation only on tab 3 in
                // extended mode, and the team spinner is built on tab 4.
                if (tabIndex != 0)
                    myView.setVisibility(View.GONE);
                else
                    myView.setVisibility(View.VISIBLE);
            }
            if (myView2 != null) {
                if ((tabIndex == 3) && (Globals.UseExtendedTop))
                    myView2.setVisibility(View.VISIBLE);
                else
                    myView2.setVisibility(View.GONE);
            }
            // The spinner is built only when the current tab view holds the team box;
            // createSpinner does nothing when an adapter already exists.
            if (teamBox != null) {
                if (tabIndex == 4) {
                    createSpinner(_this, onSelectSpinner, myAdapter);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a popup with a player's entries parsed from JSON: a header with team logo and name,
     * then one row per entry with match date, both teams and a penalty marker. An empty list shows
     * "no information" instead; a non-empty one also tries to add a native ad.
     */
    public static void showTopScorerInfoExtraPopup(String arrStringTopscorerInfoExtraString, Activity _this, View anchor, String idTeam, String name) {
        try {
            Type type = new TypeToken<ArrayList<TopscorerInfoExtra>>() {
            }.getType();
            ArrayList<TopscorerInfoExtra> arrTopscorerInfoExtra = new Gson().fromJson(arrStringTopscorerInfoExtraString, type);
            LayoutInflater inflater = (LayoutInflater)
                    _this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.popup_topscorer, null);

            TextView tv = view.findViewById(R.id.tvPlayerName);
            AppCompatImageView iv = view.findViewById(R.id.ivTeamIcon);
            LinearLayout ll = view.findViewById(R.id.llPopupTopScorer);

            Team.setTeamLogoFromId(_this, iv, idTeam);
            tv.setText(name);

            boolean isEntryExisting = false;
            if (!arrTopscorerInfoExtra.isEmpty()) {
                for (int i = 0; i < arrTopscorerInfoExtra.size(); i++) {
                    TopscorerInfoExtra item = arrTopscorerInfoExtra.get(i);

                    isEntryExisting = true;
                    LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.popup_topscorer_item, null);
                    tv = llItem.findViewById(R.id.tvMatchTime);
                    TextView tvPenalty = llItem.findViewById(R.id.tvPenalty);
                    AppCompatImageView ivHome = llItem.findViewById(R.id.team_home_icon);
                    AppCompatImageView ivAway = llItem.findViewById(R.id.team_away_icon);

                    TextView tvHome = llItem.findViewById(R.id.tvTeamNameHome);
                    TextView tvAway = llItem.findViewById(R.id.tvTeamNameAway);


                    // Dots are stripped from the match start string before it is converted to the
                    // phone's time zone as a short date.
                    tv.setText(Globals.convertUtcMatchDateToPhoneTimeZone_Short(item.getMatchStart().replace(".", "")));

                    // Incident type 8 adds the lower-cased txtPenalty text in parentheses.
                    if (item.getIncidentType() == 8) {
                        tvPenalty.setText(String.format("(%s)", _this.getString(R.string.txtPenalty).toLowerCase()));
                    }

                    tvHome.setText(Team.getTeamLongNameNew(_this, item.getIdTeamHome()));
                    tvAway.setText(Team.getTeamLongNameNew(_this, item.getIdTeamAway()));

                    if (Globals.getSettingsOnline(_this).showTeamLogos()) {
                        Team.setTeamLogoFromId(_this, ivHome, item.getIdTeamHome());
                        Team.setTeamLogoFromId(_this, ivAway, item.getIdTeamAway());
                    } else {
                        ivHome.setVisibility(View.GONE);
                        ivAway.setVisibility(View.GONE);
                    }
                    // The divider under a row is hidden when the next entry has the same match
                    // start, so such entries form one block, and under the last row.
                    if ((i < (arrTopscorerInfoExtra.size() - 1)) &&
                            (arrTopscorerInfoExtra.get(i + 1).getMatchStart().equals(item.getMatchStart()))) {
                        llItem.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    if ((i == arrTopscorerInfoExtra.size() - 1)) {
                        llItem.findViewById(R.id.divider).setVisibility(View.GONE);
                    }

                    ll.addView(llItem);
                }
            }

            // -1 stands for "no native ad". It stays -1 for empty lists, and when addNativeAd
            // returns -1 the divider above the ad slot is hidden.
            Long nativeAdsCounter = -1L;
            if (!isEntryExisting) {
                LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
                TextView myTv = llItem.findViewById(R.id.tvTitle);
                myTv.setText(_this.getText(R.string.txtNoInformation));
                ll.addView(llItem);
            } else {
                nativeAdsCounter = NativePopup.addNativeAd(_this, view.findViewById(R.id.native_ad), false);
                if (nativeAdsCounter == -1L) {
                    View myview = view.findViewById(R.id.divider_before_native_ad);
                    if (myview != null) {
                        myview.setVisibility(View.GONE);
                    }
                }
            }

            // The popup receives the ad counter; tapping the list dismisses it.
            final MyPopup popupWindow = new MyPopup(_this, view, nativeAdsCounter, null);
            ll.setOnClickListener(v -> popupWindow.dismiss());
            popupWindow.show(anchor, 0.95f, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        } catch (Exception e) {
            Globals.log(e);
        }
    }


    /**
     * Same popup scheme for a team's counters: a header with the team's logo and long name, and
     * one row per entry with the getIdTeam and getCounter text. The divider under the last row is
     * hidden; an empty list shows "no information", a non-empty one tries a native ad.
     */
    public static void showTeamCounterPopup(String arrStringTCString, Activity _this, View anchor, String teamId) {
        try {
            Type type = new TypeToken<ArrayList<TeamCounter>>() {
            }.getType();
            ArrayList<TeamCounter> arrTeamCounter = new Gson().fromJson(arrStringTCString, type);
            LayoutInflater inflater = (LayoutInflater)
                    _this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.popup_teamcounter, null);

            LinearLayout ll = view.findViewById(R.id.llPopupTeamCounter);
            AppCompatImageView ivTeamIcon = view.findViewById(R.id.ivTeamIcon);
            TextView tvTeamName = view.findViewById(R.id.tvTeamName);

            Team.setTeamLogoFromId(_this, ivTeamIcon, teamId);
            tvTeamName.setText(Team.getTeamLongNameNew(_this, teamId));

            boolean isEntryExisting = false;

            if (arrTeamCounter.size() > 0) {
                for (int i = 0; i < arrTeamCounter.size(); i++) {
                    TeamCounter item = arrTeamCounter.get(i);
                    isEntryExisting = true;
                    LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.popup_teamcounter_item, null);

                    TextView tvPlayerName = llItem.findViewById(R.id.tvPlayerName);
                    TextView tvCounter = llItem.findViewById(R.id.tvCounter);

                    tvPlayerName.setText(item.getIdTeam());
                    tvCounter.setText(item.getCounter());


                    if ((i == arrTeamCounter.size() - 1)) {
                        llItem.findViewById(R.id.divider).setVisibility(View.GONE);
                    }

                    ll.addView(llItem);
                }
            }
            Long nativeAdsCounter = -1L;
            if (!isEntryExisting) {
                LinearLayout llItem = (LinearLayout) inflater.inflate(R.layout.popup_live_item, null);
                TextView tv = llItem.findViewById(R.id.tvTitle);
                tv.setText(_this.getText(R.string.txtNoInformation));
                ll.addView(llItem);
            } else {
                nativeAdsCounter = NativePopup.addNativeAd(_this, view.findViewById(R.id.native_ad), false);
                if (nativeAdsCounter == -1L) {
                    View myview = view.findViewById(R.id.divider_before_native_ad);
                    if (myview != null) {
                        myview.setVisibility(View.GONE);
                    }
                }
            }

            final MyPopup popupWindow = new MyPopup(_this, view, nativeAdsCounter, null);

            ll.setOnClickListener(v -> popupWindow.dismiss());
            popupWindow.show(anchor, 0.95f, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Legend text for a qualification code; it covers the same codes as setStandingPositionColor
     * plus "22". Null, empty, "22" and unknown codes give "". Codes 10 to 13 are turned into plain
     * Strings, which drops any styling from the resource text.
     */
    private static CharSequence getStandingInfoTextFromIdLong(Activity _this, String m) {
        if ((m == null) || m.equals(""))
            return "";
        if (m.equals("1"))
            return _this.getText(R.string.txtStandingCLLong);
        else if (m.equals("2"))
            return _this.getText(R.string.txtStandingCLKvalLong);
        else if (m.equals("3"))
            return _this.getText(R.string.txtStandingELLong);
        else if (m.equals("4"))
            return _this.getText(R.string.txtStandingELKvalLong);
        else if (m.equals("5"))
            return _this.getText(R.string.txtStandingOutLong);
        else if (m.equals("6"))
            return _this.getText(R.string.txtStandingOutPlayOffLong);
        else if (m.equals("7"))
            return _this.getText(R.string.txtStandingUpLong);
        else if (m.equals("8"))
            return _this.getText(R.string.txtStandingUpPlayOffLong);
        else if (m.equals("9"))
            return _this.getText(R.string.txtStandingELPlayOffLong);
        else if (m.equals("10"))
            return _this.getText(R.string.txtStandingMSPILLong).toString();
        else if (m.equals("11"))
            return _this.getText(R.string.txtStandingGRP1Long).toString();
        else if (m.equals("12"))
            return _this.getText(R.string.txtStandingGRP2Long).toString();
        else if (m.equals("13"))
            return _this.getText(R.string.txtStandingQUALGRPLong).toString();
        else if (m.equals("19"))
            return _this.getText(R.string.spinnerQuarter);
        else if (m.equals("20"))
            return _this.getText(R.string.txtStandingEightLong);
        else if (m.equals("21"))
            return _this.getText(R.string.txtStandingELLong);
        else if (m.equals("22"))
            return "";
        else if (m.equals("23"))
            return _this.getText(R.string.txtStandingSixteenLong);
        else if (m.equals("24"))
            return _this.getText(R.string.txtStandingUECLQLong);
        else if (m.equals("25"))
            return _this.getText(R.string.txtStandingUECLLong);
        else if (m.equals("26"))
            return _this.getText(R.string.txtStandingUECLPOLong);
        else if (m.equals("30"))
            return _this.getText(R.string.txtStandingNextStage);
        else if (m.equals("40"))
            return _this.getText(R.string.txtAFCChampionsLeague);
        else if (m.equals("41"))
            return _this.getText(R.string.txtAFCCup);
        return "";
    }

    /**
     * Only ever shows the group button, and only when onlyCLEL is true and root contains it; it
     * never hides the button.
     */
    private static void showOrHideCLELButtons(boolean onlyCLEL, View root) {
        try {
            if (onlyCLEL) {
                View v = root.findViewById(R.id.btnCLELGroups);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Renders all standings groups from JSON into topLayout and fills the legend; null or empty
     * JSON does nothing. The promo box is first hidden, then shown again only for non-pro users
     * with logos on and neither finished flag set.
     */
    public static void fillMultipleStanding(Activity _this, View.OnClickListener onClickTeam, TableLayout topLayout, TableLayout legendLayout, String sString, boolean finishedCLOnly, boolean finishedCLOnly2, LinearLayout llPromo, Map<String, Boolean> dictionarySub) {
        try {
            if ((sString != null) && (!sString.equals(""))) {
                if (llPromo != null)
                    llPromo.setVisibility(View.GONE);

                if ((llPromo != null) && (!Globals.IsPro) && (Globals.getSettingsOnline(_this).showTeamLogos()) && (!finishedCLOnly) && (!finishedCLOnly2)) {
                    int elementmargin = _this.getResources().getDimensionPixelSize(R.dimen.PageMargin);
                    llPromo.setPadding(elementmargin, elementmargin, elementmargin, elementmargin);
                    llPromo.setVisibility(View.VISIBLE);
                    // Tapping the promo opens a store page through ACTION_VIEW.
                    llPromo.setOnClickListener(view -> {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                        _this.startActivity(browse);
                    });
                }

                showOrHideCLELButtons(finishedCLOnly, topLayout);

                Gson gson = new Gson();
                StringReader reader = new StringReader(sString);
                ArrayList<GroupStanding> groupStandings = gson.fromJson(reader,
                        new TypeToken<ArrayList<GroupStanding>>() {
                        }.getType());
                // All old group views are removed first. Each group is then inflated from
                // standings_group, filled through getStandingFill with finishedCLOnly2, titled
                // with its group name and added.
                topLayout.removeAllViews();
                int elementmargin = _this.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
                for (int i = 0; i < groupStandings.size(); i++) {
                    int iChild = i + 1;
                    View groupView = topLayout.getChildAt(iChild);
                    boolean isNotExisting = false;
                    if (groupView == null) {
                        groupView = _this.getLayoutInflater().inflate(R.layout.standings_group, null);
                        isNotExisting = true;
                    }
                    getStandingFill(_this, onClickTeam, groupView, groupStandings.get(i).getStandings(), finishedCLOnly2, dictionarySub);
                    TextView tv = groupView.findViewById(R.id.teamname);
                    tv.setText(groupStandings.get(i).getGroupName(_this));

                    if (isNotExisting) {
                        topLayout.addView(groupView);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) groupView.getLayoutParams();
                        // The first group gets no top margin and later groups get ElementMargin:
                        // groups A, B, C get 0, m, m.
                        if (i == 0) {
                            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
                        } else {
                            layoutParams.setMargins(layoutParams.leftMargin, elementmargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                        }
                        groupView.setLayoutParams(layoutParams);
                    }
                }
                // The legend is cleared and rebuilt from all groups at once.
                fillStandingInfoExplanation(_this, groupStandings, legendLayout, true);

                // Only pro users reach showRateTheApp here, and for them it opens the review
                // dialog on every call.
                if (Globals.IsPro)
                    showRateTheApp(_this);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Wraps the single group in a list and delegates to the list overload.
     */
    public static void fillStandingInfoExplanation(Activity _this, GroupStanding groupStanding, LinearLayout topLayout, boolean clearBefore) {
        try {
            List<GroupStanding> groupStandingList = new ArrayList<>();
            groupStandingList.add(groupStanding);
            fillStandingInfoExplanation(_this, groupStandingList, topLayout, clearBefore);
        } catch (Exception e) {
            Globals.log(e);
        }
    }


    /**
     * Builds the legend: one row per distinct code m, in first-seen order across all groups, each
     * with its colored circle and long text. Codes "0" and "22" are skipped, and with no codes
     * left the legend is hidden.
     */
    public static void fillStandingInfoExplanation(Activity _this, List<GroupStanding> arrStanding, LinearLayout topLayout, boolean clearBefore) {
        try {
            if (clearBefore) {
                topLayout.removeAllViews();
            }
            topLayout.setBackgroundResource(R.drawable.rounded_list_background);

            List<String> arrAdded = new ArrayList<>();
            for (GroupStanding groupStanding : arrStanding) {
                for (Standings standing : groupStanding.getStandings()) {
                    if (!arrAdded.contains(standing.m) && (!standing.m.equals("0")) && (!standing.m.equals("22"))) {
                        arrAdded.add(standing.m);
                    }
                }
            }

            for (String m : arrAdded) {
                View llRow = _this.getLayoutInflater().inflate(R.layout.standing_info_explanation_row, null);
                TextView tv = llRow.findViewById(R.id.position);

                setStandingPositionColor(m, tv);

                tv = llRow.findViewById(R.id.tvInfoLong);
                tv.setText(getStandingInfoTextFromIdLong(_this, m));

                topLayout.addView(llRow);

            }
            if (arrAdded.size() == 0)
                topLayout.setVisibility(View.GONE);
            else
                topLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Labels the tab with the stats text in extended mode and with txtTabTop otherwise; errors are
     * dropped.
     */
    public static void setTopScorerOrStatsTabText(View topLayout) {
        try {
            TextView tv = topLayout.findViewById(R.id.text);
            if (Globals.UseExtendedTop) {
                tv.setText(R.string.stats);
            } else {
                tv.setText(R.string.txtTabTop);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Group "1" gets the accent background with light text; any other group gets the dark
     * background with accent text.
     */
    public static void setColorForCLELGroupsButton(Context _this, String groupname, TextView btnCLELGroups) {
        try {
            // Padding is saved and restored because setBackgroundResource can replace it with the
            // new drawable's own padding.
            int left = btnCLELGroups.getPaddingStart();
            int right = btnCLELGroups.getPaddingEnd();
            int top = btnCLELGroups.getPaddingTop();
            int bottom = btnCLELGroups.getPaddingBottom();
            if (groupname.equals("1")) {
                btnCLELGroups.setBackgroundResource(R.drawable.rounded_accent);
                btnCLELGroups.setTextColor(GUIGeneralHelper.getColorFromAttr(_this, R.attr.font_color_on_dark));
            } else {
                btnCLELGroups.setBackgroundResource(R.drawable.rounded_accent_dark);
                btnCLELGroups.setTextColor(GUIGeneralHelper.getColorFromAttr(_this, R.attr.myColorAccent));
            }
            btnCLELGroups.setPadding(left, top, right, bottom);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

}
