package SeldeNor;

/**
 * Labels of the 162 cells of the periodic table grid: the element symbols, "" in the gaps.
 */
final class InitialCells {
    static final String[] values = CharTable.symbols;
}
