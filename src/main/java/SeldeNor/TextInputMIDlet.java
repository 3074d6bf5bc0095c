/*
 * Serves as the MIDlet entry point for a full-screen MathsCanvas2. The constructor starts a timer
 * that hands GameTickTask ticks to the canvas. startApp then loads PNG resources into public
 * static Image fields and starts the canvas. exitApp cancels the timer, releases the display and
 * tells the platform the MIDlet has ended.
 */
package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class TextInputMIDlet extends MIDlet 
{
    /**
     * Obtained while the fields are initialised; destroyApp uses it to set the current screen to
     * null.
     */
    private Display display = Display.getDisplay(this);
    private Timer timer;
    /**
     * startApp loads none of equationsolver, LinearSystem2, Eqs or the R-named images; their
     * initial values are null.
     */
    public static Image equationsolver=null;
    public static Image Triangle=null;
    public static Image LinearSystem2=null;
    public static Image Clear=null;
    /**
     * startApp puts the inactive image at index 0 and the active image at index 1; DownScroll
     * follows the same layout.
     */
    public static Image[] UpScroll={null,null};
    public static Image[] DownScroll={null,null};
    /**
     * startApp fills all 22 slots, indices 0 to 21, one per main-screen icon, in the order it
     * loads them.
     */
    public static Image[] MainScreenImages={null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null};
    /**
     * startApp fills none of these menu arrays, and each starts with every element null.
     */
    public static Image[] matrix_menu={null,null,null,null,null,null,null};
    public static Image[] reg_inter_menu={null,null};
    public static Image[] reg_stat_menu={null,null,null,null};
    public static Image[] reg_fit_menu={null,null,null,null,null,null};
    public static Image Save=null;
    public static Image Export=null;
    public static Image cancel=null;
    public static Image Done=null;
    public static Image Help=null;
    public static Image hourglass=null;
    public static Image RR=null;
    public static Image RL=null;
    public static Image RUP=null;
    public static Image RDOWN=null;
    public static Image RP=null;
    public static Image RM=null;
    public static Image Eqs=null;
    public static Image ArrowL=null;
    public static Image ArrowR=null;
    public static Image ArrowU=null;
    public static Image ArrowD=null;
    public static Image ArrowL_Active=null;
    public static Image ArrowR_Active=null;
    public static Image ArrowU_Active=null;
    public static Image ArrowD_Active=null;
    /**
     * Created during field initialisation, before the constructor body runs, so the constructor
     * can configure it and pass it to GameTickTask.
     */
    MathsCanvas2 canvas = new MathsCanvas2(this);
	
    public TextInputMIDlet() 
    {
        canvas.setFullScreenMode(true);
        timer = new Timer();
        // The first tick comes 500 ms after construction, then one every 500 ms at a fixed rate.
        // Ticks may run before startApp has loaded the images.
        timer.scheduleAtFixedRate(new GameTickTask(canvas), 500, 500);
    }

    public void startApp() 
    {
        // A single try covers every load. The first failure skips all the loads after it, which
        // leaves those fields null. Fields loaded earlier keep their images, and the exception is
        // dropped.
        try
        {
            Triangle=Image.createImage("/Images/Triangle.png");
            Clear=Image.createImage("/Images/Clear.png");
            Save=Image.createImage("/Images/Save.png");
            Export=Image.createImage("/Images/Export.png");
            cancel=Image.createImage("/Images/cancel.png");
            Done=Image.createImage("/Images/Done.png");
            Help=Image.createImage("/Images/Help.png");
            hourglass=Image.createImage("/Images/hourglass.png");
            
            ArrowL=Image.createImage("/Images/ArrowL.png");
            ArrowR=Image.createImage("/Images/ArrowR.png");
            ArrowU=Image.createImage("/Images/ArrowU.png");
            ArrowD=Image.createImage("/Images/ArrowD.png");
            ArrowL_Active=Image.createImage("/Images/ArrowL_Active.png");
            ArrowR_Active=Image.createImage("/Images/ArrowR_Active.png");
            ArrowU_Active=Image.createImage("/Images/ArrowU_Active.png");
            ArrowD_Active=Image.createImage("/Images/ArrowD_Active.png");
            
            UpScroll[0]=Image.createImage("/Images/up_inactive.png");      
            UpScroll[1]=Image.createImage("/Images/up_active.png");      
            DownScroll[0]=Image.createImage("/Images/down_inactive.png");      
            DownScroll[1]=Image.createImage("/Images/down_active.png");      
            MainScreenImages[0]=Image.createImage("/Images/Calculator.png");      
            MainScreenImages[1]=Image.createImage("/Images/PeriodicTable.png");
            MainScreenImages[2]=Image.createImage("/Images/Integral.png");      
            MainScreenImages[3]=Image.createImage("/Images/Function.png");
            MainScreenImages[4]=Image.createImage("/Images/EquationSolver.png");      
            MainScreenImages[5]=Image.createImage("/Images/Fourier.png");
            MainScreenImages[6]=Image.createImage("/Images/Statistics.png");
            MainScreenImages[7]=Image.createImage("/Images/Interpolation.png");      
            MainScreenImages[8]=Image.createImage("/Images/Graph.png");
            MainScreenImages[9]=Image.createImage("/Images/Graph3D.png");
            MainScreenImages[10]=Image.createImage("/Images/Matrix.png");      
            MainScreenImages[11]=Image.createImage("/Images/LinearSystem.png");
            MainScreenImages[12]=Image.createImage("/Images/Regression.png");
            MainScreenImages[13]=Image.createImage("/Images/MathPro.png");      
            MainScreenImages[14]=Image.createImage("/Images/RungeKutta.png");
            MainScreenImages[15]=Image.createImage("/Images/Conversion.png");
            MainScreenImages[16]=Image.createImage("/Images/Derivative.png");      
            MainScreenImages[17]=Image.createImage("/Images/Taylor.png");
            MainScreenImages[18]=Image.createImage("/Images/TriangleIcon.png");
            MainScreenImages[19]=Image.createImage("/Images/DiffEquations.png");      
            MainScreenImages[20]=Image.createImage("/Images/SecondOrdEq.png");
            MainScreenImages[21]=Image.createImage("/Images/FastFourier.png");
        }catch(Exception e){}
        
        // This runs whether or not the image loads succeeded.
        canvas.start();
    }

    /**
     * The timer keeps running here because nothing is cancelled on pause.
     */
    public void pauseApp() 
    {
    }

    public void destroyApp(boolean unconditional) 
    {
        // Timer.cancel may be called more than once, so the earlier call in exitApp does no harm.
        timer.cancel();
        display.setCurrent(null);
    }

    public void commandAction(Command c, Displayable d) 
    {
    }

    /**
     * The right soft key on the main menu: the program ends, as the touch on that label does.
     */
    final void showTextBox()
    {
        exitApp();
    }

    final void exitApp() 
    {
        timer.cancel();
        // notifyDestroyed does not call destroyApp for the MIDlet, so the cleanup runs here first,
        // before the platform is told the MIDlet has ended.
        destroyApp(true);
        notifyDestroyed();
    }
}
