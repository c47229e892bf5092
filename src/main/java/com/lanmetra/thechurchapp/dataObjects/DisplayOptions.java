/*
 * Holds an app's bar visibility flags and its named colour palettes from the feed. parseJson
 * replaces both, ensureColorPalettes makes sure a "theme" palette exists, and validate repairs a
 * theme colour that ColorUtils rejects.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.util.ColorUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import lombok.SneakyThrows;

public class DisplayOptions {
    private static final String DEFAULT_COLOR = "#37474F";
    private final HashMap<String, ColorPalette> palettes = new HashMap<>();
    public boolean showTopBar = true;
    public boolean showBottomBar = true;

    @SneakyThrows
    public void parseJson(String json) {
        JSONObject jObject = new JSONObject(json);
        // Missing flags default to shown, so a feed without them keeps both bars.
        showTopBar = jObject.optBoolean("showTopBar", true);
        showBottomBar = jObject.optBoolean("showBottomBar", true);
        // Palettes from an earlier parse are dropped even when the new body has none.
        palettes.clear();
        JSONObject palettesJson = jObject.optJSONObject("palettes");
        if (palettesJson == null) return;
        for (Iterator<String> names = palettesJson.keys(); names.hasNext(); ) {
            String name = names.next();
            // A palette without "primary" keeps a null colour.
            palettes.put(name, new ColorPalette(palettesJson.getJSONObject(name).optString("primary", null)));
        }
    }

    /** Generates the theme palette from the brand palette when the feed has none. */
    public void ensureColorPalettes() {
        if (palettes.containsKey("theme")) return;
        ColorPalette brand = palettes.get("brand");
        // Example: a valid brand "#123456" gives the theme "#123456"; no brand, or an invalid
        // brand colour, gives DEFAULT_COLOR.
        palettes.put("theme", new ColorPalette(brand != null && ColorUtils.isValidColor(brand.primary) ? brand.primary : DEFAULT_COLOR));
    }

    /** A theme colour that is not a valid colour falls back to the default. */
    public void validate() {
        ColorPalette theme = palettes.get("theme");
        if (theme != null && !ColorUtils.isValidColor(theme.primary)) theme.primary = DEFAULT_COLOR;
    }

    public ColorPalette getPalette(String name) {
        return palettes.get(name);
    }
}
