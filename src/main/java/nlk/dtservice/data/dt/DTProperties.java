/*
 * Holds a discussion thread's title, description and creator as one serializable value; title and
 * description may be changed after construction, while the creator is set only there.
 */
package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * What a discussion thread is about: its title and description, and who started it.
 */
public class DTProperties implements Serializable
{
	/**
	 * Fixed so serialized copies stay readable after compatible class changes.
	 */
	static final long serialVersionUID = 1L;

	private String _title;

	private String _description;

	private String _creator;

	public DTProperties(String title, String description, String creator)
	{
		_title = title;
		_description = description;
		_creator = creator;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public String getCreator()
	{
		return _creator;
	}
}
