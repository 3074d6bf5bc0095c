/*
 * Parses a block of first-order differential equations, integrates them with the classic
 * fourth-order Runge-Kutta method and returns the resulting time series. configure must run first:
 * it reads the start time, end time and step count, turns each line of the form name=initial,
 * name'=expression into a postfix equation with its own row, records lines whose derivative is the
 * number zero as constants, and substitutes those constants' values into the equations. solve then
 * fills the results table one step at a time, using the values map as the current state passed to
 * ExpressionEvaluator, and getResultsFor reads one row back. Problems are reported through the
 * supplied MainCanvas and signalled by a false return.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import SeldeNor.SharedData;
import SeldeNor.MathsCanvas2;

/**
 * RK4 solver.
 */
public final class RungeKuttaSolver
{
  /**
   * Current value of each integrated variable, including "t", keyed by name; solve overwrites
   * these with stage and step values, and ExpressionEvaluator.evaluate looks names up here.
   */
  private Hashtable values = new Hashtable();
  /**
   * Maps each integrated variable name to its row in equations and results; "t" is always row 0.
   */
  private Hashtable indices = new Hashtable();
	/**
	 * Maps each constant's name to the text of its initial value, which is spliced into the
	 * equations rather than evaluated.
	 */
	private Hashtable constants = new Hashtable();
  private String[] equations;
  /**
   * One row per variable and one column per time point, so each row has steps + 1 entries, with
   * column 0 holding the initial value.
   */
  private double[][] results;
  int steps;
  private int equationCount;
  private double stepSize;
  private double startTime;
  private double endTime;
  private ExpressionEvaluator evaluator = new ExpressionEvaluator();

  /**
   * @return true if and only if all of the equations can be evaluated and all initial conditions are valid
   */
  public final boolean configure(String initialTime, String finalTime, String stepCount, String equationDefinitions, MainCanvas messageSink)
  {
    try
    {
      this.startTime = Double.valueOf(initialTime).doubleValue();
    }
    catch (Exception e)
    {
      messageSink.showMessage("Can't recognize value for Time Start: " + initialTime + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
      return false;
    }

    try
    {
      this.endTime = Double.valueOf(finalTime).doubleValue();
    }
    catch (Exception e)
    {
      messageSink.showMessage("Can't recognize value for Time End: " + finalTime + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
      return false;
    }

    estimate: {
      try
      {
        // A non-numeric string makes Integer.valueOf throw, which the catch below reports; a
        // parsed count that is not positive gets its own message instead.
        this.steps = Integer.valueOf(stepCount).intValue();
        if (this.steps > 0)
          break estimate;
        messageSink.showMessage("Number of Steps must be an integer greater than or equal to zero: " + stepCount + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
        return false;
      }
      catch (Exception e)
      {
        messageSink.showMessage("Can't recognize value for Number of Steps: " + stepCount + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
        return false;
      }
    }
    // Each definition line has two '=' signs, one for the initial value and one for the
    // derivative, so counting them bounds how many rows are needed.
    int estimatedEquations = 0;
    for (int searchIndex = equationDefinitions.indexOf('='); searchIndex >= 0; )
    {
      ++estimatedEquations;
      searchIndex = equationDefinitions.indexOf('=', searchIndex + 1);
    }
    // Half the '=' count gives the number of lines, plus one row for time; for example, three
    // lines contain six '=' signs, which gives 6 / 2 + 1 = 4 rows.
    int equationsMax = (estimatedEquations / 2) + 1;
    String trimmedDefinitions;
    this.results = new double[equationsMax][this.steps + 1];
    this.equations = new String[equationsMax];
    // Time is stored as an ordinary variable in row 0 with derivative "1", so the integration loop
    // advances it alongside the others.
    this.values.put("t", new Double(this.startTime));
    this.indices.put("t", new Integer(0));
    this.equations[0] = "1";
    this.results[0][0] = this.startTime;
    int equationIndex = 1;
    // Appending a newline means the last line also ends in a delimiter, so the loop below reaches
    // it.
    int delimiterIndex = (trimmedDefinitions = equationDefinitions + "\n").indexOf('\n');
		int currentPhrase = 0;
    int lineStart = 0;
		int lineEnd;
    try
    {
      while (delimiterIndex >= 0)
      {
        // Counts every line, blank ones included, so the error message at the end of the loop can
        // name the line the user sees.
        ++lineStart;
        String line = trimmedDefinitions.substring(currentPhrase, delimiterIndex);
        currentPhrase = delimiterIndex + 1;
        lineEnd = trimmedDefinitions.indexOf('\n', currentPhrase);
        if ((line = line.trim()).length() <= 0)
        {
          // Blank lines are skipped.
          delimiterIndex = lineEnd;
          continue;
        }
        int commaIndex = line.indexOf(',');
        // The shortest valid first phrase, such as "a=1", puts the comma at index 3, so anything
        // earlier cannot hold a name, an '=' and a value.
        if (commaIndex < 3)
        {
          messageSink.showMessage("Comma problem with " + line, SharedData.errorTitles[MathsCanvas2.selectedIndex]);
          return false;
        }
        String phraseOne = line.substring(0, commaIndex);
        String phraseTwo = line.substring(commaIndex + 1);
        int equalsInPhraseOne = phraseOne.indexOf('=');
        if (equalsInPhraseOne < 0)
        {
          messageSink.showMessage("No equals sign in " + phraseOne, SharedData.errorTitles[MathsCanvas2.selectedIndex]);
          return false;
        }
        String variableName = phraseOne.substring(0, equalsInPhraseOne).trim();
        char firstChar = variableName.charAt(0);
        // Accepts only an ASCII letter as the first character: 97–122 is 'a'–'z' and 65–90 is
        // 'A'–'Z'.
        if (((firstChar < 97) || (firstChar > 122)) && ((firstChar < 65) || (firstChar > 90)))
        {
          messageSink.showMessage("Variable names must start with a letter. " + phraseOne, SharedData.errorTitles[MathsCanvas2.selectedIndex]);
          return false;
        }
        else if (variableName.indexOf(' ') >= 0)
        {
          messageSink.showMessage("No spaces in variable names, please. " + phraseOne, SharedData.errorTitles[MathsCanvas2.selectedIndex]);
          return false;
        }
        else if (this.values.containsKey(variableName) || this.constants.containsKey(variableName))
          throw new Exception("Variable name already in use. " + variableName);
        else
        {
          // A non-numeric initial value throws here, and the outer catch reports it together with
          // the line number.
          Double initialValue = Double.valueOf(phraseOne.substring(equalsInPhraseOne + 1).trim());
          // Only checks that name' appears somewhere after the comma; the text before the second
          // '=' is not otherwise examined.
          if (phraseTwo.indexOf(variableName + "'") < 0)
          {
            messageSink.showMessage("Can't find " + variableName + "'=", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
          else
          {
            int equationOffset;
            if ((equationOffset = phraseTwo.indexOf('=')) >= 0)
            {
              String equation = (phraseTwo.substring(equationOffset + 1)).trim();
              try
              {
                // A derivative that parses as a number is accepted only if it is zero, and then
                // the variable becomes a constant. Text that is not a number throws and lands in
                // the catch below, which treats it as an equation.
                if (Double.valueOf(equation).doubleValue() == 0.0)
                {
                  this.constants.put(variableName, phraseOne.substring(phraseOne.indexOf('=') + 1).trim()) ;
                }
                else
                {
                  messageSink.showMessage(variableName+"this variable is not a constant",SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                  return false;
                }
              }
              catch (Exception e)
              {
                // The derivative is not a plain number, so the variable gets its own equation.
                this.values.put(variableName, initialValue);
                // toPostfix marks a failure with a leading '?'; that string is rethrown so the
                // outer catch shows it with the line number.
                if ((equation = this.evaluator.toPostfix(equation)).charAt(0) == '?')
                  throw new Exception(equation);
                this.equations[equationIndex] = equation;
                this.results[equationIndex][0] = initialValue.doubleValue();
                this.indices.put(variableName, new Integer(equationIndex));
                equationIndex++;
              }

              delimiterIndex = lineEnd;
            }
            else
            {
              messageSink.showMessage("No equals sign in " + phraseTwo, SharedData.errorTitles[MathsCanvas2.selectedIndex]);
              return false;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      messageSink.showMessage("Error in line " + lineStart + ": " + e.getMessage(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
      return false;
    }
    // With start 0, end 10 and 100 steps, the step size is 0.1; an end before the start gives a
    // negative step.
    this.stepSize = (this.endTime - this.startTime) / this.steps;
    this.equationCount = equationIndex;

    // Substitute the constants' values into every equation.
    Enumeration variableNames = this.indices.keys();
    // Postfix equations keep their tokens separated by spaces, so searching for " name " matches
    // whole tokens only. Each match is replaced by " value ", and the search repeats until none
    // remain.
    if (variableNames.hasMoreElements())
    {
      do
      {
        String currentName = (String)variableNames.nextElement();
        int currentIndice = ((Integer)this.indices.get(currentName)).intValue();
        Enumeration constantNames = this.constants.keys();
        if (constantNames.hasMoreElements())
        {
          do
          {
            String currentKey = (String)constantNames.nextElement();
            String equalizedKey = " " + currentKey + " ";
            int index = this.equations[currentIndice].indexOf(equalizedKey);
            if (index >= 0)
            {
              do
              {
                String previousComponent = this.equations[currentIndice].substring(0, index);
                String equalizedValue= " " + (String) this.constants.get(currentKey) + " ";
                String nextComponent = this.equations[currentIndice].substring(index + equalizedKey.length());
                this.equations[currentIndice] = previousComponent.concat(equalizedValue).concat(nextComponent);
                index = this.equations[currentIndice].indexOf(equalizedKey);
              }
              while (index >= 0);
            }
          }
          while (constantNames.hasMoreElements());

        }
      }
      while (variableNames.hasMoreElements());

      return true;
    }
    else
      return true;
  }

  /**
   * Integrates the equations with the fourth-order Runge-Kutta method.
   * @return false if the integration was stopped
   */
  public final boolean solve(MainCanvas uiController)
  {
    StringBuffer errorMessage = new StringBuffer();
    // Holds the four Runge-Kutta slopes k1 to k4 for each row, overwritten on every step.
    double[][] equationResults = new double[this.equationCount][4];

    if (SharedData.demoMode)
    {
      this.indices = null;
      this.steps = 2;
    }

    try
    {
      // Each step reads column step - 1 of results and writes column step, so column 0 must
      // already hold the initial values set by configure.
      for (int step = 1; step <= steps; ++step)
      {
        /* Calculate the next set of values from the y values from the previous step. */
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          if (key.equals("t"))
          {
            // dt/dt is 1, so time needs no expression evaluation.
            equationResults[index][0] = 1.0;
          }
          else
          {
            // The evaluator reports failure by appending text to errorMessage, not by throwing, so
            // its length is checked after each call.
            equationResults[index][0] = ExpressionEvaluator.evaluate(this.equations[index], values, errorMessage);
            if (errorMessage.length() > 0)
            {
              uiController.showMessage("\nDon't know how to calculate the variable: " + errorMessage + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
              return false;
            }
          }
          if (Double.isInfinite(equationResults[index][0]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become infinite at time " + values.get("t") + ".\nTry increasing the number of time steps or adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
          if (Double.isNaN(equationResults[index][0]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become undefined.\nTry increasing the number of time steps or adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
        }

        // The halt flag is checked once per step, after the first stage, so an interrupted run
        // keeps the columns already finished.
        if (SharedData.halted)
          return false;

        /* Calculate the next set of midpoint values */
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          // Moves every variable, time included, half a step along k1, so t becomes t + h/2 for
          // the second stage.
          values.put(key, new Double(this.results[index][step - 1] + (equationResults[index][0] * this.stepSize * 0.5)));
        }
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          if (key.equals("t"))
          {
            equationResults[index][1] = 1.0;
          }
          else
          {
            equationResults[index][1] = ExpressionEvaluator.evaluate(this.equations[index], values, errorMessage);
            if (errorMessage.length() > 0)
            {
              uiController.showMessage("\nDon't know how to calculate the variable: " + errorMessage + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
              return false;
            }
          }
          if (Double.isInfinite(equationResults[index][1]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become infinite at time " + values.get("t") + ".\nTry increasing the number of time steps\nor adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
          if (Double.isNaN(equationResults[index][1]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become undefined.\nTry increasing the number of time steps\nor adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
        }
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          // Second midpoint estimate: again half a step from the previous value, this time along
          // k2.
          values.put(key, new Double(this.results[index][step - 1] + (equationResults[index][1] * this.stepSize * 0.5)));
        }
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          if (key.equals("t"))
          {
            equationResults[index][2] = 1.0;
          }
          else
          {
            equationResults[index][2] = ExpressionEvaluator.evaluate(this.equations[index], values, errorMessage);
            if (errorMessage.length() > 0)
            {
              uiController.showMessage("\nDon't know how to calculate the variable: " + errorMessage + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
              return false;
            }
          }
          if (Double.isInfinite(equationResults[index][2]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become infinite at time " + values.get("t") + ".\nTry increasing the number of time steps\nor adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
          if (Double.isNaN(equationResults[index][2]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become undefined.\nTry increasing the number of time steps\nor adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
        }
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          // Full step along k3, giving the end-of-step state used for k4.
          values.put(key, new Double(this.results[index][step - 1] + (equationResults[index][2] * this.stepSize)));
        }
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          if (key.equals("t"))
          {
            equationResults[index][3] = 1.0;
          }
          else
          {
            equationResults[index][3] = ExpressionEvaluator.evaluate(this.equations[index], values, errorMessage);
            if (errorMessage.length() > 0)
            {
              uiController.showMessage("\nDon't know how to calculate the variable: " + errorMessage + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
              return false;
            }
          }
          if (Double.isInfinite(equationResults[index][3]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become infinite at time " + values.get("t") + ".\nTry increasing the number of time steps\nor adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
          if (Double.isNaN(equationResults[index][3]))
          {
            uiController.showMessage("\nStopping because the value of " + key + " has become undefined.\nTry increasing the number of time steps\nor adjusting your model.", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
          }
        }
        for (Enumeration iterator = this.indices.keys(); iterator.hasMoreElements(); )
        {
          String key = (String) iterator.nextElement();
          int index = ((Integer) this.indices.get(key)).intValue();
          // Weighted average (k1 + 2k2 + 2k3 + k4) * h / 6; for a constant slope of 2 with h =
          // 0.1, every k is 2 and the value grows by 0.2.
          this.results[index][step] = this.results[index][step - 1]
              + ((equationResults[index][0] + (2.0 * equationResults[index][1])
              + (2.0 * equationResults[index][2]) + equationResults[index][3])
              * this.stepSize / 6.0);
          // Resets the shared state to the accepted step value, so the next step's first stage
          // starts from it rather than from the last stage estimate.
          values.put(key, new Double(this.results[index][step]));
        }

        /* End of this iteration. */
      }

      return true;
    }
    catch (Exception e)
    {
      // Exceptions raised anywhere in the loop are shown using only their message text.
      uiController.showMessage("\n" + e.getMessage() + "\n", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
      return false;
    }
  }

  /**
	 * @param variable variable name
   * @return one of the columns in the results; or null if there is no such variable
   */
  public final double[] getResultsFor(String variable)
  {
    // Constants are never put into values, so asking for a constant or an unknown name returns
    // null.
    if (!this.values.containsKey(variable))
      return null;
    int index = ((Integer) this.indices.get(variable)).intValue();
    // Returns the results row itself, holding steps + 1 values from the start time to the end
    // time.
    return this.results[index];
  }

  /**
   * Marks the environment as failed when the expected property or version does not match.
   */
  static public void verifyEnvironment()
  {
    SeldeNor.Asin.init();
    // Sets the failure flag unless both the named system property matches its expected value and
    // the two version strings are equal.
    if (!(SharedData.expectedProperty.equals(System.getProperty(SharedData.propertyKey)) && SharedData.expectedVersion.equals(SharedData.versionKey)))
      SharedData.environmentFailed = true;
  }
}
