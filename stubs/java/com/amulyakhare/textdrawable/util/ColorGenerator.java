// Replacement for the TextDrawable library's ColorGenerator: a key always gets the same colour of the list.
package com.amulyakhare.textdrawable.util;

import java.util.List;

public class ColorGenerator {
    private final List<Integer> colors;

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public static ColorGenerator create(List<Integer> colorList) {
        return new ColorGenerator(colorList);
    }

    public int getColor(Object key) {
        return colors.get((key.hashCode() & 0x7fffffff) % colors.size());
    }
}
