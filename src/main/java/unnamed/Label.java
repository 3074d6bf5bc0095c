package unnamed;

//--------------------------------------------------
//| This class holds the text, position and color  |
//| of a label.                                    |
//--------------------------------------------------
public final class Label
{
 /**
  * Text, position, colour and visibility of a label.
  */
 private String    text;
 private IntPoint  position;
 private int       color;    
 private int index;
 private boolean visible;
 
 //--------------------------------------------------
 //| Constructs a default Label object.             |
 //--------------------------------------------------
 public Label()
 {
  // Default label at (0, 0) with the placeholder text "text" and the foreground colour, visible.
  this.position = new IntPoint(0, 0);
  this.text  = "text";
  this.color = Colors.foreground; 
  
  this.position.x = 0;
  this.position.y = 0;
  
  // Both constructors start index at 0.
  this.index = 0;
  this.visible = true;
 }
 
 //--------------------------------------------------
 //| Construct a Label object with a given text     |
 //| string, position, and color.                   |
 //--------------------------------------------------
 public Label(String text, int x, int y, int color)
 {
  // The position object is allocated before its coordinates are set. The label always starts
  // visible.
  this.position = new IntPoint(0, 0);
  this.visible = true;
  this.text = text;
  this.color = color;
  
  this.position.x = x;
  this.position.y = y;
  
  this.index = 0;
 }
 
 //--------------------------------------------------
 //| Returns the current text string of the Label.  |
 //--------------------------------------------------
 public final String getText()
 {
  return this.text;
 }
 
 //--------------------------------------------------
 //| Returns the position of the Label as an        |
 //| IntPoint object.                               |
 //--------------------------------------------------
 public final IntPoint getPosition()
 {
  // Returns the stored IntPoint itself, so changing it moves this label.
  return this.position;
 }
 
 //--------------------------------------------------
 //| Returns the current color of the Label.        |
 //--------------------------------------------------
 public final int getColor()
 {
  return this.color;
 }
 
 //--------------------------------------------------
 //| Returns a flag indicating whether the Label is |
 //| currently visible.                             |
 //--------------------------------------------------
 public final boolean isVisible()
 {
  return this.visible;
 }
}
