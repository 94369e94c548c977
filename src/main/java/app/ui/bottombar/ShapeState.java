/*
 * Holds three float coordinate pairs, start, control and end, on a base built with 0.
 */
package app.ui.bottombar;

public class ShapeState extends shape.Checks implements Cloneable {

    public float startX;
    public float startY;

    public float controlX;
    public float controlY;

    public float endX;
    public float endY;

    protected ShapeState () {
        super(0);
    }

}
