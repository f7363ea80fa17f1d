/*
 * Loads the image for the given id into an ImageView with Picasso, using a URL built from the id
 * through Globals.serverUrl; exceptions are logged.
 */
package com.renretia.apps.footballgeneral;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class TV {

    public static void setTvLogo(ImageView iv, String id) {

        try {
            String url = Globals.serverUrl("http://images.vendor.example/TVDarkTheme/tv_logo_" + id + ".png");
            Picasso.get().load(url).into(iv);
        }
        catch (Exception e) {
            Globals.log(e);
        }
    }
}
