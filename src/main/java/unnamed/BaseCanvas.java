/*
 * Holds shared editing and layout state as public fields: 4000-char input and output buffers,
 * position and code tables, margins, scroll and selection values, and fonts built once when the
 * class loads. The static computing flag is raised by begin and lowered by end, so code that reads
 * it can tell whether it runs between those two calls. paint draws nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

 public class BaseCanvas extends Canvas {

    public String[] labels;

    public char[] inputChars = new char[4000];

    public char[] outputChars = new char[4000];

    public String[] entries;

    public boolean[] flags;

    public int[] positions = new int[200];

    public int anchorY;

    public static char[] symbols;

    public int offset = 0;

    public int[] codes = new int[2000];

    public int cursor;
    public int lastIndex;
    public int digitCount;
    public int gap;
    public int selectionStart;
    public int pageIndex;
    public int selectionEnd;

    public int menuIndex = 0;

    public static boolean initialized = false;

    public static boolean dirty = false;

    public int defaultMode = Colors.defaultColor;

    // fill colour of the input fields
    public int modeCount = Colors.lineBackground;

    public int copied;
    public int lastKey;
    public int pressedKey;
    public int tokenLength;
    public int maxPages;
    public int scrollX;
    public int scrollY;

    public boolean visible = true;

    public boolean repaintPending;

    public int lineIndex;

    public boolean locked = false;

    public int spacing = 0;

    public String message;

    int startIndex;
    boolean wrapped;
    int endIndex;

    public int columnIndex;
    public int precision;
    public char separator;
    public int bottomMargin;
    public int leftMargin;

    int lineHeight;

    public int topMargin;
    public int rightMargin;
    public int zoom = 3;

    // Font.STYLE_PLAIN, STYLE_BOLD, STYLE_ITALIC
    private static int[] fontStyles = {0, 1, 2};
    // Font.SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE
    private static int[] fontSizes = {8, 0, 16};
    // Font.FACE_SYSTEM, FACE_MONOSPACE, FACE_PROPORTIONAL
    private static int[] fontFaces;

    /**
     * fontFaces is assigned inside this initializer. Static fields initialize in textual order, so
     * the array exists before largeFont below reads fontFaces[0]; moving the assignment after
     * largeFont would leave it null there.
     */
    public static Font smallFont = Font.getFont((fontFaces = new int[]{0, 32, 64})[0], fontStyles[1], fontSizes[0]);

    public static Font largeFont = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);

    public static int charWidthUnit;

    public char currentChar;

    int retries;

    String assignSymbol = "=";

    public boolean active;

    public int anchorX;

	public static int instanceCount;

	public int idleTicks;    

    public boolean hasFocus = true;
    
	static {
    
		Font.getDefaultFont();
        
        // charWidthUnit is twice the width of 'L' in smallFont. The static block runs after the
        // font fields above it, so smallFont is already set when it is read here.
        charWidthUnit = 2*smallFont.charWidth('L');
        
    }
   
    // set while a registration code is computed
    public static boolean computing;

    public static void begin() {
        computing = true;
    }

    public static void end() {
        computing = false;
    }

    public void paint(Graphics g) {        
    }
}
