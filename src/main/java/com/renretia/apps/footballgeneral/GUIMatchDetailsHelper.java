/*
 * Builds and shows a bottom-sheet dialog for one match, identified by a schedule id, whose body
 * switches among four tabs: live events, statistics, lineup and group standings. Both public
 * overloads lead into one private method that inflates the layout, creates one content layout per
 * tab and wires the click handlers. Per-tab helper classes fill those layouts, and each layout
 * keeps its children, so going back to a tab reuses them. The first live result is stored in a
 * one-slot array that the stats, lineup, standings and dismiss handlers read. A filter panel saves
 * card, substitution and header choices in default shared preferences, and these choices also set
 * the filter button's colour and whether the score header shows.
 */
package com.renretia.apps.footballgeneral;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;

public class GUIMatchDetailsHelper
{
    /**
     * Preference keys for the live filter. Both are read with a default of true, so a missing key
     * means cards and substitutions are shown.
     */
    public static final String FILTER_CARDS = "FILTER_CARDS";
    public static final String FILTER_SUBS = "FILTER_SUBS";
    /**
     * Preference key for the score header. When it is absent, the default comes from
     * showHeaderByDefault, so it depends on screen density.
     */
    private static final String FILTER_HEADER = "FILTER_HEADER";

    /**
     * Score view of the most recently opened dialog; the shared live listener rewrites it whenever
     * a new MatchDetails arrives.
     */
    private RobotoTextView tvScore;

    /**
     * Tab helpers, created anew on each showMatchDetails call. The click handlers read these
     * fields when they run, not when they are created, so they use whatever the latest call
     * stored.
     */
    private GUIMatchDetailsLiveHelper guiMatchDetailsLiveHelper;
    private GUIMatchDetailsStatsHelper guiMatchDetailsStatsHelper;
    private GUIMatchDetailsLineupHelper guiMatchDetailsLineupHelper;
    private GUIMatchDetailsGroupHelper guiMatchDetailsGroupHelper;


    /**
     * Opens the dialog with header data known in advance. Names, score and logos are drawn at once
     * from pmd, and the favorites, calendar and TV rows can appear.
     */
    public void showMatchDetails(Activity a, PopupMatchDetails pmd)
    {
        showMatchDetails(a, pmd, pmd.idSchedule, pmd.packageId);
    }

    /**
     * Opens the dialog from a schedule id alone. With no PopupMatchDetails, team names and logos
     * are filled from the first live result, and the favorites, calendar and TV rows stay hidden.
     */
    public void showMatchDetails(Activity a, String idSchedule, int packageId)
    {
        showMatchDetails(a, null, idSchedule, packageId);
    }

    /**
     * All setup runs inside one try, so any failure while building is logged and no dialog is
     * shown. Failures inside click handlers are logged by their own catch blocks.
     */
    private void showMatchDetails(Activity a, PopupMatchDetails pmd, String idSchedule, int packageId)
    {
        try
        {
            guiMatchDetailsLiveHelper = new GUIMatchDetailsLiveHelper();
            guiMatchDetailsStatsHelper = new GUIMatchDetailsStatsHelper();
            guiMatchDetailsLineupHelper = new GUIMatchDetailsLineupHelper();
            guiMatchDetailsGroupHelper = new GUIMatchDetailsGroupHelper();

            // One-slot holder that lets the lambdas store the latest live result. It stays null
            // until the live callback first runs, and the stats, lineup, standings and dismiss
            // handlers depend on it having been set.
            final MatchDetails[] matchDetails = new MatchDetails[1];

            // One Downloader is shared by every tab load and every refresh in this dialog.
            final Downloader downloader = new Downloader();

            LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent; it becomes the sheet's content through setContentView
            // further down.
            final LinearLayout popup_live = (LinearLayout) inflater.inflate(R.layout.popup_live_with_stats, null);

            final LinearLayout liveContainer = popup_live.findViewById(R.id.llPopupLive);
            final View filterButton = popup_live.findViewById(R.id.btnPopupLiveFilter);

            final TextView goalsButton = popup_live.findViewById(R.id.btnPopupLiveGoals);
            final TextView statsButton = popup_live.findViewById(R.id.btnPopupLiveStats);
            final TextView lineupButton = popup_live.findViewById(R.id.btnPopupLiveLineup);
            final TextView groupButton = popup_live.findViewById(R.id.btnPopupLiveGroup);
            final ProgressBar progressBar = popup_live.findViewById(R.id.pb_lineup);
            final View refreshButton = popup_live.findViewById(R.id.btnRefresh);
            final NestedScrollView scrollView = popup_live.findViewById(R.id.svPopupLive);

            tvScore = popup_live.findViewById(R.id.tvScore);

            // The header is filled at once only when pmd is given; otherwise the first live
            // callback fills it from the result's team ids.
            if (pmd != null)
            {
                ((TextView) popup_live.findViewById(R.id.tvTeamNameHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(pmd.teamNameHome));
                ((TextView) popup_live.findViewById(R.id.tvTeamNameAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(pmd.teamNameAway));

                tvScore.setText(pmd.score);

                ImageView ivTeamLogoHome = popup_live.findViewById(R.id.ivTeamLogoHome);
                ImageView ivTeamLogoAway = popup_live.findViewById(R.id.ivTeamLogoAway);

                if (Globals.getSettingsOnline(a).showTeamLogos())
                {
                    Team.setTeamLogoFromId(a, ivTeamLogoHome, pmd.teamIdHome);
                    Team.setTeamLogoFromId(a, ivTeamLogoAway, pmd.teamIdAway);
                }
                else
                {
                    // INVISIBLE keeps the logos' space in the header. The live-callback path uses
                    // GONE instead, which collapses that space.
                    ivTeamLogoHome.setVisibility(View.INVISIBLE);
                    ivTeamLogoAway.setVisibility(View.INVISIBLE);
                }
            }

            // Double element margin in pixels. It is reused as padding for the content layouts and
            // as the container's side padding on the stats and lineup tabs.
            int m2 = a.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // One vertical layout per tab. Each is filled by its helper on the first visit and
            // then kept, so a later tab switch only re-adds it to liveContainer. A child count of
            // zero is what triggers a download.
            final LinearLayout liveContent = new LinearLayout(a);
            liveContent.setOrientation(LinearLayout.VERTICAL);
            liveContent.setLayoutParams(lllp);
            // Bottom padding is twice the other sides: with m2 = 16 px, the sides get 16 px and
            // the bottom gets 32 px.
            liveContent.setPadding(m2, m2, m2, m2 * 2);

            // Unlike the other tab layouts, this one wraps its content height. It is handed to the
            // live helper together with liveContent, and is passed again when the filter reloads
            // live data.
            final LinearLayout liveAltContent = new LinearLayout(a);
            liveAltContent.setOrientation(LinearLayout.VERTICAL);
            liveAltContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            final LinearLayout statsContent = new LinearLayout(a);
            statsContent.setOrientation(LinearLayout.VERTICAL);
            statsContent.setLayoutParams(lllp);

            final LinearLayout lineupContent = new LinearLayout(a);
            lineupContent.setOrientation(LinearLayout.VERTICAL);
            lineupContent.setLayoutParams(lllp);

            final LinearLayout groupContent = new LinearLayout(a);
            groupContent.setOrientation(LinearLayout.VERTICAL);
            groupContent.setLayoutParams(lllp);

            final LinearLayout altLiveLayout = new LinearLayout(a);
            altLiveLayout.setOrientation(LinearLayout.VERTICAL);
            altLiveLayout.setLayoutParams(lllp);
            altLiveLayout.setPadding(m2, m2, m2, m2);

            // Shared callback for live results: it stores the result for the other tabs and
            // updates the score. It is passed to every later live reload (refresh, goals tab,
            // filter). The first load uses a fuller callback that ends by calling this one.
            MatchDetailsListener listener = (result) ->
            {
                try
                {
                    // Store result in our array
                    matchDetails[0] = result;

                    // Set score
                    tvScore.setText(result.getScore());
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            };

            // Add live (default)
            guiMatchDetailsLiveHelper.getMatchLive(a, downloader, idSchedule, liveContainer, liveContent, liveAltContent, progressBar, refreshButton, statsButton, lineupButton, groupButton, result ->
            {
                // Runs for the first live result. It styles the list, fills the header when pmd
                // was absent, reveals the tabs the match supports, forwards to the shared
                // listener, and only then arms the refresh button.
                try
                {
                    liveContent.setBackgroundResource(R.drawable.rounded_list_background);

                    // Set teams and logos
                    if (pmd == null)
                    {
                        // Names come from the team ids in the result, because without pmd nothing
                        // else supplies them.
                        String teamNameHome = Team.getTeamLongNameNew(a, result.getIdTeamHome());
                        String teamNameAway = Team.getTeamLongNameNew(a, result.getIdTeamAway());

                        ((TextView) popup_live.findViewById(R.id.tvTeamNameHome)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamNameHome));
                        ((TextView) popup_live.findViewById(R.id.tvTeamNameAway)).setText(GUIGeneralHelper.trimParenthesesFromTeamName(teamNameAway));

                        // Logos
                        ImageView ivTeamLogoHome = popup_live.findViewById(R.id.ivTeamLogoHome);
                        ImageView ivTeamLogoAway = popup_live.findViewById(R.id.ivTeamLogoAway);

                        if (Globals.getSettingsOnline(a).showTeamLogos())
                        {
                            Team.setTeamLogoFromId(a, ivTeamLogoHome, result.getIdTeamHome());
                            Team.setTeamLogoFromId(a, ivTeamLogoAway, result.getIdTeamAway());
                        }
                        else
                        {
                            ivTeamLogoHome.setVisibility(View.GONE);
                            ivTeamLogoAway.setVisibility(View.GONE);
                        }
                    }

                    // Extra buttons
                    if (result.hasStats())
                        statsButton.setVisibility(View.VISIBLE);
                    // Each extra tab button is made visible when its flag in the result is set;
                    // this code does not hide any of them.
                    if (result.isLineupConfirmed())
                        lineupButton.setVisibility(View.VISIBLE);
                    if (result.hasGroups())
                        groupButton.setVisibility(View.VISIBLE);

                    // Forwarding here sets matchDetails[0] and the score from the first result,
                    // before any other tab can read them.
                    listener.onMatchDetailsReceived(result);

                    // Refresh button
                    refreshButton.setOnClickListener((v) ->
                    {
                        // The refresh listener is first set only after the first result arrives,
                        // and later tab clicks replace it with their own reload. This first
                        // version also swaps the refresh button for the progress bar before
                        // reloading.
                        refreshButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        guiMatchDetailsLiveHelper.getMatchLive(a, downloader, idSchedule, liveContainer, liveContent, liveAltContent, progressBar, refreshButton, statsButton, lineupButton, groupButton, listener);
                    });
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // The live layout is attached as the initially shown tab.
            liveContainer.addView(liveContent);

            // Colours the filter button from saved preferences before the user interacts with it.
            setFilterButtonColor(a, filterButton);

            // Filter button
            filterButton.setOnClickListener((v) ->
            {
                // Each tap toggles the filter panel and rebinds its apply button; see
                // manageFilterPopup.
                manageFilterPopup(a, popup_live, liveAltContent, filterButton, downloader, idSchedule, liveContent, progressBar, refreshButton, listener);
            });

            // Goals button
            goalsButton.setOnClickListener(v ->
            {
                try
                {
                    // Only the live tab uses the filter, so it is enabled again here; the three
                    // other tabs disable it.
                    filterButton.setEnabled(true);
                    setFilterButtonColor(a, filterButton);

                    liveContainer.removeAllViews();
                    // liveContent carries its own padding, so the container keeps only its top and
                    // bottom padding on this tab.
                    liveContainer.setPadding(0, liveContainer.getPaddingTop(), 0, liveContainer.getPaddingBottom());
                    liveContainer.setBackgroundResource(R.drawable.rounded_list_background);
                    // Each tab switch scrolls back to the top, so the new content does not open at
                    // the previous tab's scroll offset.
                    scrollView.scrollTo(0, 0);

                    // The selected tab gets the solid accent background with on-dark text, and the
                    // others get the dark background with accent text. The same pattern repeats in
                    // every tab handler.
                    goalsButton.setBackgroundResource(R.drawable.rounded_accent);
                    statsButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    lineupButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    groupButton.setBackgroundResource(R.drawable.rounded_accent_dark);

                    goalsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.font_color_on_dark));
                    statsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    lineupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    groupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));

                    // Padding is set again after the backgrounds change, because setting a
                    // background drawable that has padding can replace the view's padding.
                    setMenuButtonPadding(a, goalsButton, statsButton, lineupButton, filterButton, groupButton);

                    // Empty means the live tab has not been filled, so it is fetched. Otherwise
                    // the kept layout is shown again without a download.
                    if (liveContent.getChildCount() == 0)
                    {
                        guiMatchDetailsLiveHelper.getMatchLive(a, downloader, idSchedule, liveContainer, liveContent, liveAltContent, progressBar, refreshButton, statsButton, lineupButton, groupButton, listener);
                    }
                    else
                    {
                        liveContainer.removeAllViews();
                        liveContainer.addView(liveContent);
                    }

                    // From now on, refresh reloads the live tab through the shared listener.
                    refreshButton.setOnClickListener((view) ->
                    {
                        guiMatchDetailsLiveHelper.getMatchLive(a, downloader, idSchedule, liveContainer, liveContent, liveAltContent, progressBar, refreshButton, statsButton, lineupButton, groupButton, listener);
                    });
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // Stats button
            statsButton.setOnClickListener(v ->
            {
                try
                {
                    // The filter applies only to live events. On this tab it is disabled, given
                    // the theme background, and its panel is hidden.
                    filterButton.setEnabled(false);
                    filterButton.setBackgroundResource(R.drawable.rounded_theme5);
                    hideFilterPopup(popup_live);

                    liveContainer.removeAllViews();
                    // Stats and lineup content get side padding on the container; for example, m2
                    // = 16 px left and right.
                    liveContainer.setPadding(m2, liveContainer.getPaddingTop(), m2, liveContainer.getPaddingBottom());
                    liveContainer.setBackgroundResource(R.drawable.rounded_list_background);
                    scrollView.scrollTo(0, 0);

                    goalsButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    statsButton.setBackgroundResource(R.drawable.rounded_accent);
                    lineupButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    groupButton.setBackgroundResource(R.drawable.rounded_accent_dark);

                    goalsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    statsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.font_color_on_dark));
                    lineupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    groupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));

                    setMenuButtonPadding(a, goalsButton, statsButton, lineupButton, filterButton, groupButton);
                    // The first visit downloads the stats. The team ids come from matchDetails[0],
                    // so this tab relies on a live result having already arrived.
                    if (statsContent.getChildCount() == 0)
                    {
                        guiMatchDetailsStatsHelper.getMatchStats(a, downloader, idSchedule, liveContainer,
                                statsContent, matchDetails[0].getIdTeamHome(), matchDetails[0].getIdTeamAway(),
                                progressBar, refreshButton, goalsButton, lineupButton, groupButton);
                    }
                    else
                    {
                        liveContainer.removeAllViews();
                        liveContainer.addView(statsContent);
                    }

                    // Refresh downloads the stats again, reading the team ids from matchDetails[0]
                    // at the moment of the tap.
                    refreshButton.setOnClickListener((view) ->
                    {
                        guiMatchDetailsStatsHelper.getMatchStats(a, downloader, idSchedule, liveContainer,
                                statsContent, matchDetails[0].getIdTeamHome(), matchDetails[0].getIdTeamAway(),
                                progressBar, refreshButton, goalsButton, lineupButton, groupButton);
                    });
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // Created before the lineup handler so its bottom-sheet behaviour can supply the pitch
            // width. It is also the dialog shown at the end.
            final BottomSheetDialog dialog = new BottomSheetDialog(a);

            // On lineup button click, show lineup pitch
            lineupButton.setOnClickListener(view ->
            {
                try
                {
                    filterButton.setEnabled(false);
                    filterButton.setBackgroundResource(R.drawable.rounded_theme5);
                    hideFilterPopup(popup_live);

                    liveContainer.removeAllViews();
                    liveContainer.setPadding(m2, liveContainer.getPaddingTop(), m2, liveContainer.getPaddingBottom());
                    scrollView.scrollTo(0, 0);

                    goalsButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    statsButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    lineupButton.setBackgroundResource(R.drawable.rounded_accent);
                    groupButton.setBackgroundResource(R.drawable.rounded_accent_dark);

                    goalsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    statsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    lineupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.font_color_on_dark));
                    groupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));

                    setMenuButtonPadding(a, goalsButton, statsButton, lineupButton, filterButton, groupButton);

                    // The pitch width starts as the full screen width in pixels. In landscape, or
                    // on a tablet in portrait, it is replaced by the sheet behaviour's maximum
                    // width.
                    int viewWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

                    if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        // Landscape
                        viewWidth = dialog.getBehavior().getMaxWidth();
                    }
                    else
                    {
                        // Portrait
                        if (GUIGeneralHelper.isTablet(a))
                        {
                            // Tablet
                            viewWidth = dialog.getBehavior().getMaxWidth();
                        }
                    }

                    // Copied into a final local so the refresh lambda can capture it.
                    final int pitchWidth = viewWidth;

                    // Names are looked up on each lineup tab click and captured by the refresh
                    // lambda below, so refresh uses the names from that click.
                    String teamNameHome = Team.getTeamLongNameNew(a, matchDetails[0].getIdTeamHome());
                    String teamNameAway = Team.getTeamLongNameNew(a, matchDetails[0].getIdTeamAway());

                    if (lineupContent.getChildCount() == 0)
                    {
                        guiMatchDetailsLineupHelper.downloadLineup(a, downloader, idSchedule, liveContainer,
                                lineupContent, teamNameHome, teamNameAway, progressBar, refreshButton,
                                pitchWidth, matchDetails[0].getLiveMatchInfoExtras(),
                                matchDetails[0].isLineupConfirmed(), goalsButton, statsButton, groupButton, false);
                    }
                    else
                    {
                        // LineupsReady is a static collection in the lineup helper. If it holds
                        // this schedule id, the kept lineup is shown on the green pitch
                        // background; otherwise it is shown on the plain list background.
                        if (GUIMatchDetailsLineupHelper.LineupsReady.contains(idSchedule))
                            liveContainer.setBackgroundResource(R.drawable.rounded_soccer_fiels_green);
                        else
                            liveContainer.setBackgroundResource(R.drawable.rounded_list_background);

                        liveContainer.removeAllViews();
                        liveContainer.addView(lineupContent);
                    }

                    // Refresh passes true as the last argument, where the first visit passes
                    // false.
                    refreshButton.setOnClickListener((v) ->
                    {
                        guiMatchDetailsLineupHelper.downloadLineup(a, downloader, idSchedule, liveContainer,
                                lineupContent, teamNameHome, teamNameAway, progressBar, refreshButton,
                                pitchWidth, matchDetails[0].getLiveMatchInfoExtras(),
                                matchDetails[0].isLineupConfirmed(), goalsButton, statsButton, groupButton, true);
                    });
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // Standings button
            groupButton.setOnClickListener(view ->
            {
                try
                {
                    filterButton.setEnabled(false);
                    filterButton.setBackgroundResource(R.drawable.rounded_theme5);
                    hideFilterPopup(popup_live);

                    liveContainer.removeAllViews();
                    // Standings use the full width: no padding, and a flat theme colour instead of
                    // the rounded background.
                    liveContainer.setPadding(0, 0, 0, 0);
                    liveContainer.setBackgroundColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.theme2));
                    scrollView.scrollTo(0, 0);

                    goalsButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    statsButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    lineupButton.setBackgroundResource(R.drawable.rounded_accent_dark);
                    groupButton.setBackgroundResource(R.drawable.rounded_accent);

                    goalsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    statsButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    lineupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.myColorAccent));
                    groupButton.setTextColor(GUIGeneralHelper.getColorFromAttr(a, R.attr.font_color_on_dark));

                    setMenuButtonPadding(a, goalsButton, statsButton, lineupButton, filterButton, groupButton);

                    if (groupContent.getChildCount() == 0)
                    {
                        // Standings are loaded from the group tournament ids in matchDetails[0],
                        // not from the schedule id.
                        guiMatchDetailsGroupHelper.getMatchGroup(a, downloader, matchDetails[0].getGroupTournamentIds(), liveContainer,
                                groupContent, progressBar, refreshButton, goalsButton, statsButton, lineupButton);
                    }
                    else
                    {
                        liveContainer.removeAllViews();
                        liveContainer.addView(groupContent);
                    }

                    refreshButton.setOnClickListener((v) ->
                    {
                        guiMatchDetailsGroupHelper.getMatchGroup(a, downloader, matchDetails[0].getGroupTournamentIds(), liveContainer,
                                groupContent, progressBar, refreshButton, goalsButton, statsButton, lineupButton);
                    });
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // The saved header visibility, with a density-based default, is applied before the
            // dialog is shown.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(a);
            boolean headerIsVisible = sharedPreferences.getBoolean(FILTER_HEADER, showHeaderByDefault(a));
            changeHeaderVisibility(popup_live, headerIsVisible);

            // Modal
            dialog.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
            // Peek height is set to the full screen height and the state to expanded, so the sheet
            // opens at full height rather than partly collapsed.
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            dialog.setContentView(popup_live);

            dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState)
                {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset)
                {
                    // slideOffset is negative while the sheet is dragged below its collapsed
                    // position and reaches -1 when hidden, so the content fades as it is pulled
                    // down. For example, an offset of -0.25 gives alpha 0.75.
                    popup_live.setAlpha(1.0f + slideOffset);
                }
            });

            // On every dismissal a full-screen ad is requested and the native ad keyed by the
            // stored live result is released. If no result ever arrived, matchDetails[0] is null
            // and the catch logs the exception.
            dialog.setOnDismissListener((d) ->
            {
                try
                {
                    InterstitialHelper.callFullScreenAd(a);
                    NativePopup.destroy(matchDetails[0].potentialNativeAdKey);
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            popup_live.findViewById(R.id.btnPopupLiveClose).setOnClickListener(v ->
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // Setup favorites, TV and calendar
            if (pmd != null && !pmd.isFinished && packageId > -1)
            {
                // Favorites
                View favorite = popup_live.findViewById(R.id.btnFavorite);
                // The favorites, calendar and TV rows are set up only when pmd was passed, the
                // match is not finished, and packageId is zero or more.
                AppCompatImageView ivFavorite = favorite.findViewById(R.id.ivFavorite);

                favorite.setVisibility(View.VISIBLE);
                // A true result selects the unchecked icon; false selects the checked one.
                boolean isNotFavorite = NotificationFavorites.getValueFromKey(packageId, idSchedule, pmd.gameType);

                if (isNotFavorite)
                    ivFavorite.setImageResource(R.drawable.favorite_unchecked);
                else
                    ivFavorite.setImageResource(R.drawable.favorite_checked);

                favorite.setOnClickListener((v) ->
                {
                    try
                    {
                        // Exceptions from the favorite and calendar actions are swallowed without
                        // logging, unlike the other handlers in this dialog.
                        GUIGeneralHelper.onClickFavorite(a, packageId, idSchedule, pmd.gameType, v.findViewById(R.id.ivFavorite));
                    }
                    catch (Exception ignored)
                    {
                    }
                });

                // Calendar
                if (!pmd.matchTime.isEmpty())
                {
                    // The calendar button appears only when the match time string is non-empty,
                    // since that time is passed on to the calendar action.
                    View llCal = popup_live.findViewById(R.id.btnCalendar);
                    llCal.setVisibility(View.VISIBLE);
                    llCal.setOnClickListener((v) ->
                    {
                        try
                        {
                            GUIContentHelper.onClickShareToCalendar(a, pmd.teamIdHome, pmd.teamIdAway, pmd.matchTime);
                        }
                        catch (Exception ignored)
                        {
                        }
                    });
                }

                // TV1
                if (!pmd.getTV1().isEmpty())
                {
                    // Each TV row appears only when its channel string is non-empty, and its logo
                    // is set from that string.
                    View llTv1 = popup_live.findViewById(R.id.llTv1);
                    llTv1.setVisibility(View.VISIBLE);
                    TV.setTvLogo(llTv1.findViewById(R.id.ivTv1), pmd.getTV1());
                }

                // TV2
                if (!pmd.getTV2().isEmpty())
                {
                    View llTv2 = popup_live.findViewById(R.id.llTv2);
                    llTv2.setVisibility(View.VISIBLE);
                    TV.setTvLogo(llTv2.findViewById(R.id.ivTv2), pmd.getTV2());
                }
            }

            // Banner ads are set up only when Globals.IsPro is false. The tablet and phone
            // branches differ only in the flag passed to initBanner.
            if (!Globals.IsPro)
            {
                AdView adView = new AdView(a);

                if (GUIGeneralHelper.isTablet(a))
                {
                    // Tablet
                    BannerHelperMatchDetails matchDetailsBanner = new BannerHelperMatchDetails();
                    matchDetailsBanner.initBanner(a, popup_live.findViewById(R.id.bannerAd), adView, true);
                }
                else
                {
                    // Phone
                    BannerHelperMatchDetails bannerHelperMatchDetails = new BannerHelperMatchDetails();
                    bannerHelperMatchDetails.initBanner(a, popup_live.findViewById(R.id.bannerAd), adView, false);
                }
            }

            // getWindow can return null, so the bottom-sheet window animation style is set only
            // when a window exists.
            if (dialog.getWindow() != null)
            {
                int animationStyle = R.style.Animations_PopUpMenu_BottomSheet;
                dialog.getWindow().getAttributes().windowAnimations = animationStyle;
            }

            // Show
            dialog.show();
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * The button is accent-coloured when cards, subs and header are all on, and purple when any of
     * them is off. Example: on a density-1.5 screen with nothing saved, the header defaults to
     * off, so the button is purple.
     */
    private void setFilterButtonColor(Activity a, View filterButton)
    {
        try
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(a);
            boolean showCards = sharedPreferences.getBoolean(FILTER_CARDS, true);
            boolean showSubs = sharedPreferences.getBoolean(FILTER_SUBS, true);
            boolean showHeader = sharedPreferences.getBoolean(FILTER_HEADER, showHeaderByDefault(a));

            if (showCards && showSubs && showHeader)
            {
                filterButton.setBackgroundResource(R.drawable.rounded_accent);
            }
            else
            {
                filterButton.setBackgroundResource(R.drawable.rounded_purple);
            }

            // Padding is set after the background, because the background drawable can reset it.
            int paddingH = a.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
            int paddingV = a.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
            filterButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Toggles the filter panel. Each call re-reads the three preferences, sets the checkboxes from
     * them, and rebinds the apply button to a listener that captured those values. Apply therefore
     * compares the user's choices with what was stored when the panel was opened.
     */
    private void manageFilterPopup(Activity a, LinearLayout popup_live, LinearLayout liveAltContent, View filterButton, Downloader downloader, String idSchedule, LinearLayout liveContent, ProgressBar pg, View refreshButton, MatchDetailsListener listener)
    {
        try
        {
            ScrollView includeFilter = popup_live.findViewById(R.id.includeFilter);

            // The panel can be absent from the layout; in that case the filter button does
            // nothing.
            if (includeFilter == null)
                return;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(a);
            AppCompatCheckBox cbCards = includeFilter.findViewById(R.id.cbFilterCards);
            AppCompatCheckBox cbSubs = includeFilter.findViewById(R.id.cbFilterSubs);
            AppCompatCheckBox cbHeader = includeFilter.findViewById(R.id.cbFilterHeader);
            boolean showCards = sharedPreferences.getBoolean(FILTER_CARDS, true);
            boolean showSubs = sharedPreferences.getBoolean(FILTER_SUBS, true);
            boolean showHeader = sharedPreferences.getBoolean(FILTER_HEADER, showHeaderByDefault(a));
            includeFilter.findViewById(R.id.btnApplyFilter).setOnClickListener((view) ->
            {
                try
                {
                    hideFilterPopup(popup_live);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(FILTER_CARDS, cbCards.isChecked()).apply();
                    editor.putBoolean(FILTER_SUBS, cbSubs.isChecked()).apply();
                    editor.putBoolean(FILTER_HEADER, cbHeader.isChecked()).apply();
                    editor.commit();

                    // Only a change to cards or subs reloads live events. Example: with cards,
                    // subs and header all stored as on, unchecking only the header causes no
                    // reload; the header is hidden and the button turns purple.
                    if (showCards != cbCards.isChecked() || showSubs != cbSubs.isChecked())
                    {
                        // The container and tab buttons are looked up again from popup_live,
                        // because they were not passed into this method.
                        guiMatchDetailsLiveHelper.getMatchLive(a, downloader, idSchedule,
                                popup_live.findViewById(R.id.llPopupLive), liveContent, liveAltContent, pg,
                                refreshButton, popup_live.findViewById(R.id.btnPopupLiveStats),
                                popup_live.findViewById(R.id.btnPopupLiveLineup),
                                popup_live.findViewById(R.id.btnPopupLiveGroup), listener);
                    }

                    // Show/hide header
                    if (showHeader != cbHeader.isChecked())
                        changeHeaderVisibility(popup_live, cbHeader.isChecked());

                    setFilterButtonColor(a, filterButton);
                }
                catch (Exception ex)
                {
                    Globals.log(ex);
                }
            });

            // Update check states
            cbCards.setChecked(showCards);
            cbSubs.setChecked(showSubs);
            cbHeader.setChecked(showHeader);

            // GONE is the state that hideFilterPopup leaves behind. Any other state, including the
            // middle of a fade-out, leads to hiding.
            if (includeFilter.getVisibility() == View.GONE)
            {
                showFilterPopup(popup_live);
            }
            else
            {
                hideFilterPopup(popup_live);
            }
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * The header shows by default only on screens with density above 1.9: a density of 2.0 gives
     * true, and 1.5 gives false.
     */
    private boolean showHeaderByDefault(Activity a)
    {
        float density = a.getResources().getDisplayMetrics().density;
        return density > 1.9F;
    }

    private void changeHeaderVisibility(ViewGroup container, boolean isVisible)
    {
        try
        {
            // When hidden, llMatchScore is GONE rather than INVISIBLE, so the rest of the sheet
            // moves up into its space.
            if (isVisible)
                container.findViewById(R.id.llMatchScore).setVisibility(View.VISIBLE);
            else
                container.findViewById(R.id.llMatchScore).setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Fades the panel to transparent over 250 ms and makes it GONE only when the fade ends, so the
     * panel stays laid out while it animates.
     */
    private void hideFilterPopup(ViewGroup container)
    {
        try
        {
            ScrollView includeFilter = container.findViewById(R.id.includeFilter);
            includeFilter
                    .animate()
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            // The listener is cleared from the view's animator so that later
                            // animations on this view, such as the fade-in, do not repeat this
                            // GONE step.
                            animation.removeAllListeners();

                            includeFilter
                                    .animate()
                                    .setListener(null);

                            includeFilter.setVisibility(View.GONE);
                        }
                    })
                    .alpha(0.0f);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Starts the panel at alpha 0 and VISIBLE, then fades it in over 250 ms. Clearing the listener
     * keeps a hide callback from being attached to this fade-in.
     */
    private void showFilterPopup(ViewGroup container)
    {
        try
        {
            ScrollView includeFilter = container.findViewById(R.id.includeFilter);
            includeFilter.setAlpha(0.0f);
            includeFilter.setVisibility(View.VISIBLE);

            includeFilter.animate()
                    .setDuration(250)
                    .setListener(null)
                    .alpha(1.0f);
        }
        catch (Exception ex)
        {
            Globals.log(ex);
        }
    }

    /**
     * Applies the same horizontal and vertical padding to all five menu buttons; the tab handlers
     * call it after changing the buttons' backgrounds.
     */
    private void setMenuButtonPadding(Activity a, View goalsButton, View statsButton, View lineupButton, View filterButton, View groupButton)
    {
        int paddingH = a.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
        int paddingV = a.getResources().getDimensionPixelSize(R.dimen.CardCornerRadius);
        goalsButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        statsButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        lineupButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        filterButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        groupButton.setPadding(paddingH, paddingV, paddingH, paddingV);
    }
}
