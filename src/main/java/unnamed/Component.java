package unnamed;

/**
 * Base of the chart drawers (EquationTable).
 */
public abstract class Component {
}
