/*
 * Loads a match's live event feed on a background thread and shows it in a popup on the main
 * thread. getMatchLive first dims the popup's tab buttons and shows a progress bar. It then
 * fetches JSON through the downloader and posts to a main-looper Handler, which restores the
 * controls, parses the text into MatchDetails, rebuilds the event list and passes the result to
 * the listener. fillMatchDetails turns each LiveMatchInfoExtra into an inflated row on the home or
 * away side and places the shared native-ad container once, through addNative, which tags that
 * container so later refreshes do not add a second ad.
 */
package com.renretia.apps.footballgeneral;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.LiveMatchInfoExtra;
import com.renretia.apps.footballgeneral.contracts.MatchDetails;

import java.lang.reflect.Type;

/**
 * Holds no state; each call works only on the views and objects passed in, so one instance can
 * serve repeated refreshes.
 */
public class GUIMatchDetailsLiveHelper {
    /**
     * Starts a refresh for id_schedule and returns at once. The result arrives later through
     * matchDetailsListener, and only when the download succeeds. On failure the handler restores
     * the buttons and progress bar but leaves the earlier content in place.
     */
    public void getMatchLive(Activity activity, Downloader downloader, String id_schedule,
                      LinearLayout llPopupLive, LinearLayout llLiveMatchInfoGoals,
                      LinearLayout llNativeLarge, ProgressBar pbLineup, View btnRefresh,
                      View btnPopupLiveStats, View btnPopupLiveLineup,
                      View btnPopupLiveGroup, MatchDetailsListener matchDetailsListener) {
        // Catches failures during setup only; the worker thread and the handler catch their own.
        try {
            btnRefresh.setVisibility(View.GONE);
            pbLineup.setVisibility(View.VISIBLE);

            // Dims and disables the three tab buttons while the download runs; the handler undoes
            // both for every message, success or failure.
            btnPopupLiveStats.setAlpha(0.5F);
            btnPopupLiveLineup.setAlpha(0.5F);
            btnPopupLiveGroup.setAlpha(0.5F);

            btnPopupLiveStats.setEnabled(false);
            btnPopupLiveLineup.setEnabled(false);
            btnPopupLiveGroup.setEnabled(false);

            // An unattached TextView carries the downloaded text from the worker thread to the
            // handler, which reads it back through getText.
            TextView content = new TextView(activity);

            // Bound to the main looper so every view change happens on the UI thread. Message 0
            // means the text was stored; message 1 means the download threw.
            final Handler handler = new Handler(activity.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        btnRefresh.setVisibility(View.VISIBLE);
                        pbLineup.setVisibility(View.GONE);

                        btnPopupLiveStats.setAlpha(1F);
                        btnPopupLiveLineup.setAlpha(1F);
                        btnPopupLiveGroup.setAlpha(1F);

                        btnPopupLiveStats.setEnabled(true);
                        btnPopupLiveLineup.setEnabled(true);
                        btnPopupLiveGroup.setEnabled(true);

                        // Only a successful download is parsed; for message 1 nothing changes
                        // beyond the restored controls.
                        if (msg.what == 0) {
                            String details = content.getText().toString();

                            Gson gson;
                            gson = new Gson();

                            Type matchDetailsType = new TypeToken<MatchDetails>() {
                            }.getType();
                            MatchDetails matchDetails = gson.fromJson(details, matchDetailsType);
                            // Gson yields null for empty input, so an empty response becomes an
                            // empty MatchDetails, which is rendered as the no-info row plus the
                            // ad.
                            if (null == matchDetails) {
                                matchDetails = new MatchDetails();
                            }

                            // Clearing the popup first detaches llLiveMatchInfoGoals from any
                            // earlier refresh, since adding a view that still has a parent would
                            // throw.
                            llPopupLive.removeAllViews();

                            llPopupLive.addView(llLiveMatchInfoGoals);

                            fillMatchDetails(activity, llLiveMatchInfoGoals, llNativeLarge, matchDetails);

                            // Called only after the views are filled, so the listener sees the
                            // same object the rows were built from, including any new
                            // potentialNativeAdKey.
                            matchDetailsListener.onMatchDetailsReceived(matchDetails);
                        }
                    } catch (Exception e) {
                        Globals.log(e);
                    }
                }
            };

            new Thread() {
                public void run() {
                    try {
                        // Runs off the main thread because the server call blocks; any exception,
                        // including one from setText, is reported as message 1.
                        String details = downloader.getFromServer(activity, "140", "&idl=" + id_schedule);

                        content.setText(details);

                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }.start();
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * Rebuilds linLayout from the event list. Rows hidden by the card or substitution filters are
     * skipped but still counted in itemsCnt, so the ad position and the no-info check follow the
     * raw event count, not the number of visible rows.
     */
    private void fillMatchDetails(Activity activity, LinearLayout linLayout,
                                  LinearLayout llNativeLarge, MatchDetails matchDetails) {
        LayoutInflater inflater;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Also removes llNativeLarge if an earlier call added it, so it can be added again below
        // without already having a parent.
        linLayout.removeAllViews();

        int itemsCnt = 0;
        boolean nativeDrawn = false;

        if (null != matchDetails.getLiveMatchInfoExtras() &&
                !matchDetails.getLiveMatchInfoExtras().isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

            // Both filters default to shown when the preferences have never been written.
            boolean showCards = prefs.getBoolean(GUIMatchDetailsHelper.FILTER_CARDS, true);
            boolean showSubs = prefs.getBoolean(GUIMatchDetailsHelper.FILTER_SUBS, true);

            for (int i = 0; i < matchDetails.getLiveMatchInfoExtras().size(); i++) {
                @SuppressLint("InflateParams") LinearLayout llExtraInfo = (LinearLayout) inflater.inflate(R.layout.popup_live_match_details_item, null);

                LiveMatchInfoExtra liveMatchInfoExtra = matchDetails.getLiveMatchInfoExtras().get(i);

                String playerName = liveMatchInfoExtra.getPlayerName();

                TextView tvTitleHome = llExtraInfo.findViewById(R.id.tvTitleHome);
                TextView tvTitleAway = llExtraInfo.findViewById(R.id.tvTitleAway);

                // eventBelongTo "1" puts the event on the home side; every other value, not only
                // "2", goes to the away side.
                if (liveMatchInfoExtra.getEventBelongTo().equals("1"))
                    tvTitleHome.setText(playerName);
                else
                    tvTitleAway.setText(playerName);

                TextView tvMinute = llExtraInfo.findViewById(R.id.tvMinute);
                // Appends a minute mark, so a value of 67 shows as 67'.
                tvMinute.setText(String.format("%s'", liveMatchInfoExtra.getMinuteAndExtra()));

                String assistName = "";
                String assistNameSuffix = "";

                // Checked in order, stopping at the first match: types 8 and 12 get the penalty
                // text, 9 and 11 the missed-penalty text, 10 the own-goal text, 20 its reason when
                // non-empty, and 33 its VAR reason. Only when none match is the assist name used,
                // so a type 20 event with an empty reason falls through to its assist name.
                if (liveMatchInfoExtra.getIdEventType().equals("8") ||
                        liveMatchInfoExtra.getIdEventType().equals("12"))
                    assistNameSuffix = (" (" + activity.getText(R.string.txtPenalty) + ")");
                else if (liveMatchInfoExtra.getIdEventType().equals("9") ||
                        liveMatchInfoExtra.getIdEventType().equals("11"))
                    assistNameSuffix = (" (" + activity.getText(R.string.txtMissedPenalty) + ")");
                else if (liveMatchInfoExtra.getIdEventType().equals("10"))
                    assistNameSuffix = (" " + activity.getText(R.string.txtOwngoal));
                else if (liveMatchInfoExtra.getIdEventType().equals("20") &&
                        !liveMatchInfoExtra.getSubsOutReason(activity).isEmpty())
                    assistNameSuffix = (" (" + liveMatchInfoExtra.getSubsOutReason(activity) + ")");
                else if (liveMatchInfoExtra.getIdEventType().equals("33"))
                    assistNameSuffix = (" (" + liveMatchInfoExtra.getVarReason(activity) + ")");
                else if (!liveMatchInfoExtra.getAssistName().isEmpty())
                    assistName = (" (" + liveMatchInfoExtra.getAssistName() + ")");

                // The chain above never sets both strings, so this just moves the suffix into the
                // one string that is shown.
                if (!assistNameSuffix.isEmpty())
                    assistName = assistNameSuffix;

                // The extra-info views are made visible only when there is text, and only on the
                // event's own side.
                if (!assistName.isEmpty()) {
                    TextView tvExtraInfoHome = llExtraInfo.findViewById(R.id.tvExtraInfoHome);
                    TextView tvExtraInfoAway = llExtraInfo.findViewById(R.id.tvExtraInfoAway);

                    if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                        tvExtraInfoHome.setVisibility(View.VISIBLE);
                        tvExtraInfoHome.setText(assistName);
                    } else {
                        tvExtraInfoAway.setVisibility(View.VISIBLE);
                        tvExtraInfoAway.setText(assistName);
                    }
                }

                AppCompatImageView ivLeft = llExtraInfo.findViewById(R.id.ivLeft);
                AppCompatImageView ivRight = llExtraInfo.findViewById(R.id.ivRight);

                // Stays null for goals and other types without a dedicated icon; the block below
                // then substitutes a tinted ball.
                Drawable drawable = null;

                String idEventType = liveMatchInfoExtra.getIdEventType();

                // Cards and missed penalties use one icon on either side. Type 32 uses subs_in
                // icons tinted colorMyGreen and type 20 uses subs_out icons tinted colorMyRed,
                // with the conversely variants for side "2"; a substitution with any other side
                // value gets the ball.
                if (idEventType.equals("14"))
                    drawable = ContextCompat.getDrawable(activity, R.drawable.card_yellow_new);
                else if (idEventType.equals("9") || idEventType.equals("11"))
                    drawable = ContextCompat.getDrawable(activity, R.drawable.missed_penalty_new);
                else if (idEventType.equals("15"))
                    drawable = ContextCompat.getDrawable(activity, R.drawable.card_yellow_second_new);
                else if (idEventType.equals("16"))
                    drawable = ContextCompat.getDrawable(activity, R.drawable.card_red_new);
                else if (idEventType.equals("32") && liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_in_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (idEventType.equals("20") && liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_out_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else if (idEventType.equals("32") && liveMatchInfoExtra.getEventBelongTo().equals("2")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_in_conversely_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyGreen));
                } else if (idEventType.equals("20") && liveMatchInfoExtra.getEventBelongTo().equals("2")) {
                    drawable = ContextCompat.getDrawable(activity, R.drawable.subs_out_conversely_new);
                    drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.colorMyRed));
                } else if (idEventType.equals("33")) {
                    if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                        ivLeft.setVisibility(View.GONE);
                        llExtraInfo.findViewById(R.id.varLeft).setVisibility(View.VISIBLE);
                    } else {
                        ivRight.setVisibility(View.GONE);
                        llExtraInfo.findViewById(R.id.varRight).setVisibility(View.VISIBLE);
                    }
                }

                if (liveMatchInfoExtra.getEventBelongTo().equals("1")) {
                    if (null != drawable) {
                        ivLeft.setImageDrawable(drawable);
                    } else {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);

                        drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));

                        ivLeft.setImageDrawable(drawable);
                    }
                } else {
                    if (null != drawable) {
                        ivRight.setImageDrawable(drawable);
                    } else {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.ic_soccer_ball);

                        drawable.setTint(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_light));

                        ivRight.setImageDrawable(drawable);
                    }
                }

                // Types outside the card and substitution sets count as other and are always
                // shown, whatever the filters say.
                boolean isCard = idEventType.equals("14") || idEventType.equals("15") || idEventType.equals("16");
                boolean isSubs = idEventType.equals("20") || idEventType.equals("32");
                boolean isOther = !isCard && !isSubs;

                // The native ad goes after the second event
                if (itemsCnt == 2) {
                    // With itemsCnt at 2 the list holds at least three events, so the separator
                    // argument is always true here; with five events, for example, the ad sits
                    // just before the third event's row. A container that already has children is
                    // reused without requesting another ad, and the key is replaced only when a
                    // new one is requested.
                    if (llNativeLarge.getChildCount() == 0)
                        matchDetails.potentialNativeAdKey =
                                addNative(activity, llNativeLarge,
                                        matchDetails.getLiveMatchInfoExtras().size() > 2);

                    linLayout.addView(llNativeLarge);
                    nativeDrawn = true;
                }

                if (isCard && showCards)
                    linLayout.addView(llExtraInfo);
                else if (isSubs && showSubs)
                    linLayout.addView(llExtraInfo);
                else if (isOther)
                    linLayout.addView(llExtraInfo);

                itemsCnt++;
            }
        }

        // Zero only when the list was null or empty, because filtered rows are counted too.
        if (itemsCnt == 0) {
            @SuppressLint("InflateParams") LinearLayout llNoInfo = (LinearLayout) inflater.inflate(R.layout.popup_no_info, null);
            linLayout.addView(llNoInfo);
        }

        // With fewer than three events the ad was not placed inside the list, so it goes at the
        // end without a trailing spacer.
        if (!nativeDrawn) {
            if (llNativeLarge.getChildCount() == 0)
                matchDetails.potentialNativeAdKey =
                        addNative(activity, llNativeLarge, false);

            linLayout.addView(llNativeLarge);
        }
    }

    /**
     * Returns -1 when no ad is requested: for Globals.IsPro, when the container is already tagged,
     * or when an exception occurs before NativePopup.addNativeAd returns. Otherwise returns that
     * call's key.
     */
    private Long addNative(Activity activity, LinearLayout llNativeLarge, boolean separator) {
        Long popupAdKey = -1L;

        if (Globals.IsPro)
            return popupAdKey;

        try {
            if (llNativeLarge.getTag() != null &&
                    llNativeLarge.getTag().equals("HAS_NATIVE_AD"))
                return popupAdKey;

            Resources resources = activity.getResources();
            int dimension = resources.
                    getDimensionPixelSize(R.dimen.ElementMarginTriple);

            // A spacer always comes before the ad; a second one follows it only when event rows
            // come after it.
            GUIGeneralHelper.addSpacer(activity, llNativeLarge, dimension);

            popupAdKey = NativePopup.addNativeAd(activity, llNativeLarge, false);

            if (separator) {
                GUIGeneralHelper.addSpacer(activity, llNativeLarge, dimension);
            }

            // The tag is set last, so a failure earlier leaves the container untagged and a later
            // call can try again.
            llNativeLarge.setTag("HAS_NATIVE_AD");
        } catch (Exception e) {
            Globals.log(e);
        }

        return popupAdKey;
    }
}
