/*
 * Screen texts for the second-order differential equation solver. Most arrays hold one entry per
 * language in a fixed order (English, French, German, Italian, Spanish, Portuguese), so all of
 * them must be indexed with the same language number. The two template arrays are not translated;
 * they hold nine equation forms and nine forcing terms.
 */
package unnamed;

public final class Messages
{
 static String[] solutionPrefixes =
 {
  "General solution: ",
  "Solution générale: ",
  "Allgemeine Lösung: ",
  "Soluzione generale: ",
  "Solución general: ",
  "Solução geral: ",
 };
 
 static String[] chooseEquationLabels =
 {
  "Choose equation",
  "Choisissez l'équation",
  "Wählen sie gleichung",
  "Scelga l'equazione",
  "Elija ecuación",
  "Escolha equação",
 };
 
 static String[] graphicalLabels =
 {
  "Graphical solution",
  "Solution graphique",
  "Grafische lösung",
  "Soluzione grafica",
  "Solución gráfica",
  "Solução gráfica",
 };
 
 static String[] analyticalLabels =
 {
  "Analytical solution",
  "Solution analytique",
  "Analytische lösung",
  "Soluzione analitica",
  "Solución analítica",
  "Solução analítica",
 };
 
 /**
  * These entries are not translated; each is a left-hand side written in y and its derivatives.
  */
 static String[] equationTemplates =
 {
  "y''+2by'+w²y",
  "ay''+by'+cy",
  "ay'+by",
  "my''+by'+mg",
  "x²y''+xy'+(x²-p²)y",
  "(1-x²)y''-2xy'+p(p+1)y",
  "y''-2xy'+2ny",
  "ax²y''+bxy'+cy",
  "y''+2by'+w²sin(y)",
 };
 
 /**
  * Forcing terms written with the parameters g and h; the TriangleWave function names itself 'h
  * Tri(gx)' and reads g and h.
  */
 static String[] forcingTemplates =
 {
  "0",
  "h(H(x-g)-H(x))",
  "hH(x)",
  "hSquare(gx)",
  "hSin(gx)",
  "hSaw(gx)",
  "hTri(gx)",
  "hx",
  "hExp(gx)",
 };
 
 static public String[] title = 
 {
  "Resolution of " + "differential equations of order 2.",
  "Resolution d'Equations Différentielles de Ordre 2.",
  "Lösung von Differenzialgleichungen der Ordnung 2.",
  "La risoluzione d'Equazioni Differenziali di Ordine 2.",
  "Resolución de Ecuaciones Diferenciales de Orden 2.",
  "Resolução de Equações Diferenciais de Ordem 2.",
 };
 
 /**
  * The three initial-value label arrays follow the same language order as the arrays above.
  */
 static public String[] initialXLabels =
 {
  "Intial x", "x initial", "Anfängli. x", "x iniziale", "x inicial", "x inicial",
 };
 
 static public String[] initialYLabels =
 {
  "Intial y", "y initial", "Anfängli. y", "y iniziale", "y inicial", "y inicial",
 };
 
 static public String[] initialYPrimeLabels =
 {
  "Intial y'", "y' initial", "Anfängli. y'", "y' iniziale", "y' inicial", "y' inicial",
 };

 
}
