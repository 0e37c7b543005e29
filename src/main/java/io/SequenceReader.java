/*
 * Base for the file readers: the constructor stores the file name, creates an empty list and then
 * calls read(), so a finished reader already holds its sequences.
 */
package io;

import java.util.ArrayList;

public abstract class SequenceReader
{
    protected String m_filename;
    protected ArrayList<Sequence> m_sequenceList;

    public SequenceReader(String filename) throws Exception
    {
        m_filename = filename;
        m_sequenceList = new ArrayList<Sequence>();

        // This runs inside the base constructor, before any subclass constructor body, so read()
        // may rely only on the two fields set here.
        read();
    }

    public abstract void read() throws Exception;

    public String getFilename()
    {
        return m_filename;
    }

    public ArrayList<Sequence> getSequenceList()
    {
        return m_sequenceList;
    }
}
