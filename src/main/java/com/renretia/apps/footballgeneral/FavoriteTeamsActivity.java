package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user tick the teams whose notifications they want. The choice is stored under
 * MY_FAVORITE as team ids joined by ";"; without a stored choice every active team counts.
 */
public class FavoriteTeamsActivity extends BaseActivity {
    private static final String MY_FAVORITE = "MY_FAVORITE";
    private String[] _teamIds = new String[0];
    private boolean _changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ThemeHelper.setThemeOnActivity(this);
            setContentView(R.layout.activity_favorite_teams);
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
            String[] ids = parseStoredValue(Team.getActiveTeamIds(this));
            if (ids != null)
                _teamIds = ids;
            List<String> names = new ArrayList<>();
            for (String id : _teamIds)
                names.add(Team.getTeamLongNameNew(this, id));
            ListView lv = findViewById(R.id.lvFavoriteTeams);
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
            List<String> stored = Arrays.asList(parseStoredValue(getStoredValue(this)));
            for (int i = 0; i < _teamIds.length; i++)
                lv.setItemChecked(i, stored.contains(_teamIds[i]));
            lv.setOnItemClickListener((parent, view, position, id) -> store(lv));
            findViewById(R.id.btnFavoriteTeamsClose).setOnClickListener(v -> finish());
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    private void store(ListView lv) {
        try {
            StringBuilder sb = new StringBuilder();
            SparseBooleanArray checked = lv.getCheckedItemPositions();
            for (int i = 0; i < _teamIds.length; i++) {
                if (checked.get(i)) {
                    if (sb.length() > 0)
                        sb.append(";");
                    sb.append(_teamIds[i]);
                }
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(MY_FAVORITE, sb.toString()).commit();
            _changed = true;
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The push server gets the new team list once the user leaves the screen.
            if (_changed) {
                _changed = false;
                Notifier.sentToWanida(getApplicationContext(), getStoredValue(this));
            }
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /**
     * The stored favourite team ids, or every active team when nothing is stored yet.
     */
    public static String getStoredValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MY_FAVORITE, Team.getActiveTeamIds(context));
    }

    /**
     * Splits a stored value into team ids, skipping empty parts; null gives an empty array.
     */
    public static String[] parseStoredValue(String value) {
        List<String> result = new ArrayList<>();
        if (value != null) {
            for (String id : value.split(";")) {
                if (!id.trim().isEmpty())
                    result.add(id.trim());
            }
        }
        return result.toArray(new String[0]);
    }
}
