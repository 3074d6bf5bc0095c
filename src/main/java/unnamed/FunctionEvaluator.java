package unnamed;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

/**
 * A class to evaluate arithmetic expressions.
 *
 */public final class FunctionEvaluator
{
  /**
   * Expected use is setVariable, setExpression, checkInput and then evaluate. Errors are recorded
   * and do not throw.
   */
  private VariableTable variables;
  // Used to store the reverse Poland expression.
  private Vector rpn;
  private String errorMessage;
  private String input;
  private boolean variableSet;
  private boolean parsed,
                  failed;


  /**
   * Creates a new FunctionEvaluator instance.
   */
  public FunctionEvaluator(byte mode)
  {
    // Set the default settings.
    input = null;
    variables = new VariableTable();
    variableSet = false;
    parsed = false;
    failed =  false;
    // "no error" is the message kept while failed is false.
    errorMessage = "no error";
    rpn = null;
  }


  /**
   * Creates a new FunctionEvaluator instance.
   */
  public FunctionEvaluator()
  {
    this((byte)0x00);
  }


  /**
   * Returns whether an error occurred.
   */
  public final boolean hasError()
  {
    return failed;
  }


  /**
   * Returns the error message if an error occurs.
   */
  public final String getErrorMessage()
  {
    return errorMessage;
  }


  /**
   * Sets the value of a variable.
   *
   * @param name
   * @param value
   */
  public final void setVariable(String name, double value)
  {
    variables.setVariable(name, value);
    variableSet = true;
  }


  /**
   * Sets an expression.
   *
   * @param str
   */
  public final void setExpression(String str)
  {
    try
    {
      // Spaces are removed first, so "< =" also becomes "<=" before the replacements.
      str = FuzzyIfParser.replaceAll(str, " ", "");
      // Two-character comparisons become single characters @, $ and #. The unary-minus check in
      // evaluatePostFix looks for these same characters.
      str = FuzzyIfParser.replaceAll(str, "<=", "@");
      str = FuzzyIfParser.replaceAll(str, ">=", "$");
      str = FuzzyIfParser.replaceAll(str, "!=", "#");
      str = FuzzyIfParser.replaceAll(str, "and", "&");
      str = FuzzyIfParser.replaceAll(str, "or", "|");
      // Check for fuzzy if expressions.
      String ifExp, newText = str;
      // The scan runs right to left and stops at i = 2, so charAt(i-2) is always valid. Later
      // rewrites of "if(" only change text to the right of positions still to be scanned.
      for (int i = newText.length()-1; i >= 2; i--)
      {
        ifExp = newText;
        if (ifExp.charAt(i) == '(')
        {
          if (ifExp.charAt(i-1) == 'f')
          {
            if (ifExp.charAt(i-2) == 'i')
            {
              Stack pStack = new Stack();
              // Find matching closing paren
              pStack.push(new Character(ifExp.charAt(i)));
              for (int j = i+1; j < ifExp.length(); j++)
              {
                if (ifExp.charAt(j) == '(')
                  pStack.push(new Character(ifExp.charAt(j)));
                else
                  if (ifExp.charAt(j) == ')')
                  {
                    pStack.pop();
                    if (pStack.isEmpty())
                    {
                      // Process text between matching parens as fuzzy if expression.
                      ifExp = FuzzyIfParser.fuzzyIfExpression(ifExp, i-2, j);
                      newText = ifExp;
                      break;
                    }
                  }
              }
              // An "if(" with no matching ")" fails the whole expression.
              if (pStack.isEmpty() == false)
                throw new TokenException("Parenthesis do not match");
            }
          }
        }
      }
      // input is replaced only on success. After a failure the earlier input stays, but failed is
      // set.
      input = newText;
      parsed = true;
      failed = false;
      errorMessage = "no error";
    }
    catch (TokenException e)
    {
      errorMessage = e.getMessage();
      failed = true;
    }
  }


  /**
   * Converts the expression into reverse Polish notation, recording any error.
   */
  public final void checkInput()
  {
    // At least one variable must be set. Without one, the message is "no variable(s) defined" even
    // when no expression was given. An earlier failure keeps its own message.
    if (variableSet && !failed)
    {
      if (parsed)
        try
        {
          // The expression is tokenized first, then reordered. rpn is assigned only if both steps
          // succeed.
          rpn = toRpn(evaluatePostFix(input, variables));
        }
        catch (TokenException e)
        {
          errorMessage = e.getMessage();
          failed = true;
          parsed = false;
        }
      else
      {
        errorMessage = "no expression defined";
        failed = true;
      }
    }
    else
    if (!failed)
    {
      errorMessage = "no variable(s) defined";
      failed = true;
    }
  }


  /**
   * Returns the value of the expression, or 0 if an error occurs.
   */
  public final double evaluate()
  {
    // On an error this returns 0, which cannot be told apart from a real zero. Callers need
    // hasError.
    if(!failed)
    {
      try
      {
        return evaluateRpn(rpn, variables).getValue();
      }
      catch (TokenException e)
      {
        errorMessage = e.getMessage();
        failed = true;
      }
      catch (EmptyStackException e)
      {
        errorMessage = "invalid expression";
        failed = true;
      }
    }
    return 0;
  }


  /**
   * Returns a post fix expression.
   */
  private static Vector toRpn(Vector tokenList) throws TokenException
  {
    Node token;
    // Used to store the operators and left parenthesis.
    Stack opStack = new Stack();
    // Will store the expression in RPN.
    Vector rpn = new Vector();
    try
    {
      // The token list is consumed and is empty afterwards.
      while (!tokenList.isEmpty())
      {
        token = (Node)tokenList.firstElement();
        tokenList.removeElementAt(0);
        if (token.isValue())
          rpn.addElement(token);
        else
        if (token.isFunction())
          rpn.addElement(token);
        else
        if (token.isOpenParen())
          // Push onto the opStack.
          opStack.push(token);
        else
        if (token.isCloseParen())
        {
          // Operators are popped until "(", and then the "(" itself is popped. With no "(" the pop
          // throws, which is reported as an unmatched parenthesis.
          while (!opStack.isEmpty() && !((Node)opStack.peek()).isOpenParen())
            rpn.addElement(opStack.pop());
          // Throw away the left paren.
          opStack.pop();
        }
        else
        if (opStack.isEmpty())
          opStack.push(token);
        else
        if (((Operator)opStack.peek()).getPrecedence() < ((Operator)token).getPrecedence())
          opStack.push(token);
        else
        {
          // Equal precedence also pops, which makes operators left-associative. For example,
          // "8-3-2" becomes 8 3 - 2 -.
          while (!opStack.isEmpty() && ((Operator)opStack.peek()).getPrecedence() >= ((Operator)token).getPrecedence())
            rpn.addElement(opStack.pop());
          opStack.push(token);
        }
      }
      while (!opStack.isEmpty())
      {
        token = (Node)opStack.pop();
        // A "(" still on the stack at the end has no matching ")".
        if (token.isOpenParen())
          throw new TokenException("unmatched parenthesis");
        rpn.addElement(token);
      }
    }
    catch (EmptyStackException e)
    {
      throw new TokenException("unmatched parenthesis");
    }
    return rpn;
  }


  // Returns the value of an operand, evaluating it if it is a variable.
  private static double evalToken(Object token, VariableTable variables) throws TokenException
  {
    // Only numbers and variables are valid operands.
    if (token instanceof NumberValue)
    {
      return ((NumberValue)token).getValue();
    }
    else
      if (token instanceof VariableNode)
        return ((VariableNode)token).evaluate(variables);
      else
        throw new TokenException("neither variable nor number");
  }


  /**
   *  Evaluate an expression in Reverse Polish notation and return the result.
   */
  private NumberValue evaluateRpn(Vector input, VariableTable variables) throws TokenException
  {
    double lhs;
    double rhs;
    Object token;
    Stack rst = new Stack();
    for (int i = 0; i < input.size(); i++)
    {
      token = input.elementAt(i);
      if (token instanceof BinaryOperator)
      {
        // The first pop is the operand pushed last. For 8 3 -, apply receives (3, 8).
        lhs = evalToken(rst.pop(), variables);
        rhs = evalToken(rst.pop(), variables);
        rst.push(((BinaryOperator)token).apply(lhs, rhs));
      }
      else
        if (token instanceof UnaryFunction)
        {
          lhs = evalToken(rst.pop(), variables);
          rst.push(((UnaryFunction)token).evaluate(lhs));
        }
        else
          if (token instanceof VariableNode)
          {
            lhs = ((VariableNode)token).evaluate(variables);
            rst.push(new NumberValue(lhs));
          }
          else
            rst.push(token);
    }
    // Exactly one value must remain. Any extra values give "invalid expression".
    NumberValue result = (NumberValue)rst.pop();
    try
    {
      // The stack should now be empty.
      if (!rst.isEmpty())
        throw new TokenException("invalid expression");
    }
    catch (EmptyStackException e)
    {
      throw new TokenException("invalid expression");
    }
    return result;
  }


  /**
   * Splits the string into tokens, in infix order.
   */
  private static Vector evaluatePostFix(String str, VariableTable variables) throws TokenException
  {
    Vector rpn = new Vector();
    // Work out what type the token is.
    String prevToken = "";
    String token2;
    TokenEnumerator strTok = new TokenEnumerator(str, BinaryOperator.symbols, true);
    while (strTok.hasMoreTokens())
    {
      // Remove any leading or trailing spaces.
      if (!((token2 = strTok.nextToken().trim()).equals("")))
      {
        // The order of tests matters. Numbers are tried first, then "-" is unary at the start,
        // after "(" or after a comparison or logic character. Unknown names are rejected unless
        // they were set as variables.
        if (NumberValue.isParsable(token2))
          rpn.addElement(new NumberValue(token2));
        else
          if(token2.equals("-") && (prevToken.equals("") || prevToken.equals("(") || "<>=@$#&|".indexOf(prevToken) >= 0))
            rpn.addElement(new UnaryFunction(token2));
          else
            if (BinaryOperator.isOperator(token2))
              rpn.addElement(new BinaryOperator(token2));
            else
              if (UnaryFunction.isFunction(token2))
                rpn.addElement(new UnaryFunction(token2));
              else
                if (variables.hasVariable(token2))
                  rpn.addElement(new VariableNode(token2));
                else
                  throw new TokenException("invalid operator: " + token2);
        // Only non-empty tokens update prevToken.
        prevToken = token2;
      }
    }
    return rpn;
  }
}
