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
     * The explicit false matches the default for a static boolean. degreeMode and the other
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
    public static String[] editTitles;
    public static final String[] digitChars;
    public static final String[] backLabels;
    public static final String[] menuLabels;
    public static final String[] errorTitles;
    public static String[] fixedAnswers;
    public static String[] footerCaptions;
    public static String currentCode;
    public static String defaultMode;
    static String deviceTag;
    static char[] glyphs;
    public static boolean forceUpdate;
    /**
     * This array reference is null until something assigns it, so reading its length or an element
     * before that throws NullPointerException.
     */
    public static int[] lineStartX;
    static boolean menuShown;
    static boolean angleMode;
    static boolean backPressed;
    static boolean blinkOn;
    /**
     * Each row of a String[][] is a separate array, so row lengths can differ and a row may be
     * null unless it is assigned.
     */
    static final String[][] cellText;
    public static boolean invalid;
    public static boolean modeChanged;
    static final String[] atomicNumberLabels;
    static final String[] atomisationLabels;
    static boolean bracketMode;
    /**
     * Arithmetic on these int fields wraps silently. For example, Integer.MAX_VALUE + 1 gives
     * Integer.MIN_VALUE, with no exception.
     */
    static int screenWidth;
    static int screenHeight;
    static boolean curveMode;
    public static boolean solved;
    static int keypadGap;
    static int keypadTop;
    static int lineGap;
    static int topY;
    static int leftMargin;
    static int topMargin;
    static int lineHeight;
    static int rightLimit;
    static boolean editorVisible;
    static boolean entryShown;
    static boolean exitRequested;
    static boolean extendedKeypad;
    static boolean extraKeysShown;
    static boolean fullRangeMode;
    static int cursorX;
    static boolean functionKeypad;
    static String expectedTag;
    static int cursorY;
    static int cursorLine;
    static int fieldColor = 15790080;
    static boolean graphMode;
    static boolean gridEnabled;
    static int keyWidth;
    static String expectedChecksum;
    static int keyHeight;
    static boolean hashIsPlus;
    static boolean helpScreen;
    static boolean highlightMode;
    static boolean highlightShown;
    static int touchX;
    public static boolean highlighted;
    static int touchY;
    static int keyIndex;
    static int valueX;
    static int textStartX;
    static int codeValue;
    static int expressionString;
    static String regName;
    static String regCode;
    static String validName;
    static String validCode;
    static String storedCode;
    public static char[] savedText;
    public static char[] clipboard;
    public static char[] workText;
    static int arrowX;
    /**
     * Arithmetic on this double follows binary floating point, so decimal fractions are not stored
     * exactly. For example, 0.1 + 0.2 yields 0.30000000000000004 rather than 0.3.
     */
    static double baseValue;
    static int[] positions;
    static int barWidth;
    static int baseline;
    static int bottomLimit;
    static int chosenKey;
    static char operatorChar;
    static int contentBottom;
    static int contentTop;
    public static boolean bypass;
    static int currentLine;
    static int cursorCol;
    static boolean historyShown;
    static boolean infoScreen;
    static boolean inputActive;
    static int cursorRowY;
    static int editBottom;
    static int editorTop;
    static int firstItem;
    static int footerTop;
    static String storedKey;
    static String currentKey;
    static int footerY;
    static int gridBottom;
    static int[] lineX;
    static int gridColumns;
    static int gridHeight;
    static int gridOffset;
    static int gridTop;
    static boolean integrateMode;
    public static final String[] derivativeTitles;
    static boolean inverted;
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
    static boolean keypadEnabled;
    static String expectedKey;
    public static final String[] harmonicLabels;
    public static final String[][] mainMenu;
    static String hideKeypad;
    static String userCode;
    static boolean keypadMode;
    public static boolean debugMode;
    public static boolean skipScaling;
    static String[] inputCaptions;
    static String[] labels;
    public static double[] dataValues;
    static double[] sampleValues;
    static double[] values;
    static double[] vectorB;
    static int[] charPositions;
    static int[] cellX;
    static int[] lineOffsets;
    static int headerBottom;
    static String initialInput;
    static int headerTop;
    static int highlightHeight;
    static char[] inputChars;
    public static final char[] textBuffer;
    public static String deviceId;
    public static final String[] headings;
    static String inputPrefix;
    static final String[] editorTitles;
    static String targetText;
    static String[] labelsA;
    static final String[] electronegativityLabels;
    static final String[] enterDataTitles;
    static String answerText;
    static String countText;
    public static String[] choices;
    public static int[] lineScrollX;
    static char[] functionChars;
    static char[] sourceChars;
    static String limitText;
    /**
     * Each level is its own array, so the inner dimensions need not be uniform and any inner block
     * may be null.
     */
    static double[][][] samples;
    static double[][] coefficients;
    static boolean keypadReady;
    public static final String[] helpTitles;
    static char[] indexChars;
    public static int cursorIndex;
    static char terminatorChar;
    static final String[] enthalpyLabels;
    public static String platform;
    static String valueText;
    static String wholeText;
    static String resultText;
    static String statusText;
    public static String enteredCode;
    static int highlightWidth;
    static final String[] entropyLabels;
    static final String[] errorFooter;
    static final String[] errorTexts;
    static final String[] fitPrompts;
    static String registeredText;
    static final String[] formulaStrings;
    static final String[] groupLabels;
    public static final String[] infoLabels;
    static final String[] headerText;
    public static String[] headerTexts;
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
    static final String[] interpolationTitle;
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
    static final String[] codeTexts;
    static final String[] footerLeftTexts;
    static final String[] footerRightTexts;
    static final String[] firstLabelTexts;
    static final String[] secondLabelTexts;
    static final String[] graphEntries;
    static final String[] gridTitles;
    static final String[] keypadOffsets;
    static final String[] labelTexts;
    public static String platformName;
    public static String expectedVersion;
    static final String[] layouts;
    static final String[] menuTexts;
    static final String[] messages;
    static int highlightX;
    static char[] codeChars;
    public static int wrapWidth;
    static boolean listMode;
    static boolean listShown;
    static boolean locked;
    static String deviceCode;
    static int highlightY;
    static final String[] symbolChars;
    static final String[] symbolRows;
    static final String[] extraItemTexts;
    static final String[] otherItemTexts;
    static int indent;
    static final String[] pairedItemTexts;
    static final String[] saveLabels;
    static final String[] padChars;
    public static String expectedMajor;
    public static String expectedProperty;
    static boolean[] cellAvailable;
    public static String versionKey;
    public static String versionText;
    static String operatorString;
    public static String minVersionText;
    public static String fromUnit;
    public static String toUnit;
    public static final String[] solveLabels;
    public static String fromUnitSaved;
    static String localeProperty;
    public static String toUnitSaved;
    public static String keyA;
    static String languageCode1;
    public static boolean[] extendedCellAvailable;
    public static boolean allowInput;
    static String[] leftSoftLabel;
    static String[] levelNamesAlt;
    static String[] matrixHeader;
    public static boolean useDamped;
    public static String keyB;
    public static String keyC;
    public static String keyD;
    public static final String[] timeLabels;
    public static final String[] typeNames;
    public static final String[] valueLabels;
    public static final String[] warningMessages;
    public static final String[] waveNames;
    static String languageCode2;
    static String languageCode3;
    static String languageCode4;
    public static String registeredDeviceId;
    static String languageCode5;
    public static String registeredPlatform;
    static String activeLabel;
    static String keyLabel;
    static String pressedLabel;
    static String clearLabel;
    static String angleUnit;
    public static String operators;
    static String primaryUnit;
    public static String expectedCode;
    static String secondaryUnit;
    static String bufferText;
    static String sourceText;
    static String suffixText;
    static String pendingInput;
    public static String entrySymbol;
    static String lastSymbol;
    public static boolean inverse;
    /**
     * As a blank static final, flagSymbol is assigned exactly once during class initialization and
     * cannot be replaced afterwards.
     */
    static final String flagSymbol;
    static final int[] fontStyles;
    static final int[] fontSizes;
    static final int[] fontFaces;
    static Font keypadFont;
    static Font smallFont;
    public static Font gridFont;
    public static final String[] menuTitles;
    static final String[] mismatchTitle;
    static final String[] promptLabel;
    static final String[] promptMiddle;
    static final String[] promptStart;
    static final String[] rightSoftLabel;
    static final String[] sizeErrorTitle;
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
        highlighted = false;
        bypass = false;
        debugMode = false;
        skipScaling = false;
        allowInput = false;
        useDamped = false;
        inverse = false;
        wrapWidth = 0;
        workText = new char[8000];
        lineStartX = new int[200];
        regName = "";
        regCode = "";
        validName = "\u0000";
        validCode = "\u0000";
        storedCode = "";
        storedKey = "";
        currentKey = "";
        expectedCode = "-1";
        expectedKey = "\u0000";
        hideKeypad = "no";
        userCode = "";
        initialInput = "";
        inputPrefix = "";
        targetText = "\u0000";
        answerText = "0";
        countText = "0";
        limitText = "-1";
        valueText = "0";
        wholeText = "0";
        resultText = "";
        statusText = "";
        registeredText = "";
        deviceCode = "";
        operatorString = "";
        localeProperty = "microedition.locale";
        languageCode1 = "fr";
        languageCode2 = "de";
        languageCode3 = "it";
        languageCode4 = "es";
        languageCode5 = "pt";
        activeLabel = "";
        keyLabel = "";
        pressedLabel = "";
        clearLabel = "C";
        angleUnit = "";
        primaryUnit = "";
        secondaryUnit = "";
        bufferText = "";
        sourceText = "";
        suffixText = "";
        pendingInput = "";
        entrySymbol = "";
        lastSymbol = "";
        flagSymbol = "\u0000";
        terminatorChar = '\f';
        inputChars = new char[4000];
        functionChars = new char[4000];
        sourceChars = new char[4000];
        indexChars = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        codeChars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();
        cellAvailable = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
        extendedCellAvailable = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
        positions = new int[200];
        lineX = new int[200];
        charPositions = new int[200];
        cellX = new int[200];
        lineOffsets = new int[200];
        lineScrollX = new int[200];
        cellText = new String[][] {{"minX=", "t0="}, {"maxX=", "t1="}, {"minY=", "y0="}, {"maxY=", "n="}, {"f(x,y)=", "f(t,y)="}, {"f(x)=", "f(t,y)="}};
        codeTexts = new String[] {"n = ", "n = ", "n = ", "n = ", "n = ", "n = "};
        footerLeftTexts = new String[] {"Menu", "Menu", "Men\u00fc", "Menu", "Men\u00fa", "Menu"};
        footerRightTexts = new String[] {"Exit", "Quitter", "Beenden", "Esci", "Salir", "Sair"};
        firstLabelTexts = new String[] {"Your code:", "Votre code :", "Ihr Code:", "Il tuo codice:", "Su c\u00f3digo:", "Seu c\u00f3digo:"};
        secondLabelTexts = new String[] {"Registration key:", "Cl\u00e9 :", "Schl\u00fcssel:", "Chiave:", "Clave:", "Chave:"};
        graphEntries = new String[] {"Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar"};
        gridTitles = new String[] {"Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar"};
        keypadOffsets = new String[] {"Keypad off", "Clavier d\u00e9sactiv\u00e9", "Tastatur aus", "Tastiera disattivata", "Teclado desactivado", "Teclado desligado"};
        labelTexts = new String[] {"Equations: ", "\u00c9quations : ", "Gleichungen: ", "Equazioni: ", "Ecuaciones: ", "Equa\u00e7\u00f5es: "};
        layouts = new String[] {"Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Voltar"};
        menuTexts = new String[] {"Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado"};
        messages = new String[] {"Input error", "Erreur de saisie", "Eingabefehler", "Errore di inserimento", "Error de entrada", "Erro de entrada"};
        symbolChars = new String[] {"Please wait", "Patientez", "Bitte warten", "Attendere", "Espere", "Aguarde"};
        symbolRows = new String[] {"", "="};
        extraItemTexts = new String[] {"Derivative", "D\u00e9riv\u00e9e", "Ableitung", "Derivata", "Derivada", "Derivada"};
        otherItemTexts = new String[] {"Triangle", "Triangle", "Dreieck", "Triangolo", "Tri\u00e1ngulo", "Tri\u00e2ngulo"};
        pairedItemTexts = new String[] {"Diff. equations", "\u00c9q. diff\u00e9rentielles", "Differentialgl.", "Eq. differenziali", "Ec. diferenciales", "Eq. diferenciais"};
        dataValues = new double[2001];
        sampleValues = new double[2001];
        values = new double[2001];
        vectorB = new double[2001];
        saveLabels = new String[] {"Save", "Enreg.", "Speichern", "Salva", "Guardar", "Gravar"};
        mainMenu = new String[][] {MenuPainter.texts[0][0], MenuPainter.texts[0][1], MenuPainter.texts[0][2], MenuPainter.texts[0][3]};
        padChars = new String[] {"7", "8", "9", "(", "C", "4", "5", "6", ")", "OK", "1", "2", "3", "*", "/", "0", ".", "-", "+", "E"};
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
        errorTexts = new String[] { "Cannot read the folder", "Dossier illisible", "Ordner nicht lesbar", "Cartella non leggibile", "No se puede leer la carpeta", "Pasta ileg\u00edvel" };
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
        labelsB = new String[] { "Regression", "R\u00e9gression", "Regression", "Regressione", "Regresi\u00f3n", "Regress\u00e3o" };
        levelNames = new String[] { "Select an element", "Choisir un \u00e9l\u00e9ment", "Element w\u00e4hlen", "Scegli un elemento", "Elija un elemento", "Escolha um elemento" };
        line2Strings = new String[] { "No solution", "Pas de solution", "Keine L\u00f6sung", "Nessuna soluzione", "Sin soluci\u00f3n", "Sem solu\u00e7\u00e3o" };
        listTitle = new String[] { "Statistics", "Statistiques", "Statistik", "Statistica", "Estad\u00edstica", "Estat\u00edstica" };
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
        interpolationTitle = new String[] { "Interpolation", "Interpolation", "Interpolation", "Interpolazione", "Interpolaci\u00f3n", "Interpola\u00e7\u00e3o" };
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
        solveLabels = new String[] { "Solve", "R\u00e9soudre", "L\u00f6sen", "Risolvi", "Resolver", "Resolver" };
        timeLabels = new String[] { "Period ", "P\u00e9riode ", "Periode ", "Periodo ", "Periodo ", "Per\u00edodo " };
        typeNames = new String[] { "of the", "de la", "der", "della", "de la", "da" };
        valueLabels = new String[] { "Value", "Valeur", "Wert", "Valore", "Valor", "Valor" };
        warningMessages = new String[] { "Warning", "Attention", "Warnung", "Attenzione", "Aviso", "Aviso" };
        waveNames = new String[] { "function", "fonction", "Funktion", "funzione", "funci\u00f3n", "fun\u00e7\u00e3o" };
        textBuffer = new char[8000];
        fontStyles = new int[] { 0, 1, 2 };
        fontSizes = new int[] { 8, 0, 16 };
        fontFaces = new int[] { 0, 32, 64 };
        savedText = new char[8000];
        clipboard = new char[8000];
        starChar = '.';
        hashChar = '-';
        samples = new double[100][2][6];
        keypadFont = Font.getFont(fontFaces[0], fontStyles[1], fontSizes[0]);
        smallFont = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[0]);
        gridFont = Font.getFont(fontFaces[0], fontStyles[0], fontSizes[2]);
        cellTexts = new String[2001];
        editTitles = new String[] { "Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda" };
        fixedAnswers = new String[] { "", "", "", "", "", "" };
        footerCaptions = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        headerTexts = new String[] { "Select", "Choisir", "W\u00e4hlen", "Scegli", "Elegir", "Escolher" };
        inputCaptions = new String[] { "Input", "Entr\u00e9e", "Eingabe", "Input", "Entrada", "Entrada" };
        labels = new String[] { "Statistics", "Statistiques", "Statistik", "Statistica", "Estad\u00edstica", "Estat\u00edstica" };
        labelsA = new String[] { "Matrix", "Matrice", "Matrix", "Matrice", "Matriz", "Matriz" };
        leftSoftLabel = new String[] { "Select", "Choisir", "W\u00e4hlen", "Scegli", "Elegir", "Escolher" };
        levelNamesAlt = new String[] { "Periodic table", "Tableau p\u00e9riodique", "Periodensystem", "Tavola periodica", "Tabla peri\u00f3dica", "Tabela peri\u00f3dica" };
        matrixHeader = new String[] { "Matrix", "Matrice", "Matrix", "Matrice", "Matriz", "Matriz" };
        menuTitles = new String[] { "Result", "R\u00e9sultat", "Ergebnis", "Risultato", "Resultado", "Resultado" };
        mismatchTitle = new String[] { "Error", "Erreur", "Fehler", "Errore", "Error", "Erro" };
        promptLabel = new String[] { "Value: ", "Valeur : ", "Wert: ", "Valore: ", "Valor: ", "Valor: " };
        promptMiddle = new String[] { "the ", "la ", "der ", "la ", "la ", "a " };
        promptStart = new String[] { "Enter ", "Entrez ", "Eingabe ", "Inserire ", "Introduzca ", "Introduza " };
        rightSoftLabel = new String[] { "Back", "Retour", "Zur\u00fcck", "Indietro", "Atr\u00e1s", "Para tr\u00e1s" };
        sizeErrorTitle = new String[] { "Error", "Erreur", "Fehler", "Errore", "Error", "Erro" };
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
    public static boolean identityPlot = false;
    public static boolean scaleArgument = false;
    public static boolean identityMode = false;
    public static boolean alternateSolve = false;
    public static boolean demoMode = false;
    public static boolean halted = false;
    public static boolean environmentFailed = false;
    public static boolean skipTaylor;
    public static boolean swapped;
    public static boolean altFormulas;
    static String[] operatorSymbols;
    public static String[] keyChars = { "7", "8", "9", "(", ")", "4", "5", "6", "*", "/", "1", "2", "3", "+", "-", "0", ".", "E", "^", "," };
    static String resultSymbol = "";
    static String secondFlagSymbol = "\u0000";
    static String tagChars = "\u0000\u0000\u0000";
    static String firstTag = "sqrt";
    static String secondTag = "ln";
    static String thirdTag = "log";
    static String fourthTag = "asin";
    static String fifthTag = "acos";
    public static char[][] keyLabels = {"x".toCharArray(), "(".toCharArray(), ")".toCharArray(), "^".toCharArray(), "Del".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "/".toCharArray(), "sqrt(".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "*".toCharArray(), "sin(".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "-".toCharArray(), "cos(".toCharArray(), "0".toCharArray(), ".".toCharArray(), "y".toCharArray(), "+".toCharArray(), "t".toCharArray(), "Left".toCharArray(), "Right".toCharArray(), "Up".toCharArray(), "Down".toCharArray(), "Enter".toCharArray()};
    static char[][] shiftedLabels = {"x".toCharArray(), "(".toCharArray(), ")".toCharArray(), "^".toCharArray(), "Del".toCharArray(), "7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "/".toCharArray(), "exp(".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "*".toCharArray(), "asin(".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "-".toCharArray(), "acos(".toCharArray(), "0".toCharArray(), ".".toCharArray(), "pi".toCharArray(), "+".toCharArray(), "atan(".toCharArray(), "Left".toCharArray(), "Right".toCharArray(), "Up".toCharArray(), "Down".toCharArray(), "Enter".toCharArray()};
    static char[][] calcKeyLabels = {"7".toCharArray(), "8".toCharArray(), "9".toCharArray(), "/".toCharArray(), "Del".toCharArray(), "4".toCharArray(), "5".toCharArray(), "6".toCharArray(), "*".toCharArray(), "(".toCharArray(), "1".toCharArray(), "2".toCharArray(), "3".toCharArray(), "-".toCharArray(), ")".toCharArray(), "0".toCharArray(), ".".toCharArray(), "^".toCharArray(), "+".toCharArray(), "Enter".toCharArray(), "sin(".toCharArray(), "cos(".toCharArray(), "tan(".toCharArray(), "sqrt(".toCharArray(), "ans".toCharArray(), "asin(".toCharArray(), "acos(".toCharArray(), "atan(".toCharArray(), "exp(".toCharArray(), "R/D".toCharArray(), "ln(".toCharArray(), "log(".toCharArray(), "abs(".toCharArray(), "pi".toCharArray(), "C".toCharArray(), "Left".toCharArray(), "Right".toCharArray(), "Up".toCharArray(), "Down".toCharArray(), ",".toCharArray()};
    static int[] menuLayout = new int[10];
    static int[] itemCounts = new int[10];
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
    public static boolean editMode;
    public static boolean keypadHidden;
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
    static boolean showPlot;
    static boolean showTable;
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
    static int inputBoxBottom;
    static int inputBoxHeight;
    static int inputBoxTop;
    static int inputBoxWidth;
    static int inputLeft;
    static int inputLength;
    static int inputLineY;
    static int inputMargin;
    static int itemCount;
    static int itemTop;
    static int keyFocus;
    static int keyPadding;
    static int keyScroll;
    static int lastDrawX;
    static int lastY;
    static int limitY;
    static int line;
    static int lineIndex;
    static int lineY;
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
    static int offset;
    static int padColumns;
    static int padHeight;
    static int padLeft;
    static int padRows;
    static int padTop;
    static int pageOffset;
    static int plotY;
    static int selectedItem;
    static boolean shifted;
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
    public static boolean compactMode;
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
    public static boolean gridActive;
    public static boolean hasResult;
    public static boolean headerHidden;
    public static boolean helpVisible;
    public static boolean hideNumbers;
    public static boolean highlightKey;
    public static boolean inputPending;
    public static boolean keepEntryMode;
    public static boolean keypadVisible;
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
    public static boolean pending;
    public static boolean promptActive;
    public static boolean promptMode;
    public static boolean questionMode;
    public static boolean redrawAll;
    public static boolean redrawPending;
    public static boolean refreshNeeded;
    public static boolean replaceMode;
    public static boolean resultMode;
    public static boolean restrictedInput;
    public static boolean selecting;
    public static boolean selectionFlag;
    public static boolean singleHeader;
    public static boolean solving;
    public static boolean statisticsMode;
    public static boolean storing;
    public static boolean textEditing;
    public static boolean tooFewValues;
    public static boolean useAltTitles;
    public static boolean useDefault;
    public static boolean valueChanged;
    public static boolean viewOnly;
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
    public static char[] answerChars = new char[500];
    public static char[] numberBuffer = new char[500];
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
    static boolean ready = false;
    static double scale;
    public static boolean answersFixed = false;
    static Font defaultFont = Font.getDefaultFont();
    public static final String[][][] toolMenus = {
        { { "New table", "Nouveau tableau", "Neue Tabelle", "Nuova tabella", "Nueva tabla", "Nova tabela" },
          { "Edit table", "Modifier le tableau", "Tabelle bearbeiten", "Modifica tabella", "Editar tabla", "Editar tabela" },
          { "Multi-linear", "Multilin\u00e9aire", "Multilinear", "Multilineare", "Multilineal", "Multilinear" },
          { "Polynomial", "Polyn\u00f4me", "Polynom", "Polinomio", "Polinomio", "Polin\u00f3mio" },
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
    static final String[] menuHelpTexts = { "Arrows: choose a tool\rFire: open it\rMenu: options\rExit: end", "Fl\u00e8ches : choisir un outil\rFeu : l'ouvrir\rMenu : options\rQuitter : fin", "Pfeile: Werkzeug w\u00e4hlen\rFeuer: \u00f6ffnen\rMen\u00fc: Optionen\rBeenden: Ende", "Frecce: scegli uno strumento\rFuoco: aprilo\rMenu: opzioni\rEsci: fine", "Flechas: elegir una herramienta\rFuego: abrirla\rMen\u00fa: opciones\rSalir: fin", "Setas: escolher uma ferramenta\rFogo: abri-la\rMenu: op\u00e7\u00f5es\rSair: fim" };
    public static String[] noRootMessages = { "No root in x1<x<x2", "Pas de racine dans x1<x<x2", "Keine Nullstelle in x1<x<x2", "Nessuna radice in x1<x<x2", "Sin ra\u00edz en x1<x<x2", "Sem raiz em x1<x<x2" };
}
