/*
 * Defines the colour constants of the screens and charts, each packed as 0xRRGGBB, and rgb, which
 * packs three channels the same way.
 */
package unnamed;

/**
 * Colour constants (0xRRGGBB) of the screens and charts.
 */
public class Colors {

    public static final int foreground = 0x000000;
    public static final int background = 0xFFFFFF;
    /**
     * highlight, topColor, solutionColor and accent share 0xCC0000; changing one leaves the others
     * as they are.
     */
    public static final int highlight = 0xCC0000;
    public static final int light = 0xE6ECFF;
    public static final int disabled = 0x8C8C8C;
    public static final int navigation = 0x000080;
    /**
     * menu, highlightColor, titleBackground and menuHighlight all hold 0x3333CC.
     */
    public static final int menu = 0x3333CC;
    public static final int textColor = 0x000000;
    public static final int borderColor = 0xFFFFFF;
    public static final int highlightColor = 0x3333CC;
    public static final int lineBackground = 0xFFFFFF;
    public static final int defaultColor = 0x000000;
    public static final int axis = 0x000000;
    public static final int grid = 0xC0C0C0;
    public static final int topColor = 0xCC0000;
    public static final int bottomColor = 0x0000CC;
    public static final int barColor = 0x0000CC;
    public static final int backgroundColor = 0xFFFFFF;
    public static final int odeColor = 0x0000CC;
    public static final int solutionColor = 0xCC0000;
    public static final int titleColor = 0x000000;
    public static final int message = 0x000000;
    public static final int maxWidth = 0x000000;
    public static final int lineColor = 0x808080;
    public static final int accent = 0xCC0000;
    public static final int secondaryAccent = 0x008000;
    public static final int tertiaryAccent = 0x0000CC;
    public static final int muted = 0x808080;
    public static final int emphasis = 0xCC00CC;
    public static final int rgb_black = 0x000000;
    public static final int titleBackground = 0x3333CC;
    public static final int title = 0x000000;
    public static final int textMode = 0x000000;
    public static final int systemMode = 0x000000;
    public static final int menuHighlight = 0x3333CC;
    public static final int headerColor = 0xFFFFFF;

    /**
     * Each channel should be in 0..255, since a larger value spills into the channel above:
     * rgb(51, 51, 204) gives 0x3333CC, but rgb(0, 256, 0) gives 0x010000.
     */
    public static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }
}
