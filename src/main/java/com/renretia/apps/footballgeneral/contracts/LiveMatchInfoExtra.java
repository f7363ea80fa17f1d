package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;

import com.renretia.apps.footballgeneral.R;

/**
 * One event of a match. Event types: 7 goal, 8 penalty goal, 9 missed penalty, 10 own goal,
 * 14 yellow card, 15 second yellow card, 16 red card, 20 player off, 32 player on, 33 VAR.
 */
public class LiveMatchInfoExtra {
    public String idEventType;
    /** "1" home side, "2" away side. */
    public String eventBelongTo;
    public String playerName;
    /** The assist, or for a player on the player going off. */
    public String assistName;
    public int minute;
    public int extraMinute;
    /** 1 injury. */
    public int subsOutReason;
    /** 1 goal, 2 penalty, 3 red card. */
    public int varReason;

    public String getIdEventType() {
        // The text getters return "" for missing values so callers can compare without null
        // checks.
        return idEventType == null ? "" : idEventType;
    }

    public String getEventBelongTo() {
        return eventBelongTo == null ? "" : eventBelongTo;
    }

    public String getPlayerName() {
        return playerName == null ? "" : playerName;
    }

    public String getAssistName() {
        return assistName == null ? "" : assistName;
    }

    /** The minute, with the added time after a plus, e.g. "45+2". */
    public String getMinuteAndExtra() {
        // For example, 45 and 2 give "45+2", and 90 with 0 gives "90". Zero or negative added time
        // prints only the minute.
        return extraMinute > 0 ? minute + "+" + extraMinute : String.valueOf(minute);
    }

    public String getSubsOutReason(Context context) {
        // Only reason 1 has a text. Any other value gives "".
        return subsOutReason == 1 ? context.getString(R.string.txtSubsOutInjury) : "";
    }

    public String getVarReason(Context context) {
        switch (varReason) {
            case 1:
                return context.getString(R.string.txtNotificationGoalCancelled);
            case 2:
                return context.getString(R.string.txtPenalty);
            case 3:
                return context.getString(R.string.txtNotificationRedCard);
            default:
                // Reason 0 and any unknown code show the general VAR text.
                return context.getString(R.string.txtVar);
        }
    }
}
