/*
 * Loads group standings for a match popup on a background thread and draws them into a layout.
 * getMatchGroup disables the popup's tab buttons, shows a progress bar and downloads JSON with
 * request "141" and the group tournament ids. It then hands the result to the main thread through
 * a Handler, where message 0 means success. fillStandings parses the JSON into groups and draws
 * one standings block per group. A single group also gets its explanation and its match list from
 * fillLivesForGroup, while several groups get one combined explanation after all blocks.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renretia.apps.footballgeneral.contracts.GroupStanding;
import com.renretia.apps.footballgeneral.contracts.GroupStandingWithNameAndLive;
import com.renretia.apps.footballgeneral.contracts.LastFiveMatch;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PopupMatchDetails;
import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;
import java.util.List;

public class GUIMatchDetailsGroupHelper {
	public void getMatchGroup(Activity activity, Downloader downloader, String groupTournamentIds,
							  LinearLayout llPopupLive, LinearLayout llGroupContent,
							  ProgressBar pbLineup, View btnRefresh,
							  View btnPopupLiveGoals, View btnPopupLiveStats, View btnPopupLiveLineup) {
		try {
			// Busy state: the tab buttons are dimmed and disabled until the handler restores them,
			// which it does on both success and failure.
			btnRefresh.setVisibility(View.GONE);
			pbLineup.setVisibility(View.VISIBLE);

			btnPopupLiveGoals.setAlpha(0.5f);
			btnPopupLiveStats.setAlpha(0.5f);
			btnPopupLiveLineup.setAlpha(0.5f);
			btnPopupLiveGoals.setEnabled(false);
			btnPopupLiveStats.setEnabled(false);
			btnPopupLiveLineup.setEnabled(false);

			// Never added to the layout; it only carries the downloaded text from the worker
			// thread to the handler.
			TextView content = new TextView(activity);
			// Bound to the main looper, so handleMessage runs on the UI thread where the views may
			// be changed.
			final Handler handler = new Handler(activity.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						btnRefresh.setVisibility(View.VISIBLE);
						pbLineup.setVisibility(View.GONE);

						btnPopupLiveGoals.setAlpha(1.0f);
						btnPopupLiveStats.setAlpha(1.0f);
						btnPopupLiveLineup.setAlpha(1.0f);
						btnPopupLiveGoals.setEnabled(true);
						btnPopupLiveStats.setEnabled(true);
						btnPopupLiveLineup.setEnabled(true);

						// Only message 0 redraws; on failure (1) the busy state is undone and the
						// popup keeps its previous content.
						if (msg.what == 0) {
							final String json = content.getText().toString();

							fillStandings(activity, json, llGroupContent);

							// removeAllViews also detaches llGroupContent if it was already shown
							// here, which addView needs, because adding a view that still has a
							// parent throws.
							llPopupLive.removeAllViews();
							llPopupLive.addView(llGroupContent);
						}
					} catch (Exception ex) {
						Globals.log(ex);
					}
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {
						// Any exception from the download or the setText sends message 1 instead
						// of 0.
						String json = downloader.getFromServer(activity, "141", "&gs=" + groupTournamentIds);
						content.setText(json);
						handler.sendEmptyMessage(0);
					} catch (Exception ex) {
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
	/**
	 * Clears llStanding and fills it from the JSON list of groups; a null or empty list shows the
	 * no-info layout, with top and bottom padding from ElementMarginDouble.
	 */
	private void fillStandings(final Activity activity, String json, LinearLayout llStanding) {
		try {
			List<GroupStandingWithNameAndLive> mStandings = new Gson().fromJson(json, new TypeToken<ArrayList<GroupStandingWithNameAndLive>>(){}.getType());

			llStanding.removeAllViews();

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Gson returns null for empty JSON input, so both null and an empty list lead here.
			if (mStandings == null || mStandings.size() == 0) {
				LinearLayout llPopupNoInfo = (LinearLayout) inflater.inflate(R.layout.popup_no_info, null);

				llStanding.addView(llPopupNoInfo);

				int paddingTopBottom = activity.getResources().getDimensionPixelSize(R.dimen.ElementMarginDouble);
				llPopupNoInfo.setPadding(llPopupNoInfo.getPaddingLeft(),
						paddingTopBottom,
						llPopupNoInfo.getPaddingRight(),
						paddingTopBottom);
				return;
			}

			// One listener is shared by all standings rows and casts each row's tag to Standings;
			// a tag of another type throws ClassCastException, which is logged.
			View.OnClickListener onClickListener = v -> {
				try {
					StandingsHelper.showStandingsPopupBS(activity, (Standings)v.getTag());
				} catch (Exception ex) {
					Globals.log(ex);
				}
			};

			final int elementMargin = activity.getResources().getDimensionPixelSize(R.dimen.ElementMargin);
			for (int i = 0; i < mStandings.size(); i++) {
				GroupStanding groupStanding = mStandings.get(i).getGroupStanding();
				final View vStanding = activity.getLayoutInflater().inflate(R.layout.standings_group, null);
				GUIContentHelper.getStandingFill(activity, onClickListener, vStanding, groupStanding.getStandings(), false, null);
				((TextView)vStanding.findViewById(R.id.teamname)).setText(groupStanding.getGroupName(activity));
				llStanding.addView(vStanding);
				GUIGeneralHelper.addSpacer(activity, llStanding, elementMargin);

				// With exactly one group, its explanation and its matches are drawn inline under
				// its block, with a spacer before the match list.
				if (mStandings.size() == 1) {
					LinearLayout llStandingInfoExplanation = new LinearLayout(activity);
					llStandingInfoExplanation.setOrientation(LinearLayout.VERTICAL);
					GUIContentHelper.fillStandingInfoExplanation(activity, groupStanding, llStandingInfoExplanation, false);
					llStanding.addView(llStandingInfoExplanation);

					LinearLayout llGroupMatches = new LinearLayout(activity);
					llGroupMatches.setOrientation(LinearLayout.VERTICAL);
					llGroupMatches.setBackgroundResource(R.drawable.rounded_list_background);
					llGroupMatches.setPadding(0, elementMargin, 0, elementMargin);
					GUIGeneralHelper.addSpacer(activity, llStanding, elementMargin);
					fillLivesForGroup(activity, inflater, llGroupMatches, mStandings.get(i).getLives());
					llStanding.addView(llGroupMatches);
				}
			}

			// With several groups, one explanation is built from all of them and placed after
			// every block.
			if (mStandings.size() > 1) {
				List<GroupStanding> standings = new ArrayList<>();
				for (int i = 0; i < mStandings.size(); i++)
					standings.add(mStandings.get(i).getGroupStanding());

				LinearLayout llStandingInfoExplanation = new LinearLayout(activity);
				llStandingInfoExplanation.setOrientation(LinearLayout.VERTICAL);
				GUIContentHelper.fillStandingInfoExplanation(activity, standings, llStandingInfoExplanation, false);
				llStanding.addView(llStandingInfoExplanation);
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
	/**
	 * Adds one clickable row per Live, taking display values from LastFiveMatch, with dividers
	 * only between rows. For example, 3 matches give 3 rows and 2 dividers. A null list throws
	 * inside the try, which is logged, and no rows are added.
	 */
	private void fillLivesForGroup(Activity activity, LayoutInflater inflater, LinearLayout llLives, List<Live> mLives) {
		try {
			for (int i=0; i<mLives.size(); i++) {
				Live live = mLives.get(i);
				LastFiveMatch lastFiveMatch = new LastFiveMatch(activity, live);

				LinearLayout vLive = (LinearLayout) inflater.inflate(R.layout.popup_standings_with_players_team_info_last_five_match, null);

				// A space is appended, and then the first character is upper-cased.
				String time = Globals.convertUtcMatchTimeToPhoneTimeZone_Long(lastFiveMatch.getMatchStart()) + " ";
				time = Globals.firstCharToUpper(time);
				((TextView)vLive.findViewById(R.id.tvMatchTime)).setText(time);

				((TextView)vLive.findViewById(R.id.tvTournamentName)).setText(lastFiveMatch.getTournamentName());

				AppCompatImageView ivTeamLogoHome = (AppCompatImageView) vLive.findViewById(R.id.ivTeamLogoHome);
				AppCompatImageView ivTeamLogoAway = (AppCompatImageView) vLive.findViewById(R.id.ivTeamLogoAway);
				// Logos are loaded only when the online settings allow them; otherwise both image
				// views are hidden.
				if (Globals.getSettingsOnline(activity).showTeamLogos()) {
					Team.setTeamLogo(activity, ivTeamLogoHome, lastFiveMatch.getTeamLogoHome());
					Team.setTeamLogo(activity, ivTeamLogoAway, lastFiveMatch.getTeamLogoAway());
				} else {
					ivTeamLogoHome.setVisibility(View.GONE);
					ivTeamLogoAway.setVisibility(View.GONE);
				}

				((TextView)vLive.findViewById(R.id.tvTeamNameHome)).setText(lastFiveMatch.getTeamNameHome());
				((TextView)vLive.findViewById(R.id.tvTeamNameAway)).setText(lastFiveMatch.getTeamNameAway());

				((TextView)vLive.findViewById(R.id.tvScoreHome)).setText(lastFiveMatch.getScoreHome());
				((TextView)vLive.findViewById(R.id.tvScoreAway)).setText(lastFiveMatch.getScoreAway());

				vLive.setBackgroundResource(R.drawable.ripple_list_middle_accent);
				// A tap opens the match details popup for this row's Live; the lambda captures
				// live from the current loop step.
				vLive.setOnClickListener(v -> {
					try {
						GUIMatchDetailsHelper matchDetailsHelper = new GUIMatchDetailsHelper();
						PopupMatchDetails popupMatchDetails = new PopupMatchDetails(activity, -1, live, null);
						matchDetailsHelper.showMatchDetails(activity, popupMatchDetails);
					} catch (Exception ex) {
						Globals.log(ex);
					}
				});

				llLives.addView(vLive);

				if (i < mLives.size() - 1) GUIGeneralHelper.addDivider(inflater, llLives, activity);
			}
		} catch (Exception ex) {Globals.log(ex);}
	}
}
