package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class TriangleTest {
  @Test
  public void threeSides() {
    Triangle t = new Triangle(0, 0, 0, 3, 4, 5);
    t.solve();
    assertEquals("SSS", Triangle.status);
    assertEquals(Math.PI / 2, t.angleC, 1e-12);
    assertEquals(Math.asin(0.6), t.angleA, 1e-12);
    assertEquals(6.0, t.area(), 1e-12);
    // after an SSA triangle with a second solution, the next triangle is solved from its own sides
    new Triangle(Math.PI / 6, 0, 0, 3, 4, 0).solve();
    t = new Triangle(0, 0, 0, 3, 4, 5);
    t.solve();
    assertEquals("SSS", Triangle.status);
    assertEquals(Math.PI / 2, t.angleC, 1e-12);
  }

  @Test
  public void sideAngleSideWithAnObtuseAngle() {
    // sides 3 and 1 with 30 degrees between: the angle opposite the side of 3 is obtuse
    Triangle t = new Triangle(0, Math.PI / 6, 0, 3, 0, 1);
    t.solve();
    assertEquals("SAS", Triangle.status);
    assertEquals(Math.sqrt(10 - 6 * Math.cos(Math.PI / 6)), t.sideE, 1e-12);
    assertEquals(Math.PI, t.angleA + t.angleB + t.angleC, 1e-9);
    assertTrue(t.angleA > Math.PI / 2);
  }

  @Test
  public void angleSideAngle() {
    Triangle t = new Triangle(Math.PI / 3, 0, Math.PI / 3, 0, 2, 0);
    t.solve();
    assertEquals("ASA", Triangle.status);
    assertEquals(Math.PI / 3, t.angleB, 1e-12);
    assertEquals(2.0, t.sideD, 1e-12);
    assertEquals(2.0, t.sideF, 1e-12);
    // angles that already reach pi leave no room for the third
    t = new Triangle(2.0, 0, 1.5, 0, 2, 0);
    t.solve();
    assertEquals("impossible!", Triangle.status);
    // sides that break the triangle inequality
    t = new Triangle(0, 0, 0, 1, 1, 3);
    t.solve();
    assertEquals("impossible!", Triangle.status);
  }
}
