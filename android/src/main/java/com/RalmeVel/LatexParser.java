/*
 * Turns inline base64 PNG images in the HTML into drawables and spans sized from their inline
 * style. getDrawable decodes the image and sets its bounds from the style's width and height,
 * scaled by the content scale and screen density, while getImageSpan reads vertical-align from the
 * same style to offset the span. Any other source gives no drawable and a plain ImageSpan.
 */
package com.RalmeVel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class LatexParser implements Html.ImageGetter {
    Context context;
    Double scale;
    public LatexParser(Context c, Double scale) {
        this.context = c;
        this.scale = scale;
    }

    @Override
    public Drawable getDrawable(String source, Attributes attributes) {
        if (source.startsWith("data:image/png;base64,")) {
            float density = this.context.getResources().getDisplayMetrics().density;

            Map<String, Integer> map = new HashMap<>();
            String styles = attributes.getValue("", "style");
            // Each declaration such as "width: 20px" has px removed and is split at the colon, so
            // the map gets width 20; with no style attribute the map stays empty.
            String[] declarations = styles == null ? new String[0] : styles.split(";");
            for (String attr : declarations) {
                attr = attr.replace("px", "").trim();
                String[] s = attr.split(":");
                map.put(s[0].trim(), Integer.valueOf(s[1].trim()));
            }
            // Drops the 22-character "data:image/png;base64," prefix so only the base64 payload is
            // decoded.
            source = source.substring(22);
            byte[] imageAsBytes = Base64.decode(source, Base64.DEFAULT);
            Bitmap bitmapImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            // A missing width or height takes the image's own size in pixels.
            int intHeight = map.containsKey("height") ? map.get("height") : bitmapImage.getHeight();
            int intWidth = map.containsKey("width") ? map.get("width") : bitmapImage.getWidth();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmapImage);
            // Bounds are in device pixels: width 20 with scale 1.5 and density 2 gives 20 × 1.5 ×
            // 2 = 60, truncated to an int.
            bitmapDrawable.setBounds(0, 0, (int) (scale * density * intWidth), (int) (scale * density * intHeight));
            return bitmapDrawable;
        }
        return null;
    }

    @Override
    public ImageSpan getImageSpan(Drawable drawable, String source, Attributes attributes) {
        if (source.startsWith("data:image/png;base64,")) {
            float density = this.context.getResources().getDisplayMetrics().density;
            Map<String, Integer> map = new HashMap<>();

            String styles = attributes.getValue("", "style");
            String[] declarations = styles == null ? new String[0] : styles.split(";");
            for (String attr : declarations) {
                attr = attr.replace("px", "").trim();
                String[] s = attr.split(":");
                map.put(s[0].trim(), Integer.valueOf(s[1].trim()));
            }
            // The vertical-align value, 0 when absent, becomes the span offset in device pixels.
            // Non-PNG sources get a plain ImageSpan instead.
            int margin = map.containsKey("vertical-align") ? map.get("vertical-align") : 0;
            // With vertical-align 3 and density 2 the offset is 6.
            return new VerticalImageSpan(drawable, (int) (margin * density));
        }
        return new ImageSpan(drawable, source);
    }
}
