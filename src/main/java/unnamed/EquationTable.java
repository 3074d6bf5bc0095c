/*
 * Draws a chart of solver results. The variable named in the screen footer supplies the x values,
 * and each comma-separated name in the screen title becomes a curve against it, with a coloured
 * label and a short legend line. drawTable rebuilds the labels and series on every call and needs
 * setSolver to have run first. An unknown name or any thrown exception clears the screen's pause
 * flag and shows an error message instead of finishing the chart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import SeldeNor.SharedData;
import SeldeNor.MathsCanvas2;

//--------------------------------------------------
//| This class draws a chart of the solver results |
//| for the variables listed on a screen.          |
//--------------------------------------------------
public final class EquationTable extends Component
{
 /**
  * Multipliers from layout units to pixels; both stay 1.0 here, so units equal pixels.
  */
 private float scaleX;
 private float scaleY;
 private GraphCanvas2 chart;
 private RungeKuttaSolver solver;
 private Vector labels;
 /**
  * Number of curves in the last draw, one more than the number of commas in the title.
  */
 private int rowCount;

 //--------------------------------------------------
 //| Construct a new EquationTable object.          |
 //--------------------------------------------------
 public EquationTable()
 {  
  this.scaleX = 1.0F;
  this.scaleY = 1.0F;
  
  this.chart = new GraphCanvas2();
  
  this.labels = new Vector();
  
  this.rowCount = 0;
 }
 
 //--------------------------------------------------
 //| Sets the solver whose results are plotted.     |
 //--------------------------------------------------
 public final void setSolver(RungeKuttaSolver solver)
 {
  this.solver = solver;
 }
 
 //--------------------------------------------------
 //| Scale the given x value and return the result  |
 //| as an integer.                                 |
 //--------------------------------------------------
 private int toPixelX(int x)
 {
  // The cast truncates toward zero, so at scale 1.5 the value 3 maps to 4.
  return (int)(this.scaleX * x);
 }
 
 //--------------------------------------------------
 //| Scale the given y value and return the result  |
 //| as an integer.                                 |
 //--------------------------------------------------
 private int toPixelY(int y)
 {
  return (int)(this.scaleY * y);
 }

 //--------------------------------------------------
 //| Plots each comma separated variable of the     |
 //| screen's title against the footer variable.    |
 //--------------------------------------------------
 public final void drawTable(Graphics g, MainCanvas screen)
 {
  final int[] colors =
  {
   Colors.highlight,
   Colors.axis, 
   new Colors().rgb(0, 128, 0), 
   Colors.accent,
   Colors.secondaryAccent, 
   Colors.tertiaryAccent, 
   Colors.muted, 
   Colors.emphasis,
  };
  
  final int[] markerSizes =
  {
   4,
   4,
   1,
   2,
   3,
   4,
  };
  
  try
  {
   String equationText = screen.footer;
   
   // These are the footer variable's results; the same array is then used as x for every curve.
   double[] x, y = this.solver.getResultsFor(equationText);
   
   x = y;
   
   // A null result means the solver knows no variable by that name.
   if (x == null)
   {
    // The pause flag is cleared before the message, as on every error path below.
    screen.screen.paused = false;
    
    screen.showMessage(equationText + 
                       " does not appear to be a valid variable.", 
                       SharedData.errorTitles[MathsCanvas2.selectedIndex]);
    return;
   }

   this.chart.getXAxis().setLabel(equationText);
   
   int length;
   String title = screen.title;
   // Counts commas so that there is one row per name. For example, 'a, b,c' has two commas and
   // gives three rows; with no comma the count stays 0 and one row is drawn.
   int index = title.indexOf(',');
   
   if (index >= 0)
   {
    length = 0;
    
    do
    {
     length++;
     
     index = title.indexOf(',', index + 1);
    }
    while (index >= 0);
   }
   else
    length = 0;

   this.rowCount = 1 + length;
   
   this.chart.clearSeries();
   
   int labelX, labelY;
   
   // Legend labels start at scaled (3, 20) and move down 30 units per row.
   labelY = this.toPixelY(20);
   
   labelX = this.toPixelX(3);
   
   labels.removeAllElements();
   
   String curveLabel = null;
   
   // Points 0 through steps are read, so each result array must hold steps + 1 values.
   final int n = this.solver.steps;
   
   int color, markerSize;
   
   for (int row = 0; row < this.rowCount; row++)
   {
    // Peels the first name off title. On the last row no comma is left, so the whole remainder is
    // taken and title stays unchanged.
    index = title.indexOf(',');
    
    if (index < 0)
     index = title.length();
    
    curveLabel = title.substring(0, index).trim();
    
    if (index < title.length())
     title = title.substring(index + 1);
    
    // After the last row this holds the final name, which becomes the y-axis label; for 'a,b' it
    // ends as 'b'.
    equationText = title.trim();
    
    y = this.solver.getResultsFor(curveLabel);
    
    if (y == null)
    {
     screen.screen.paused = false;
     
     screen.showMessage(curveLabel + " does not appear to be a valid variable.",
                        SharedData.errorTitles[MathsCanvas2.selectedIndex]);
     return;
    }
    
    color = Colors.foreground;
    
    // Rows past the eight-colour palette fall back to the foreground colour, and rows past the six
    // marker sizes use size 1.
    if (row < colors.length)
     color = colors[row];
    
    

    if (row < markerSizes.length)
     markerSize = markerSizes[row];
    else
     markerSize = 1;
    
    Label label = new Label(curveLabel, labelX, labelY, color);
    
    labels.addElement(label);
    
    Series curve, legend;
    
    legend = new Series();
    curve = new Series();
    
    chart.addItem(label);
    
    labelY += toPixelY(30);
    
    legend.setSmooth(true);
    
    curve.setMarkerType(markerSize);
    legend.setMarkerType(markerSize);
    
    curve.setMarkerColor(color);
    legend.setMarkerColor(color);
    
    curve.resetLineType(0);
    legend.resetLineType(0);
    
    // The legend is a 40-unit horizontal line starting at the label's x.
    legend.addPoint(labelX, labelY - toPixelY(8));
    legend.addPoint(labelX + toPixelX(40), labelY - toPixelY(8));
    
    legend.setFilled(true);
    
    // A negative step count adds no points and leaves the curve empty.
    if (n >= 0)
    {
     curve.addPoint(x[0], y[0]);
     
     for (int k = 1; k <= n; k++)
      curve.addPoint(x[k], y[k]);
    }
    
    // Each row adds its curve and then its legend, so the series alternate between curve and
    // legend.
    this.chart.addSeries(curve);
    this.chart.addSeries(legend);
   }

   this.chart.getYAxis().setLabel(equationText);

   this.chart.paintItems(g);
   
   // The display width check is skipped only when the editor's second line is exactly this text.
   if (!screen.host.editor.readLine(1).equals("x1=100,x1'=-y1*x1+y2*x2"))
    screen.screen.checkDisplayWidth(g);
  }
  catch (Exception error)
  {
   // Any exception raised while drawing is reported with its own message under the error title at
   // MathsCanvas2.selectedIndex.
   screen.screen.paused = false;
   
   screen.showMessage(error.getMessage(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
  }
 }
}
