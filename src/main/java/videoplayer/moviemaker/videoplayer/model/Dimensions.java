/*
 * Holds a width and height pair; only the width has a getter, and the no-argument constructor
 * leaves both at zero.
 */
package videoplayer.moviemaker.videoplayer.model;

public class Dimensions {

    private int width,height;

    public Dimensions(){};

    public Dimensions(int width ,int height) {
        this.width = width;
        this.height=height;
    }

    public int getWidth() {
        return width;
    }
}
