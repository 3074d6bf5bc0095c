/*
 * Holds short and long forms of five plot-setup labels, each as an array indexed by the language
 * chosen in MathsCanvas2.selectedIndex, and joins the chosen forms into one summary string.
 */
package unnamed;

public final class LabelStrings
{
  /**
   * Entries follow the same language order in every array; the short forms are package-visible,
   * while the long forms are read only by summary.
   */
  static final String[] shortStart = { "Absc. start:", "Début absc.:", "Absz.-anfang:", "Inizi. asci.:", "Prin. absc.:", "Part. absc.:" };
  static final String[] shortEnd = { "Absc. end:", "Fin d'absc.:", "Absz.-ende:", "Fine d'asci.:", "Final de absc.:", "Fim de absc.:" };
  static final String[] shortSteps = { "Steps numb.:", "Nomb. de pas:", "Schritt-nummer:", "Passi numer.:", "Nùm. de pasos:", "Nùm. de passos:" };
  static final String[] shortVertical = { "Vert. variab.:", "Variab. vert.:", "Vert. variab.:", "Variab. vert.:", "Variab. vert.:", "Variàv. vert.:", "" };
  static final String[] shortHorizontal = { "Horiz. variab.:", "Variab. horiz.:", "Horiz. variab.:", "Variab. orizz.:", "Variab. horiz.:", "Variàv. horiz.:" };
  private static String[] longStart = { "Abscissa start", "Début abscisse", "Abszisse-anfang", "Inizio ascissa", "Principio abscisa", "Partida abscissa" };
  private static String[] longEnd = { "Abscissa end", "Fin d'abscisse", "Abszisse-ende", "Fine d'ascissa", "Final de abscisa", "Fim de abscissa" };
  private static String[] longSteps = { "Steps number", "Nombre de pas", "Schritt-nummer", "Passi numerano", "Nùmero de pasos", "Nùmero de passos" };
  private static String[] longVertical = { "Vertical variables", "Variables verticales", "Vertikale variablen", "Variabili verticali", "Variables verticales", "Variàveis verticais" };
  private static String[] longHorizontal = { "Horizontal variable", "Variable horizontale", "Horizontale variable", "Variabile orizzontale", "Variable horizontal", "Variàvel horizontal" };
  /**
   * summary is built once, when the class is initialized, so it keeps the language chosen at that
   * moment. Each line is a short label, an equals sign and the long label, with carriage returns
   * between lines. selectedIndex must lie in 0 to 5 to fit the long arrays.
   */
  static String summary = shortStart[SeldeNor.MathsCanvas2.selectedIndex] + "=" +
    longStart[SeldeNor.MathsCanvas2.selectedIndex] +
    '\r' + shortEnd[SeldeNor.MathsCanvas2.selectedIndex] + "=" + longEnd[SeldeNor.MathsCanvas2.selectedIndex] +
    '\r' + shortSteps[SeldeNor.MathsCanvas2.selectedIndex] + "=" + longSteps[SeldeNor.MathsCanvas2.selectedIndex] +
    '\r' + shortVertical[SeldeNor.MathsCanvas2.selectedIndex] + "=" + longVertical[SeldeNor.MathsCanvas2.selectedIndex] +
    '\r' + shortHorizontal[SeldeNor.MathsCanvas2.selectedIndex] + "=" + longHorizontal[SeldeNor.MathsCanvas2.selectedIndex];
}
