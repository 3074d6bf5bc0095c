/*
 * Holds the localized title and description for the Fourier-transform harmonics screen, one entry
 * per language.
 */
package unnamed;

public final class HarmonicsStrings
{

    /**
     * Both arrays keep the same six-language order, so one index picks a matching title and
     * description. A new language must go at the same position in each.
     */
    public static String[] titles =
    {
        "Harmonics",
        "Harmoniques",   // french
        "Harmonischen",   // german
        "Armonicas",     // italian
        "Armónicos",     // spanish
        "Harmónicos",     // portugese
    };

    public static String[] descriptions =
    {
        "Fast Fourier Transformation:\r\rCompares a function againt its Fourier decomposition.",
        "Transformée de Fourier rapide:\r\rCompare une fonction avec sa décomposition Fourier.", // french
        "Schnelle Fourier-Transformation:\r\rVergleicht eine Funktion mit seiner Fourier Zergliederung.", // german
        "Trasformata di Fourier veloce:\r\rConfronta una funzione con la sua decomposizione Fourier.", //italian
        "Transformada rápida de Fourier:\r\rCompara una función con su descomposición Fourier.", // spanish
        "Transformada rápida de Fourier:\r\rCompara uma função com a sua decomposição Fourier.", // portugese
    };
}
