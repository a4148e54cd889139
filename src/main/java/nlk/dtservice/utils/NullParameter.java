package nlk.dtservice.utils;

import java.io.Serializable;

/**
 * Stands for a null argument of a discussion thread function, whose arguments are kept in a table
 * that takes no null.
 */
public class NullParameter implements Serializable
{
	static final long serialVersionUID = 1L;
}
