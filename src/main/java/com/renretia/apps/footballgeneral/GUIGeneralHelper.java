package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

public class GUIGeneralHelper {

    /** Adds a one-pixel divider line, in the theme's secondary colour, to parent. */
    public static void addDivider(LayoutInflater inflater, ViewGroup parent, Context context) {
        try {
            View divider = new View(inflater.getContext());
            divider.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            divider.setBackgroundColor(getColorFromAttr(context, R.attr.theme6));
            divider.setAlpha(0.35f);
            parent.addView(divider);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /** Adds an empty view of the given height in pixels to parent. */
    public static void addSpacer(Context context, ViewGroup parent, int heightPx) {
        try {
            View spacer = new View(context);
            spacer.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
            parent.addView(spacer);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /** Resolves a colour attribute of the context's theme; 0 when it is not set. */
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, typedValue, true))
            return 0;
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return typedValue.data;
        if (typedValue.resourceId != 0)
            return ContextCompat.getColor(context, typedValue.resourceId);
        return typedValue.data;
    }

    /** The text for a match status id (see contracts.Live); "" for an unknown status. */
    public static String getStatusText(Context context, String statusId) {
        int resId;
        switch (statusId == null ? "" : statusId) {
            case "1": resId = R.string.statusId1; break;
            case "4": resId = R.string.statusId4; break;
            case "5": resId = R.string.statusId5; break;
            case "6": resId = R.string.statusId6; break;
            case "7": resId = R.string.statusId7; break;
            case "8": resId = R.string.statusId8; break;
            case "9": resId = R.string.statusId9; break;
            case "11": resId = R.string.statusId11; break;
            case "13": resId = R.string.statusId13; break;
            case "14": resId = R.string.statusId14; break;
            default: return "";
        }
        return context.getString(resId);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Toggles the match's favourite (notification) mark and shows the new state on the icon. */
    public static void onClickFavorite(Activity activity, int packageId, String matchId, String gameType, ImageView ivFavorite) {
        try {
            boolean favorite = !NotificationFavorites.toggle(activity, packageId, matchId, gameType);
            if (ivFavorite != null)
                ivFavorite.setImageResource(favorite ? R.drawable.favorite_checked : R.drawable.favorite_unchecked);
        } catch (Exception e) {
            Globals.log(e);
        }
    }

    /** Removes parenthesised parts, e.g. "United (W)" becomes "United". */
    public static String trimParenthesesFromTeamName(String name) {
        if (name == null)
            return "";
        return name.replaceAll("\\s*\\([^)]*\\)", "").trim();
    }
}
