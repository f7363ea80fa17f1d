package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renretia.apps.footballgeneral.contracts.Live;

import java.util.Map;

/**
 * The favourite toggle of a live row. It holds the values given to its constructor and on each
 * click passes them, followed by the clicked view, to GUIContentHelper.onClickLiveFavorite.
 */
public final class LiveFavoriteClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int gameType;
    public final Live match;
    public final AppCompatImageView ivFavorite;
    public final TextView tvHome;
    public final TextView tvAway;
    public final Map<String, Boolean> dictionarySub;

    /**
     * Keeps the references given, so changes the caller makes to the map or views are seen at
     * click time.
     */
    public LiveFavoriteClickListener(Activity activity, int gameType, Live match, AppCompatImageView ivFavorite, TextView tvHome, TextView tvAway, Map<String, Boolean> dictionarySub) {
        this.activity = activity;
        this.gameType = gameType;
        this.match = match;
        this.ivFavorite = ivFavorite;
        this.tvHome = tvHome;
        this.tvAway = tvAway;
        this.dictionarySub = dictionarySub;
    }

    @Override
    public void onClick(View view) {
        GUIContentHelper.onClickLiveFavorite(this.activity, this.gameType, this.match, this.ivFavorite, this.tvHome, this.tvAway, this.dictionarySub, view);
    }
}
