/*
 * Timer task that calls rebuildLayout on the second screen argument each run; owner is ignored.
 */
package unnamed;

import java.util.TimerTask;

final class UpdateTask extends TimerTask
{
  private ConverterScreen screen;


  public UpdateTask(ConverterScreen owner, ConverterScreen screen)
  {
    this.screen = screen;
  }


  public final void run()
  {
    screen.rebuildLayout();
  }
}
