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
        String[][] formats = { { "seqs.fasta", "fasta", "fas", "fa", "fsa", "seq", "fna", "ffn", "faa", "mpfa", "frn" },
                               { "seqs.phy", "phy", "ph" } };
        for (String[] format : formats)
            for (int i = 1; i < format.length; i++) {
                File f = new File(tmp.getRoot(), "s." + format[i]);
                Files.copy(new File(getClass().getResource("/" + format[0]).toURI()).toPath(), f.toPath());
                SequenceGroup group = new SequenceGroup(f.getPath());
                group.read();
                assertEquals(f.getName(), 5, group.getSize());
                assertEquals(f.getName(), "TCG_ACTA".length(), group.getSequenceByName("E").getResidus().length);
            }
    }
}
