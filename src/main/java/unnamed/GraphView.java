package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GraphView extends GraphCanvas
{
 private GraphicItem xAxis;
 private GraphicItem yAxis;
 
 int width;
 int height;
 private int lastWidth;
 private int lastHeight;
 
 double xMin;
 double xMax;
 double yMin;
 double yMax;
 private double xRange;
 private double yRange;
 
 private int currentX;
 private int currentY;
 
 // The curve groups, each sampled and painted again on a layout pass.
 Vector groups = new Vector();
 
 int originY;
 int originX;
 
 public void paint(Graphics g)
 {
 }
 
 public final void redraw(Graphics g)
 {
  // The layout is recomputed only when the screen size changes. The plot height excludes one line
  // of the small font.
  if (this.lastWidth != ScreenSize.width || this.lastHeight != ScreenSize.height - BaseCanvas.smallFont.getHeight())
  {
   double xMin = this.xMin, xMax = this.xMax, yMin = this.yMin, yMax = this.yMax;
   
   this.xMin = xMin;
   this.xMax = xMax;
   this.yMin = yMin;
   this.yMax = yMax;
   // The ranges must be set before updateBounds and before any pixel conversion, because both
   // conversions divide by them.
   this.xRange = this.xMax - this.xMin;
   this.yRange = this.yMax - this.yMin;
   this.updateBounds();
   
   this.width = ScreenSize.width;
   this.height = ScreenSize.height - BaseCanvas.smallFont.getHeight();
   
   this.lastWidth = this.width;
   this.lastHeight = this.height;
   
   int width = this.width, height = this.height;
   
   g.setColor(Colors.background);
   g.fillRect(0, 0, width, height);
   
   g.setColor(Colors.axis);
   
   // The product is negative only when zero lies strictly inside the range, so an axis is drawn
   // only then.
   if (this.yMin * this.yMax < 0.0)
   {
    int ay = this.yToPixel(0.0);
    this.xAxis = new GraphicItem(this.originX, ay, this.originX + this.width, ay);
    this.xAxis.draw(g);
   }
   
   if (this.xMin * this.xMax < 0.0)
   {
    int ax = this.xToPixel(0.0);
    this.yAxis = new GraphicItem(ax, this.originY, ax, this.originY + this.height);
    this.yAxis.draw(g);
   }
  
   for (int i = 0; i < this.groups.size(); i++)
   {
    GraphicGroup gg = (GraphicGroup)this.groups.elementAt(i);
    gg.items = this.sampleCurve(gg.function);
    gg.paintItems(g);
   }
  
   this.redraw(g);
  }
  
  this.repaint();
 }
 
 // Samples the expression at every pixel column and returns the line segments between
 // neighbouring samples that lie near the plot area.
 public final Vector sampleCurve(Expression expr)
 {
  this.currentX = this.originX;
  double j, k = j = expr.evaluate(this.pixelToX(this.currentX));
  this.currentY = this.yToPixel(j);
  
  // Pixel band from one plot height above the top to two heights below it. Segments with an end
  // outside this band are dropped.
  int maxY =  2 * height, minY = -1 * height;
 
  Vector v = new Vector();
  
  for (int i = this.originX + 1; i < this.originX + this.width; i++)
  {
   double m = expr.evaluate(this.pixelToX(i));
   int n = this.yToPixel(m);
   
   Double u = new Double(this.currentY), w = new Double(n);
   
   
   boolean cf = (u.doubleValue() <= maxY && u.doubleValue() >= minY);
   boolean nf = (w.doubleValue() <= maxY && w.doubleValue() >= minY);
   
   Double jd = new Double(k), md = new Double(m);
   
   // A segment is kept only when both ends lie in the band, neither sampled value is NaN and the
   // function did not jump between the two samples.
   if (cf && !jd.isNaN() && nf && !md.isNaN() && expr.isContinuous())
    v.addElement(new GraphicItem(this.currentX, this.currentY, i, n));
   
   this.currentX = i;
   this.currentY = n;
   k = m;
  }
  
  return v;
 }
 
 // The plot fills the screen from its top-left corner.
 private void updateBounds()
 {
  this.originX = 0;
  this.originY = 0;
 }

 private double pixelToX(int x)
 {
  // Example: originX 0, width 100, xMin -5, xRange 10 gives pixel 50 -> x = 0.0.
  return this.xMin + this.xRange * (1.0 * (x - this.originX) / this.width);
 }
 
 public final int xToPixel(double x)
 {
  return this.originX + (int)(this.width * ((x - this.xMin) / this.xRange));
 }
 
 public final int yToPixel(double y)
 {
  // Screen y grows downward, so yMax maps to originY and yMin maps to originY + height.
  return this.originY + (int)(this.height * ((this.yMax - y) / this.yRange));
 }
}
