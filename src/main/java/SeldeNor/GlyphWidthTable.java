package SeldeNor;

public final class GlyphWidthTable 
{

    /**
     * Width of <i>text</i>: each character contributes its index in the glyph
     * table, or 1 if it is not in the table.
     */
    static int textWidth(String text) 
    {
        // Empty text gives 0.
        int width = 0;
        for (int i = 0; i < text.length(); ++i) 
        {
            char chr = text.charAt(i);
            // linearly search the glyph table for the character

            int index = -1;
            for (int j = 0; j < SharedData.glyphs.length; ++j) 
            {
                if (SharedData.glyphs[j] == chr) 
                {
                    index = j;
                    break;
                }
            }
            // The width is the position in SharedData.glyphs, so reordering the table changes
            // widths. The first match wins, index 0 gives width 0, and unknown characters count 1.
            int charWidth = index == -1 ? 1 : index;
            width += charWidth;
        }
        return width;
    }
}
