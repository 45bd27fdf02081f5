package com.pelviza.gps.adc.activity.util;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/**
 * Registers FontIcons with Iconify on the FontAwesome font that the android-iconify-fontawesome
 * package ships in the assets.
 */
public class FontDescriptor implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "iconify/android-iconify-fontawesome.ttf";
    }

    @Override
    public Icon[] characters() {
        return FontIcons.values();
    }
}
