package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class SimpleReader extends SequenceReader
{
    public SimpleReader(String filename) throws Exception
    {
        super(filename);
    }

    /**
     * Each non-comment line reads as a name, a space, then the data. Ids start at 0 and count only
     * lines that are not comments.
     */
    @Override
    public void read() throws Exception
    {
        InputStreamReader input = null;
        LineNumberReader lnr = null;
        String line = null;
        String name = "", data = "";
        int id = 0;
        Exception exception = null;

        try
        {
            input = new InputStreamReader(new FileInputStream(m_filename));
            lnr = new LineNumberReader(input);

            while ((line = lnr.readLine()) != null)
            {
                /*
                 * Do not read if line is a comment (comments begins with '#')
                 */
                if (!line.startsWith("#"))
                {
                    // Remove redundant spaces
                    line = line.replaceAll("( ){2,}", " ");

                    // Making Sequence objects and adding them to the list
                    int index = line.indexOf(" ");

                    // Runs of spaces were collapsed to one above, so the data starts right after
                    // the first space and the name cannot contain one. A line with no space, such
                    // as an empty one, holds no sequence and is skipped.
                    if (index > -1)
                    {
                        name = line.substring(0, index);
                        data = line.substring(index + 1, line.length());
                    }
                    else
                        continue;

                    Sequence read = new Sequence(name, data);
                    read.setId(id);
                    id++;
                    m_sequenceList.add(read);
                }
            }

            input.close();
        }
        catch (Exception e)
        {
            // The first failure is kept and rethrown after the stream is closed, so callers still
            // see it.
            exception = e;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }

            catch (IOException e3)
            {
                System.err.println("Error : " + e3.getMessage());
            }
        }
        if (exception != null)
        {
            throw exception;
        }
    }
}
