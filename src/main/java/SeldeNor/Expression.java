package SeldeNor;

import java.util.Hashtable;

/**
 * A value of the script language, evaluated on the program's variables (name to Double).
 */
interface Expression
{
    double evaluate(Hashtable vars);
}
