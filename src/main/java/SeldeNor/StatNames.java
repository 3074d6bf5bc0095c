/*
 * Holds the names of the seven statistics measures in six languages and builds titles, where each
 * of the four forms of a measure refers to that measure's one row of names.
 */
package SeldeNor;

/**
 * Names of the statistics measures, titles[measure][form][language]; the result line uses form 3.
 * Languages: English, French, German, Italian, Spanish, Portuguese.
 */
final class StatNames {
    /**
     * Rows follow the order of the measures in Statistics (mean, median, standard deviation,
     * variance, range, covariance, correlation), and columns follow the language order above.
     */
    private static final String[][] NAMES = {
        { "Mean", "Moyenne", "Mittelwert", "Media", "Media", "M\u00e9dia" },
        { "Median", "M\u00e9diane", "Median", "Mediana", "Mediana", "Mediana" },
        { "Standard deviation", "\u00c9cart type", "Standardabweichung", "Deviazione standard", "Desviaci\u00f3n est\u00e1ndar", "Desvio padr\u00e3o" },
        { "Variance", "Variance", "Varianz", "Varianza", "Varianza", "Vari\u00e2ncia" },
        { "Range", "\u00c9tendue", "Spannweite", "Campo di variazione", "Rango", "Amplitude" },
        { "Covariance", "Covariance", "Kovarianz", "Covarianza", "Covarianza", "Covari\u00e2ncia" },
        { "Correlation", "Corr\u00e9lation", "Korrelation", "Correlazione", "Correlaci\u00f3n", "Correla\u00e7\u00e3o" } };

    static final String[][][] titles = new String[7][4][];

    static {
        for (int i = 0; i < 7; i++) {
            for (int form = 0; form < 4; form++) {
                // All four forms share one array, so titles[i][0][lang] equals titles[i][3][lang],
                // and a write through any form shows in all.
                titles[i][form] = NAMES[i];
            }
        }
    }
}
