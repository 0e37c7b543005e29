package io;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the sequences of one file, kept sorted by Sequence's natural order so that lookups by name
 * can bisect the list.
 */
public class SequenceGroup
{
    private String m_filename;

    private ArrayList<Sequence> m_sequenceList;

    public SequenceGroup(String filename)
    {
        m_filename = filename;
        m_sequenceList = new ArrayList<Sequence>();
    }

    public void read() throws Exception
    {
        SequenceReader reader = null;

        // The reader is chosen from the file extension alone, the extensions that the open
        // dialog offers for each format. Any other extension throws before the current list is
        // touched.
        if (m_filename.matches(".*\\.(fasta|fas|fa|fsa|seq|fna|ffn|faa|mpfa|frn)"))
        {
            reader = new FastaReader(m_filename);
        }
        else if (m_filename.endsWith(".sg"))
        {
            reader = new SimpleReader(m_filename);
        }
        else if (m_filename.matches(".*\\.(phy|ph)"))
        {
            reader = new PhyLipReader(m_filename);
        }
        else
        {
            throw new Exception("File extension not recognized");
        }

        // The reader's own list replaces the current one and is then sorted in place.
        m_sequenceList = reader.getSequenceList();
        sort();
    }

    public int getSize()
    {
        return m_sequenceList.size();
    }

    private void sort()
    {
        Collections.sort(m_sequenceList);
    }

    public Sequence getSequence(int index)
    {
        return m_sequenceList.get(index);
    }

    /**
     * Searches the whole list. An empty list throws instead of returning null, and an absent name
     * returns null.
     */
    public Sequence getSequenceByName(String name) throws Exception
    {
        return getSequenceByName(name, 0, m_sequenceList.size() - 1);
    }

    /**
     * Bisection over the inclusive index range min..max. It relies on the list order matching
     * String.compareTo on the names.
     */
    private Sequence getSequenceByName(String name, int min, int max) throws Exception
    {
        Sequence returned = null;
        int comparaison = 0;
        int place = (min + max) / 2;

        if (m_sequenceList.isEmpty() == false)
        {
            returned = m_sequenceList.get(place);
            comparaison = name.compareTo(returned.getName());

            if (min <= max || comparaison == 0) // if condition is not verified, we know none sequence from the list has the same name of the required one
            {
                // When place equals min, setting min to place would not shrink the range, so min
                // moves up by one to keep progress. For example, min 3 and max 4 give place 3.
                if (place == min && comparaison != 0)
                {
                    /*
                     * si la place est la première de l'intervalle et que l'on n'a pas trouvé la séquence
                     * ( donc si comparaison != 0 ), on poursuit la recherche avec min + 1
                     */
                    returned = getSequenceByName(name, min + 1, max);
                }
                else if (comparaison == 0)
                {
                    // parfait, la séquence existe
                }
                else
                // on subdivise notre intervalle de sélection
                {
                    // Reduces the comparison to -1 or 1, since it is non-zero here.
                    int sign = comparaison / Math.abs(comparaison);
                    switch (sign)
                    {
                    case -1: // recherche à gauche de place
                        // Bounds move to place itself, not to place plus or minus one. The place
                        // == min branch above keeps the range shrinking.
                        max = place;
                        break;

                    case 1: // recherche à droite de place
                        min = place;
                        break;

                    default:
                        break;
                    }
                    returned = getSequenceByName(name, min, max);
                }
            }
            else
            // m_sequence ne contient pas la séquence recherché
            {
                returned = null;
            }
        }
        else
        {
            throw new Exception("No sequence found in '" + m_filename + "'");
        }

        return returned;
    }
    
    public ArrayList<Sequence> getSequenceList()
    {
        return m_sequenceList;
    }
    
    @Override
    public String toString()
    {
        String returned = "";
        
        for (int cursor = 0; cursor < m_sequenceList.size(); cursor++)
        {
            returned += m_sequenceList.get(cursor).toString() + "\n";
        }
        
        return returned;
    }
    
    public String getFilename()
    {
        return m_filename;
    }
    
    /**
     * Inserts before the first sequence that compares greater, so equal ones stay ahead of the new
     * one. Returns true when inserted before an existing element and false when appended, which
     * includes the empty list. The list is rebuilt, so references from getSequenceList keep the
     * old contents.
     */
    public boolean addSequence(String name, String data)
    {
        Sequence newSeq = new Sequence(name, data);
        ArrayList<Sequence> newSgList = new ArrayList<Sequence>();
        boolean found = false;
        int cursor; 
        
        for (cursor = 0; cursor < m_sequenceList.size(); cursor++)
        {
            if ( found == false && m_sequenceList.get(cursor).compareTo(newSeq) > 0 )
            {
                newSgList.add(newSeq);
                found = true;
            }
            
            newSgList.add(m_sequenceList.get(cursor));
        }
        
        if (found == false)
        {
            newSgList.add(newSeq);
        }
        
        m_sequenceList = newSgList;
        return found;
    }
    
    /**
     * Copies into the existing list without sorting and keeps the filename. Name lookups need the
     * caller to pass sorted sequences.
     */
    public void setSequencesList(ArrayList<Sequence> sequences)
    {
        // Copied first, as sequences may be this group's own list.
        sequences = new ArrayList<Sequence>(sequences);
        m_sequenceList.clear();
        
        for (int cursor = 0; cursor < sequences.size(); cursor++)
        {
            m_sequenceList.add(sequences.get(cursor));
        }
    }
    
    /**
     * Also takes the other group's filename, and re-sorts after copying.
     */
    public void setSequencesList(SequenceGroup sequences)
    {
        m_sequenceList.clear();
        m_filename = sequences.getFilename();
        
        for (int cursor = 0; cursor < sequences.getSize(); cursor++)
        {
            m_sequenceList.add(sequences.getSequence(cursor));
        }
        
        sort();
    }
}
