package SeldeNor;

/**
 * The integral form's second script, whose text buildScript holds itself.
 */
final class ScriptTemplate
{
}
