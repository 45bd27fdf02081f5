package com.pelviza.gps.adc.activity.util;

import com.joanzapata.iconify.Icon;

/**
 * The app's icons, as FontAwesome 4 code points in the font FontDescriptor names. Iconify keys
 * are the names with "-" for "_", e.g. "ic-add".
 */
public enum FontIcons implements Icon {
    ic_add('\uf067'),
    ic_calendar('\uf073'),
    ic_collapse('\uf077'),
    ic_customer('\uf007'),
    ic_customer_code('\uf02a'),
    ic_direction('\uf124'),
    ic_done('\uf00c'),
    ic_expand('\uf078'),
    ic_location('\uf041'),
    ic_note('\uf249'),
    ic_order('\uf07a'),
    ic_password('\uf023'),
    ic_phone('\uf095'),
    ic_photo('\uf030'),
    ic_search('\uf002'),
    ic_ship('\uf0d1'),
    ic_sort('\uf0dc'),
    ic_start('\uf04b'),
    ic_stop('\uf04d'),
    ic_subtract('\uf068'),
    ic_sync('\uf021'),
    ic_trash('\uf1f8'),
    ic_undo('\uf0e2'),
    ic_video('\uf03d');

    char character;

    FontIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
