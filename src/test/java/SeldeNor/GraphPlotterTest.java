/*
 * Unit-tests the program interpreter, the plot sampler, the built-in root script and the
 * polynomial root finder directly, without starting the phone. A font manager is installed first,
 * because the canvas classes need one when they load. Programs go into the shared text buffer
 * between a '\t' mark and a '\f' mark, with statements split by '\r'. Each test checks either the
 * interpreter's last value or its ParseException message.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

public class GraphPlotterTest
{
    /** The canvas classes measure fonts when loaded: give MicroEmulator a font manager, headless. */
    @BeforeClass
    public static void fonts() throws Exception
    {
        final Object fonts = new org.microemu.device.j2se.J2SEFontManager();
        // The proxy answers only getDeviceFontManager, with the headless manager; every other
        // context call returns null.
        Object context = Proxy.newProxyInstance(GraphPlotterTest.class.getClassLoader(), new Class[] {org.microemu.EmulatorContext.class},
                (p, m, a) -> m.getName().equals("getDeviceFontManager") ? fonts : null);
        // The context field is static, since set is called with a null target.
        Field f = org.microemu.device.impl.DeviceImpl.class.getDeclaredField("context");
        f.setAccessible(true);
        f.set(null, context);
        org.microemu.device.DeviceFactory.setDevice(new org.microemu.device.j2se.J2SEDevice());
    }

    /** Runs "\t" + program + "\f" from index 1; gives the last value. */
    private static double run(String program)
    {
        String p = "\t" + program + "\f";
        p.getChars(0, p.length(), SharedData.textBuffer, 0);
        return new GraphPlotter(null).run(SharedData.textBuffer, 1);
    }

    private static String buffer()
    {
        // The text read back starts at index 0, so it includes the '\t' mark and ends before the
        // '\f'.
        int n = 0;
        while (SharedData.textBuffer[n] != '\f') n++;
        return new String(SharedData.textBuffer, 0, n);
    }

    private static String error(String program)
    {
        try
        {
            run(program);
        }
        catch (ParseException e)
        {
            return e.getMessage();
        }
        fail("no error");
        return null;
    }

    @Test
    public void productBeforeSum()
    {
        assertEquals(14.0, run("2+3*4"), 0.0);
    }

    @Test
    public void repeatRunsUntilConditionHolds()
    {
        // The loop counts i from 1 to 5. The until test i>4 first holds at 5, and the last
        // statement, i, gives that value.
        assertEquals(5.0, run("i=0\rrepeat\ri=i+1\runtil i>4\ri"), 0.0);
    }

    @Test
    public void functionCallKeepsCallersX()
    {
        // f(3) puts 7 into y, while x, set to 5 before the call, is still 5 afterwards.
        assertEquals(5.0, run("x=5\rf(x)=x^2-2\ry=f(3)\rx"), 0.0);
        assertEquals(7.0, run("f(x)=x^2-2\rf(3)"), 0.0);
    }

    @Test
    public void functionWithoutValueStopsTheProgram()
    {
        assertEquals("not a number", error("f(x)=sqrt(x)\rr=f(-1)"));
    }

    @Test
    public void syntaxErrorAndUnknownName()
    {
        // The expected messages come from tables indexed by the current
        // MathsCanvas2.selectedIndex.
        assertEquals(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex], error("r=1+"));
        assertEquals(GraphPlotter.undefinedNames[MathsCanvas2.selectedIndex], error("r=y+1"));
    }

    /** A plot sample of f at x: no value there leaves a gap (NaN), an error of f stops the plot. */
    private static boolean sampleIsError(String f, String x)
    {
        (f + "\n").getChars(0, f.length() + 1, SharedData.functionChars, 0);
        (x + "\r").getChars(0, x.length() + 1, MathsCanvas2.expressionBuf, 0);
        new GraphPlotter(null).layout();
        // Both cases leave computedValue NaN, so only errorFlag tells a gap from an error.
        assertTrue(Double.isNaN(MathsCanvas2.computedValue));
        return MathsCanvas2.errorFlag;
    }

    @Test
    public void plotSampleWithoutValueIsAGapNotAnError()
    {
        assertEquals(false, sampleIsError("f(x)=sqrt(x)", "-1.0"));
        assertEquals(true, sampleIsError("f(x)=x+", "1.0"));
    }

    @Test
    public void rootScriptFindsRootOrWritesNothing()
    {
        String script = new EquationText().text;
        // x^2-2 changes sign between 0 and 2, so the root, sqrt 2, follows x:= up to the buffer's
        // last character.
        run("x0=0\rx1=2\rf(x)=x^2-2" + script.substring(0, script.length() - 1));
        assertEquals(Math.sqrt(2.0), Double.parseDouble(buffer().substring(buffer().indexOf("x:=") + 3, buffer().length() - 1)), 1e-12);
        run("x0=3\rx1=5\rf(x)=x^2-2" + script.substring(0, script.length() - 1));
        // On 3..5 f is 7 and 23, never zero, so nothing is written after x:=.
        assertTrue(buffer().endsWith("x:=\r"));
    }

    @Test
    public void secRootsOfQuadratic()
    {
        Sec sec = new Sec(2);
        // Terms are indexed by power: x^2 - 3x + 2, whose roots 1 and 2 have sum 3 and product 2.
        sec.terms[2].setComponents(1.0, 0.0);
        sec.terms[1].setComponents(-3.0, 0.0);
        sec.terms[0].setComponents(2.0, 0.0);
        Complex[] roots = sec.roots(true, new Complex(0.0, 0.0));
        assertEquals(2, roots.length);
        assertEquals(3.0, roots[0].getReal() + roots[1].getReal(), 1e-12);
        assertEquals(2.0, roots[0].getReal() * roots[1].getReal(), 1e-12);
        assertEquals(0.0, Math.abs(roots[0].getImag()) + Math.abs(roots[1].getImag()), 1e-12);
    }
}
