/*
 * Picks a Roboto Condensed typeface from FontCache that matches the style of the given typeface:
 * bold, bold italic or italic. A null or plain style falls back to Regular. Any exception returns
 * null.
 */
package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.graphics.Typeface;

public class RobotoCreator
{
  public Typeface createFont(Context context, Typeface tf)
  {
    try
    {
      Typeface f = null;
      if (tf != null)
      {
        if (tf.getStyle() == Typeface.BOLD)
        {
          f = FontCache.get(context, "RobotoCondensed-Bold.ttf");
        }
        else if (tf.getStyle() == Typeface.BOLD_ITALIC)
        {
          f = FontCache.get(context, "RobotoCondensed-BoldItalic.ttf");
        }

        // This is a separate if, not an else branch, but styles are single values, so at most one
        // branch matches.
        if (tf.getStyle() == Typeface.ITALIC)
        {
          f = FontCache.get(context, "RobotoCondensed-Italic.ttf");
        }
      }

      if (f == null)
      {
        f = FontCache.get(context, "RobotoCondensed-Regular.ttf");
      }

      return f;
    }
    catch (Exception ex)
    {
      return null;
    }
  }
}
