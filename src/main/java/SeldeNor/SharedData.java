package SeldeNor;

import javax.microedition.lcdui.Font;

/**
 * Every field is static, so there is one copy per loaded class and all callers share it. Nothing
 * here is volatile or synchronized, so a write made on one thread is not guaranteed visible to
 * another without outside synchronization.
 */
public final class SharedData
{
    /**
     * The explicit false matches the default for a static boolean. Flag3 and the other
     * uninitialized booleans likewise start as false, ints as zero, and references as null.
     */
    public static boolean codeMismatch = false;
    public static boolean codeWarning = false;
    /**
     * Fields without an access modifier are visible only inside the SeldeNor package. The
     * public ones can be read and overwritten from anywhere.
     */
    static String platformId;
    public static boolean degreeMode;
    /**
     * Final fixes only the array reference. Its elements stay writable from any class, so a change
     * made through one caller is seen by every other reader. The language requires this blank
     * final to be assigned exactly once while the class initializes.
     */
    public static final String[] keyLetters;
    public static char starChar;
    public static char hashChar;
    public static String[] cellTexts;
    public static String[] textList3;
    public static final String[] digitChars;
    public static final String[] backLabels;
    public static final String[] menuLabels;
    public static final String[] errorTitles;
    public static String[] textList8;
    public static String[] textList9;
    public static String currentCode;
    public static String defaultMode;
    static String deviceTag;
    static char[] glyphs;
    public static boolean forceUpdate;
    /**
     * This array reference is null until something assigns it, so reading its length or an element
     * before that throws NullPointerException.
     */
    public static int[] values1;
    static boolean menuShown;
    static boolean flag6;
    static boolean flag7;
    static boolean flag8;
    /**
     * Each row of a String[][] is a separate array, so row lengths can differ and a row may be
     * null unless it is assigned.
     */
    static final String[][] textTable1;
    public static boolean invalid;
    public static boolean modeChanged;
    static final String[] atomicNumberLabels;
    static final String[] atomisationLabels;
    static boolean flag11;
    /**
     * Arithmetic on these int fields wraps silently. For example, Integer.MAX_VALUE + 1 gives
     * Integer.MIN_VALUE, with no exception.
     */
    static int screenWidth;
    static int screenHeight;
    static boolean flag12;
    public static boolean solved;
    static int keypadGap;
    static int keypadTop;
    static int lineGap;
    static int topY;
    static int leftMargin;
    static int topMargin;
    static int lineHeight;
    static int rightLimit;
    static boolean flag14;
    static boolean flag15;
    static boolean flag16;
    static boolean flag17;
    static boolean flag18;
    static boolean flag19;
    static boolean flag20;
    static int cursorX;
    static boolean flag21;
    static String expectedTag;
    static int cursorY;
    static int cursorLine;
    static int fieldColor;
    static boolean flag22;
    static boolean flag23;
    static int keyWidth;
    static String expectedChecksum;
    static int keyHeight;
    static boolean flag24;
    static boolean flag25;
    static boolean flag26;
    static boolean flag27;
    static boolean flag28;
    static int number17;
    public static boolean flag29;
    static int number18;
    static int number19;
    static int number20;
    static int number21;
    static int number22;
    static int number23;
    static String text7;
    static String text8;
    static String text9;
    static String text10;
    static String text11;
    public static char[] savedText;
    public static char[] clipboard;
    public static char[] chars4;
    static int number24;
    /**
     * Arithmetic on this double follows binary floating point, so decimal fractions are not stored
     * exactly. For example, 0.1 + 0.2 yields 0.30000000000000004 rather than 0.3.
     */
    static double amount;
    static int[] values2;
    static int number25;
    static int number26;
    static int number27;
    static int number28;
    static char symbol3;
    static int number29;
    static int number30;
    public static boolean flag30;
    static int number31;
    static int number32;
    static boolean flag31;
    static boolean flag32;
    static boolean flag33;
    static int number33;
    static int number34;
    static int number35;
    static int number36;
    static int number37;
    static String text12;
    static String text13;
    static boolean flag34;
    static int number38;
    static int number39;
    static int[] values3;
    static int number40;
    static int number41;
    static int number42;
    static int number43;
    static boolean flag35;
    public static final String[] derivativeTitles;
    static boolean flag36;
    public static final String[] errorMessages;
    public static String mode;
    public static final String[] errorPrefixes;
    static final String[] boilingLabels;
    public static final String[] firstLabels;
    static final String[] columnPrefix;
    static final String[] conductivityLabels;
    static final String[] defaultTitles;
    static final String[] densityLabels;
    static final String[] editorPrompts;
    static boolean flag37;
    static String text15;
    public static final String[] harmonicLabels;
    public static final String[][] textTable2;
    public static final String[][] textTable3;
    static String text16;
    static final String[][] textTable4;
    static String text17;
    static boolean flag38;
    public static boolean flag39;
    public static boolean flag40;
    static String[] textList23;
    static String[] textList24;
    public static double[] decimals1;
    static double[] decimals2;
    static double[] decimals3;
    static double[] decimals4;
    static int[] values4;
    static int[] values5;
    static int[] values6;
    static double[] decimals5;
    static double[] decimals6;
    static int number44;
    static String text18;
    static int number45;
    static int number46;
    /**
     * Private, so only code inside this class can read or assign these fields.
     */
    private static int number47;
    private static char[] chars5;
    private static char[] chars6;
    private static char[] chars7;
    private static int number48;
    static char[] chars8;
    public static final char[] textBuffer;
    public static String deviceId;
    public static final String[] headings;
    static String text20;
    static final String[] editorTitles;
    static String text21;
    static final String[][] textTable5;
    static String[] textList27;
    static final String[] electronegativityLabels;
    static final String[] enterDataTitles;
    static String text22;
    static String text23;
    public static String[] choices;
    public static int[] values7;
    static char[] chars10;
    static char[] chars11;
    static String text24;
    /**
     * Each level is its own array, so the inner dimensions need not be uniform and any inner block
     * may be null.
     */
    static double[][][] samples;
    static double[][] coefficients;
    static boolean flag41;
    public static final String[] helpTitles;
    static char[] chars12;
    public static int cursorIndex;
    static char symbol4;
    static final String[] enthalpyLabels;
    public static String platform;
    static String text26;
    static String text27;
    static String text28;
    static String text29;
    public static String enteredCode;
    static int number50;
    static final String[] entropyLabels;
    static final String[] errorFooter;
    static final String[] errorTexts;
    static final String[] fitPrompts;
    static String text31;
    static final String[] formulaStrings;
    static final String[] groupLabels;
    public static final String[] infoLabels;
    static final String[] headerText;
    public static String[] textList41;
    static final String[] hintTexts;
    static final String[] hints;
    public static String expectedDeviceId;
    public static String expectedPlatform;
    public static final String[] instructionLabels;
    static final String[] inputLabels;
    static final String[] inputStrings;
    public static final String[] menuKeys;
    public static final String[] navLabels;
    public static final String[] resultTitles;
    static final String[] ionisationEnergyLabels;
    static final String[] ionisationLabels;
    static final String[] labelsB;
    static final String[] levelNames;
    static final String[] line2Strings;
    static final String[] listTitle;
    static final String[] massLabels;
    static final String[] meltingLabels;
    static final String[] mismatchText;
    static final String[] molarVolumeLabels;
    static final String[] nameLabels;
    static final String[] paletteTitle;
    public static final String[] sampleLabels;
    static final String[] paramCountLabels;
    static final String[] paulingLabels;
    static final String[] prefixes;
    static final String[] promptTexts;
    static final String[] radiusLabels;
    static final String[] regressionTitle;
    static final String[] resultCaptions;
    static final String[] screenIds;
    static final String[] showFlags;
    static final String[] sizeErrorText;
    static final String[] specialResultLabels;
    static final String[] statusLabels;
    static final String[] statusPrefixes;
    static final String[] statusTexts;
    static final String[] suffixes;
    static final String[] symbolLabels;
    public static final String[] secondLabels;
    static final String[] tableTitles;
    static final String[] threePointMessages;
    static final String[] titleTexts;
    static final String[] twoPointMessages;
    static final String[] questionTexts;
    static final String[] textList85;
    static final String[] textList86;
    static final String[] textList87;
    static final String[] textList88;
    static final String[] textList89;
    static final String[] textList90;
    static final String[] textList91;
    static final String[] textList92;
    static final String[] textList93;
    public static String platformName;
    public static String expectedVersion;
    static final String[] textList94;
    static final String[] textList95;
    static final String[] textList96;
    static int number51;
    static char[] chars13;
    public static int number52;
    static boolean flag42;
    static boolean flag43;
    static boolean flag44;
    static String text36;
    static int number53;
    static final String[] textList97;
    static final String[] textList98;
    static final String[] textList99;
    static final String[] textList100;
    static int number54;
    static final String[] textList101;
    static final String[] textList102;
    static final String[] textList103;
    static final String[] textList104;
    static final String[] textList105;
    public static String expectedMajor;
    public static String expectedProperty;
    static final String[] textList106;
    static boolean[] flags1;
    public static String versionKey;
    public static String versionText;
    static String text41;
    public static String minVersionText;
    public static String fromUnit;
    public static String toUnit;
    static int number55;
    public static final String[] solveLabels;
    static final String[] textList108;
    static final String[] textList109;
    public static String fromUnitSaved;
    static final String[] textList110;
    static final String[] textList111;
    static String text46;
    public static String toUnitSaved;
    public static String keyA;
    static final String[] textList112;
    static final String[] textList113;
    static final String[] textList114;
    static String text49;
    public static boolean[] flags2;
    public static boolean flag45;
    static String[] textList115;
    static String[] textList116;
    static String[] textList117;
    static boolean[] flags3;
    public static boolean flag46;
    public static String keyB;
    public static String keyC;
    public static String keyD;
    public static final String[] timeLabels;
    public static final String[] typeNames;
    public static final String[] valueLabels;
    public static final String[] warningMessages;
    public static final String[] waveNames;
    static final String[] textList123;
    static String text53;
    static String text54;
    static String text55;
    public static String registeredDeviceId;
    static String text57;
    public static String registeredPlatform;
    static String text59;
    static String text60;
    static String text61;
    static String text62;
    static String text63;
    public static String operators;
    static String text65;
    public static String text66;
    static String text67;
    static String text68;
    static String text69;
    static String text70;
    static String text71;
    public static String text72;
    static String text73;
    public static boolean flag47;
    static char symbol5;
    static final String[] textList124;
    static final String[] textList125;
    /**
     * As a blank static final, text74 is assigned exactly once during class initialization and
     * cannot be replaced afterwards.
     */
    static final String text74;
    static final int[] fontStyles;
    static final int[] fontSizes;
    static final int[] fontFaces;
    /**
     * Unlike the other three fonts, this one is private, so only code inside this class can set or
     * read it. The static initializer below builds all four fonts.
     */
    private static Font small;
    static Font keypadFont;
    static Font smallFont;
    public static Font gridFont;
    public static final String[] editTitles;
    public static final String[] equations;
    public static final String[] errorLabels;
    public static final String[] fixedAnswers;
    static final String[] footerCaptions;
    public static final String[] footers;
    public static final String[] headerLines;
    public static final String[] headerTexts;
    static final String[] inputCaptions;
    public static final String[] labels;
    static final String[] labelsA;
    static final String[] leftSoftLabel;
    static final String[] leftSoftLabels;
    static final String[] levelNamesAlt;
    static final String[] matrixHeader;
    public static final String[] menuTitles;
    static final String[] mismatchTitle;
    static final String[] promptLabel;
    static final String[] promptMiddle;
    static final String[] promptStart;
    public static final String[] resultHints;
    public static final String[] resultLabels;
    static final String[] rightSoftLabel;
    static final String[] rightSoftLabels;
    static final String[] sizeErrorTitle;
    static final String[] softKeyLabels;
    static final String[] tableTitle;
    static final String[] titleStrings;
    public static final String[] titles;
    public static final String[] orderLabels;
    /** The handset values MathsScreen compares with the registered ones. */
    public static void refreshDeviceInfo()
    {
        deviceId = EnvironmentCheck.getDeviceId();
        platform = System.getProperty("microedition.platform");
    }

    /** This build stores no registration, so regName and regCode keep their unregistered values. */
    static void loadRegistration()
    {
    }

    /** This build stores no code or key, so storedCode, storedKey and countText stay as set here. */
    static void loadCellState()
    {
    }

    /** As loadCellState: nothing stored, the unregistered values stay. */
    static void loadValidationState()
    {
    }

    /** No unit licence is stored: fromUnit/toUnit keep their values, so only the first unit type runs. */
    public static void reloadUnits()
    {
    }

    static
    {
        keyLetters = new String[] { " 0", ".,1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
        digitChars = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
        backLabels = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        menuLabels = new String[] { "Menu", "Menu", "Men\u00fc", "Menu", "Men\u00fa", "Menu" };
        errorTitles = new String[] { "Error", "Erreur", "Fehler", "Errore", "Error", "Erro" };
        atomicNumberLabels = new String[] { "Atomic number: ", "Num\u00e9ro atomique : ", "Ordnungszahl: ", "Numero atomico: ", "N\u00famero at\u00f3mico: ", "N\u00famero at\u00f3mico: " };
        atomisationLabels = new String[] { "Heat of atomisation ", "Enthalpie d'atomisation ", "Atomisierungsw\u00e4rme ", "Calore di atomizzazione ", "Calor de atomizaci\u00f3n ", "Calor de atomiza\u00e7\u00e3o " };
        derivativeTitles = new String[] { "Derivative", "D\u00e9riv\u00e9e", "Ableitung", "Derivata", "Derivada", "Derivada" };
        errorMessages = new String[] { "Invalid input", "Saisie incorrecte", "Ung\u00fcltige Eingabe", "Input non valido", "Entrada no v\u00e1lida", "Entrada inv\u00e1lida" };
        errorPrefixes = new String[] { "Error: ", "Erreur : ", "Fehler: ", "Errore: ", "Error: ", "Erro: " };
        boilingLabels = new String[] { "Boiling point ", "Point d'\u00e9bullition ", "Siedepunkt ", "Punto di ebollizione ", "Punto de ebullici\u00f3n ", "Ponto de ebuli\u00e7\u00e3o " };
        firstLabels = new String[] { "Equation", "\u00c9quation", "Gleichung", "Equazione", "Ecuaci\u00f3n", "Equa\u00e7\u00e3o" };
        columnPrefix = new String[] { "Col", "Col", "Sp", "Col", "Col", "Col" };
        conductivityLabels = new String[] { "Thermal conductivity ", "Conductivit\u00e9 thermique ", "W\u00e4rmeleitf\u00e4higkeit ", "Conducibilit\u00e0 termica ", "Conductividad t\u00e9rmica ", "Condutividade t\u00e9rmica " };
        defaultTitles = new String[] { "Linear system", "Syst\u00e8me lin\u00e9aire", "Lineares System", "Sistema lineare", "Sistema lineal", "Sistema linear" };
        densityLabels = new String[] { "Density ", "Densit\u00e9 ", "Dichte ", "Densit\u00e0 ", "Densidad ", "Densidade " };
        editorPrompts = new String[] { "Enter the values", "Entrez les valeurs", "Werte eingeben", "Inserire i valori", "Introduzca los valores", "Introduza os valores" };
        harmonicLabels = new String[] { "Harmonics", "Harmoniques", "Harmonische", "Armoniche", "Arm\u00f3nicos", "Harm\u00f3nicos" };
        headings = new String[] { "Example ", "Exemple ", "Beispiel ", "Esempio ", "Ejemplo ", "Exemplo " };
        editorTitles = new String[] { "Editor", "\u00c9diteur", "Editor", "Editor", "Editor", "Editor" };
        electronegativityLabels = new String[] { "Oxidation states: ", "Degr\u00e9s d'oxydation : ", "Oxidationsstufen: ", "Stati di ossidazione: ", "Estados de oxidaci\u00f3n: ", "Estados de oxida\u00e7\u00e3o: " };
        enterDataTitles = new String[] { "Enter data", "Entrer les donn\u00e9es", "Daten eingeben", "Inserire i dati", "Introducir datos", "Introduzir dados" };
        helpTitles = new String[] { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda" };
        enthalpyLabels = new String[] { "Heat of fusion ", "Enthalpie de fusion ", "Schmelzw\u00e4rme ", "Calore di fusione ", "Calor de fusi\u00f3n ", "Calor de fus\u00e3o " };
        entropyLabels = new String[] { "Entropy ", "Entropie ", "Entropie ", "Entropia ", "Entrop\u00eda ", "Entropia " };
        errorFooter = new String[] { "Press a key", "Appuyez sur une touche", "Taste dr\u00fccken", "Premere un tasto", "Pulse una tecla", "Prima uma tecla" };
        errorTexts = new String[] { "Error: cannot access file", "Erreur : acc\u00e8s au fichier impossible", "Fehler: kein Zugriff auf die Datei", "Errore: accesso al file impossibile", "Error: no se puede acceder al archivo", "Erro: n\u00e3o \u00e9 poss\u00edvel aceder ao ficheiro" };
        fitPrompts = new String[] { "Choose the fit", "Choisir l'ajustement", "Anpassung w\u00e4hlen", "Scegli l'adattamento", "Elija el ajuste", "Escolha o ajuste" };
        formulaStrings = new String[] { "Singular matrix", "Matrice singuli\u00e8re", "Singul\u00e4re Matrix", "Matrice singolare", "Matriz singular", "Matriz singular" };
        groupLabels = new String[] { "Group: ", "Groupe : ", "Gruppe: ", "Gruppo: ", "Grupo: ", "Grupo: " };
        infoLabels = new String[] { "Info", "Info", "Info", "Info", "Info", "Info" };
        headerText = new String[] { "Values", "Valeurs", "Werte", "Valori", "Valores", "Valores" };
        hintTexts = new String[] { "Press 5 to edit", "Appuyez sur 5 pour \u00e9diter", "5 zum Bearbeiten", "Premere 5 per modificare", "Pulse 5 para editar", "Prima 5 para editar" };
        hints = new String[] { "OK", "OK", "OK", "OK", "OK", "OK" };
        instructionLabels = new String[] { "Equations", "\u00c9quations", "Gleichungen", "Equazioni", "Ecuaciones", "Equa\u00e7\u00f5es" };
        inputLabels = new String[] { "Value: ", "Valeur : ", "Wert: ", "Valore: ", "Valor: ", "Valor: " };
        inputStrings = new String[] { "Check the input", "V\u00e9rifiez la saisie", "Eingabe pr\u00fcfen", "Controllare l'input", "Revise la entrada", "Verifique a entrada" };
        menuKeys = new String[] { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda" };
        navLabels = new String[] { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda" };
        resultTitles = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        ionisationEnergyLabels = new String[] { "1st ionisation energy ", "1re \u00e9nergie d'ionisation ", "1. Ionisierungsenergie ", "1a energia di ionizzazione ", "1a energ\u00eda de ionizaci\u00f3n ", "1a energia de ioniza\u00e7\u00e3o " };
        ionisationLabels = new String[] { "Electron affinity: ", "Affinit\u00e9 \u00e9lectronique : ", "Elektronenaffinit\u00e4t: ", "Affinit\u00e0 elettronica: ", "Afinidad electr\u00f3nica: ", "Afinidade eletr\u00f3nica: " };
        labelsB = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        levelNames = new String[] { "Select an element", "Choisir un \u00e9l\u00e9ment", "Element w\u00e4hlen", "Scegli un elemento", "Elija un elemento", "Escolha um elemento" };
        line2Strings = new String[] { "No solution", "Pas de solution", "Keine L\u00f6sung", "Nessuna soluzione", "Sin soluci\u00f3n", "Sem solu\u00e7\u00e3o" };
        listTitle = new String[] { "Matrix", "Matrice", "Matrix", "Matrice", "Matriz", "Matriz" };
        massLabels = new String[] { "Atomic mass ", "Masse atomique ", "Atommasse ", "Massa atomica ", "Masa at\u00f3mica ", "Massa at\u00f3mica " };
        meltingLabels = new String[] { "Melting point ", "Point de fusion ", "Schmelzpunkt ", "Punto di fusione ", "Punto de fusi\u00f3n ", "Ponto de fus\u00e3o " };
        mismatchText = new String[] { "Sizes do not match", "Les tailles ne correspondent pas", "Gr\u00f6\u00dfen passen nicht", "Le dimensioni non corrispondono", "Los tama\u00f1os no coinciden", "Os tamanhos n\u00e3o coincidem" };
        molarVolumeLabels = new String[] { "Molar volume ", "Volume molaire ", "Molvolumen ", "Volume molare ", "Volumen molar ", "Volume molar " };
        nameLabels = new String[] { "Name: ", "Nom : ", "Name: ", "Nome: ", "Nombre: ", "Nome: " };
        paletteTitle = new String[] { "Colours", "Couleurs", "Farben", "Colori", "Colores", "Cores" };
        sampleLabels = new String[] { "Samples", "\u00c9chantillons", "Abtastwerte", "Campioni", "Muestras", "Amostras" };
        paramCountLabels = new String[] { "Num. of param.: ", "Nb de param\u00e8tres : ", "Anz. Parameter: ", "Num. parametri: ", "N\u00fam. de par\u00e1metros: ", "N\u00fam. de par\u00e2metros: " };
        paulingLabels = new String[] { "Electronegativity ", "\u00c9lectron\u00e9gativit\u00e9 ", "Elektronegativit\u00e4t ", "Elettronegativit\u00e0 ", "Electronegatividad ", "Eletronegatividade " };
        prefixes = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        promptTexts = new String[] { "Input: ", "Entr\u00e9e : ", "Eingabe: ", "Input: ", "Entrada: ", "Entrada: " };
        radiusLabels = new String[] { "Atomic radius: ", "Rayon atomique : ", "Atomradius: ", "Raggio atomico: ", "Radio at\u00f3mico: ", "Raio at\u00f3mico: " };
        regressionTitle = new String[] { "Regression", "R\u00e9gression", "Regression", "Regressione", "Regresi\u00f3n", "Regress\u00e3o" };
        resultCaptions = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        screenIds = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        showFlags = new String[] { "Periodic table", "Tableau p\u00e9riodique", "Periodensystem", "Tavola periodica", "Tabla peri\u00f3dica", "Tabela peri\u00f3dica" };
        sizeErrorText = new String[] { "Wrong table size", "Taille de tableau incorrecte", "Falsche Tabellengr\u00f6\u00dfe", "Dimensione tabella errata", "Tama\u00f1o de tabla incorrecto", "Tamanho de tabela incorreto" };
        specialResultLabels = new String[] { "undefined", "ind\u00e9fini", "undefiniert", "indefinito", "indefinido", "indefinido" };
        statusLabels = new String[] { "the ", "la ", "der ", "la ", "la ", "a " };
        statusPrefixes = new String[] { "Enter ", "Entrez ", "Eingabe ", "Inserire ", "Introduzca ", "Introduza " };
        statusTexts = new String[] { "Ready", "Pr\u00eat", "Bereit", "Pronto", "Listo", "Pronto" };
        suffixes = new String[] { ": ", " : ", ": ", ": ", ": ", ": " };
        symbolLabels = new String[] { "Symbol: ", "Symbole : ", "Symbol: ", "Simbolo: ", "S\u00edmbolo: ", "S\u00edmbolo: " };
        secondLabels = new String[] { "Forcing", "Excitation", "Anregung", "Forzante", "Forzamiento", "For\u00e7amento" };
        tableTitles = new String[] { "Data table", "Tableau de donn\u00e9es", "Datentabelle", "Tabella dati", "Tabla de datos", "Tabela de dados" };
        threePointMessages = new String[] { "At least 3 points needed", "Il faut au moins 3 points", "Mindestens 3 Punkte n\u00f6tig", "Servono almeno 3 punti", "Se necesitan al menos 3 puntos", "S\u00e3o precisos pelo menos 3 pontos" };
        titleTexts = new String[] { "Input", "Entr\u00e9e", "Eingabe", "Input", "Entrada", "Entrada" };
        twoPointMessages = new String[] { "At least 2 points needed", "Il faut au moins 2 points", "Mindestens 2 Punkte n\u00f6tig", "Servono almeno 2 punti", "Se necesitan al menos 2 puntos", "S\u00e3o precisos pelo menos 2 pontos" };
        questionTexts = new String[] { "Enter the data", "Entrez les donn\u00e9es", "Daten eingeben", "Inserire i dati", "Introduzca los datos", "Introduza os dados" };
        textList85 = new String[6];
        textList86 = new String[6];
        textList87 = new String[6];
        textList88 = new String[6];
        textList89 = new String[6];
        textList90 = new String[6];
        textList91 = new String[6];
        textList92 = new String[6];
        textList93 = new String[6];
        textList94 = new String[6];
        textList95 = new String[6];
        textList96 = new String[6];
        textList97 = new String[6];
        textList98 = new String[6];
        textList99 = new String[6];
        textList100 = new String[6];
        textList101 = new String[6];
        textList102 = new String[6];
        textList103 = new String[6];
        textList104 = new String[6];
        textList105 = new String[6];
        textList106 = new String[6];
        solveLabels = new String[] { "Solve", "R\u00e9soudre", "L\u00f6sen", "Risolvi", "Resolver", "Resolver" };
        textList108 = new String[6];
        textList109 = new String[6];
        textList110 = new String[6];
        textList111 = new String[6];
        textList112 = new String[6];
        textList113 = new String[6];
        textList114 = new String[6];
        timeLabels = new String[] { "Period ", "P\u00e9riode ", "Periode ", "Periodo ", "Periodo ", "Per\u00edodo " };
        typeNames = new String[] { "of the", "de la", "der", "della", "de la", "da" };
        valueLabels = new String[] { "Value", "Valeur", "Wert", "Valore", "Valor", "Valor" };
        warningMessages = new String[] { "Warning", "Attention", "Warnung", "Attenzione", "Aviso", "Aviso" };
        waveNames = new String[] { "function", "fonction", "Funktion", "funzione", "funci\u00f3n", "fun\u00e7\u00e3o" };
        textList123 = new String[6];
        textList124 = new String[6];
        textList125 = new String[6];
        textTable1 = new String[6][];
        textTable2 = new String[6][];
        textTable3 = new String[6][];
        textTable4 = new String[6][];
        textTable5 = new String[6][];
        textBuffer = new char[8000];
        text74 = "";
        fontStyles = new int[] { 0, 1, 2 };
        fontSizes = new int[] { 8, 0, 16 };
        fontFaces = new int[] { 0, 32, 64 };
        savedText = new char[8000];
        clipboard = new char[8000];
        starChar = '.';
        hashChar = '-';
        samples = new double[100][2][6];
        small = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        keypadFont = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
        smallFont = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        gridFont = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[2]);
        cellTexts = new String[2001];
        editTitles = new String[] { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda" };
        equations = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        errorLabels = new String[] { "Error: ", "Erreur : ", "Fehler: ", "Errore: ", "Error: ", "Erro: " };
        fixedAnswers = new String[] { "", "", "", "", "", "" };
        footerCaptions = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        footers = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        headerLines = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        headerTexts = new String[] { "Select", "Choisir", "W\u00e4hlen", "Scegli", "Elegir", "Escolher" };
        inputCaptions = new String[] { "Input", "Entr\u00e9e", "Eingabe", "Input", "Entrada", "Entrada" };
        labels = new String[] { "Graph", "Graphe", "Graph", "Grafico", "Gr\u00e1fica", "Gr\u00e1fico" };
        labelsA = new String[] { "Graph", "Graphe", "Graph", "Grafico", "Gr\u00e1fica", "Gr\u00e1fico" };
        leftSoftLabel = new String[] { "Select", "Choisir", "W\u00e4hlen", "Scegli", "Elegir", "Escolher" };
        leftSoftLabels = new String[] { "Menu", "Menu", "Men\u00fc", "Menu", "Men\u00fa", "Menu" };
        levelNamesAlt = new String[] { "Periodic table", "Tableau p\u00e9riodique", "Periodensystem", "Tavola periodica", "Tabla peri\u00f3dica", "Tabela peri\u00f3dica" };
        matrixHeader = new String[] { "Matrix", "Matrice", "Matrix", "Matrice", "Matriz", "Matriz" };
        menuTitles = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        mismatchTitle = new String[] { "Error", "Erreur", "Fehler", "Errore", "Error", "Erro" };
        promptLabel = new String[] { "Value: ", "Valeur : ", "Wert: ", "Valore: ", "Valor: ", "Valor: " };
        promptMiddle = new String[] { "the ", "la ", "der ", "la ", "la ", "a " };
        promptStart = new String[] { "Enter ", "Entrez ", "Eingabe ", "Inserire ", "Introduzca ", "Introduza " };
        resultHints = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        resultLabels = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        rightSoftLabel = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        rightSoftLabels = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        sizeErrorTitle = new String[] { "Error", "Erreur", "Fehler", "Errore", "Error", "Erro" };
        softKeyLabels = new String[] { "Menu", "Menu", "Men\u00fc", "Menu", "Men\u00fa", "Menu" };
        tableTitle = new String[] { "Data table", "Tableau de donn\u00e9es", "Datentabelle", "Tabella dati", "Tabla de datos", "Tabela de dados" };
        titleStrings = new String[] { "Data table", "Tableau de donn\u00e9es", "Datentabelle", "Tabella dati", "Tabla de datos", "Tabela de dados" };
        titles = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        orderLabels = new String[] { "Order ", "Ordre ", "Ordnung ", "Ordine ", "Orden ", "Ordem " };
        currentCode = "";
        defaultMode = "\u0000";
        mode = "";
        deviceId = "";
        platform = "";
        enteredCode = "0";
        expectedDeviceId = "\u0000";
        expectedPlatform = "\u0000";
        platformName = "\u0000";
        expectedVersion = "0";
        expectedMajor = "-1";
        expectedProperty = "\u0000";
        versionKey = "";
        versionText = "0";
        minVersionText = "-1";
        fromUnit = "";
        toUnit = "\u0000";
        fromUnitSaved = "";
        toUnitSaved = "\u0000";
        keyA = "";
        keyB = "";
        keyC = "";
        keyD = "";
        registeredDeviceId = "\u0000";
        registeredPlatform = "\u0000";
        operators = "\u0000\u0000\u0000";
        platformId = "\u0000";
        deviceTag = "";
        expectedTag = "\u0000";
        expectedChecksum = "-1";
        choices = new String[] { "\u0000", "\u0000" };
        glyphs = new char[0];
    }
    public static boolean highlighted = false;
    public static boolean bypass = false;
    public static boolean debugMode = false;
    public static boolean skipScaling = false;
    public static boolean allowInput = false;
    public static boolean useDamped = false;
    public static boolean inverse = false;
    public static boolean identityPlot = false;
    public static boolean scaleArgument = false;
    public static boolean identityMode = false;
    public static boolean alternateSolve = false;
    public static int wrapWidth = 0;
    public static boolean demoMode = false;
    public static boolean halted = false;
    public static boolean environmentFailed = false;
    public static boolean skipTaylor;
    public static boolean swapped;
    public static boolean altFormulas;
    public static int touchX;
    public static int touchY;
    public static int keyIndex;
    public static char[] workText = new char[8000];
    public static int[] lineStartX = new int[200];
    public static int valueX;
    static int textStartX;
    static String regName = "";
    static String regCode = "";
    static String validName = "\u0000";
    static String validCode = "\u0000";
    static String storedCode = "";
    static String storedKey = "";
    static String currentKey = "";
    public static String expectedCode = "-1";
    static String expectedKey = "\u0000";
    static String hideKeypad = "no";
    static String userCode = "";
    static String initialInput = "";
    static String inputPrefix = "";
    static String targetText = "0";
    static String answerText = "0";
    static String countText = "0";
    static String limitText = "-1";
    static String valueText = "0";
    static String wholeText = "0";
    static String resultText = "";
    static String statusText = "";
    static String registeredText = "";
    static String deviceCode = "";
    static String operatorString = "";
    static String[] operatorSymbols;
    static String localeProperty = "microedition.locale";
    static String languageCode1 = "fr";
    static String languageCode2 = "de";
    static String languageCode3 = "it";
    static String languageCode4 = "es";
    static String languageCode5 = "pt";
    static String activeLabel = "";
    static String keyLabel = "";
    static String pressedLabel = "";
    static String clearLabel = "C";
    static String angleUnit = "";
    static String primaryUnit = "";
    static String secondaryUnit = "";
    static String bufferText = "";
    static String sourceText = "";
    static String suffixText = "";
    public static String[] keyChars = { "7", "8", "9", "(", ")", "4", "5", "6", "*", "/", "1", "2", "3", "+", "-", "0", ".", "E", "^", "," };
    static String pendingInput = "";
    static String entrySymbol = "";
    static String lastSymbol = "";
    static String resultSymbol = "";
    static String flagSymbol = "\u0000";
    static String secondFlagSymbol = "\u0000";
    static String tagChars = "\u0000\u0000\u0000";
    static String firstTag = "\u0000";
    static String secondTag = "\u0000";
    static String thirdTag = "\u0000";
    static String fourthTag = "\u0000";
    static String fifthTag = "\u0000";
    static char operatorChar;
    static char terminatorChar = '\f';
    static char[] inputChars = new char[4000];
    static char[] functionChars = new char[4000];
    static char[] program = new char[4000];
    static char[] sourceChars = new char[4000];
    static char[] indexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    static char[] codeChars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();
    public static char[][] keyLabels = {"x".toCharArray(), "(".toCharArray(), ")".toCharArray(), "^".toCharArray(), "Del".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "/".toCharArray(), "sqrt(".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "*".toCharArray(), "sin(".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "-".toCharArray(), "cos(".toCharArray(), "0".toCharArray(), ".".toCharArray(), "pi".toCharArray(), "+".toCharArray(), "tan(".toCharArray(), "Left".toCharArray(), "Right".toCharArray(), "Up".toCharArray(), "Down".toCharArray(), "Enter".toCharArray()};
    static char[][] shiftedLabels = {"x".toCharArray(), "(".toCharArray(), ")".toCharArray(), "^".toCharArray(), "Del".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "/".toCharArray(), "exp(".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "*".toCharArray(), "asin(".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "-".toCharArray(), "acos(".toCharArray(), "0".toCharArray(), ".".toCharArray(), "pi".toCharArray(), "+".toCharArray(), "atan(".toCharArray(), "Left".toCharArray(), "Right".toCharArray(), "Up".toCharArray(), "Down".toCharArray(), "Enter".toCharArray()};
    static char[][] calcKeyLabels = {"7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "/".toCharArray(), "Del".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "*".toCharArray(), "(".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "-".toCharArray(), ")".toCharArray(), "0".toCharArray(), ".".toCharArray(), "^".toCharArray(), "+".toCharArray(), "Enter".toCharArray(), "sin(".toCharArray(), "cos(".toCharArray(), "tan(".toCharArray(), "sqrt(".toCharArray(), "ans".toCharArray(), "asin(".toCharArray(), "acos(".toCharArray(), "atan(".toCharArray(), "exp(".toCharArray(), "R/D".toCharArray(), "ln(".toCharArray(), "log(".toCharArray(), "abs(".toCharArray(), "pi".toCharArray(), "C".toCharArray(), "Left".toCharArray(), "Right".toCharArray(), "Up".toCharArray(), "Down".toCharArray(), ",".toCharArray()};
    static double baseValue;
    static int codeValue;
    static boolean[] cellAvailable = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    static boolean[] extendedCellAvailable = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    static int[] positions = new int[200];
    static int[] lineX = new int[200];
    static int[] charPositions = new int[200];
    static int[] cellX = new int[200];
    static int[] lineOffsets = new int[200];
    static int[] lineScrollX = new int[200];
    static int[] menuLayout = new int[10];
    static int[] itemCounts = new int[10];
    static String[][] cellText = new String[5][2];
    static String[][] rangeLabels = new String[5][2];
    static String[] codeTexts = {"n = ", "n = ", "n = ", "n = ", "n = ", "n = "};
    static String[] footerLeftTexts = {"Menu", "Menu", "Men\u00fc", "Menu", "Men\u00fa", "Menu"};
    static String[] footerRightTexts = {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"};
    static String[] firstLabelTexts = {"Your code:", "Votre code :", "Ihr Code:", "Il tuo codice:", "Su c\u00f3digo:", "Seu c\u00f3digo:"};
    static String[] secondLabelTexts = {"Registration key:", "Cl\u00e9 :", "Schl\u00fcssel:", "Chiave:", "Clave:", "Chave:"};
    static String[] graphEntries = {"Graph", "Graphe", "Graph", "Grafico", "Gr\u00e1fica", "Gr\u00e1fico"};
    static String[] gridTitles = {"Calculator", "Calculatrice", "Rechner", "Calcolatrice", "Calculadora", "Calculadora"};
    static String[] keypadOffsets = {"Keypad off", "Clavier d\u00e9sactiv\u00e9", "Tastatur aus", "Tastiera disattivata", "Teclado desactivado", "Teclado desligado"};
    static String[] labelTexts = {"Equations: ", "\u00c9quations : ", "Gleichungen: ", "Equazioni: ", "Ecuaciones: ", "Equa\u00e7\u00f5es: "};
    static String[] layouts = {"Input", "Saisie", "Eingabe", "Inserimento", "Entrada", "Entrada"};
    static String[] menuTexts = {"Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado"};
    static String[] messages = {"Input error", "Erreur de saisie", "Eingabefehler", "Errore di inserimento", "Error de entrada", "Erro de entrada"};
    static String[] symbolChars = {"Please wait", "Patientez", "Bitte warten", "Attendere", "Espere", "Aguarde"};
    static String[] symbolRows = {"", "="};
    static String[][] firstMenuGroup = {{"Calculator", "Periodic table", "Integral", "Function", "Equations"},
        {"Calculatrice", "Tableau p\u00e9riodique", "Int\u00e9grale", "Fonction", "\u00c9quations"},
        {"Rechner", "Periodensystem", "Integral", "Funktion", "Gleichungen"},
        {"Calcolatrice", "Tavola periodica", "Integrale", "Funzione", "Equazioni"},
        {"Calculadora", "Tabla peri\u00f3dica", "Integral", "Funci\u00f3n", "Ecuaciones"},
        {"Calculadora", "Tabela peri\u00f3dica", "Integral", "Fun\u00e7\u00e3o", "Equa\u00e7\u00f5es"}};
    static String[][] secondMenuGroup = {{"Formula", "Statistics", "Interpolation", "Graph"},
        {"Formule", "Statistiques", "Interpolation", "Graphe"},
        {"Formel", "Statistik", "Interpolation", "Graph"},
        {"Formula", "Statistica", "Interpolazione", "Grafico"},
        {"F\u00f3rmula", "Estad\u00edstica", "Interpolaci\u00f3n", "Gr\u00e1fica"},
        {"F\u00f3rmula", "Estat\u00edstica", "Interpola\u00e7\u00e3o", "Gr\u00e1fico"}};
    static String[][] thirdMenuGroup = {{"Graph 3D", "Matrix", "Linear system", "Regression", "Program", "Runge-Kutta", "Conversion"},
        {"Graphe 3D", "Matrice", "Syst\u00e8me lin\u00e9aire", "R\u00e9gression", "Programme", "Runge-Kutta", "Conversion"},
        {"Graph 3D", "Matrix", "Lineares System", "Regression", "Programm", "Runge-Kutta", "Umrechnung"},
        {"Grafico 3D", "Matrice", "Sistema lineare", "Regressione", "Programma", "Runge-Kutta", "Conversione"},
        {"Gr\u00e1fica 3D", "Matriz", "Sistema lineal", "Regresi\u00f3n", "Programa", "Runge-Kutta", "Conversi\u00f3n"},
        {"Gr\u00e1fico 3D", "Matriz", "Sistema linear", "Regress\u00e3o", "Programa", "Runge-Kutta", "Convers\u00e3o"}};
    static String[] extraItemTexts = {"Derivative", "D\u00e9riv\u00e9e", "Ableitung", "Derivata", "Derivada", "Derivada"};
    static String[] otherItemTexts = {"Triangle", "Triangle", "Dreieck", "Triangolo", "Tri\u00e1ngulo", "Tri\u00e2ngulo"};
    static String[] pairedItemTexts = {"Diff. equations", "\u00c9q. diff\u00e9rentielles", "Differentialgl.", "Eq. differenziali", "Ec. diferenciales", "Eq. diferenciais"};
    static int expressionString;
    static boolean angleMode;
    static boolean backPressed;
    static boolean blinkOn;
    static boolean bracketMode;
    static boolean curveMode;
    public static boolean editMode;
    static boolean editorVisible;
    static boolean entryShown;
    static boolean exitRequested;
    static boolean extended;
    static boolean extendedKeypad;
    static boolean extraKeysShown;
    static boolean fullRangeMode;
    static boolean functionKeypad;
    static boolean graphMode;
    static boolean gridEnabled;
    static boolean gridMode;
    static boolean hashIsPlus;
    static boolean helpScreen;
    static boolean highlightMode;
    static boolean highlightShown;
    static boolean historyShown;
    static boolean infoScreen;
    static boolean inputActive;
    static boolean inputMode;
    static boolean integrateMode;
    static boolean inverted;
    static boolean keypadEnabled;
    public static boolean keypadHidden;
    static boolean keypadMode;
    static boolean keypadReady;
    static boolean listMode;
    static boolean listShown;
    static boolean locked;
    static boolean matrixMode;
    static boolean memoryShown;
    static boolean numPadShown;
    static boolean optionsShown;
    static boolean plotting;
    static boolean polynomialMode;
    static boolean radianMode;
    static boolean redraw;
    static boolean restoreOffset;
    static boolean resultScreen;
    static boolean sequenceMode;
    static boolean showPlot;
    static boolean showTable;
    static boolean solveMode;
    static boolean solverMode;
    static boolean solverSetup;
    static boolean symbolKeypad;
    static boolean tableMode;
    static boolean tableSetup;
    static boolean tableShown;
    static boolean textMode;
    static boolean textScreen;
    static boolean touchActivated;
    static boolean validationFailed;
    static boolean yInputActive;
    static boolean zoomActive;
    static int arrowX;
    static int availHeight;
    static int barWidth;
    static int baseline;
    static int bottomLimit;
    static int chosenKey;
    static int contentBottom;
    static int contentTop;
    static int currentLine;
    static int cursorCol;
    static int cursorRowY;
    static int editBottom;
    static int editorTop;
    static int firstItem;
    static int footerTop;
    static int footerY;
    static int formBottom;
    static int gridBottom;
    static int gridColumns;
    static int gridHeight;
    static int gridOffset;
    static int gridRows;
    static int gridTop;
    static int headerBottom;
    static int headerTop;
    static int highlightHeight;
    static int highlightWidth;
    static int highlightX;
    static int highlightY;
    static int indent;
    static int inputBackground;
    static int inputBoxBottom;
    static int inputBoxHeight;
    static int inputBoxTop;
    static int inputBoxWidth;
    static int inputCursor;
    static int inputLeft;
    static int inputLength;
    static int inputLineY;
    static int inputMargin;
    static int inputX;
    static int inputY;
    static int itemCount;
    static int itemTop;
    static int keyFocus;
    static int keyPadding;
    static int keyScroll;
    static int labelColWidth;
    static int lastDrawX;
    static int lastY;
    static int limitY;
    static int line;
    static int lineIndex;
    static int lineY;
    static int maxChars;
    static int menuChoice;
    static int menuIndex;
    static int menuItemCount;
    static int menuLeft;
    static int menuOffset;
    static int menuScroll;
    static int menuSelection;
    static int menuStartY;
    static int menuTop;
    static int menuVariant;
    static int messageY;
    static int minCols;
    static int offset;
    static int padColumns;
    static int padHeight;
    static int padLeft;
    static int padRows;
    static int padTop;
    static int pageOffset;
    static int plotHeight;
    static int plotTop;
    static int plotY;
    static int rowHeight;
    static int scrollPos;
    static int selectedCol;
    static int selectedItem;
    static int selectedRow;
    static boolean shifted;
    static int startRow;
    static int targetRowY;
    static int textBottom;
    static int textLeft;
    static int topLimit;
    static int valueLeft;
    static int valueOffset;
    public static String[] defaultValues = { "0", "10", "8", "11", "7.01", "1", "0.09" };
    public static boolean enterAsSelect = false;
    public static boolean wideLayout = false;
    public static boolean quietMode = false;
    public static String degreeLabel = "Deg";
    public static String radianLabel = "Rad";
    public static boolean gridNavigation = true;
    public static final String[] defaultKeyLabels = {"1", "2", "Up", "3", "Del", "4", "Left", "Down", "Right", "Enter", "5", "6", "7", "8", "9", "0", ".", "-", "(", ")"};
    public static final boolean[] defaultKeyFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    public static final String[] functionKeyLabels = {"7", "8", "9", "Up", "Del", "4", "5", "6", "Left", "Right", "1", "2", "3", "Down", "Enter", "0", ".", "x", "(", ")", "+", "-", "*", "/", "^", "sqrt(", "exp(", "ln(", "abs(", "pi", "sin(", "cos(", "tan(", "asin(", "acos(", "atan(", "sgn(", "floor(", "ceil(", "Space"};
    public static final boolean[] functionKeyFlags = {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, false, false, false, false, false, false, true};
    public static boolean inputLocked = false;
    public static boolean answerFlag;
    public static boolean answerReady;
    public static boolean autoRecalc;
    public static boolean awaitingInput;
    public static boolean cellEditing;
    public static boolean cellHighlighted;
    public static boolean compactLayout;
    public static boolean compactMode;
    public static boolean customColours;
    public static boolean dataEntry;
    public static boolean editing;
    public static boolean editingScript;
    public static boolean editorActive;
    public static boolean equationMode;
    public static boolean exitOnBack;
    public static boolean fileLoaded;
    public static boolean fittingMode;
    public static boolean formReady;
    public static boolean formulaMode;
    public static boolean fullRedraw;
    public static boolean graphFlag;
    public static boolean gridActive;
    public static boolean hasResult;
    public static boolean headerHidden;
    public static boolean helpVisible;
    public static boolean hideNumbers;
    public static boolean highlightKey;
    public static boolean initFlag;
    public static boolean inputDone;
    public static boolean inputPending;
    public static boolean keepEntryMode;
    public static boolean keypadVisible;
    public static boolean labelFlag;
    public static boolean limitColumns;
    public static boolean linearSystemMode;
    public static boolean matrixEditing;
    public static boolean menuActive;
    public static boolean menuSelected;
    public static boolean modified;
    public static boolean needsRecalc;
    public static boolean needsRepaint;
    public static boolean optionsMenu;
    public static boolean overlayShown;
    public static boolean paletteScreen;
    public static boolean pending;
    public static boolean promptActive;
    public static boolean promptMode;
    public static boolean questionMode;
    public static boolean redrawAll;
    public static boolean redrawPending;
    public static boolean refreshNeeded;
    public static boolean regressionMode;
    public static boolean repaintCursor;
    public static boolean repaintGrid;
    public static boolean repaintMenu;
    public static boolean repaintStatus;
    public static boolean repaintTitle;
    public static boolean replaceMode;
    public static boolean resultFlag;
    public static boolean resultMode;
    public static boolean restrictedInput;
    public static boolean selecting;
    public static boolean selectionFlag;
    public static boolean singleColumn;
    public static boolean singleHeader;
    public static boolean solving;
    public static boolean statisticsMode;
    public static boolean statsMode;
    public static boolean storing;
    public static boolean tableExperiment;
    public static boolean tableScreen;
    public static boolean textEditing;
    public static boolean tooFewValues;
    public static boolean typingActive;
    public static boolean useAltTitles;
    public static boolean useDefault;
    public static boolean valueChanged;
    public static boolean viewOnly;
    public static boolean alternateGraph;
    public static boolean graphExperiment;
    public static boolean registerExperiment;
    public static boolean highlightFirst;
    public static boolean hideExtraColumns;
    public static boolean namedColumns;
    public static boolean useRandomValues;
    public static boolean drawGridLines;
    public static boolean sizeKnown;
    public static boolean answerMode;
    public static int activeSet;
    public static int defaultSet;
    public static int bodyHeight;
    public static int bottomY;
    public static int defaultMenuTop;
    public static int experimentIndex;
    public static int fillBottom;
    public static int fontHeight;
    public static int insertedIndex;
    public static int keypadAreaTop;
    public static int keypadBottom;
    public static int keypadLeft;
    public static int keypadStyle;
    public static int lastLine;
    public static int listBottom;
    public static int menuColumn;
    public static int menuId;
    public static int menuItemX;
    public static int menuPage;
    public static int menuRow;
    public static int menuSize;
    public static int questionCount;
    public static int screenBottom;
    public static int selection;
    public static int sequence;
    public static int titleY;
    public static int topOffset;
    public static int touchColumn;
    public static int touchRow;
    public static int viewBottom;
    public static int viewWidth;
    public static int visibleHeight;
    public static int[] caretIndex = new int[2001];
    public static int[] caretIndices = new int[2001];
    public static int[] caretOffset = new int[2001];
    public static int[] caretOffsets = new int[2001];
    public static int[] cellCaretX = new int[2001];
    public static int[] cellCursor = new int[2001];
    public static int[] cellLengths = new int[2001];
    public static int[] cellOffsetX = new int[2001];
    public static int[] cellOffsets = new int[2001];
    public static int[] cellScroll = new int[2001];
    public static int[] lengths = new int[2001];
    public static int[] offsets = new int[2001];
    public static int[] shifts = new int[2001];
    public static int[] textOffset = new int[2001];
    public static double[] dataPoints = new double[2001];
    public static double[] dataValues = new double[2001];
    public static double[] entryValues = new double[2001];
    public static double[] sampleValues = new double[2001];
    public static double[] values = new double[2001];
    public static double[] vectorB = new double[2001];
    public static char[] answerChars = new char[500];
    public static char[] numberBuffer = new char[500];
    public static char[] screenChars = new char[500];
    public static final char[] exponentChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public static final char[] superscripts = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    public static int[] cellColors = new int[162];
    public static int[] menuLengths = new int[10];
    public static int[] menuValues = new int[10];
    public static int[] questionCounts = new int[10];
    public static int[] questionTypes = new int[6];
    public static int[] editQuestionTypes = new int[6];
    public static String selectedMenuLabel = "";
    public static String currentEntry = "";
    public static String blankEntry = "";
    public static String expectedText = "\u0000";
    public static String expectedName = "\u0000";
    public static String expectedPass = "\u0000";
    public static String userName = "";
    public static String userPass = "";
    public static String enteredSymbol = "";
    public static String enteredTitle = "";
    public static String currentSymbol = "";
    public static String currentTitle = "";
    public static String expectedSignature = "\u0000";
    public static String expectedPropertyValue = "\u0000";
    public static String propertyKey = "microedition.configuration";
    public static String referenceValue = "1";
    public static String storedValue = "1";
    public static String requiredValue = "1";
    public static boolean checkPassed = true;
    public static int cursorRow;
    public static boolean drawEnabled = true;
    public static final String[] saveLabels = {"Save", "Enreg.", "Speichern", "Salva", "Guardar", "Gravar"};
    public static String saveName = "program.txt";
    public static String selectedText;
    public static String buttonLabel = "";
    public static int row;
    public static int col;
    public static boolean cursorOn;
    public static int originX;
    public static int originY;
    public static String storeName = "settings";
    public static String savedData = "";
    public static String loadedData = "";
    public static boolean answerChecked;
    public static boolean checkEnabled = false;
    public static boolean checksumFailed = false;
    public static boolean integrityError = false;
    public static boolean platformFailed = false;
    public static boolean needsFlush = false;
    public static boolean suppressPaint = false;
    public static int[] lineCounts = new int[1000];
    public static final String[] firstRow = { "Waveform", "Signal", "Signalform", "Forma d'onda", "Forma de onda", "Forma de onda" };
    public static final String[] secondRow = { "Spectrum", "Spectre", "Spektrum", "Spettro", "Espectro", "Espectro" };
    public static final String[] thirdRow = { "Coefficients", "Coefficients", "Koeffizienten", "Coefficienti", "Coeficientes", "Coeficientes" };
    public static String[] symbols;
    static String[][] menuItems;
    static String[][] mainMenu = {MenuPainter.texts[0][0], MenuPainter.texts[0][1], MenuPainter.texts[0][2], MenuPainter.texts[0][3]};
    static boolean ready = false;
    static double scale;
    public static boolean answersFixed = false;
    static Font defaultFont = Font.getDefaultFont();
    public static final String[] padChars = {"7", "8", "9", "(", "C", "4", "5", "6", ")", "OK", "1", "2", "3", "*", "/", "0", ".", "-", "+", "E"};
    public static final String[][][] toolMenus = {
        { { "New table", "Nouveau tableau", "Neue Tabelle", "Nuova tabella", "Nueva tabla", "Nova tabela" },
          { "Edit table", "Modifier le tableau", "Tabelle bearbeiten", "Modifica tabella", "Editar tabla", "Editar tabela" },
          { "Polynomial", "Polyn\u00f4me", "Polynom", "Polinomio", "Polinomio", "Polin\u00f3mio" },
          { "Multi-linear", "Multilin\u00e9aire", "Multilinear", "Multilineare", "Multilineal", "Multilinear" },
          { "Non-linear", "Non lin\u00e9aire", "Nichtlinear", "Non lineare", "No lineal", "N\u00e3o linear" },
          { "Calculate", "Calculer", "Berechnen", "Calcola", "Calcular", "Calcular" },
          { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar" } },
        { { "Matrix A", "Matrice A", "Matrix A", "Matrice A", "Matriz A", "Matriz A" },
          { "Matrix B", "Matrice B", "Matrix B", "Matrice B", "Matriz B", "Matriz B" },
          { "A*B", "A*B", "A*B", "A*B", "A*B", "A*B" },
          { "1/A", "1/A", "1/A", "1/A", "1/A", "1/A" },
          { "Steps", "\u00c9tapes", "Schritte", "Passi", "Pasos", "Passos" },
          { "B/A", "B/A", "B/A", "B/A", "B/A", "B/A" },
          { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar" } },
        { { "Load file", "Charger un fichier", "Datei laden", "Carica file", "Cargar archivo", "Carregar ficheiro" },
          { "Value of x", "Valeur de x", "Wert von x", "Valore di x", "Valor de x", "Valor de x" },
          { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar" } },
        { { "Mean", "Moyenne", "Mittelwert", "Media", "Media", "M\u00e9dia" },
          { "Median", "M\u00e9diane", "Median", "Mediana", "Mediana", "Mediana" },
          { "Standard deviation", "\u00c9cart type", "Standardabweichung", "Deviazione standard", "Desviaci\u00f3n est\u00e1ndar", "Desvio padr\u00e3o" },
          { "Variance", "Variance", "Varianz", "Varianza", "Varianza", "Vari\u00e2ncia" },
          { "Range", "\u00c9tendue", "Spannweite", "Campo di variazione", "Rango", "Amplitude" },
          { "Covariance", "Covariance", "Kovarianz", "Covarianza", "Covarianza", "Covari\u00e2ncia" },
          { "Correlation", "Corr\u00e9lation", "Korrelation", "Correlazione", "Correlaci\u00f3n", "Correla\u00e7\u00e3o" },
          { "Plot", "Graphique", "Diagramm", "Grafico", "Gr\u00e1fico", "Gr\u00e1fico" },
          { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar" } },
        null, null, null, null,
        { { "Matrix A", "Matrice A", "Matrix A", "Matrice A", "Matriz A", "Matriz A" },
          { "Vector B", "Vecteur B", "Vektor B", "Vettore B", "Vector B", "Vetor B" },
          { "Solve", "R\u00e9soudre", "L\u00f6sen", "Risolvi", "Resolver", "Resolver" },
          { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar" } } };
}
