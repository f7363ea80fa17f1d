/*
 * Drives the navigation strip of league, cup and European buttons on the live page, and turns a
 * chosen European round into download query parameters. onClickActionOnLivePage shows or hides the
 * strip according to Globals.UseCup. It attaches the shared click listener, restyles the five
 * buttons, highlights the one at pos, relabels the league button and may reveal an extra link
 * button through setupButtonOtherApp. fillSpinnerCLEL fills a spinner with round labels, and
 * getExtrasForDownload reads the selected position back against the matching code array. For that
 * reason each label list and its code array must keep the same order and length (14 for CL, 15
 * otherwise).
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class GUICLELHelper {
	/**
	 * Competition selectors passed as clel. Only CL and EL are compared, so any other value, UECL
	 * included, takes the final else branch in both fillSpinnerCLEL and getExtrasForDownload.
	 */
	public static final int CL = 1;
	public static final int EL = 2;
	public static final int UECL = 3;

	public static void onClickActionOnLivePage(Activity activity, int pos, View.OnClickListener onCupNavButtonClickListener) {
		try {
			View cupNavigation = activity.findViewById(R.id.cupNavigation);

			// With cups disabled the whole strip is hidden and nothing else is set up, including
			// the other-app button.
			if (!Globals.UseCup) {
				cupNavigation.setVisibility(View.GONE);
			} else {
				cupNavigation.setVisibility(View.VISIBLE);

				View btnLiga = activity.findViewById(R.id.btnLiveLiga);
				View btnCup = activity.findViewById(R.id.btnLiveCup);
				View btnEuroCL = activity.findViewById(R.id.btnLiveEuroCL);
				View btnEuroEL = activity.findViewById(R.id.btnLiveEuroEL);
				View btnEuroUECL = activity.findViewById(R.id.btnLiveEuroUECL);

				// A listener is attached only when the button has none, so repeated calls keep the
				// existing listener instead of replacing it.
				if (!btnLiga.hasOnClickListeners()) {
					btnLiga.setOnClickListener(onCupNavButtonClickListener);
				}
				if (!btnCup.hasOnClickListeners()) {
					btnCup.setOnClickListener(onCupNavButtonClickListener);
				}
				if (!btnEuroCL.hasOnClickListeners()) {
					btnEuroCL.setOnClickListener(onCupNavButtonClickListener);
				}
				if (!btnEuroEL.hasOnClickListeners()) {
					btnEuroEL.setOnClickListener(onCupNavButtonClickListener);
				}
				if (!btnEuroUECL.hasOnClickListeners()) {
					btnEuroUECL.setOnClickListener(onCupNavButtonClickListener);
				}

				// All five buttons are first reset to the unselected style, so only the button
				// chosen by pos ends up highlighted; without the reset a button highlighted on an
				// earlier call would stay highlighted.
				btnLiga.setBackgroundResource(R.drawable.rounded_accent_dark);
				btnCup.setBackgroundResource(R.drawable.rounded_accent_dark);
				btnEuroCL.setBackgroundResource(R.drawable.rounded_accent_dark);
				btnEuroEL.setBackgroundResource(R.drawable.rounded_accent_dark);
				btnEuroUECL.setBackgroundResource(R.drawable.rounded_accent_dark);

				((TextView)btnLiga.findViewById(R.id.txtLiveLiga)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
				((TextView)btnCup.findViewById(R.id.txtLiveCup)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
				((TextView)btnEuroCL.findViewById(R.id.txtLiveEuroCL)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
				((TextView)btnEuroEL.findViewById(R.id.txtLiveEuroEL)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));
				((TextView)btnEuroUECL.findViewById(R.id.txtLiveEuroUECL)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.myColorAccent));

				// pos 0 is the league, 1 the cup, and 2 to 4 are CL, EL and UECL in button order;
				// any other pos leaves every button unselected.
				if (pos == 0) {
					btnLiga.setBackgroundResource(R.drawable.rounded_accent);
					((TextView)btnLiga.findViewById(R.id.txtLiveLiga)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
				} else if (pos == 1) {
					btnCup.setBackgroundResource(R.drawable.rounded_accent);
					((TextView)btnCup.findViewById(R.id.txtLiveCup)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
				} else if (pos == 2) {
					btnEuroCL.setBackgroundResource(R.drawable.rounded_accent);
					((TextView)btnEuroCL.findViewById(R.id.txtLiveEuroCL)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
				} else if (pos == 3) {
					btnEuroEL.setBackgroundResource(R.drawable.rounded_accent);
					((TextView)btnEuroEL.findViewById(R.id.txtLiveEuroEL)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
				} else if (pos == 4) {
					btnEuroUECL.setBackgroundResource(R.drawable.rounded_accent);
					((TextView)btnEuroUECL.findViewById(R.id.txtLiveEuroUECL)).setTextColor(GUIGeneralHelper.getColorFromAttr(activity, R.attr.font_color_on_dark));
				}

				// The label comes from the app name: it is upper-cased, every " PRO" is removed,
				// and a few names are mapped to short labels. For example "Premier League Pro"
				// becomes "PREMIER LEAGUE", which matches startsWith and gives "EPL". Names that
				// match none of the branches are shown upper-cased.
				String leagueName = activity.getText(R.string.app_name).toString().toUpperCase().replace(" PRO", "");

				if (leagueName.equalsIgnoreCase("FODBOLD DK")) {
					leagueName = "SUPERLIGA";
				} else if (leagueName.toUpperCase().startsWith("PRIMEIRA LIGA")) {
					leagueName = "LIGA";
				} else if (leagueName.toUpperCase().endsWith(" NL")) {
					leagueName = "EREDIVISIE";
				} else if (leagueName.toUpperCase().startsWith("PREMIER LEAGUE")) {
					leagueName = "EPL";
				} else if (leagueName.toUpperCase().startsWith("PRO LEAGUE BEL")) {
					leagueName = "JUPILER";
				}
				((TextView)btnLiga.findViewById(R.id.txtLiveLiga)).setText(leagueName);

				// This only hides the European buttons; nothing here sets them back to VISIBLE, so
				// when UseEuro is true their visibility is whatever the layout already had.
				if (!Globals.UseEuro) {
					cupNavigation.findViewById(R.id.btnLiveEuroCL).setVisibility(View.GONE);
					cupNavigation.findViewById(R.id.btnLiveEuroEL).setVisibility(View.GONE);
					cupNavigation.findViewById(R.id.btnLiveEuroUECL).setVisibility(View.GONE);
				}

				setupButtonOtherApp(activity, cupNavigation);
			}
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
	/**
	 * Shows an extra button linking to another app, driven by three remote config keys ending in
	 * the tournamentPrefix string. It returns without touching the button when the flag is off,
	 * the text or URL is empty, no package name can be taken from the URL, or that package is
	 * already installed, so the button keeps its current visibility.
	 */
	private static void setupButtonOtherApp(Activity activity, View cupNavigation) {
		try {
			// Reads whatever values remote config currently holds; no fetch or activate is done
			// here.
			FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
			boolean useOthApp = remoteConfig.getBoolean("ButtonOtherUse_" + activity.getString(R.string.tournamentPrefix));
			String txt = remoteConfig.getString("ButtonOtherText_" + activity.getString(R.string.tournamentPrefix));
			String url = remoteConfig.getString("ButtonOtherUrl_" + activity.getString(R.string.tournamentPrefix));

			if (!useOthApp || txt.isEmpty() || url.isEmpty()) {
				return;
			}

			String appId = Utils.getPackageNameFromUrl(url);
			if (appId.isEmpty())
				return;

			if (Utils.isPackageInstalled(activity, appId))
				return;

			View btnOtherApp = cupNavigation.findViewById(R.id.btnOtherApp);
			// A tap opens the URL with ACTION_VIEW; a failure, such as no app able to handle it,
			// is logged instead of crashing.
			btnOtherApp.setOnClickListener(view -> {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					activity.startActivity(i);
				} catch (Exception ex) {
					Globals.log(ex);
				}
			});
			((TextView)cupNavigation.findViewById(R.id.txtOtherApp)).setText(txt);
			btnOtherApp.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}

	/**
	 * Builds the round labels for the chosen competition: 14 for CL, and 15 for EL and any other
	 * value, which get spinnerEightQual as an extra entry at index 10. EL and the else branch
	 * produce identical lists.
	 */
	public static void fillSpinnerCLEL(Activity activity, Spinner spinner, int clel, boolean useShortText) {
		try {
			List<String> list = new ArrayList<>();

			if (clel == CL) {
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 1");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 2");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 3");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " " + activity.getText(R.string.spinnerFinal));
				list.add(activity.getText(R.string.spinnerRound) + " 1");
				list.add(activity.getText(R.string.spinnerRound) + " 2");
				list.add(activity.getText(R.string.spinnerRound) + " 3");
				list.add(activity.getText(R.string.spinnerRound) + " 4");
				list.add(activity.getText(R.string.spinnerRound) + " 5");
				list.add(activity.getText(R.string.spinnerRound) + " 6");
				// CL has no spinnerEightQual entry, so its knockout labels start at index 10,
				// which lines up with "1/8" in getSpinnerExtrasCL.
				list.add(activity.getText(R.string.spinnerEight).toString());
				list.add(activity.getText(R.string.spinnerQuarter).toString());
				list.add(activity.getText(R.string.spinnerSemi).toString());
				list.add(activity.getText(R.string.spinnerFinal).toString());
			} else if (clel == EL) {
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 1");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 2");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 3");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " " + activity.getText(R.string.spinnerFinal));
				list.add(activity.getText(R.string.spinnerRound) + " 1");
				list.add(activity.getText(R.string.spinnerRound) + " 2");
				list.add(activity.getText(R.string.spinnerRound) + " 3");
				list.add(activity.getText(R.string.spinnerRound) + " 4");
				list.add(activity.getText(R.string.spinnerRound) + " 5");
				list.add(activity.getText(R.string.spinnerRound) + " 6");
				list.add(activity.getText(R.string.spinnerEightQual).toString());
				list.add(activity.getText(R.string.spinnerEight).toString());
				list.add(activity.getText(R.string.spinnerQuarter).toString());
				list.add(activity.getText(R.string.spinnerSemi).toString());
				list.add(activity.getText(R.string.spinnerFinal).toString());
			} else {
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 1");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 2");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " 3");
				list.add(activity.getText(R.string.spinnerRoundQualification) + " " + activity.getText(R.string.spinnerFinal));
				list.add(activity.getText(R.string.spinnerRound) + " 1");
				list.add(activity.getText(R.string.spinnerRound) + " 2");
				list.add(activity.getText(R.string.spinnerRound) + " 3");
				list.add(activity.getText(R.string.spinnerRound) + " 4");
				list.add(activity.getText(R.string.spinnerRound) + " 5");
				list.add(activity.getText(R.string.spinnerRound) + " 6");
				list.add(activity.getText(R.string.spinnerEightQual).toString());
				list.add(activity.getText(R.string.spinnerEight).toString());
				list.add(activity.getText(R.string.spinnerQuarter).toString());
				list.add(activity.getText(R.string.spinnerSemi).toString());
				list.add(activity.getText(R.string.spinnerFinal).toString());
			}

			CLELSpinnerAdapter dataAdapter = new CLELSpinnerAdapter(activity, list, useShortText);

			spinner.setAdapter(dataAdapter);
		} catch (Exception ex) {
			Globals.log(ex);
		}
	}
	/**
	 * Each call returns a new array, so a caller that changes it does not affect later calls.
	 */
	public static String[] getSpinnerExtrasCL() {
		return new String[] {"Q-1","Q-2","Q-3","Q-Final","1","2","3","4","5","6","1/8","1/4","1/2","Final"};
	}
	public static String[] getSpinnerExtrasEL() {
		return new String[] {"Q-1","Q-2","Q-3","Q-Final","1","2","3","4","5","6","1/16","1/8","1/4","1/2","Final"};
	}
	public static String[] getSpinnerExtrasUECL() {
		return new String[] {"Q-1","Q-2","Q-3","Q-Final","1","2","3","4","5","6","Q-1/8","1/8","1/4","1/2","Final"};
	}
	/**
	 * Builds the query suffix for the selected round. Entries prefixed with "Q-" select the
	 * qualifying group-type code. For example, EL at position 1 gives "Q-2", which becomes
	 * "&round=2&gt=7". A position beyond the array throws ArrayIndexOutOfBoundsException, and this
	 * method does not catch it.
	 */
	public static String getExtrasForDownload(Spinner spinner, int clel) {
		String extra;
		String gt;

		if (clel == CL) {
			extra = getSpinnerExtrasCL()[spinner.getSelectedItemPosition()];
			gt = extra.startsWith("Q-") ? "8" : "6";
		} else if (clel == EL) {
			extra = getSpinnerExtrasEL()[spinner.getSelectedItemPosition()];
			gt = extra.startsWith("Q-") ? "7" : "5";
		} else {
			extra = getSpinnerExtrasUECL()[spinner.getSelectedItemPosition()];
			gt = extra.startsWith("Q-") ? "21" : "20";
		}

		// Removing "Q-" makes qualifying and main rounds share round values, and gt alone tells
		// them apart. For example, CL at index 13 "Final" gives "&round=Final&gt=6", and UECL at
		// index 10 "Q-1/8" gives "&round=1/8&gt=21".
		return "&round=" + extra.replace("Q-", "") + "&gt=" + gt;
	}
}
