package unnamed;

/**
 * the VariableNode represents an operand which will be represented
 * by a name, e.g. EKJHLKSDFA
 */
public final class VariableNode extends Node{
    private String name = null;
    public VariableNode( String s ){
        name = s;
    }
    /**
     * The value is looked up each time this runs, so the same node follows changes in the table. A
     * lookup failure surfaces as TokenException.
     */
    public double evaluate( VariableTable vt ) throws TokenException{
        return vt.getVariable( name );
    }
    public String toString(){
        return "Variable "+name;
    }
	public boolean isFunction(){return true;}
}
