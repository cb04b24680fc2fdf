// Stand-in for the Icy platform: only the members this project calls.
package icy.sequence;

import icy.image.IcyBufferedImage;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.LinkedList;

/** Named image sequence: planes indexed by time and depth. */
public class Sequence {

    private String _name;

    /** Planes indexed by t, then by z */
    private ArrayList<ArrayList<IcyBufferedImage>> _planes
        = new ArrayList<ArrayList<IcyBufferedImage>>();

    private LinkedList<SequenceListener> _listeners = new LinkedList<SequenceListener>();

    /** Create an empty sequence. */
    public Sequence(String name) {
        _name = name;
    }

    /** Create a sequence of one plane, one channel per raster band. */
    public Sequence(String name, BufferedImage image) {
        this(name);
        Raster raster = image.getRaster();
        int w = raster.getWidth();
        int h = raster.getHeight();
        Object[] data = new Object[raster.getNumBands()];
        for (int c = 0; c < data.length; ++c)
            data[c] = raster.getSamples(0, 0, w, h, c, new double[w * h]);
        setImage(0, 0, new IcyBufferedImage(w, h, data));
    }

    /** @return The name */
    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }

    /** Get the plane at (t, z), or null if there is none. */
    public IcyBufferedImage getImage(int t, int z) {
        if (t < _planes.size() && z < _planes.get(t).size()) return _planes.get(t).get(z);
        return null;
    }

    /** Store a plane and tell the listeners. */
    public void setImage(int t, int z, IcyBufferedImage image) {
        while (_planes.size() <= t)
            _planes.add(new ArrayList<IcyBufferedImage>());
        ArrayList<IcyBufferedImage> stack = _planes.get(t);
        while (stack.size() <= z)
            stack.add(null);
        stack.set(z, image);
        for (SequenceListener l : _listeners)
            l.sequenceChanged(new SequenceEvent(this));
    }

    /** @return The width, 0 when empty */
    public int getSizeX() {
        IcyBufferedImage image = getImage(0, 0);
        return image == null ? 0 : image.getWidth();
    }

    /** @return The height, 0 when empty */
    public int getSizeY() {
        IcyBufferedImage image = getImage(0, 0);
        return image == null ? 0 : image.getHeight();
    }

    /** @return The number of planes along z */
    public int getSizeZ() {
        return _planes.isEmpty() ? 0 : _planes.get(0).size();
    }

    /** @return The number of time points */
    public int getSizeT() {
        return _planes.size();
    }

    /** @return The number of channels, 0 when empty */
    public int getSizeC() {
        IcyBufferedImage image = getImage(0, 0);
        return image == null ? 0 : image.getSizeC();
    }

    /** Get the sample at (t, z, c, y, x). */
    public double getData(int t, int z, int c, int y, int x) {
        IcyBufferedImage image = getImage(t, z);
        return image.getDataXYAsDouble(c)[y * image.getWidth() + x];
    }

    /** Add a listener. */
    public void addListener(SequenceListener l) {
        _listeners.add(l);
    }

    /** Remove a listener. */
    public void removeListener(SequenceListener l) {
        _listeners.remove(l);
    }
}
