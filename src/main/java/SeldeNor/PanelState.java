package SeldeNor;

/** Which style panel of the editor is open. */
final class PanelState {
    static boolean colorPanelShown;
    static boolean sizePanelShown;
    static boolean stylePanelShown;
}
