/*
 * Checks that SequenceGroup reads sequence files. Each test copies or writes a file into a
 * temporary folder and builds a group from the file's path. It then calls read and checks the
 * group's size and residue counts, looking sequences up by name.
 */
package io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceGroupTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsEveryExtensionTheOpenDialogOffers() throws Exception
    {
        // In each row, the first entry is the resource to copy and the rest are the extensions to
        // try; every copy is named s.<extension>.
        String[][] formats = { { "seqs.fasta", "fasta", "fas", "fa", "fsa", "seq", "fna", "ffn", "faa", "mpfa", "frn" },
                               { "seqs.phy", "phy", "ph" } };
        for (String[] format : formats)
            for (int i = 1; i < format.length; i++) {
                File f = new File(tmp.getRoot(), "s." + format[i]);
                Files.copy(new File(getClass().getResource("/" + format[0]).toURI()).toPath(), f.toPath());
                SequenceGroup group = new SequenceGroup(f.getPath());
                group.read();
                // Each copy holds 5 sequences, and E has 8 residues, the length of TCG_ACTA.
                assertEquals(f.getName(), 5, group.getSize());
                assertEquals(f.getName(), "TCG_ACTA".length(), group.getSequenceByName("E").getResidus().length);
            }
    }

    /**
     * Writes text to a new file of the given name and returns the group read from it.
     */
    private SequenceGroup read(String name, String text) throws Exception
    {
        File f = tmp.newFile(name);
        Files.writeString(f.toPath(), text);
        SequenceGroup group = new SequenceGroup(f.getPath());
        group.read();
        return group;
    }

    @Test
    public void readersTakeNamesAndResiduesFromEachLine() throws Exception
    {
        // a description after the name; lower case; only N and gaps
        SequenceGroup fasta = read("d.fasta", ">A first sample\nacgt\n>B,second\nNN-N\n");
        assertEquals(4, fasta.getSequenceByName("A").getResidus().length);
        assertEquals(4, fasta.getSequenceByName("B").getResidus().length);
        // A PHYLIP header of 1 sequence of 4 sites, then a line with a name and its residues.
        assertEquals(4, read("l.phy", "1 4\nA acgt\n").getSequenceByName("A").getResidus().length);
        // an empty line and a bare name hold no sequence
        assertEquals(2, read("e.sg", "A ACGT\n\nB ACGA\nC\n").getSize());
        // the group's own list handed back to it
        fasta.setSequencesList(fasta.getSequenceList());
        // Handing the group its own list leaves the size at 2.
        assertEquals(2, fasta.getSize());
    }
}
