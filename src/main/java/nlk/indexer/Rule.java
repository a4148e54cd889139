package nlk.indexer;

import java.io.Serializable;
import java.util.Date;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * A wish of a user to be told when a resource of a server meets a condition (such as
 * "modified"). A rule that fires is copied, with when and why it fired, into the notifications
 * that the user collects (RuleSet.getNotifications).
 */
public class Rule implements Serializable
{
	/**
	 * @param ri the resource watched
	 * @param serverId the server that holds it
	 * @param condition the condition that fires the rule
	 * @param account the account of the user told
	 * @param password the password of the account
	 */
	public Rule(ResourceInfo ri, ObjectId serverId, String condition, String account,
		String password)
	{
		this.ri = ri;
		_serverId = serverId;
		_condition = condition;
		_account = account;
		_password = password;
	}

	public Rule(Rule rule)
	{
		this(rule.ri, rule._serverId, rule._condition, rule._account, rule._password);
		_executionTime = rule._executionTime;
		_justification = rule._justification;
		_serverName = rule._serverName;
	}

	public boolean applies(String condition, RuleJustification justification)
	{
		return _condition.equals(condition);
	}

	/**
	 * True when the rule is the user's.
	 */
	public boolean applies(String account, String password)
	{
		return _account.equals(account) && _password.equals(password);
	}

	public ObjectId getServerId()
	{
		return _serverId;
	}

	public String getAccount()
	{
		return _account;
	}

	public String getPassword()
	{
		return _password;
	}

	public void setExecutionTime(Date time)
	{
		_executionTime = time;
	}

	public void setJustification(RuleJustification justification)
	{
		_justification = justification;
	}

	public void setServerName(String serverName)
	{
		_serverName = serverName;
	}

	/**
	 * Rules are equal when they watch the same resource of the same server for the same
	 * condition and user.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof Rule))
			return false;

		Rule r = (Rule) o;

		return ri.getResourceId().equals(r.ri.getResourceId()) && _serverId.equals(r._serverId)
			&& _condition.equals(r._condition) && applies(r._account, r._password);
	}

	public int hashCode()
	{
		return ri.getResourceId().hashCode() ^ _condition.hashCode();
	}

	public String toString()
	{
		return "Rule: tell " + _account + " when " + ri.getResourceName() + " on "
			+ (_serverName != null ? _serverName : _serverId.toString()) + " is " + _condition
			+ (_executionTime != null ? " (" + _executionTime + ": " + _justification + ")" : "");
	}

	/** The resource watched. */
	public ResourceInfo ri;

	private ObjectId _serverId;
	private String _condition;
	private String _account;
	private String _password;
	private Date _executionTime;
	private RuleJustification _justification;
	private String _serverName;

	private static final long serialVersionUID = 1L;
}
