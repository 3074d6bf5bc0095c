/*
 * Labels for a triangle solving screen. Each array holds one text per language in the order
 * English, French, German, Italian, Spanish, Portuguese, except degreeUnits, which lists three
 * angle units in English.
 */
package unnamed;

public final class TriangleStrings
{
 static String[] impossibleLabels = 
 {
  "Impossible",
  "Impossible",
  "Unmöglich",
  "Impossibile",
  "Imposible",
  "Impossível",
 };
 
 static String[] angleLabels = 
 {
  "Angle",
  "Angle",
  "Angeln",
  "Angolo",
  "Angulo",
  "Ângulo",
 };
 
 static String[] sideLabels =
 {
  "Side",
  "Coté",
  "Seite",
  "Parte",
  "Lado",
  "Lado",
 };
 
 static String[] degreeUnits = /* only english symbols */
 {
  "Degree", "Gradian", "Radian",
 };
 
 static String[] areaLabels =
 {
  "Area",
  "Aire",
  "Flächeninhalt",
  "Area",
  "Área",
  "Área",
 };
 

 /**
  * Every language uses the same word here, but the six entries keep the indexing uniform with the
  * other arrays.
  */
 static String[] modeLabels =
 {
  "Mode",
  "Mode",
  "Mode",
  "Mode",
  "Mode",
  "Mode",
 };
 
 /**
  * Hint that any three of the six values are enough input.
  */
 static String[] hints =
 {
  "Provide any 3 of the 6 unknowns.",
  "Fournissez n'importe quels 3 de 6 inconnues.",
  "Stellen Sie irgendwelche 3 der 6 Unbekannten.",
  "Provveda qualsiasi 3 di 6 ignote.",
  "Proporcione cualesquiera 3 de 6 desconocidas.",
  "Forneça quaisquer 3 dos 6 desconhecidos.",
 };
}
