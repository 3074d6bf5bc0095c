/*
 * Forcing term h·Tri(gx) for the equation solver canvas. prepare copies g and h from the canvas's
 * coefficientsB into a half period of π/g and an amplitude; evaluate then returns the triangle
 * wave at t and ignores the state y. prepare must run before evaluate, since both fields start at
 * 0. reset reloads g and h from the screen lines that follow the equation's parameters, and next
 * yields a ScaleOperation for the same canvas.
 */
package unnamed;

import SeldeNor.SharedData;

final class TriangleWave extends BaseFunction
{
 private double halfPeriod, amplitude;
 private final OdeSolverCanvas canvas;

 TriangleWave(OdeSolverCanvas canvas)
 {
  super(canvas);
  this.canvas = canvas;
 }
 
 final void prepare()
 {
  Parameter pg = this.canvas.coefficientsB[0], ph = this.canvas.coefficientsB[1];
  
  // A half period of π/g gives a full period of 2π/g; for example, g = 1 yields a half period of
  // about 3.1416.
  this.halfPeriod = 3.14159265 / pg.value;  
  this.amplitude = ph.value;
 }

 final double evaluate(double t, double[] y)
 {
  double f = TriangleWave.computeAmplitude(t, this.halfPeriod, this.amplitude);
  
  return f;
 }

 final String getName()
 {
  return "h Tri(gx)";
 }
 
 // Triangle wave with the given half period; the argument is shifted by 100 before wrapping.
 static double computeAmplitude(double t, double halfPeriod, double amplitude)
 {
  t += 100.0;
  
  // Java's % keeps the sign of t, so a t below -100 leaves a negative phase.
  t %= 2 * halfPeriod;
  
  // Example with halfPeriod 2 and amplitude 3: phase 0 gives -3, phase 1 gives 0 on the rising
  // half, phase 2 gives the peak 3, and phase 3 gives 0 on the falling half.
  if (t >= halfPeriod)
   return -(2.0 * (t - halfPeriod) / halfPeriod - 1.0) * amplitude;
  
  // In debug mode the rising half returns the wrapped phase itself instead of the wave value.
  if (SharedData.debugMode)
   return t; 

  return (2.0 * t / halfPeriod - 1.0) * amplitude;
 }
 
 final void reset()
 {
  // g is on the screen line just after the equation's parameter lines and h is on the next one;
  // Double.parseDouble throws NumberFormatException if either line is not a number.
  this.canvas.coefficientsB[0].setState("g", Double.parseDouble(this.canvas.screen.readLine(this.canvas.equation.getParameterNames().length + 1)), 0);
  this.canvas.coefficientsB[1].setState("h", Double.parseDouble(this.canvas.screen.readLine(this.canvas.equation.getParameterNames().length + 2)), 0);
 }
 
 /**
  * These names match the ones set by reset, with g first.
  */
 final String[] getVariableNames()
 {
  return new String[]
                     {
                      "g",
                      "h",
                     };
 }
 
 /**
  * The next function is a ScaleOperation on the same canvas.
  */
 final BaseFunction next()
 {
  return new ScaleOperation(this.canvas);
 }
}
