package plugins.ylemontag.sequencecomparator;

import icy.main.Icy;
import icy.sequence.Sequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import plugins.ylemontag.sequencecomparator.gui.SampleSequenceComponent;
import plugins.ylemontag.sequencecomparator.gui.SampleSequenceComponent.ComparisonListener;

/**
 * Example start: a window with the table for the image files named on the
 * command line, the first being the reference.
 */
public class ComparisonExample {

    /**
     * Open the images and show the table.
     * @param args The image files, the reference first
     * @throws IOException If a file cannot be read
     */
    public static void main(String[] args) throws IOException {
        final ArrayList<Sequence> sequences = new ArrayList<Sequence>();
        for (String fileName : args)
            sequences.add(new Sequence(fileName, ImageIO.read(new File(fileName))));
        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    show(sequences);
                }
            }
        );
    }

    private static void show(ArrayList<Sequence> sequences) {
        for (Sequence seq : sequences)
            Icy.getMainInterface().addSequence(seq);
        Sequence reference = sequences.get(0);
        GlobalComparisonPool globalPool = new GlobalComparisonPool();
        LocalComparisonPool localPool = new LocalComparisonPool();
        globalPool.setReference(reference, false, false);
        localPool.setReference(reference, false, false);
        SampleSequenceComponent table = new SampleSequenceComponent(globalPool, localPool);
        table.changeReference(reference, false, false);
        table.addGlobalComparisonListener(toggle(globalPool));
        table.addLocalComparisonListener(toggle(localPool));
        // Open each error map once computed, as the platform would show it
        localPool.addStateChangeListener(
            new ComparisonPool.StateChangeListener() {
                @Override
                public void stateChanged(Sequence seq, ComparisonState state, Object result) {
                    if (state == ComparisonState.READY)
                        Icy.getMainInterface().addSequence((Sequence) result);
                }
            }
        );
        JFrame frame = new JFrame("Sequence comparison");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JScrollPane(table));
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Listener toggling the clicked row's comparison in a pool.
     */
    private static ComparisonListener toggle(final ComparisonPool<?> pool) {
        return new ComparisonListener() {
            @Override
            public void sequenceSelected(Sequence seq) {
                pool.setWatched(seq, pool.getState(seq) == ComparisonState.NOT_WATCHED);
            }
        };
    }
}
