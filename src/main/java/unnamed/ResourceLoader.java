/*
 * Loads the data file for ConverterScreen.currentUnit from the bundled resources and turns each
 * line into a Curve added to UnitList.units. load picks the path and readFile pulls the whole
 * resource into one string. parseLines cuts that string at CRLF, and splitCsv breaks each line
 * into seven comma-separated fields, decoding backslash escapes. Unless the current unit is the
 * first unit type name, ConverterPainter paints before the file is read.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class ResourceLoader {
   private InputStream input;
   private StringBuffer remaining;

   static {
      char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   }

   public final void load(Graphics graphics) {
      if (!ConverterScreen.currentUnit.equals(ConverterScreen.unitTypeNames[0])) {
         SeldeNor.ConverterPainter.paint(graphics);
      }

      // A unit named "Length" would be read from "/Fichiers/Length.dat".
      readFile(graphics, (new StringBuffer()).append("/Fichiers/").append(ConverterScreen.currentUnit).append(".dat").toString());
   }

   private void readFile(Graphics graphics, String path) {
      String content = "";

      try {
         this.input = this.getClass().getResourceAsStream(path);
      } catch (Exception e) {
         System.err.println("No existe o error de lectura fichero");
      }

      try {
         int read;
         while((read = this.input.read()) != -1) {
            content = (new StringBuffer()).append(content).append((char)read).toString();
         }
      } catch (IOException e) {
      } finally {
         try {
            if (this.input != null) {
               this.input.close();
            }
         } catch (IOException e) {
         }
      }

      this.parseLines(graphics, content);
   }

   private void parseLines(Graphics graphics, String content) {
      if (content != null) {
         this.remaining = null;
         // A fresh buffer on each call drops anything left over from an earlier file.
         this.remaining = new StringBuffer(content);
         new UnitList();
         // Colour 0 is black.
         graphics.setColor(0);

         while(true) {
            // take the next CRLF-terminated line; an unterminated tail is ignored
            String text = this.remaining.toString();
            int end;
            String line;
            // Only the part after the CRLF is kept for the next pass, so each loop consumes one
            // line.
            if ((end = text.indexOf("\r\n")) >= 0) {
               this.remaining = new StringBuffer(text.substring(end + 2));
               line = text.substring(0, end);
            } else {
               line = null;
            }

            if (line == null) {
               return;
            }

            String[] fields;
            // Field 0 is skipped, fields 1 to 5 go in as text, and field 6 must parse as a double.
            // A NumberFormatException stops parsing, with earlier lines already added; a line with
            // fewer than six commas leaves nulls in the array.
            Curve curve = Curve.create((fields = splitCsv(line))[1], fields[2], fields[3], fields[4], fields[5], Double.parseDouble(fields[6]));
            UnitList.units.addElement(curve);
         }
      }
   }

   // splits a comma-separated line into seven fields, decoding backslash escapes
   private static String[] splitCsv(String line) {
      String[] fields = new String[7];
      int length = line.length();
      int field = 0;
      fields[field] = "";

      int pos = 0;
      while(pos < length) {
         char ch;
         if ((ch = line.charAt(pos++)) == ',') {
            // A seventh comma moves field to 7 and throws ArrayIndexOutOfBoundsException.
            ++field;
            fields[field] = "";
         } else if (ch == '\\') {
            if ((ch = line.charAt(pos++)) == 'u') {
               int code = 0;

               for(int digit = 0; digit < 4; ++digit) {
                  char hex;
                  switch(hex = line.charAt(pos++)) {
                  case '0':
                  case '1':
                  case '2':
                  case '3':
                  case '4':
                  case '5':
                  case '6':
                  case '7':
                  case '8':
                  case '9':
                     // Hex digits build the code four bits at a time: "00e9" gives 0, 0, 14 and 9,
                     // so the code is 233.
                     code = (code << 4) + hex - 48;
                     break;
                  default:
                     throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                  case 'A':
                  case 'B':
                  case 'C':
                  case 'D':
                  case 'E':
                  case 'F':
                     code = (code << 4) + 10 + hex - 65;
                     break;
                  case 'a':
                  case 'b':
                  case 'c':
                  case 'd':
                  case 'e':
                  case 'f':
                     code = (code << 4) + 10 + hex - 97;
                  }
               }

               fields[field] = (new StringBuffer()).append(fields[field]).append((char)code).toString();
            } else {
               if (ch == 't') {
                  ch = '\t';
               } else if (ch == 'r') {
                  ch = '\r';
               } else if (ch == 'n') {
                  ch = '\n';
               } else if (ch == 'f') {
                  ch = '\f';
               }

               // Other escaped chars, such as a comma or a backslash, are kept literally, so "\,"
               // puts a comma in the field without starting a new one.
               fields[field] = (new StringBuffer()).append(fields[field]).append(ch).toString();
            }
         } else {
            fields[field] = (new StringBuffer()).append(fields[field]).append(ch).toString();
         }
      }

      return fields;
   }
}
