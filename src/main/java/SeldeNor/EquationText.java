package SeldeNor;

/**
 * The root form's script, run after "x0=..", "x1=.." and "f(x)=..": it halves [x0, x1] keeping
 * the half where f changes sign, and writes x. Without a sign change x is not a number, so
 * nothing is written after "x:=".
 */
final class EquationText
{
    final String text = "\ra=x0;b=x1;s=f(a);c=(s*f(b)>0);i=0\rrepeat\rm=(a+b)/2;t=(s*f(m)>0)\ra=a+t*(m-a);b=m+t*(b-m);i=i+1\runtil i>60\rx=(a+b)/2+sqrt(-c)\rx:=\r\f";
}
