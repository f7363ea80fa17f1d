package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Round spinner of the European pages. With useShortText the closed spinner shows the round
 * words abbreviated (narrow navigation bars); the drop-down list always shows the full labels.
 */
public class CLELSpinnerAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final boolean useShortText;

    public CLELSpinnerAdapter(Activity activity, List<String> list, boolean useShortText) {
        super(activity, R.layout.clel_spinner_item, R.id.tvCLELSpinnerText, list);
        this.activity = activity;
        this.useShortText = useShortText;
        setDropDownViewResource(R.layout.clel_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        try {
            if (useShortText) {
                String text = getItem(position);
                text = text.replace(activity.getString(R.string.spinnerRoundQualification), activity.getString(R.string.ui_spinner_qualification_short))
                        .replace(activity.getString(R.string.spinnerRound), activity.getString(R.string.ui_spinner_round_short));
                ((TextView) view.findViewById(R.id.tvCLELSpinnerText)).setText(text);
            }
        } catch (Exception e) {
            Globals.log(e);
        }
        return view;
    }
}
