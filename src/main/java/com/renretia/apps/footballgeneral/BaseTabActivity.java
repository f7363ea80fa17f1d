/*
 * Builds the main screen and keeps it current. onCreate configures the downloader, checks whether
 * this version is too old, builds the tabs and ads, fills every tab from its cache file and
 * finally calls downloadAll. Each download runs on its own thread; fetch stores non-empty answers
 * in the cache, and results reach the views only through ui(), which drops them once the screen is
 * finishing or _expired is set. Shared state (_livePage with _liveExtras, _scheduleRound,
 * _showTeamCounter, _teamAdapter) lives on the UI thread, and background work captures copies of
 * it before starting. While the screen is resumed, liveRefresh reloads the live tab once a minute.
 */
package com.renretia.apps.footballgeneral;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Schedule;
import com.renretia.apps.footballgeneral.contracts.SettingsOnline;
import com.renretia.apps.footballgeneral.contracts.Standings;
import com.renretia.apps.footballgeneral.contracts.TeamCounter;
import com.renretia.apps.footballgeneral.contracts.Topscorer;
import com.renretia.apps.footballgeneral.helpers.ConfigurationHelper;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The main screen: five tabs (0 standings, 1 live, 2 schedule, 3 stats, 4 team) filled from the
 * cache files at once and again after each download, which runs off the UI thread.
 */
public class BaseTabActivity extends TabActivity {
    /**
     * Indexed by live page 0 to 4; each entry is both the server call and, through fetch, the
     * cache file name, e.g. page 2 downloads and caches "eurocl".
     */
    private static final String[] LIVE_CALLS = {"live", "cup", "eurocl", "euroel", "eurouecl"};
    /**
     * Parallel to LIVE_CALLS: the game type given to the live fill and to match details for the
     * same page, e.g. page 1 (cup) gives 1.
     */
    private static final int[] LIVE_GAME_TYPES = {2, 1, 6, 5, 20};
    /**
     * Indexed by live page minus 2: page 2 uses CURRENT_ROUND_CL and page 4 CURRENT_ROUND_UECL;
     * onSelectRound stores the spinner position under these keys.
     */
    private static final String[] CURRENT_ROUND_KEYS = {"CURRENT_ROUND_CL", "CURRENT_ROUND_EL", "CURRENT_ROUND_UECL"};
    /**
     * One minute; used both as the first delay after onResume and as the repeat interval of
     * liveRefresh.
     */
    private static final long LIVE_REFRESH_MS = 60000;

    /**
     * May be null; the install listener and onDestroy check for null before using it.
     */
    public AppUpdateManager appUpdateManager;
    public InstallStateUpdatedListener installStateUpdatedListener = state -> {
        try {
            // Once the update has been downloaded, completeUpdate installs it.
            if (state.installStatus() == InstallStatus.DOWNLOADED && appUpdateManager != null)
                appUpdateManager.completeUpdate();
        } catch (Exception e) {
            Globals.log(e);
        }
    };

    /**
     * Bound to the main looper so liveRefresh runs on the UI thread; onPause and onDestroy remove
     * its callbacks.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Adapter of the team spinner, handed to toggleBlitz; set back to null after downloads so the
     * spinner gets rebuilt with fresh team data.
     */
    private TeamSpinnerAdapter _teamAdapter = null;
    /**
     * Set when this version is too old; from then on ui() drops posted work, onResume does nothing
     * and liveRefresh stops downloading.
     */
    private boolean _expired = false;
    /**
     * Currently shown live page (0 to 4); set only by showLivePage, and it indexes LIVE_CALLS and
     * LIVE_GAME_TYPES.
     */
    private int _livePage = 0;
    /**
     * Round extras of the European spinner, empty for league and cup; together with _livePage it
     * tells whether a finished download still matches what is shown.
     */
    private String _liveExtras = "";
    /**
     * -1 until fillSchedule chooses the first round to show; after that it is kept between the
     * smallest and largest round.
     */
    private int _scheduleRound = -1;
    /**
     * Stats sub-page the user picked; fillStats honours it only when Globals.UseExtendedTop is
     * set.
     */
    private boolean _showTeamCounter = false;

    @Override
    protected void attachBaseContext(Context baseContext) {
        try {
            // This screen extends TabActivity rather than BaseActivity, so it applies the font
            // size scaling itself.
            super.attachBaseContext(ConfigurationHelper.adjustFontSize(baseContext));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ThemeHelper.setThemeOnActivity(this);
            // Sets the server handler, key and pro flag every download uses.
            new com.renretia.apps.englandone.free.Downloader();
            if (GUIContentHelper.checkVersionExpired(this)) {
                // Without setContentView no view exists, which is why ui() and onResume check
                // _expired before touching views.
                _expired = true;
                // The settings are still cached, so a later start follows what the server says then.
                runInBackground(() -> fetch("settings", ""));
                return;
            }
            setContentView(R.layout.main);
            Bundle extras = getIntent().getExtras();
            // extras is null-checked here, so later uses of extras after a true fromNotification
            // cannot fail on null.
            boolean fromNotification = extras != null && extras.getBoolean("FROM_NOTIFICATION", false);
            int liveTabNo = fromNotification ? extras.getInt("GOTO_LIVETAB_NO", 0) : 0;
            // GOTO_LIVETAB_NO 1 to 5 opens the live tab on page number minus one; any other value,
            // or a normal start, opens standings with the league page. Example: 3 gives tab 1 and
            // live page 2 (CL).
            setupTabs(liveTabNo >= 1 && liveTabNo <= 5 ? 1 : 0);
            GUIContentHelper.mainOnCreate(this);
            findViewById(R.id.ivSettings).setOnClickListener(v -> GUIContentHelper.launchSettings(this));
            findViewById(R.id.llStandingBottom).setOnClickListener(v -> GUIContentHelper.expandStandingsInfo(this));
            setupSchedule();
            setupStats();
            setupTeamPage();
            InterstitialHelper.setupInterstitials(this);
            BannerHelper.setupBanner(this);
            TurnOnOffNotifications.onAppStart(this);
            // onResume reloads standings only while this flag is true; clearing it here avoids a
            // second standings fetch next to downloadAll's.
            Globals.PendingStandingsPullLiga = false;
            // Tabs are filled from the cache first, so content appears before any download
            // finishes.
            fillStandings(FileUtilities.readFromCacheFile(this, "standingNew"));
            fillSchedule(false);
            fillStats();
            showLivePage(liveTabNo >= 1 && liveTabNo <= 5 ? liveTabNo - 1 : 0);
            // URL_OWNAD from a notification is opened in a viewer; an empty or missing value opens
            // nothing.
            if (fromNotification && !extras.getString("URL_OWNAD", "").isEmpty())
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("URL_OWNAD"))));
            Notifier.registerPush(this, FavoriteTeamsActivity.getStoredValue(this));
            // Comes last because its ui() callbacks fill the views and listeners set up above.
            downloadAll();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The TabHost of R.layout.main; the super version is used only before the layout is set
     * (Robolectric's TabActivity hands out a detached TabHost of its own).
     */
    @Override
    public TabHost getTabHost() {
        TabHost tabHost = findViewById(android.R.id.tabhost);
        return tabHost != null ? tabHost : super.getTabHost();
    }

    private void setupTabs(int initialTab) {
        TabHost tabHost = getTabHost();
        // setup() is needed only while the host has no content view yet; calling it again on a
        // host that is already set up is avoided.
        if (tabHost.getTabContentView() == null)
            tabHost.setup();
        int[] contents = {R.id.tabStandings, R.id.tabLive, R.id.tabSchedule, R.id.tabStats, R.id.tabTeam};
        int[] titles = {R.string.scrTabStandings, R.string.scrTabLive, R.string.scrTabSchedule, R.string.txtTabTop, R.string.scrTabTeam};
        for (int i = 0; i < contents.length; i++) {
            // Inflated without attaching so the layout params come from the TabWidget; they are
            // saved before addTab because they are put back when the indicator is moved.
            View indicator = getLayoutInflater().inflate(R.layout.tab_indicator, tabHost.getTabWidget(), false);
            ((TextView) indicator.findViewById(R.id.text)).setText(titles[i]);
            ViewGroup.LayoutParams params = indicator.getLayoutParams();
            // Tag "tab" + i; contents and titles use the same order, so index i is tab i
            // throughout the class (3 stats, 4 team).
            tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator(indicator).setContent(contents[i]));
            // Robolectric's TabHost adds the indicator to itself; the tab bar needs it in the TabWidget.
            if (indicator.getParent() != tabHost.getTabWidget()) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
                indicator.setLayoutParams(params);
                tabHost.getTabWidget().addView(indicator);
            }
        }
        // Child 3 of the tab widget is the stats tab indicator, whose text is set here.
        GUIContentHelper.setTopScorerOrStatsTabText(tabHost.getTabWidget().getChildAt(3));
        tabHost.setCurrentTab(initialTab);
        // The first tab is handled by hand before the listener is set, so the start never shows an
        // interstitial; only later user switches pass true.
        onTabChange(false);
        tabHost.setOnTabChangedListener(tabId -> onTabChange(true));
    }

    private void onTabChange(boolean showAd) {
        try {
            TabHost tabHost = getTabHost();
            FrameLayout content = tabHost.getTabContentView();
            // Shows only the content child at the current tab index; this depends on the content
            // children being in the same order as the tabs.
            for (int i = 0; i < content.getChildCount(); i++)
                content.getChildAt(i).setVisibility(i == tabHost.getCurrentTab() ? View.VISIBLE : View.GONE);
            GUIContentHelper.onTabChanged(this, tabHost);
            // Gets the stored adapter, which may be null; the spinner's adapter is then read back
            // below so the built one is kept for later tab changes.
            GUIContentHelper.toggleBlitz(this, tabHost.getCurrentTab(), _teamAdapter, onSelectTeam);
            Spinner spinner = findViewById(R.id.spinner_teams);
            if (spinner.getAdapter() instanceof TeamSpinnerAdapter)
                _teamAdapter = (TeamSpinnerAdapter) spinner.getAdapter();
            // Full-screen ads are offered only on tab switches the user makes.
            if (showAd)
                InterstitialHelper.callFullScreenAd(this);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    // ---- downloads ----

    private void runInBackground(Runnable runnable) {
        // Starts a new thread for each call: steps inside one runnable run in order, while
        // separate calls run concurrently. Exceptions are logged so a failed download never ends
        // the process.
        new Thread(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                Globals.log(e);
            }
        }).start();
    }

    /** Runs on the UI thread unless the screen is gone or replaced by the too-old notice. */
    private void ui(Runnable runnable) {
        // isFinishing and _expired are checked when the runnable runs on the UI thread, not when
        // it is posted, so work queued before expiry is still dropped.
        runOnUiThread(() -> {
            try {
                if (!isFinishing() && !_expired)
                    runnable.run();
            } catch (Exception e) {
                Globals.log(e);
            }
        });
    }

    /** The answer of one call, or null when the download fails. */
    private String download(String call, String extras) {
        try {
            // null means the download failed, which fetch and the callers tell apart from an empty
            // answer.
            return new Downloader().getFromServer(this, call, extras);
        } catch (Exception e) {
            Globals.log(e);
            return null;
        }
    }

    /** Downloads one call and caches a non-empty answer under the call's name. */
    private String fetch(String call, String extras) {
        // Only non-empty answers replace the cache, so a failure keeps the previous file; both
        // failure and empty come back as "", so callers skip their refresh and the views keep what
        // the cache gave them.
        String result = download(call, extras);
        if (result != null && !result.isEmpty())
            FileUtilities.writeToCacheFile(this, call, result);
        return result == null ? "" : result;
    }

    private void downloadAll() {
        // One background thread does the downloads in a fixed order: settings first (version
        // check, consent), teams before the spinner rebuild, then standings, live, schedule and
        // stats.
        runInBackground(() -> {
            if (!fetch("settings", "").isEmpty())
                ui(() -> {
                    // When the fresh settings mark this version as expired, _expired makes ui()
                    // drop every later post; the downloads still go on and fill the cache.
                    if (GUIContentHelper.checkVersionExpired(this))
                        _expired = true;
                    else
                        askForConsent();
                });
            if (!fetch("teams", "").isEmpty()) {
                // Team data is loaded on the background thread, before the first-time team
                // notification check runs on the UI thread.
                Team.loadTeams(this);
                ui(() -> GUIContentHelper.checkForTeamNotificationsFirstTime(this));
            }
            String standings = fetch("standingNew", "");
            if (!standings.isEmpty())
                ui(() -> fillStandings(standings));
            // downloadLive starts its own thread, so the live page loads alongside the remaining
            // fetches here.
            downloadLive(false);
            if (!fetch("schedule", "").isEmpty())
                ui(() -> fillSchedule(false));
            // The answers are only cached; fillStats below reads the files, so it is posted
            // whether or not these downloads worked.
            fetch("topscorer", "");
            fetch("teamcounter", "");
            ui(() -> {
                fillStats();
                // The team spinner is rebuilt with the new names and logos.
                _teamAdapter = null;
                // The spinner is rebuilt now only if the team tab is showing; otherwise the next
                // tab change rebuilds it from the null adapter.
                if (getTabHost().getCurrentTab() == 4)
                    onTabChange(false);
            });
        });
    }

    /** Opens the consent screen when the online settings allow asking and no ad may be requested yet (consent open or refused). */
    private void askForConsent() {
        SettingsOnline settings = Globals.getSettingsOnline(this);
        // A null ad request covers both consent not yet given and refused; request code 11 is
        // handled in onActivityResult.
        if (!Globals.IsPro && settings != null && settings.shouldAskForConsent() && BannerHelper.getAdRequestAM(this) == null)
            startActivityForResult(new Intent(this, AdConsentActivity.class), 11);
    }

    private <T> ArrayList<T> parse(String json, Type type) {
        try {
            // Gson gives null for empty input, and the catch turns bad JSON into an empty list, so
            // callers never get null.
            ArrayList<T> result = new Gson().fromJson(json, type);
            if (result != null)
                return result;
        } catch (Exception e) {
            Globals.log(e);
        }
        return new ArrayList<>();
    }

    // ---- standings ----

    private void fillStandings(String json) {
        try {
            GUIContentHelper.fillMultipleStanding(this, onClickTeam, findViewById(R.id.tlGroups), findViewById(R.id.tlStandingInfo), json,
                    false, false, findViewById(R.id.llPromo), NotificationFavorites.getFavoriteTeamsFromSettings(this));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private final View.OnClickListener onClickTeam = v -> {
        // Team rows carry a Standings tag; clicks on views with other tags do nothing.
        if (v.getTag() instanceof Standings)
            StandingsHelper.showStandingsPopupBS(this, (Standings) v.getTag());
    };

    // ---- live ----

    private final View.OnClickListener onClickLiveNav = v -> {
        int id = v.getId();
        // Maps the pressed button to a live page; any other id falls back to the league page 0.
        // showLivePage runs first so downloadLive captures the new page and extras.
        showLivePage(id == R.id.btnLiveCup ? 1 : id == R.id.btnLiveEuroCL ? 2 : id == R.id.btnLiveEuroEL ? 3 : id == R.id.btnLiveEuroUECL ? 4 : 0);
        downloadLive(false);
    };

    /** Shows league (0), cup (1), CL (2), EL (3) or UECL (4) from the cache; European pages get the round spinner. */
    private void showLivePage(int pos) {
        try {
            // Cached data is shown right away for the new page; the caller starts the download.
            _livePage = pos;
            GUICLELHelper.onClickActionOnLivePage(this, pos, onClickLiveNav);
            Spinner spinner = findViewById(R.id.spinnerCLEL);
            // Reset so league and cup pages download without round extras.
            _liveExtras = "";
            if (pos >= 2) {
                // Page minus one is the competition index passed to GUICLELHelper and compared
                // with its CL and EL constants.
                int clel = pos - 1;
                GUICLELHelper.fillSpinnerCLEL(this, spinner, clel, false);
                // Stays 0 (first spinner entry) when online settings are missing or reading the
                // round fails.
                int round = 0;
                try {
                    SettingsOnline settings = Globals.getSettingsOnline(this);
                    if (settings != null)
                        round = clel == GUICLELHelper.CL ? settings.getCurrentRoundCL(this) : clel == GUICLELHelper.EL ? settings.getCurrentRoundEL(this) : settings.getCurrentRoundUECL(this);
                } catch (Exception e) {
                    Globals.log(e);
                }
                // Keeps the stored round inside the spinner: with 5 entries, round 7 becomes
                // position 4 and a negative round position 0.
                spinner.setSelection(Math.max(0, Math.min(round, spinner.getCount() - 1)));
                // _liveExtras is set before the listener is attached, so the selection callback
                // caused by setSelection finds the same extras and does not start a second
                // download.
                _liveExtras = GUICLELHelper.getExtrasForDownload(spinner, clel);
                spinner.setOnItemSelectedListener(onSelectRound);
                spinner.setVisibility(View.VISIBLE);
            } else {
                spinner.setVisibility(View.GONE);
            }
            fillLive(FileUtilities.readFromCacheFile(this, LIVE_CALLS[pos]), false);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private final AdapterView.OnItemSelectedListener onSelectRound = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Ignored on league and cup pages, which have no rounds.
                if (_livePage < 2)
                    return;
                String extras = GUICLELHelper.getExtrasForDownload((Spinner) parent, _livePage - 1);
                // Skips repeated callbacks for the round already loaded, such as the one triggered
                // by showLivePage.
                if (extras.equals(_liveExtras))
                    return;
                _liveExtras = extras;
                // Stores the spinner position as a string, e.g. position 3 on page 2 goes under
                // CURRENT_ROUND_CL.
                PreferenceManager.getDefaultSharedPreferences(BaseTabActivity.this).edit()
                        .putString(CURRENT_ROUND_KEYS[_livePage - 2], String.valueOf(position)).apply();
                downloadLive(false);
            } catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void fillLive(String json, boolean updateOnly) {
        try {
            // The game type is taken from _livePage when the fill runs; downloadLive calls this
            // only after checking that the page has not changed.
            GUIContentHelper.getLiveFill(this, onClickMatch, findViewById(R.id.tlLive), parse(json, new TypeToken<ArrayList<Live>>() {
            }.getType()), updateOnly, LIVE_GAME_TYPES[_livePage], false, NotificationFavorites.getFavoriteTeamsFromSettings(this));
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /** Downloads the shown live page; the answer is used only if the page is still shown. */
    private void downloadLive(boolean updateOnly) {
        // Page and extras are copied on the UI thread before the thread starts, so later page or
        // round changes do not alter this request.
        final int page = _livePage;
        final String extras = _liveExtras;
        runInBackground(() -> {
            String json = fetch(LIVE_CALLS[page], extras);
            if (!json.isEmpty())
                ui(() -> {
                    // A page or round changed in the meantime drops this answer; fetch has already
                    // cached it under the call name.
                    if (page == _livePage && extras.equals(_liveExtras))
                        fillLive(json, updateOnly);
                });
        });
    }

    private final Runnable liveRefresh = new Runnable() {
        @Override
        public void run() {
            // Downloads only while the live tab (1) is shown, and with updateOnly true.
            if (!_expired && getTabHost().getCurrentTab() == 1)
                downloadLive(true);
            // Reposts itself on every run, so the refresh continues until onPause or onDestroy
            // removes it.
            _handler.postDelayed(this, LIVE_REFRESH_MS);
        }
    };

    private final View.OnClickListener onClickMatch = v -> {
        try {
            ViewParent p = v.getParent();
            Object tag = v.getTag();
            // Climbs from the clicked view through its parents until one carries a Live or
            // Schedule tag, stopping at the first parent that is not a View.
            while (!(tag instanceof Live) && !(tag instanceof Schedule) && p instanceof View) {
                tag = ((View) p).getTag();
                p = p.getParent();
            }
            PopupMatchDetails pmd;
            // Live matches use the game type of the current live page, schedule matches type 3;
            // clicks without such a tag do nothing.
            if (tag instanceof Live)
                pmd = new PopupMatchDetails(this, LIVE_GAME_TYPES[_livePage], (Live) tag, null);
            else if (tag instanceof Schedule)
                pmd = new PopupMatchDetails(this, 3, null, (Schedule) tag);
            else
                return;
            new GUIMatchDetailsHelper().showMatchDetails(this, pmd);
        } catch (Exception e) {
            Globals.log(e);
        }
    };

    // ---- schedule ----

    private void setupSchedule() {
        findViewById(R.id.btnPrevRound).setOnClickListener(v -> {
            // No bounds check here: fillSchedule clamps the round, and the buttons are hidden at
            // the first and last round.
            _scheduleRound--;
            fillSchedule(false);
        });
        findViewById(R.id.btnNextRound).setOnClickListener(v -> {
            _scheduleRound++;
            fillSchedule(false);
        });
    }

    /** Shows the chosen round; the first time the round of the first unfinished match (or the last round). */
    private void fillSchedule(boolean updateOnly) {
        try {
            // Reads only the cache file; an empty or unreadable list returns early and leaves the
            // shown round and _scheduleRound as they were.
            ArrayList<Schedule> list = parse(FileUtilities.readFromCacheFile(this, "schedule"), new TypeToken<ArrayList<Schedule>>() {
            }.getType());
            if (list.isEmpty())
                return;
            // One pass finds the smallest and largest round and the round of the first unfinished
            // match in list order, e.g. rounds 1 to 38 with round 12 unfinished gives current 12.
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, current = -1;
            for (Schedule s : list) {
                int round = s.getRoundAsInt();
                min = Math.min(min, round);
                max = Math.max(max, round);
                if (current == -1 && !s.isFinished())
                    current = round;
            }
            if (_scheduleRound < 0)
                _scheduleRound = current == -1 ? list.get(list.size() - 1).getRoundAsInt() : current;
            // Clamped on every fill, e.g. 39 with 38 rounds becomes 38, so a shorter new schedule
            // cannot leave an empty round.
            _scheduleRound = Math.max(min, Math.min(max, _scheduleRound));
            // Number of matches in the shown round, passed to the fill helper with the full list.
            int count = 0;
            for (Schedule s : list) {
                if (s.getRoundAsInt() == _scheduleRound)
                    count++;
            }
            ((TextView) findViewById(R.id.tvRound)).setText(getString(R.string.spinnerRound) + " " + _scheduleRound);
            // INVISIBLE rather than GONE keeps the buttons' space, so the round label does not
            // move.
            findViewById(R.id.btnPrevRound).setVisibility(_scheduleRound > min ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.btnNextRound).setVisibility(_scheduleRound < max ? View.VISIBLE : View.INVISIBLE);
            GUIContentHelper.getScheduleFill(this, onClickMatch, count, findViewById(R.id.tlSchedule), list, _scheduleRound, updateOnly);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    // ---- stats ----

    private void setupStats() {
        View.OnClickListener onNav = v -> {
            // Both buttons share this listener; only the team counter button selects the counter
            // view.
            _showTeamCounter = v.getId() == R.id.btnTeamCounter;
            fillStats();
        };
        findViewById(R.id.btnTopScorer).setOnClickListener(onNav);
        findViewById(R.id.btnTeamCounter).setOnClickListener(onNav);
    }

    private void fillStats() {
        try {
            // Without UseExtendedTop the top scorer list is always shown, whatever button was
            // pressed.
            boolean counter = Globals.UseExtendedTop && _showTeamCounter;
            LinearLayout llTop = findViewById(R.id.llTopScorer);
            LinearLayout llCounter = findViewById(R.id.llTeamCounter);
            TextView btnTop = findViewById(R.id.btnTopScorer);
            TextView btnCounter = findViewById(R.id.btnTeamCounter);
            // The selected button gets rounded_accent with the on-dark text colour, the other one
            // the dark background with accent text.
            btnTop.setBackgroundResource(counter ? R.drawable.rounded_accent_dark : R.drawable.rounded_accent);
            btnCounter.setBackgroundResource(counter ? R.drawable.rounded_accent : R.drawable.rounded_accent_dark);
            int onDark = GUIGeneralHelper.getColorFromAttr(this, R.attr.font_color_on_dark);
            int accent = GUIGeneralHelper.getColorFromAttr(this, R.attr.myColorAccent);
            btnTop.setTextColor(counter ? accent : onDark);
            btnCounter.setTextColor(counter ? onDark : accent);
            if (counter) {
                llTop.setVisibility(View.GONE);
                GUIContentHelper.getFillTopScorerYellowRedAndMore(this, onClickTeamCounter, llCounter,
                        parse(FileUtilities.readFromCacheFile(this, "teamcounter"), new TypeToken<ArrayList<TeamCounter>>() {
                        }.getType()));
            } else {
                llCounter.setVisibility(View.GONE);
                GUIContentHelper.getFillTopScorer(this, onClickTopscorer, llTop,
                        parse(FileUtilities.readFromCacheFile(this, "topscorer"), new TypeToken<ArrayList<Topscorer>>() {
                        }.getType()));
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private final View.OnClickListener onClickTopscorer = v -> {
        try {
            // Team id and player name come from text views inside the clicked row; without a team
            // id nothing is requested.
            TextView tvTeam = v.findViewById(R.id.top_team_id);
            TextView tvName = v.findViewById(R.id.top_player_name);
            if (tvTeam == null || tvName == null || tvTeam.getText().length() == 0)
                return;
            String teamId = tvTeam.getText().toString();
            String name = tvName.getText().toString();
            runInBackground(() -> {
                try {
                    // The name is URL-encoded as UTF-8 for the query; this answer is not cached.
                    String json = download("topscorerinfo", "&team=" + teamId + "&name=" + URLEncoder.encode(name, "UTF-8"));
                    // A failed or empty answer is passed as "[]", so the popup always gets a JSON
                    // array.
                    ui(() -> GUIContentHelper.showTopScorerInfoExtraPopup(json == null || json.isEmpty() ? "[]" : json, this, v, teamId, name));
                } catch (Exception e) {
                    Globals.log(e);
                }
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    };

    private final View.OnClickListener onClickTeamCounter = v -> {
        try {
            TextView tvTeam = v.findViewById(R.id.top_team_id);
            if (tvTeam == null || tvTeam.getText().length() == 0)
                return;
            String teamId = tvTeam.getText().toString();
            runInBackground(() -> {
                // Same pattern as the top scorer click: not cached, and failure or empty becomes
                // "[]".
                String json = download("teamcounterinfo", "&team=" + teamId);
                ui(() -> GUIContentHelper.showTeamCounterPopup(json == null || json.isEmpty() ? "[]" : json, this, v, teamId));
            });
        } catch (Exception e) {
            Globals.log(e);
        }
    };

    // ---- team ----

    private void setupTeamPage() {
        SwipeRefreshLayout srl = findViewById(R.id.srlTeam);
        // Pull-to-refresh reloads the team stored by the spinner; with no stored team downloadTeam
        // just stops the indicator.
        srl.setOnRefreshListener(() -> downloadTeam(getSharedPreferences("SPINNER_SELECTED_TEAM", MODE_PRIVATE).getString("TEAM_ID", "")));
        ((ListView) findViewById(R.id.lvTeam)).setOnItemClickListener((parent, view, position, id) ->
                new GUIMatchDetailsHelper().showMatchDetails(this, new PopupMatchDetails(this, 4, (Live) parent.getItemAtPosition(position), null)));
    }

    private final AdapterView.OnItemSelectedListener onSelectTeam = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                TeamSpinnerItem item = (TeamSpinnerItem) parent.getItemAtPosition(position);
                // commit writes at once, so a later pull-to-refresh reads this team id.
                getSharedPreferences("SPINNER_SELECTED_TEAM", MODE_PRIVATE).edit().putString("TEAM_ID", item.team_id).commit();
                downloadTeam(item.team_id);
            } catch (Exception e) {
                Globals.log(e);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void downloadTeam(String teamId) {
        SwipeRefreshLayout srl = findViewById(R.id.srlTeam);
        // No team chosen: only stops the refresh indicator.
        if (teamId.isEmpty()) {
            srl.setRefreshing(false);
            return;
        }
        srl.setRefreshing(true);
        runInBackground(() -> {
            // Team matches are downloaded fresh each time and not cached.
            String json = download("teammatch", "&team=" + teamId);
            ui(() -> {
                srl.setRefreshing(false);
                // A failed download keeps the shown matches.
                if (json == null)
                    return;
                TextView tvJson = findViewById(R.id.tvTeamJson);
                ListView lvTeam = findViewById(R.id.lvTeam);
                // The raw JSON is handed to fillTeamPage through this text view.
                tvJson.setText(json);
                if (json.isEmpty())
                    lvTeam.setAdapter(null);
                GUIContentHelper.fillTeamPage(this, tvJson, lvTeam, srl, teamId);
            });
        });
    }

    // ---- lifecycle ----

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An expired start has no layout, so none of the work below may run.
            if (_expired)
                return;
            final InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper(this);
            // The purchase check answers through ui(); afterwards both offer views are shown only
            // to non-pro users with billing available, and the helper is released.
            inAppPurchaseHelper.checkAtAppResume(this, () -> ui(() -> {
                int offer = !Globals.IsPro && Globals.InAppBillingAvailable ? View.VISIBLE : View.GONE;
                findViewById(R.id.tvRemoveAds).setVisibility(offer);
                findViewById(R.id.tvTryForFree).setVisibility(offer);
                GUIContentHelper.onTabChanged(this, getTabHost());
                inAppPurchaseHelper.destroy();
            }));
            if (Globals.PendingStandingsPullLiga) {
                // Cleared before the fetch starts, so another resume does not start a second one.
                Globals.PendingStandingsPullLiga = false;
                runInBackground(() -> {
                    String standings = fetch("standingNew", "");
                    if (!standings.isEmpty())
                        ui(() -> fillStandings(standings));
                });
            }
            // Favourite marks may have changed in the match details or the settings.
            if (((TableLayout) findViewById(R.id.tlSchedule)).getChildCount() > 0)
                fillSchedule(true);
            // The first live refresh comes one interval after resuming; onPause removes it again.
            _handler.postDelayed(liveRefresh, LIVE_REFRESH_MS);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No live downloads while the screen is not in the foreground.
        _handler.removeCallbacks(liveRefresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // PurchaseActivity.REQUEST_CODE: purchase from the remove-ads button; 0: the settings screen,
            // which answers RESULT_CODE_FROM_SETTINGS_PURCHASE after a purchase and 10 after the ad
            // consent screen.
            if ((requestCode == PurchaseActivity.REQUEST_CODE && resultCode == RESULT_OK) || (requestCode == 0 && resultCode == PurchaseActivity.RESULT_CODE_FROM_SETTINGS_PURCHASE)) {
                InAppPurchaseHelper inAppPurchaseHelper = new InAppPurchaseHelper(this);
                // Validates the purchase and removes ads; the helper is released right after.
                inAppPurchaseHelper.validateAndRemoveAds(this);
                inAppPurchaseHelper.destroy();
            } else if (requestCode == 11 && resultCode == RESULT_OK) {
                // Consent was given on the consent screen, so banner and interstitials may now be
                // requested.
                BannerHelper.setupBanner(this);
                InterstitialHelper.setupInterstitials(this);
            } else if (requestCode == 0 && resultCode == 10) {
                // Restarts the app after the settings consent screen, then closes this instance.
                GUIContentHelper.restartApp(this);
                finish();
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Below Android O onAppStop finishes the activity itself (maybe after its dialog).
        TurnOnOffNotifications.onAppStop(this);
        // From Android O on, the activity is finished here directly after onAppStop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Removes liveRefresh and any other pending callbacks; work posted through ui() is
            // guarded by isFinishing instead.
            _handler.removeCallbacksAndMessages(null);
            if (appUpdateManager != null)
                appUpdateManager.unregisterListener(installStateUpdatedListener);
            GUIContentHelper.mainOnDestroy();
        } catch (Exception e) {
            Globals.log(e);
        }
        super.onDestroy();
    }
}
