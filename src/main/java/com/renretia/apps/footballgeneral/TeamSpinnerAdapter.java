/*
 * Supplies both the closed spinner view and its drop-down rows from one shared routine. Each row
 * gets the item's team name and, when logos are turned on and the item has a guid, its logo.
 * Errors are logged, and the row is returned as far as it was filled.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Spinner adapter for the team tab: every row, closed or dropped down, shows the team logo and
 * name.
 */
public class TeamSpinnerAdapter extends ArrayAdapter<TeamSpinnerItem> {
    private final Activity activity;

    public TeamSpinnerAdapter(Activity activity, List<TeamSpinnerItem> items) {
        super(activity, R.layout.team_spinner_item, items);
        this.activity = activity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getTeamView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return getTeamView(position, convertView, parent);
    }

    /**
     * Reuses convertView when the spinner offers one, inflating the fixed item layout only for new
     * rows.
     */
    private View getTeamView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            if (row == null)
                row = activity.getLayoutInflater().inflate(R.layout.team_spinner_item, parent, false);
            TeamSpinnerItem item = getItem(position);
            ((TextView) row.findViewById(R.id.tvTeamSpinnerName)).setText(item.team_name);
            ImageView iv = row.findViewById(R.id.ivTeamSpinnerLogo);
            // Teams without a logo guid, or with logos turned off, show no image.
            if (Globals.getSettingsOnline(activity).showTeamLogos() && item.logo_id != null && !item.logo_id.isEmpty()) {
                // Set back to visible explicitly, because a reused row may have hidden its logo
                // for an earlier item.
                iv.setVisibility(View.VISIBLE);
                Team.setTeamLogo(activity, iv, item.logo_id);
            } else {
                iv.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return row;
    }
}
