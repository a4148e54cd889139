package nlk.presentation;

import java.io.Serializable;
import java.util.Vector;

/**
 * A slide of a presentation: its name and the graphical entities of the map it shows.
 */
public class Slide implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String _name;

    private Vector _entities;

    public Slide(String name, Vector entities)
    {
        _name = name;
        _entities = entities;
    }

    public String getName()
    {
        return _name;
    }

    /** The GraphicalEntities of the slide. */
    public Vector getEntities()
    {
        return _entities;
    }

    public String toString()
    {
        return _name;
    }
}
