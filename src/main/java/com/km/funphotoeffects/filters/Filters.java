/*
 * Declares the set of filter types and two arrays that list them. FILTER_TYPES holds the constants
 * in declaration order, and FILTER_NAMES holds each constant's name string at the same index, so
 * FILTER_NAMES[i] equals FILTER_TYPES[i].name() for all 68 entries. Adding a filter takes a new
 * constant, an entry at the same position in both arrays, and a branch in
 * FilterBitmapLoader.applyFilter, which otherwise returns null for it.
 */
package com.km.funphotoeffects.filters;

public class Filters {

    /**
     * FilterBitmapLoader uses these constants as cache keys and compares them with each
     * ImageView's tag, so a view's tag must be one of them.
     */
    public enum FilterType {
        Original,
        Sepia,
        Saturate,
        Contrast,
        Sharpen,
        Blur,
        Gama,
        Posterize,
        Invert,
        Alpha,
        Brighten,
        BoostRed,
        Adjust,
        Slumber,
        Perpeta,
        Greenish,
        Expose,
        EarlyBird,
        Lomo,
        Bluegreen,
        Sepia2,
        Pop1,
        Pop2,
        RedScale,
        Anna1,
        Anna2,
        EarlyBird2,
        Gray,
        Toster,

        /**
         * The 39 numbered constants map one-to-one onto FilterEffects.dxEffect1 through dxEffect39
         * in applyFilter.
         */
        DXeffect1,
        DXeffect2,
        DXeffect3,
        DXeffect4,
        DXeffect5,
        DXeffect6,
        DXeffect7,
        DXeffect8,
        DXeffect9,
        DXeffect10,
        DXeffect11,
        DXeffect12,
        DXeffect13,
        DXeffect14,
        DXeffect15,
        DXeffect16,
        DXeffect17,
        DXeffect18,
        DXeffect19,
        DXeffect20,
        DXeffect21,
        DXeffect22,
        DXeffect23,
        DXeffect24,
        DXeffect25,
        DXeffect26,
        DXeffect27,
        DXeffect28,
        DXeffect29,
        DXeffect30,
        DXeffect31,
        DXeffect32,
        DXeffect33,
        DXeffect34,
        DXeffect35,
        DXeffect36,
        DXeffect37,
        DXeffect38,
        DXeffect39,
    }

    /**
     * Final reference, filled in the static block below. Its order matches the enum, so
     * FILTER_TYPES[i] is FilterType.values()[i]: Original at 0, Toster at 28, DXeffect1 at 29.
     */
    public static final FilterType[] FILTER_TYPES;


    /**
     * Label strings in the same order as FILTER_TYPES. The two arrays are read through a shared
     * index, so reordering one without the other pairs names with the wrong filters.
     */
    public static String[] FILTER_NAMES = {
            "Original", "Sepia", "Saturate", "Contrast", "Sharpen", "Blur", "Gama", "Posterize",
            "Invert", "Alpha", "Brighten", "BoostRed", "Adjust", "Slumber", "Perpeta", "Greenish", "Expose",
            "EarlyBird", "Lomo", "Bluegreen", "Sepia2", "Pop1", "Pop2", "RedScale", "Anna1", "Anna2", "EarlyBird2",
            "Gray", "Toster",
            "DXeffect1", "DXeffect2", "DXeffect3", "DXeffect4", "DXeffect5", "DXeffect6", "DXeffect7",
            "DXeffect8", "DXeffect9", "DXeffect10", "DXeffect11", "DXeffect12", "DXeffect13", "DXeffect14",
            "DXeffect15", "DXeffect16", "DXeffect17", "DXeffect18", "DXeffect19", "DXeffect20", "DXeffect21",
            "DXeffect22", "DXeffect23", "DXeffect24", "DXeffect25", "DXeffect26", "DXeffect27", "DXeffect28",
            "DXeffect29", "DXeffect30", "DXeffect31", "DXeffect32", "DXeffect33", "DXeffect34", "DXeffect35",
            "DXeffect36", "DXeffect37", "DXeffect38", "DXeffect39",

    };

    static {
        // Runs once when Filters is first initialised, before any code can read FILTER_TYPES.
        FILTER_TYPES = new FilterType[]{FilterType.Original, FilterType.Sepia, FilterType.Saturate, FilterType.Contrast, FilterType.Sharpen, FilterType.Blur, FilterType.Gama,
                FilterType.Posterize, FilterType.Invert, FilterType.Alpha, FilterType.Brighten, FilterType.BoostRed, FilterType.Adjust, FilterType.Slumber, FilterType.Perpeta, FilterType.Greenish,
                FilterType.Expose, FilterType.EarlyBird, FilterType.Lomo,
                FilterType.Bluegreen, FilterType.Sepia2, FilterType.Pop1, FilterType.Pop2, FilterType.RedScale, FilterType.Anna1, FilterType.Anna2, FilterType.EarlyBird2, FilterType.Gray, FilterType.Toster,
                FilterType.DXeffect1, FilterType.DXeffect2, FilterType.DXeffect3, FilterType.DXeffect4, FilterType.DXeffect5, FilterType.DXeffect6, FilterType.DXeffect7,
                FilterType.DXeffect8, FilterType.DXeffect9, FilterType.DXeffect10, FilterType.DXeffect11, FilterType.DXeffect12, FilterType.DXeffect13, FilterType.DXeffect14, FilterType.DXeffect15, FilterType.DXeffect16, FilterType.DXeffect17,
                FilterType.DXeffect18, FilterType.DXeffect19, FilterType.DXeffect20, FilterType.DXeffect21, FilterType.DXeffect22, FilterType.DXeffect23, FilterType.DXeffect24,
                FilterType.DXeffect25, FilterType.DXeffect26, FilterType.DXeffect27, FilterType.DXeffect28, FilterType.DXeffect29, FilterType.DXeffect30, FilterType.DXeffect31, FilterType.DXeffect32,
                FilterType.DXeffect33, FilterType.DXeffect34, FilterType.DXeffect35, FilterType.DXeffect36, FilterType.DXeffect37, FilterType.DXeffect38, FilterType.DXeffect39};
    }
}
