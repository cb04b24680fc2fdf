// Stand-in for the Icy platform: only the members this project calls.
package icy.image;

/** Image plane holding one array of doubles per channel, row by row. */
public class IcyBufferedImage {

    private int _width;

    private int _height;

    private Object[] _data;

    /** Create an image from one double[width * height] per channel. */
    public IcyBufferedImage(int width, int height, Object[] data) {
        _width = width;
        _height = height;
        _data = data;
    }

    /** @return The width */
    public int getWidth() {
        return _width;
    }

    /** @return The height */
    public int getHeight() {
        return _height;
    }

    /** @return The number of channels */
    public int getSizeC() {
        return _data.length;
    }

    /** Get the samples of one channel, row by row. */
    public double[] getDataXYAsDouble(int c) {
        return (double[]) _data[c];
    }
}
