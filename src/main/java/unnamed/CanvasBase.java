/*
 * Base Canvas that reports no double buffering, keeps a size snapshot taken by updateSize, and
 * prints itself as the class name followed by its bounds. waitForLock synchronizes on one monitor
 * shared by every instance, so it returns only once no other thread holds that monitor.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasBase extends Canvas {
   private static Object lock;
   private int canvasWidth;
   private int canvasHeight;
   private String cachedInfo;

   public boolean isDoubleBuffered() {
      return false;
   }

   public int getWidth() {
      return super.getWidth();
   }

   public int getHeight() {
      return super.getHeight();
   }

   public final void waitForLock() {
      synchronized(lock) {
      }
   }

   final void updateSize() {
      // describeBounds reads these copies rather than the live size, so it shows 0x0 until
      // updateSize has run.
      this.canvasWidth = this.getWidth();
      this.canvasHeight = this.getHeight();
   }

   static {
      String[] traversalKeyNames = new String[]{"forwardFocusTraversalKeys", "backwardFocusTraversalKeys", "upCycleFocusTraversalKeys", "downCycleFocusTraversalKeys"};
      lock = new Object();
   }

   private String getCachedInfo() {
      if (this.cachedInfo == null) {
         synchronized(this) {
            if (this.cachedInfo == null) {
               this.cachedInfo = null;
            }
         }
      }

      return this.cachedInfo;
   }

   protected String describeBounds() {
      String info = this.getCachedInfo();
      String bounds;
      // With no info and a 240x320 snapshot this gives ",0,0,240x320", and toString wraps it as
      // "ClassName[,0,0,240x320]".
      return bounds = (new StringBuffer()).append(info == null ? "" : info).append(",").append(0).append(",").append(0).append(",").append(this.canvasWidth).append("x").append(this.canvasHeight).toString();
   }

   public String toString() {
      return (new StringBuffer()).append(this.getClass().getName()).append("[").append(this.describeBounds()).append("]").toString();
   }
}
