package unnamed;

import javax.microedition.lcdui.Graphics;

/*** Painter draws the view through a ResourceLoader ***/

public final class Painter {
    final void paintView( Graphics g){
        // A new ResourceLoader is made on every call.
        ResourceLoader loader=new ResourceLoader();
        loader.load(g);
    }
}
