/*
 * Draws an x‑y chart of the added Series objects, full screen, on a TitledCanvas. paintItems does
 * all the drawing. It sizes the margins from the y tick labels, fills the background and draws the
 * axes, then auto‑scales the axes from the series bounds. updateLayout and computeTicks then
 * rebuild the plot rectangle and the tick arrays, and the ticks, labels, clipped series lines,
 * markers, titles and the inherited items follow in that order. The plot rectangle fields written
 * by updateLayout are read by the coordinate mapping and by both clipping paths. The dash fields
 * carry the dash pattern from one drawDashedLine call to the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphCanvas2 extends TitledCanvas {
   /**
    * Holds Series objects in insertion order; element 0 seeds the auto‑scaled ranges and
    * paintItems draws them in this order, so later series paint over earlier ones.
    */
   private Vector series;
   /**
    * When set, paintItems overwrites the axis min and max with the series bounds on every paint,
    * so values set on the axes directly only last while the matching flag is false.
    */
   private boolean autoScaleX = true;
   private boolean autoScaleY = true;
   /**
    * Passed to computeTicks as its nice argument: when true the outer ticks are widened to step
    * multiples and then written back into the axis min and max.
    */
   private boolean xTicksNice = true;
   private boolean yTicksNice = true;
   private Axis xAxis;
   private Axis yAxis;
   /**
    * Width reserved left of the plot for y tick labels: the widest label plus 4 pixels, recomputed
    * at the start of each paint.
    */
   private int labelWidth;
   private int rightMargin;
   private int topMargin;
   private int bottomMargin;
   /**
    * The plot rectangle fields are written only by updateLayout and are read by the value‑to‑pixel
    * mapping, the inside tests and both clipping paths, so they must be fresh before any series is
    * drawn.
    */
   private int plotLeft;
   private int plotBottom;
   private int plotWidth;
   private int plotRight;
   private int plotTop;
   /**
    * Negative, because it is top minus bottom; adding a growing normalized value times this moves
    * a point up the screen from plotBottom.
    */
   private int plotHeight;
   /**
    * Copied from the series being drawn just before its markers, so it only holds a meaningful
    * value while markers are painted.
    */
   private int markerSize;
   /**
    * Each tick array has room for 11 values; computeTicks fills it from index 0 and returns how
    * many entries are valid.
    */
   private double[] xTicks;
   private double[] yTicks;
   private boolean drawXTickMarks;
   private boolean drawYTickMarks;
   private boolean drawXTitle;
   private boolean drawYTitle;
   private boolean drawXAxis;
   private boolean drawYAxis;
   private boolean drawXLabels = true;
   private boolean drawYLabels = true;
   /**
    * Number of valid entries in xTicks and yTicks, as returned by the last computeTicks call for
    * that axis.
    */
   private int xTickCount;
   private int yTickCount;
   private boolean dashed;
   private int backgroundColor;
   /**
    * Dash state kept between drawDashedLine calls: length drawn in the current dash or gap,
    * whether the pen is down, and the point where the current dash or gap began.
    */
   private double dashDrawn;
   private double gapDrawn;
   private boolean penDown;
   private int dashX;
   private int dashY;

   /**
    * Both tick arrays are allocated once here and reused on every paint. Only the y axis gets an
    * explicit color; the x axis keeps whatever color Axis starts with.
    */
   public GraphCanvas2() {
      this.series = new Vector();
      this.xTicks = new double[11];
      this.yTicks = new double[11];
      new Vector();
      new Vector();
      this.dashed = false;
      this.backgroundColor = Colors.background;
      this.dashDrawn = 0.0;
      this.gapDrawn = 0.0;
      this.penDown = true;
      this.xAxis = new Axis();
      this.yAxis = new Axis();
      this.yAxis.setColor(Colors.foreground);
      this.drawXAxis = true;
      this.drawYAxis = true;
      this.drawXTickMarks = true;
      this.drawYTickMarks = true;
      this.drawXTitle = true;
      this.drawYTitle = true;
      this.drawXLabels = true;
      this.drawYLabels = true;
   }

   /**
    * Also empties the inherited items list, so the labels drawn at the end of paintItems go with
    * the series, and repaints at once; addSeries does not repaint.
    */
   public final void clearSeries() {
      this.series.removeAllElements();
      super.items.removeAllElements();
      this.repaint();
   }

   public final Axis getXAxis() {
      return this.xAxis;
   }

   public final Axis getYAxis() {
      return this.yAxis;
   }

   /**
    * Must run after the margins and axis ranges are final, because the tick counts and the plot
    * rectangle both depend on them. The plot spans from labelWidth to the right margin and from
    * topMargin down to the bottom margin.
    */
   private void updateLayout() {
      this.plotLeft = this.labelWidth;
      this.plotRight = ScreenSize.width - this.rightMargin;
      this.plotBottom = ScreenSize.height - this.bottomMargin;
      this.plotTop = this.topMargin;
      this.plotWidth = this.plotRight - this.plotLeft;
      // Example: topMargin 2 and plotBottom 160 give plotHeight -158.
      this.plotHeight = this.plotTop - this.plotBottom;
      this.xTickCount = computeTicks(this.xAxis, this.xTicks, this.xTicksNice);
      this.yTickCount = computeTicks(this.yAxis, this.yTicks, this.yTicksNice);
   }

   /**
    * The margins depend on the widest y label, so the y ticks are computed once before any drawing
    * and again inside updateLayout once auto‑scaling has changed the range. With no series only
    * the background, overlays, axes, titles and items are painted.
    */
   public final void paintItems(Graphics g) {
      this.yAxis.getLabel().length();
      int maxLabelWidth = 0;
      // Uses the y range as it stands before auto‑scaling, so the left margin can be one paint
      // behind a changed range.
      this.yTickCount = computeTicks(this.yAxis, this.yTicks, this.yTicksNice);

      // the widest y tick label decides the left margin
      for (int t = 0; t < this.yTickCount; ++t) {
         String label = String.valueOf((float) this.yTicks[t]);
         int length = label.length();
         // Drops a trailing ".0" from whole numbers: 5.0f prints as "5.0" and becomes "5". "10.05"
         // keeps its text, because its first ".0" is not the last two characters.
         if (label.indexOf(".0") == length - 2) {
            label = label.substring(0, length - 2);
         }

         // Labels longer than 8 characters, such as exponent forms, fall back to NumberFormatter;
         // the same rule is used for x labels and for drawing y labels, so the measured width
         // matches what is drawn.
         if (label.length() > 8) {
            label = NumberFormatter.format(this.yTicks[t], 4, 1);
         }

         int width = BaseCanvas.smallFont.stringWidth(label);
         if (maxLabelWidth < width) {
            maxLabelWidth = width;
         }
      }

      // The axis lines below use these margins directly, because the plot fields are only
      // refreshed later by updateLayout.
      this.labelWidth = maxLabelWidth + 4;
      this.rightMargin = 2;
      this.topMargin = 2;
      // Leaves room under the plot for a row of x labels and the x title, which is drawn two font
      // heights above the screen bottom.
      this.bottomMargin = 3 * BaseCanvas.smallFont.getHeight() + 2;
      g.setColor(this.backgroundColor);
      g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      Font font = BaseCanvas.smallFont;
      // Called after the background fill and before the axes, so the axes and series paint over
      // whatever it draws.
      this.drawOverlays(g);
      g.setColor(Colors.foreground);
      if (this.drawXAxis) {
         g.setColor(this.xAxis.getColor());
         g.drawLine(this.labelWidth, ScreenSize.height - this.bottomMargin, ScreenSize.width - this.rightMargin, ScreenSize.height - this.bottomMargin);
      }

      if (this.drawYAxis) {
         g.setColor(this.yAxis.getColor());
         g.drawLine(this.labelWidth, ScreenSize.height - this.bottomMargin, this.labelWidth, this.topMargin);
      }

      // Without series the ranges are left untouched, but the layout and ticks are still refreshed
      // so the title positions use the current margins.
      if (this.series.size() == 0) {
         this.updateLayout();
      }

      if (this.series.size() > 0) {
         if (this.autoScaleX) {
            // The first series seeds the range; later series count only when not smooth (the legend strokes are smooth and filled).
            Series first = (Series) this.series.elementAt(0);
            double minX = first.minX();
            double maxX = first.maxX();

            for (int s = 1; s < this.series.size(); ++s) {
               Series other = (Series) this.series.elementAt(s);
               if (!other.smooth) {
                  if (other.minX() < minX) {
                     minX = other.minX();
                  }

                  if (other.maxX() > maxX) {
                     maxX = other.maxX();
                  }
               }
            }

            // Overwrites any range set on the axis. The nice tick pass in updateLayout may then
            // widen it again to whole tick steps.
            this.xAxis.setMin(minX);
            this.xAxis.setMax(maxX);
         }

         if (this.autoScaleY) {
            Series first = (Series) this.series.elementAt(0);
            double minY = first.minY();
            double maxY = first.maxY();

            for (int s = 1; s < this.series.size(); ++s) {
               Series other = (Series) this.series.elementAt(s);
               if (!other.smooth) {
                  if (other.minY() < minY) {
                     minY = other.minY();
                  }

                  if (other.maxY() > maxY) {
                     maxY = other.maxY();
                  }
               }
            }

            this.yAxis.setMin(minY);
            this.yAxis.setMax(maxY);
         }

         // Recomputes the rectangle and both tick sets from the auto‑scaled ranges; with nice
         // ticks this also rounds the axis ends outward.
         this.updateLayout();
         if (this.drawXTickMarks) {
            for (int t = 0; t < this.xTickCount; ++t) {
               // Maps a value to a pixel column. With plotLeft 30, plotWidth 140 and a normalized
               // value of 0.5, the tick sits at x 100 and its mark runs 3 pixels down from the
               // axis.
               int tickX = this.plotLeft + (int) (this.xAxis.normalize(this.xTicks[t]) * this.plotWidth);
               g.drawLine(tickX, this.plotBottom, tickX, this.plotBottom + 3);
            }
         }

         if (this.drawXLabels) {
            for (int t = 0; t < this.xTickCount; ++t) {
               int tickX = this.plotLeft + (int) (this.xAxis.normalize(this.xTicks[t]) * this.plotWidth);
               String label = String.valueOf((float) this.xTicks[t]);
               int length = label.length();
               if (label.indexOf(".0") == length - 2) {
                  label = label.substring(0, length - 2);
               }

               if (label.length() > 8) {
                  label = NumberFormatter.format(this.xTicks[t], 4, 1);
               }

               // Keeps a label that would run past the right edge on screen. With width 176 and a
               // label 20 pixels wide, tickX becomes 163, so the text starts at 153 and ends 3
               // pixels before the edge.
               if (tickX + font.stringWidth(label) > ScreenSize.width) {
                  tickX = ScreenSize.width - font.stringWidth(label) / 2 - 3;
               }

               // Anchor 20 is TOP|LEFT in MIDP, so subtracting half the width centres the label
               // under its tick.
               g.drawString(label, tickX - font.stringWidth(label) / 2, this.plotBottom + 4, 20);
            }
         }

         if (this.drawYTickMarks) {
            for (int t = 0; t < this.yTickCount; ++t) {
               // Same mapping as for x, but from plotBottom with the negative plotHeight, so
               // larger values sit higher on screen.
               int tickY = this.plotBottom + (int) (this.yAxis.normalize(this.yTicks[t]) * this.plotHeight);
               g.drawLine(this.plotLeft, tickY, this.plotLeft - 3, tickY);
            }
         }

         if (this.drawYLabels) {
            for (int t = 0; t < this.yTickCount; ++t) {
               int tickY = this.plotBottom + (int) (this.yAxis.normalize(this.yTicks[t]) * this.plotHeight);
               String label = String.valueOf((float) this.yTicks[t]);
               int length = label.length();
               if (label.indexOf(".0") == length - 2) {
                  label = label.substring(0, length - 2);
               }

               if (label.length() > 8) {
                  label = NumberFormatter.format(this.yTicks[t], 4, 1);
               }

               // Right‑aligned 4 pixels left of the axis with a TOP anchor, so each label hangs
               // just below its tick line.
               g.drawString(label, this.plotLeft - 4 - font.stringWidth(label), tickY, 20);
            }
         }

         for (int s = 0; s < this.series.size(); ++s) {
            Series current = (Series) this.series.elementAt(s);
            if (current.showLine) {
               int pointCount = current.points.size();
               // Line type 0 draws no segments; the markers below are still drawn.
               if (current.lineType != 0) {
                  g.setColor(current.lineColor);
                  // The dash state is reset here so each dashed series starts with a full dash at
                  // its first point; the pattern then runs on across its segments.
                  if (current.lineType == 2 || current.lineType == 3) {
                     // restart the dash pattern at the first point
                     int startX = this.plotLeft + (int) (this.xAxis.normalize(current.getX(0)) * this.plotWidth);
                     int startY = this.plotBottom + (int) (this.yAxis.normalize(current.getY(0)) * this.plotHeight);
                     this.dashDrawn = 0.0;
                     this.gapDrawn = 0.0;
                     this.penDown = true;
                     this.dashX = startX;
                     this.dashY = startY;
                  }

                  // Each pass draws the segment from point p-1 to point p, so a series with fewer
                  // than two points draws no line.
                  for (int p = 1; p < pointCount; ++p) {
                     double prevX = current.getX(p - 1);
                     double prevY = current.getY(p - 1);
                     boolean skip = false;
                     int x1;
                     int y1;
                     if (!current.smooth) {
                        x1 = this.plotLeft + (int) (this.xAxis.normalize(prevX) * this.plotWidth);
                        y1 = this.plotBottom + (int) (this.yAxis.normalize(prevY) * this.plotHeight);
                     } else {
                        // A smooth series sets skip, so these coordinates are never drawn.
                        skip = true;
                        x1 = 50;
                        y1 = 100;
                     }

                     double nextX = current.getX(p);
                     double nextY = current.getY(p);
                     int x2;
                     int y2;
                     if (!current.smooth) {
                        x2 = this.plotLeft + (int) (this.xAxis.normalize(nextX) * this.plotWidth);
                        y2 = this.plotBottom + (int) (this.yAxis.normalize(nextY) * this.plotHeight);
                     } else {
                        skip = true;
                        x2 = 100;
                        y2 = 200;
                     }

                     // A filled series draws its segments unclipped, even off the plot.
                     if (!current.filled) {
                        // An end counts as inside when its pixel lies within the plot rectangle,
                        // borders included.
                        boolean firstOutside = !(x1 >= this.plotLeft && x1 <= this.plotRight && y1 >= this.plotTop && y1 <= this.plotBottom);
                        boolean secondOutside = !(x2 >= this.plotLeft && x2 <= this.plotRight && y2 >= this.plotTop && y2 <= this.plotBottom);
                        if (firstOutside || secondOutside) {
                           // With exactly one end outside, only that end is moved onto the border
                           // by clipSegment; the argument order puts the outside end first.
                           if (!firstOutside) {
                              IntPoint edge = this.clipSegment(x2, y2, x1, y1);
                              if (edge != null) {
                                 x2 = edge.x;
                                 y2 = edge.y;
                              } else {
                                 skip = true;
                              }
                           } else if (!secondOutside) {
                              IntPoint edge = this.clipSegment(x1, y1, x2, y2);
                              if (edge != null) {
                                 x1 = edge.x;
                                 y1 = edge.y;
                              } else {
                                 skip = true;
                              }
                           } else {
                              // both ends are outside: find where the line crosses the plot border
                              Segment clipped;
                              clip: {
                                 // Rejects segments whose ends both lie beyond the same border,
                                 // since such a line cannot cross the plot.
                                 if ((x1 <= this.plotRight || x2 <= this.plotRight) && (x1 >= this.plotLeft || x2 >= this.plotLeft)
                                       && (y1 >= this.plotTop || y2 >= this.plotTop) && (y1 <= this.plotBottom || y2 <= this.plotBottom)) {
                                    boolean found = false;
                                    Segment candidate = new Segment(x1, y1, x2, y2);
                                    // A vertical segment that passed the test above lies within
                                    // the horizontal range and has one end above and one below the
                                    // plot, so it is clipped to the full plot height.
                                    if (x2 == x1) {
                                       candidate.x1 = x1;
                                       candidate.y1 = this.plotBottom;
                                       candidate.x2 = x1;
                                       candidate.y2 = this.plotTop;
                                       clipped = candidate;
                                    } else {
                                       // The line is taken as y = slope * x + intercept in pixels.
                                       // x1 != x2 here, so the division is defined.
                                       double slope = (double) (y2 - y1) / (x2 - x1);
                                       double intercept = y2 - slope * x2;
                                       double leftX = this.plotLeft;
                                       double leftY = slope * leftX + intercept;
                                       // The borders are tried in the order left, top, bottom,
                                       // right. The first crossing found becomes the start and the
                                       // second becomes the end, and the block is left as soon as
                                       // two are found.
                                       if ((int) leftY >= this.plotTop && (int) leftY <= this.plotBottom) {
                                          found = true;
                                          candidate.x1 = (int) leftX;
                                          candidate.y1 = (int) leftY;
                                       }

                                       double topY = this.plotTop;
                                       // For a horizontal segment the slope is 0, so this division
                                       // yields an infinity that casts to an extreme int and fails
                                       // the range test; such a segment can only cross the left
                                       // and right borders.
                                       double topX = (int) ((topY - intercept) / slope);
                                       if (topX >= this.plotLeft && topX <= this.plotRight) {
                                          if (found) {
                                             candidate.x2 = (int) topX;
                                             candidate.y2 = (int) topY;
                                             clipped = candidate;
                                             break clip;
                                          }

                                          found = true;
                                          candidate.x1 = (int) topX;
                                          candidate.y1 = (int) topY;
                                       }

                                       double bottomY = this.plotBottom;
                                       // Same test for the bottom border, using the same line
                                       // equation.
                                       double bottomX = (int) ((bottomY - intercept) / slope);
                                       if (bottomX >= this.plotLeft && bottomX <= this.plotRight) {
                                          if (found) {
                                             candidate.x2 = (int) bottomX;
                                             candidate.y2 = (int) bottomY;
                                             clipped = candidate;
                                             break clip;
                                          }

                                          found = true;
                                          candidate.x1 = (int) bottomX;
                                          candidate.y1 = (int) bottomY;
                                       }

                                       double rightX = this.plotRight;
                                       // Reaching the right border with fewer than two crossings
                                       // found gives null, which skips the segment. Example: plot
                                       // 20..170 by 2..100, segment (10,50) to (180,50): the left
                                       // border gives (20,50), top and bottom fail, and the right
                                       // border gives (170,50).
                                       double rightY = (int) (slope * rightX + intercept);
                                       if (rightY >= this.plotTop && rightY <= this.plotBottom) {
                                          if (found) {
                                             candidate.x2 = (int) rightX;
                                             candidate.y2 = (int) rightY;
                                             clipped = candidate;
                                          } else {
                                             clipped = null;
                                          }
                                       } else {
                                          clipped = null;
                                       }
                                    }
                                 } else {
                                    clipped = null;
                                 }
                              }

                              if (clipped == null) {
                                 skip = true;
                              } else {
                                 x1 = clipped.x1;
                                 y1 = clipped.y1;
                                 x2 = clipped.x2;
                                 y2 = clipped.y2;
                              }
                           }
                        }
                     }

                     // Line type picks the style: 1 solid, 2 long dashes (8 on, 4 off), 3 short
                     // dashes (4 on, 8 off) and 4 three pixels thick.
                     if (!skip) {
                        if (current.lineType == 1) {
                           g.drawLine(x1, y1, x2, y2);
                        } else if (current.lineType == 2) {
                           this.drawDashedLine(g, x1, y1, x2, y2, 8.0, 4.0);
                        } else if (current.lineType == 3) {
                           this.drawDashedLine(g, x1, y1, x2, y2, 4.0, 8.0);
                        } else if (current.lineType == 4) {
                           // thick line: two extra lines offset by one pixel
                           int startX1;
                           int startX2;
                           int startY1;
                           int startY2;
                           int endX1;
                           int endX2;
                           int endY1;
                           int endY2;
                           // Mostly horizontal segments are thickened by copies one pixel above
                           // and below, others by copies one pixel left and right, so the extra
                           // lines never lie on top of the main line.
                           if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                              startX1 = x1;
                              startX2 = x1;
                              startY1 = y1 + 1;
                              startY2 = y1 - 1;
                              endX1 = x2;
                              endX2 = x2;
                              endY1 = y2 + 1;
                              endY2 = y2 - 1;
                           } else {
                              startX1 = x1 + 1;
                              startX2 = x1 - 1;
                              startY1 = y1;
                              startY2 = y1;
                              endX1 = x2 + 1;
                              endX2 = x2 - 1;
                              endY1 = y2;
                              endY2 = y2;
                           }

                           g.drawLine(x1, y1, x2, y2);
                           g.drawLine(startX1, startY1, endX1, endY1);
                           g.drawLine(startX2, startY2, endX2, endY2);
                        } else if (current.lineType == 5) {
                           // the area polygon down to the x axis is built but not drawn
                           int[] ys = new int[4];
                           int[] xs = new int[4];
                           xs[0] = x1;
                           ys[0] = y1;
                           xs[1] = x2;
                           ys[1] = y2;
                           xs[2] = x2;
                           ys[2] = this.plotBottom;
                           xs[3] = x1;
                           ys[3] = ys[2];
                        }
                     }
                  }
               }

               // Markers are drawn for every point with the same mapping as the lines, after the
               // lines, so they sit on top of them.
               if (current.markerType != 0) {
                  g.setColor(current.markerColor);
                  this.markerSize = current.markerSize;

                  for (int p = 0; p < pointCount; ++p) {
                     int px = this.plotLeft + (int) (this.xAxis.normalize(current.getX(p)) * this.plotWidth);
                     int py = this.plotBottom + (int) (this.yAxis.normalize(current.getY(p)) * this.plotHeight);
                     // Uses the same inside test as the segment clipping.
                     boolean outside = !(px >= this.plotLeft && px <= this.plotRight && py >= this.plotTop && py <= this.plotBottom);
                     // Markers off the plot are skipped unless the series is filled.
                     if (outside && !current.filled) {
                        continue;
                     }

                     if (current.markerType == 1) {
                        // A zero‑length drawLine sets a single pixel.
                        g.drawLine(px, py, px, py);
                     } else if (current.markerType == 2) {
                        // The square is centred on the point with half‑side markerSize; MIDP
                        // drawRect outlines width+1 by height+1 pixels, so size 2 gives a 5 by 5
                        // outline.
                        g.drawRect(px - this.markerSize, py - this.markerSize, 2 * this.markerSize, 2 * this.markerSize);
                     } else if (current.markerType == 3) {
                        g.drawRect(px - this.markerSize, py - this.markerSize, 2 * this.markerSize, 2 * this.markerSize);
                        g.fillRect(px - 1, py - 1, 2, 2);
                     } else if (current.markerType == 4) {
                        g.fillRect(px - this.markerSize, py - this.markerSize, 2 * this.markerSize, 2 * this.markerSize);
                     }
                  }
               }
            }
         }
      }

      // Centred under the plot horizontally, in the lower part of the bottom margin, below the x
      // labels.
      if (this.drawXTitle) {
         String xTitle = this.xAxis.getLabel();
         int titleX = (this.plotLeft + this.plotRight) / 2 - font.stringWidth(xTitle) / 2;
         int titleY = ScreenSize.height - 2 * BaseCanvas.smallFont.getHeight();
         g.setColor(this.xAxis.getColor());
         g.drawString(xTitle, titleX, titleY, 20);
      }

      if (this.drawYTitle) {
         g.setColor(this.yAxis.getColor());
         font.getHeight();
         String yTitle = this.yAxis.getLabel();
         int length = yTitle.length();

         // measures the title characters; nothing is drawn
         for (int c = 0; c < length; ++c) {
            char[] chars;
            (chars = new char[1])[0] = yTitle.charAt(c);
            font.charWidth('W');
            font.charWidth(chars[0]);
         }
      }

      // Each visible inherited item is drawn as text, positioned from the right edge by its x
      // position minus a further 50 pixels, plus a 50 pixel line along the right edge at its y
      // position.
      for (int idx = 0; idx < super.items.size(); ++idx) {
         Label label = (Label) super.items.elementAt(idx);
         if (label.isVisible()) {
            g.setColor(label.getColor());
            // Saves the font and puts it back afterwards, so nothing drawn later picks up a font
            // change.
            Font previousFont = g.getFont();
            g.drawString(label.getText(), ScreenSize.width - label.getPosition().x - 50, label.getPosition().y, 20);
            g.drawLine(ScreenSize.width - 50, label.getPosition().y, ScreenSize.width, label.getPosition().y);
            g.setFont(previousFont);
         }
      }

   }

   /**
    * Only appends; the caller must repaint. Auto‑scaling treats the first series added as the seed
    * of the range.
    */
   public final void addSeries(Series newSeries) {
      this.series.addElement(newSeries);
   }

   // Moves the outside end of a segment onto the plot border; null when that is not possible.
   private IntPoint clipSegment(int outsideX, int outsideY, int insideX, int insideY) {
      // The result starts at the outside point and has one or both coordinates replaced by the
      // border crossing. The branches split on whether the outside end lies right of, level with,
      // or left of the inside end.
      IntPoint edge = new IntPoint(outsideX, outsideY);
      // Returning null when the inside end is already on the right border avoids a zero
      // denominator in the corner slope below.
      if (outsideX > insideX) {
         if (insideX == this.plotRight) {
            return null;
         }

         if (outsideY > insideY) {
            // Compares the segment slope with the slope from the inside end to the bottom‑right
            // corner to decide whether the segment leaves through the bottom or the right border.
            // Example: inside (100,50), outside (200,60), right 170, bottom 100: 0.1 is below
            // 50/70, so it is the right border at y = 50 + 10*70/100 = 57.
            if (((double) outsideY - insideY) / ((double) outsideX - insideX) > ((double) this.plotBottom - insideY) / ((double) this.plotRight - insideX)) {
               edge.y = this.plotBottom;
               edge.x = insideX + (int) (((double) outsideX - insideX) * ((double) this.plotBottom - insideY) / ((double) outsideY - insideY));
            } else {
               edge.y = insideY + (int) (((double) outsideY - insideY) * ((double) this.plotRight - insideX) / ((double) outsideX - insideX));
               edge.x = this.plotRight;
            }
         } else if (((double) outsideY - insideY) / ((double) outsideX - insideX) < ((double) this.plotTop - insideY) / ((double) this.plotRight - insideX)) {
            edge.y = this.plotTop;
            edge.x = insideX + (int) (((double) outsideX - insideX) * ((double) this.plotTop - insideY) / ((double) outsideY - insideY));
         } else {
            edge.y = insideY + (int) (((double) outsideY - insideY) * ((double) this.plotRight - insideX) / ((double) outsideX - insideX));
            edge.x = this.plotRight;
         }
      } else if (outsideX == insideX) {
         edge.x = outsideX;
         if (outsideY > insideY) {
            edge.y = this.plotBottom;
         } else {
            edge.y = this.plotTop;
         }
      } else {
         // Mirror of the right‑hand case: an inside end on the left border would give a zero
         // denominator, so null is returned.
         if (insideX == this.plotLeft) {
            return null;
         }

         if (outsideY > insideY) {
            // Going down and to the left, the segment slope is compared with the slope to the
            // bottom‑left corner.
            if (((double) outsideY - insideY) / ((double) outsideX - insideX) < ((double) this.plotBottom - insideY) / ((double) this.plotLeft - insideX)) {
               edge.y = this.plotBottom;
               edge.x = insideX + (int) (((double) outsideX - insideX) * ((double) this.plotBottom - insideY) / ((double) outsideY - insideY));
            } else {
               edge.y = insideY + (int) (((double) outsideY - insideY) * ((double) this.plotLeft - insideX) / ((double) outsideX - insideX));
               edge.x = this.plotLeft;
            }
         } else if (((double) outsideY - insideY) / ((double) outsideX - insideX) > ((double) this.plotTop - insideY) / ((double) this.plotLeft - insideX)) {
            edge.y = this.plotTop;
            edge.x = insideX + (int) (((double) outsideX - insideX) * ((double) this.plotTop - insideY) / ((double) outsideY - insideY));
         } else {
            edge.y = insideY + (int) (((double) outsideY - insideY) * ((double) this.plotLeft - insideX) / ((double) outsideX - insideX));
            edge.x = this.plotLeft;
         }
      }

      return edge;
   }

   /**
    * Fills ticks with evenly spaced values covering the axis range and returns how many were
    * written. It returns 0 for an infinite or NaN end or an empty range. With nice set it moves
    * the axis min and max onto the outer ticks.
    */
   private static int computeTicks(Axis axis, double[] ticks, boolean nice) {
      int count = 0;
      double min = axis.getMin();
      double max = axis.getMax();
      if (!Double.isInfinite(min) && !Double.isNaN(min)) {
         if (!Double.isInfinite(max) && !Double.isNaN(max)) {
            double range;
            if ((range = max - min) == 0.0D) {
               return 0;
            } else {
               // scale the range into (100, 1000]
               double scaledRange = range;
               int exponent = 0;
               if (scaledRange <= 100.0D) {
                  for (; scaledRange <= 100.0D; scaledRange *= 10.0D) {
                     ++exponent;
                  }
               } else if (scaledRange > 1000.0D) {
                  for (; scaledRange > 1000.0D; scaledRange /= 10.0D) {
                     --exponent;
                  }
               }

               // The ends are scaled by the same power of ten and rounded inward to integers, so
               // the ticks are computed as whole numbers before being scaled back.
               double low = Math.ceil(min * MathUtil.pow(10.0D, (double) exponent));
               double high = Math.floor(max * MathUtil.pow(10.0D, (double) exponent));
               double span = high - low;
               // Step by scaled span: up to 160 gives 20, up to 400 gives 50, up to 800 gives 100,
               // and above that 200, which keeps the tick count small enough for the 11‑entry
               // arrays.
               int step = 100;
               if (span <= 160.0D) {
                  step = 20;
               } else if (span <= 400.0D) {
                  step = 50;
               } else if (span > 800.0D) {
                  step = 200;
               }

               double rounded;
               // The first tick is the first multiple of step at or above low.
               if ((rounded = Math.floor(low / step) * step) == low) {
                  ticks[0] = rounded;
               } else {
                  ticks[0] = Math.floor((low + step) / step) * step;
               }

               count = 0;
               // With nice ticks the first tick steps back one step to cover low, unless it
               // already equals low.
               if (nice && ticks[0] != low) {
                  ticks[0] -= (double) step;
               }

               // Adds ticks while the next one stays at or below high. Example: min 0 and max 7.3
               // give low 0, high 730 and step 100, so ticks 0 to 700 are written and count is 7.
               for (; ticks[count] + step <= high; ++count) {
                  ticks[count + 1] = ticks[count] + step;
               }

               // With nice ticks one more tick past high is added; in the example 800 is added,
               // for 9 ticks in total.
               if (nice && ticks[count] != high) {
                  ticks[count + 1] = ticks[count] + step;
                  ++count;
               }

               int total = count + 1;
               // Scales back by the inverse power of ten, so the example ticks become 0, 1, ..., 8
               // as doubles.
               double scale = MathUtil.pow(10.0D, (double) (-exponent));

               for (int t = 0; t < total; ++t) {
                  ticks[t] *= scale;
               }

               // Writing the outer ticks back means the next call on the same axis finds the range
               // already on tick values.
               if (nice) {
                  axis.setMax(ticks[total - 1]);
                  axis.setMin(ticks[0]);
               }

               return total;
            }
         } else {
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Draws one segment and continues the dash pattern left in the shared dash fields, so
    * consecutive segments of a series share one pattern. Example, dash 8, gap 4, (0,0) to (20,0)
    * from a fresh state: it draws 0 to 8, skips 8 to 12, then draws 12 to 20 and ends with the pen
    * up.
    */
   private void drawDashedLine(Graphics g, int startX, int startY, int endX, int endY, double dashLength, double gapLength) {
      // A zero‑length segment is drawn as one pixel and leaves the dash state as it is.
      if (startX == endX && startY == endY) {
         g.drawLine(startX, startY, endX, endY);
         return;
      }

      int x = startX;
      int y = startY;
      boolean done = false;

      do {
         double distance = Math.sqrt((endX - x) * (endX - x) + (endY - y) * (endY - y));
         // If the rest of the segment fits in what remains of the current dash, it is drawn to the
         // end and the dash length grows.
         if (this.penDown && distance < dashLength - this.dashDrawn) {
            g.drawLine(x, y, endX, endY);
            this.dashDrawn += distance;
            // Flips the pen once the straight distance from where the dash began exceeds the dash
            // length, and restarts the counters at the segment end.
            if (Math.sqrt((endX - this.dashX) * (endX - this.dashX) + (endY - this.dashY) * (endY - this.dashY)) > dashLength) {
               this.penDown = !this.penDown;
               this.dashX = endX;
               this.dashY = endY;
               this.dashDrawn = 0.0D;
               this.gapDrawn = 0.0D;
            }

            done = true;
         } else if (!this.penDown && distance < gapLength - this.gapDrawn) {
            this.gapDrawn += distance;
            if (Math.sqrt((endX - this.dashX) * (endX - this.dashX) + (endY - this.dashY) * (endY - this.dashY)) > gapLength) {
               this.penDown = !this.penDown;
               this.dashX = endX;
               this.dashY = endY;
               this.dashDrawn = 0.0D;
               this.gapDrawn = 0.0D;
            }

            done = true;
         } else {
            int nextX;
            int nextY;
            // Otherwise the point where the current dash or gap ends is found by stepping the
            // remaining length along the segment, truncated to whole pixels.
            if (this.penDown) {
               double remaining = dashLength - this.dashDrawn;
               nextX = x + (int) ((endX - x) * remaining / distance);
               nextY = y + (int) ((endY - y) * remaining / distance);
               g.drawLine(x, y, nextX, nextY);
            } else {
               double remaining = gapLength - this.gapDrawn;
               nextX = x + (int) ((endX - x) * remaining / distance);
               nextY = y + (int) ((endY - y) * remaining / distance);
            }

            x = nextX;
            y = nextY;
            if (x == endX && y == endY) {
               done = true;
            }

            // After a dash or gap completes, the pen flips and the new dash or gap starts at the
            // point just reached.
            this.penDown = !this.penDown;
            this.dashDrawn = 0.0D;
            this.gapDrawn = 0.0D;
            this.dashX = x;
            this.dashY = y;
         }
      } while (!done);
   }
}
