/*
 * A named colour set; primary is a colour string that MainActivity passes to Color.parseColor.
 */
package com.lanmetra.thechurchapp.dataObjects;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class ColorPalette {
    public String primary;
}
