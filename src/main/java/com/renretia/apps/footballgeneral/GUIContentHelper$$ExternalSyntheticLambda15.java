package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.renretia.apps.footballgeneral.contracts.Live;

import java.util.Map;

/**
 * A click listener that holds the values given to its constructor. On each click it passes them in
 * order, followed by the clicked view, to GUIContentHelper._lambda$getLiveFill$6.
 */
public final /* synthetic */ class GUIContentHelper$$ExternalSyntheticLambda15 implements View.OnClickListener {
    public final /* synthetic */ Activity f$0;
    public final /* synthetic */ int f$1;
    public final /* synthetic */ Live f$2;
    public final /* synthetic */ AppCompatImageView f$3;
    public final /* synthetic */ TextView f$4;
    public final /* synthetic */ TextView f$5;
    public final /* synthetic */ Map f$6;

    public /* synthetic */ GUIContentHelper$$ExternalSyntheticLambda15(Activity activity, int i, Live live, AppCompatImageView appCompatImageView, TextView textView, TextView textView2, Map map) {
        this.f$0 = activity;
        this.f$1 = i;
        this.f$2 = live;
        this.f$3 = appCompatImageView;
        this.f$4 = textView;
        this.f$5 = textView2;
        this.f$6 = map;
    }

    @Override
    public final void onClick(View view) {
        // The argument order must match the parameter order of the target method exactly.
        GUIContentHelper._lambda$getLiveFill$6(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, view);
    }
}
