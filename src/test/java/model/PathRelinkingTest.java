/*
 * Runs PathRelinking's three methods on a source and a guide tree and compares the reports. The
 * trees are read with FASTA, PHYLIP and Nexus inputs, and each input must give the same text.
 * reports builds a PathRelinking for each method from the same two trees and calls one find method
 * on it. It then adds that method's buffer and a Transformations line to the result.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathRelinkingTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String resource) throws Exception
    {
        // getResource returns null for a missing resource, so toURI then throws instead of giving
        // a path.
        return new File(getClass().getResource("/" + resource).toURI()).getPath();
    }

    /** The report of each method, then its number of transformations. */
    private String reports(Tree source, Tree guide) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        for (int method = 0; method < 3; method++) {
            // Each method runs on its own PathRelinking built from the same source and guide.
            PathRelinking pr = new PathRelinking(source, guide);
            if (method == 0)
                pr.findPathBottomUp();
            else if (method == 1)
                pr.findPathTopDown();
            else
                pr.findPathTopDownOptimize();
            sb.append(pr.getBuffer()).append("Transformations: ").append(pr.getTransformations()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Fails if all the runs together take longer than 20 seconds.
     */
    @Test(timeout = 20000)
    public void fastaPhylipAndNexusTreesGiveTheSameReports() throws Exception
    {
        String fasta = reports(new Tree(path("tree.nwk"), path("seqs.fasta"), false),
                               new Tree(path("other.nwk"), path("seqs.fasta"), false));
        // parts[0] is the first report, and each later part starts with one method's count
        // followed by the next report. So parts[1] starts with 1 then holds Top-Down, parts[2]
        // starts with 4 then holds Top-Down Optimize, and parts[3] starts with 5.
        String[] parts = fasta.split("Transformations: ");
        assertTrue(fasta, parts[1].startsWith("1\n") && parts[2].startsWith("4\n") && parts[3].startsWith("5\n"));
        // the recursion count of the Top-Down with minimization run
        assertTrue(fasta, parts[2].contains("number of times the recursion was executed: 4\n"));

        // The same trees over the PHYLIP file must give the identical text.
        assertEquals(fasta, reports(new Tree(path("tree.nwk"), path("seqs.phy"), false),
                                    new Tree(path("other.nwk"), path("seqs.phy"), false)));

        File otherNex = tmp.newFile("other.nex");
        // other.nex is tree.nex with its tree swapped for the topology other.nwk holds; the
        // one-argument Tree constructor reads only the Nexus file.
        Files.writeString(otherNex.toPath(), Files.readString(new File(path("tree.nex")).toPath())
                          .replace("(((A,B),C),(D,E))", "(((A,D),E),(B,C))"));
        assertEquals(fasta, reports(new Tree(path("tree.nex"), false), new Tree(otherNex.getPath(), false)));

        // with the fifth state, the source turned into the guide by Top-Down scores as the guide
        String fifth = reports(new Tree(path("tree.nwk"), path("seqs.fasta"), true),
                               new Tree(path("other.nwk"), path("seqs.fasta"), true));
        // After the first split, the part at index 1 holds the Top-Down report, where the score
        // lines are checked.
        assertTrue(fifth, fifth.split("Transformations: ")[1].contains("score of guiding tree: 8\n")
                          && fifth.split("Transformations: ")[1].contains("score 4: 8 *\n"));
    }
}
