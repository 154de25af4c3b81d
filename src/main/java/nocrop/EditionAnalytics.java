/*
 * Turns the settings of a Modified edit into analytics events sent through AnalyticsApplication.
 * pushAnalytics sends three groups of events in order. The first is a frame event whose extra
 * field depends on the frame type: a shade range for blurred frames, Framed or Turned for empty
 * frames, and a color name for color frames. The second is a color filter event. The third is text
 * label events, or a single None event when there is no label. Each index-to-name lookup falls
 * back to "Default" for unknown indexes.
 */
package nocrop;

import externalservices.AnalyticsApplication;

public class EditionAnalytics {
    // Frame type index and its analytics name
    private static final Object[][] FRAME_NAMES = {{Modified.FRAME_BLURRED_CLASSIC, "Blurred classic"},
            {Modified.FRAME_BLURRED_FILL, "Blurred fill"}, {Modified.FRAME_EMPTY, "Empty"},
            {Modified.FRAME_COLOR, "Color frame"}};
    /**
     * Indexed by the color filter index; BG_COLOR_NAMES is shared by background and label color
     * indexes.
     */
    private static final String[] EFFECT_NAMES = {"Normal", "70s", "Dark city 2", "Colorful", "Professional", "Custom"};
    private static final String[] BG_COLOR_NAMES = {"Black", "White", "Pink", "Green", "Blue sky", "Scarlet", "Orange"};
    private static final String CONT_BRIG = "Contrast and Brightness";
    private static final String CONTRAST = "Contrast";
    private static final String BRIGHTNESS = "Brightness";
    private static final String NONE = "None";
    private static final String DEFAULT = "Default";
    private static final String TURNED = "Turned";
    private static final String FRAMED = "Framed";
    private static final String FRAME = "Frame used";
    private static final String TEXT_LABEL = "Text Label";
    private static final String TEXT_LABEL_TYPE = "Label type";
    private static final String TEXT_LABEL_SIZE = "Label size";
    private static final String TEXT_LABEL_LENGTH = "Label length";
    private static final String COLOR_FILTER = "Color filter";
    private AnalyticsApplication analytics;

    public EditionAnalytics(AnalyticsApplication analytics) {
        this.analytics = analytics;
    }

    public AnalyticsApplication getHelper() {
        return analytics;
    }

    public void pushAnalytics(Modified modified) {
        int frameIdx = modified.getFrameTypeIndex();
        String description = DEFAULT;
        // The scan has no break, so a later entry with the same index would win; an unmatched
        // index keeps "Default".
        for (Object[] fType : FRAME_NAMES) {
            if (frameIdx == (int) fType[0])
                description = (String) fType[1];
        }
        switch (frameIdx) {
            case Modified.FRAME_BLURRED_CLASSIC:
            case Modified.FRAME_BLURRED_FILL:
                analytics.sendAnalyticsEvent(FRAME, description, getBlurredShadePercentile(modified));
                break;
            case Modified.FRAME_EMPTY:
                analytics.sendAnalyticsEvent(FRAME, description, getAngleInclination(modified));
                break;
            case Modified.FRAME_COLOR:
                String bgcolor = getColorNameByIndex(modified.getBackgroundColorIndex());
                analytics.sendAnalyticsEvent(FRAME, description, bgcolor);
                break;
            // The frame index is none of the four known types, so the event carries only the
            // "Default" description.
            default:
                analytics.sendAnalyticsEvent(FRAME, description);
        }

        String effect = getColorFilterName(modified);
        analytics.sendAnalyticsEvent(COLOR_FILTER, effect);

        // A null label counts as no label; an empty string still counts as a label, with length 0.
        if (modified.getTextLabel() != null) {
            String color = getColorNameByIndex(modified.getLabelColorIndex());
            analytics.sendAnalyticsEvent(TEXT_LABEL, TEXT_LABEL_TYPE, color);
            analytics.sendAnalyticsEvent(TEXT_LABEL, TEXT_LABEL_SIZE, modified.getLabelSize());
            // The label length is sent as the event value, for example 5 for "Hello".
            analytics.sendAnalyticsEvent(TEXT_LABEL, TEXT_LABEL_LENGTH, modified.getTextLabel().length());
        } else {
            analytics.sendAnalyticsEvent(TEXT_LABEL, TEXT_LABEL_TYPE, NONE);
        }

    }

    private String getColorNameByIndex(int bgcolorIndex) {
        String bgcolorName;
        // Out-of-range indexes, for example -1 or 7, map to "Default" instead of throwing.
        if (bgcolorIndex >= 0 && bgcolorIndex < BG_COLOR_NAMES.length)
            bgcolorName = BG_COLOR_NAMES[bgcolorIndex];
        else
            bgcolorName = DEFAULT;
        return bgcolorName;
    }

    private String getCorrections(Modified modified) {
        String ret;
        // Contrast 1.0 and brightness 0.0 count as untouched, so only the values that differ from
        // these are named.
        if (modified.getContrast() != 1.0F) {
            if (modified.getBrightness() != 0.0F)
                ret = CONT_BRIG;
            else
                ret = CONTRAST;
        } else {
            if (modified.getBrightness() != 0.0F)
                ret = BRIGHTNESS;
            else
                ret = NONE;
        }
        return ret;
    }

    private String getBlurredShadePercentile(Modified modified) {
        int percentile = modified.getBlurredShadePercent();
        String field = "";
        // 0 and 100 get their own labels; any other value is bucketed down to a multiple of ten,
        // for example 37 to "30-40", 5 to "0-10" and 95 to "90-100".
        switch (percentile) {
            case 0:
                field = "min";
                break;
            case 100:
                field = "max";
                break;
            default:
                percentile = (percentile / 10) * 10;
                field += percentile;
                field += "-";
                field += (percentile + 10);
        }
        return field;
    }

    private String getAngleInclination(Modified modified) {
        String field;
        // The absolute value is taken before the modulo, so -180 and 270 both give 0 (Framed),
        // while 45 or -30 give Turned.
        int angle = Math.abs(modified.getAngle()) % 90;
        if (angle == 0) {
            field = FRAMED;
        } else {
            field = TURNED;
        }
        return field;
    }

    /**
     * Public, so callers can fetch the same filter name that pushAnalytics reports.
     */
    public String getColorFilterName(Modified modified) {
        String effectName;
        int effect = modified.getColorFilterIndex();
        if (effect >= 0 && effect < EFFECT_NAMES.length) {
            effectName = EFFECT_NAMES[effect];
        } else
            effectName = DEFAULT;
        return effectName;
    }
}
