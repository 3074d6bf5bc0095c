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
    public static boolean flag1 = false;
    public static boolean flag2 = false;
    /**
     * Fields without an access modifier are visible only inside the SeldeNor package. The
     * public ones can be read and overwritten from anywhere.
     */
    static String text1;
    public static boolean flag3;
    /**
     * Final fixes only the array reference. Its elements stay writable from any class, so a change
     * made through one caller is seen by every other reader. The language requires this blank
     * final to be assigned exactly once while the class initializes.
     */
    public static final String[] textList1;
    public static char symbol1;
    public static char symbol2;
    public static String[] textList2;
    public static String[] textList3;
    public static final String[] textList4;
    public static final String[] textList5;
    public static final String[] textList6;
    public static final String[] textList7;
    public static String[] textList8;
    public static String[] textList9;
    public static String text2;
    public static String text3;
    static String text4;
    static char[] chars1;
    public static boolean flag4;
    /**
     * This array reference is null until something assigns it, so reading its length or an element
     * before that throws NullPointerException.
     */
    public static int[] values1;
    static boolean flag5;
    static boolean flag6;
    static boolean flag7;
    static boolean flag8;
    /**
     * Each row of a String[][] is a separate array, so row lengths can differ and a row may be
     * null unless it is assigned.
     */
    static final String[][] textTable1;
    public static boolean flag9;
    public static boolean flag10;
    static final String[] textList10;
    static final String[] textList11;
    static boolean flag11;
    /**
     * Arithmetic on these int fields wraps silently. For example, Integer.MAX_VALUE + 1 gives
     * Integer.MIN_VALUE, with no exception.
     */
    static int number1;
    static int number2;
    static boolean flag12;
    public static boolean flag13;
    static int number3;
    static int number4;
    static int number5;
    static int number6;
    static int number7;
    static int number8;
    static int number9;
    static int number10;
    static boolean flag14;
    static boolean flag15;
    static boolean flag16;
    static boolean flag17;
    static boolean flag18;
    static boolean flag19;
    static boolean flag20;
    static int number11;
    static boolean flag21;
    static String text5;
    static int number12;
    static int number13;
    static int number14;
    static boolean flag22;
    static boolean flag23;
    static int number15;
    static String text6;
    static int number16;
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
    public static char[] chars2;
    public static char[] chars3;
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
    public static final String[] textList12;
    static boolean flag36;
    public static final String[] textList13;
    public static String text14;
    public static final String[] textList14;
    static final String[] textList15;
    public static final String[] textList16;
    static final String[] textList17;
    static final String[] textList18;
    static final String[] textList19;
    static final String[] textList20;
    static final String[] textList21;
    static boolean flag37;
    static String text15;
    public static final String[] textList22;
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
    public static final char[] chars9;
    public static String text19;
    public static final String[] textList25;
    static String text20;
    static final String[] textList26;
    static String text21;
    static final String[][] textTable5;
    static String[] textList27;
    static final String[] textList28;
    static final String[] textList29;
    static String text22;
    static String text23;
    public static String[] textList30;
    public static int[] values7;
    static char[] chars10;
    static char[] chars11;
    static String text24;
    /**
     * Each level is its own array, so the inner dimensions need not be uniform and any inner block
     * may be null.
     */
    static double[][][] decimalBlocks;
    static double[][] decimalGrid;
    static boolean flag41;
    public static final String[] textList31;
    static char[] chars12;
    public static int number49;
    static char symbol4;
    static final String[] textList32;
    public static String text25;
    static String text26;
    static String text27;
    static String text28;
    static String text29;
    public static String text30;
    static int number50;
    static final String[] textList33;
    static final String[] textList34;
    static final String[] textList35;
    static final String[] textList36;
    static String text31;
    static final String[] textList37;
    static final String[] textList38;
    public static final String[] textList39;
    static final String[] textList40;
    public static String[] textList41;
    static final String[] textList42;
    static final String[] textList43;
    public static String text32;
    public static String text33;
    public static final String[] textList44;
    static final String[] textList45;
    static final String[] textList46;
    public static final String[] textList47;
    public static final String[] textList48;
    public static final String[] textList49;
    static final String[] textList50;
    static final String[] textList51;
    static final String[] textList52;
    static final String[] textList53;
    static final String[] textList54;
    static final String[] textList55;
    static final String[] textList56;
    static final String[] textList57;
    static final String[] textList58;
    static final String[] textList59;
    static final String[] textList60;
    static final String[] textList61;
    public static final String[] textList62;
    static final String[] textList63;
    static final String[] textList64;
    static final String[] textList65;
    static final String[] textList66;
    static final String[] textList67;
    static final String[] textList68;
    static final String[] textList69;
    static final String[] textList70;
    static final String[] textList71;
    static final String[] textList72;
    static final String[] textList73;
    static final String[] textList74;
    static final String[] textList75;
    static final String[] textList76;
    static final String[] textList77;
    static final String[] textList78;
    public static final String[] textList79;
    static final String[] textList80;
    static final String[] textList81;
    static final String[] textList82;
    static final String[] textList83;
    static final String[] textList84;
    static final String[] textList85;
    static final String[] textList86;
    static final String[] textList87;
    static final String[] textList88;
    static final String[] textList89;
    static final String[] textList90;
    static final String[] textList91;
    static final String[] textList92;
    static final String[] textList93;
    public static String text34;
    public static String text35;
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
    public static String text37;
    public static String text38;
    static final String[] textList106;
    static boolean[] flags1;
    public static String text39;
    public static String text40;
    static String text41;
    public static String text42;
    public static String text43;
    public static String text44;
    static int number55;
    public static final String[] textList107;
    static final String[] textList108;
    static final String[] textList109;
    public static String text45;
    static final String[] textList110;
    static final String[] textList111;
    static String text46;
    public static String text47;
    public static String text48;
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
    public static String text50;
    public static String text51;
    public static String text52;
    public static final String[] textList118;
    public static final String[] textList119;
    public static final String[] textList120;
    public static final String[] textList121;
    public static final String[] textList122;
    static final String[] textList123;
    static String text53;
    static String text54;
    static String text55;
    public static String text56;
    static String text57;
    public static String text58;
    static String text59;
    static String text60;
    static String text61;
    static String text62;
    static String text63;
    public static String text64;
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
    static final int[] values8;
    static final int[] values9;
    static final int[] values10;
    /**
     * Unlike the other three fonts, this one is private, so only code inside this class can set or
     * read it. All four Font references start null until assigned.
     */
    private static Font small;
    static Font verysmall;
    static Font medium;
    public static Font larger;
}
