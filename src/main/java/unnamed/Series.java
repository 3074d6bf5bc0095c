package unnamed;

import java.util.Vector;

//--------------------------------------------------
//| This class is used to hold data values for     |
//| a single series on a chart.                    |
//--------------------------------------------------
public final class Series
{
 //--------------------------------------------------
 //| A collection of DataPoint objects that define  |
 //| the actual data values for the Series.         |
 //--------------------------------------------------
 Vector points;
 
 //--------------------------------------------------
 //| The line type used to draw the Series.         |
 //--------------------------------------------------
 int lineType;
 
 //--------------------------------------------------
 //| The marker type used to draw the Series.       |
 //--------------------------------------------------
 int markerType;

 //--------------------------------------------------
 //| The size of the markers used to draw the Series|
 //| points.                                        |
 //--------------------------------------------------
 int markerSize;
 
 //--------------------------------------------------
 //| The color of the line used to draw the Series. |
 //--------------------------------------------------
 int lineColor;
 
 //--------------------------------------------------
 //| The color of the markers used to draw the      |
 //| Series points.                                 |
 //--------------------------------------------------
 int markerColor;
 
 //--------------------------------------------------
 //| A flag indicating whether the Series lines     |
 //| should be drawn.                               |
 //--------------------------------------------------
 boolean showLine;
 
 private int origin;
 
 //--------------------------------------------------
 //| Smoothing flag.                                |
 //--------------------------------------------------
 boolean smooth;
 
 //--------------------------------------------------
 //| Fill flag.                                     |
 //--------------------------------------------------
 boolean filled;

 //--------------------------------------------------
 //| Construct a new Series object.                 |
 //--------------------------------------------------
 public Series() 
 {
  // Defaults: solid line shown, no markers, size 3, foreground colours, not smoothed, not filled.
  this.points = new Vector();
  this.lineType = 1;
  this.markerType = 0;
  this.markerSize = 3;
  this.lineColor = Colors.foreground;
  this.markerColor = Colors.foreground;
  this.showLine = true;
  this.origin = 0;
  this.smooth = false;
  this.filled = false;
 }

 //--------------------------------------------------
 //| Reset the type of line used to draw the Series.|
 //--------------------------------------------------
 public final void resetLineType(int lineType)
 {
  this.lineType = 0;
 }
 
 //--------------------------------------------------
 //| Set the type of markers used to draw the       |
 //| Series data points.                            |
 //--------------------------------------------------
 public final void setMarkerType(int markerType)
 {
  this.markerType = markerType;
 }


 //--------------------------------------------------
 //| Set the color of the markers used to draw the  |
 //| Series points.                                 |
 //--------------------------------------------------
 public final void setMarkerColor(int markerColor)
 {
  this.markerColor = markerColor;
 }
 
 //--------------------------------------------------
 //| Turn the smooth option on or off.              |
 //--------------------------------------------------
 public final void setSmooth(boolean smooth)
 {
  this.smooth = smooth;
 }
 
 //--------------------------------------------------
 //| Turn the filled option on or off.              |
 //--------------------------------------------------
 public final void setFilled(boolean filled)
 {
  this.filled = filled;
 }
 
 //--------------------------------------------------
 //| Adds a single data point to the Series.        |
 //--------------------------------------------------
 public final void addPoint(double x, double y)
 {
  // Points are kept in call order, with no sorting and no duplicate check.
  DataPoint p = new DataPoint(x, y);
  this.points.addElement(p);
 }
 
 //--------------------------------------------------
 //| Returns the x value at the specified index in  |
 //| the Series' data set.                          |
 //--------------------------------------------------
 public final double getX(int index)
 {
  // An index at or past the end returns 0.0. A negative index still reaches elementAt and throws.
  if (index < this.points.size())
  {
   // Every element must be a DataPoint. addPoint is the only way points are added here.
   DataPoint p = (DataPoint)points.elementAt(index);
   return p.getX();
  }
  
  return 0.0;
 }
 
 //--------------------------------------------------
 //| Returns the y value at the specified index in  |
 //| the Series' data set.                          |
 //--------------------------------------------------
 public final double getY(int index)
 {
  // Same bounds rule as getX: an index at or past the end returns 0.0.
  if (index < this.points.size())
  {
   DataPoint p = (DataPoint)points.elementAt(index);
   return p.getY();
  }
  
  return 0.0;
 }
 
 //--------------------------------------------------
 //| Returns the maximum x value in the Series data |
 //| set.                                           |
 //--------------------------------------------------
 public final double maxX()
 {
  // An empty series returns 0.0. The search starts from the first point, so all-negative data
  // still gives its true maximum. A comparison with NaN is false, so a NaN is returned only if it
  // is the first value.
  double m = 0.0;
  
  if (this.points.size() > 0)
  {
   DataPoint p = (DataPoint)this.points.elementAt(0);
   m = p.getX();
   
   for (int i = 1; i < this.points.size(); i++)
   {
    p = (DataPoint)this.points.elementAt(i);
    
    if (p.getX() > m)
     m = p.getX();
   }
  }
  
  return m;
 }
 
 //--------------------------------------------------
 //| Returns the minimum x value in the Series data |
 //| set.                                           |
 //--------------------------------------------------
 public final double minX()
 {
  // Same rules as maxX: 0.0 when empty, search starts from the first point, and NaN wins only in
  // first place.
  double m = 0.0;
  
  if (this.points.size() > 0)
  {
   DataPoint p = (DataPoint)this.points.elementAt(0);
   m = p.getX();
   
   for (int i = 1; i < this.points.size(); i++)
   {
    p = (DataPoint)this.points.elementAt(i);
    
    if (p.getX() < m)
     m = p.getX();
   }
  }
  
  return m;
 }
 
 //--------------------------------------------------
 //| Returns the maximum y value in the Series data |
 //| set.                                           |
 //--------------------------------------------------
 public final double maxY()
 {
  // Same rules as maxX, applied to y values.
  double m = 0.0;
  
  if (this.points.size() > 0)
  {
   DataPoint p = (DataPoint)this.points.elementAt(0);
   m = p.getY();
   
   for (int i = 1; i < this.points.size(); i++)
   {
    p = (DataPoint)this.points.elementAt(i);
    
    if (p.getY() > m)
     m = p.getY();
   }
  }
  
  return m;
 }
 
 //--------------------------------------------------
 //| Returns the minimum y value in the Series data |
 //| set.                                           |
 //--------------------------------------------------
 public final double minY()
 {
  // Same rules as maxX, applied to y values.
  double m = 0.0;
  
  if (this.points.size() > 0)
  {
   DataPoint p = (DataPoint)this.points.elementAt(0);
   m = p.getY();
   
   for (int i = 1; i < this.points.size(); i++)
   {
    p = (DataPoint)this.points.elementAt(i);
    
    if (p.getY() < m)
     m = p.getY();
   }
  }
  
  return m;
 }
}
