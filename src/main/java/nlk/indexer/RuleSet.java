/*
 * Keeps notification rules in two places: a flat list and an index from resource id to the rules
 * on that resource. Firing rules queues time-stamped copies as pending notifications, which
 * getNotifications hands out per user and then drops. The whole object is saved with Java
 * serialization to the file named by the static _ruleStore. addRule, removeRule and
 * getNotifications rewrite that file; clearRules and applyRules change only memory. The
 * constructor that takes a file loads a saved set and copies its contents in.
 */
package nlk.indexer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.util.UserInfo;

import org.apache.log4j.Logger;

public class RuleSet implements Serializable {
	static public Logger	logger = Logger.getLogger(RuleSet.class); 
    /**
     * Every rule appears here once and also in the vector stored under its resource id in
     * _ridToRule; add and remove paths keep both in step.
     */
    Vector allRules = new Vector();
    //Hashtable contains <ObjectId, Vector of rules> pairs
    Hashtable _ridToRule = new Hashtable();
    //not really pending, just need to remember them for the client to ask.
    Vector _pendingNotifications = new Vector(); 
    /**
     * Stamped onto each queued notification by applyRules.
     */
    String _serverName = "My Cmaps";
    /**
     * Static, so it is not serialized and constructing any RuleSet with a path redirects writes
     * for all instances.
     */
    static String _ruleStore = "";
    static final long serialVersionUID = -1030037341028253259L;
    
    public RuleSet() {
    }

    public RuleSet(String ruleStore) {
        this();
        _ruleStore = ruleStore;
        // When the file is missing or unreadable, readRules returns null and this set starts
        // empty.
        RuleSet rs = readRules(ruleStore);
        
        if (rs != null) {
            allRules = rs.allRules;
            _ridToRule = rs._ridToRule;
            _pendingNotifications = rs._pendingNotifications;
            _serverName = rs._serverName;
        }
    }

    /**
     * Clears memory only; pending notifications are kept and the saved file is unchanged until the
     * next write.
     */
    public void clearRules() {
      allRules.removeAllElements();
      _ridToRule.clear();
      //TODO: clear from file
    }

    private void clearWaitingRules() {
      _pendingNotifications.removeAllElements();
    }

    public int size() {
        return allRules.size();
    }

    /**
     * Returns the live list, so changes made by the caller alter this set.
     */
    public Vector getAllRules() {
        return allRules;
    }

    public java.util.Enumeration elements() {
      return allRules.elements();
    }

    /**
     * Matches with Rule.equals and returns the stored instance rather than the argument; a null
     * vector or no match gives null.
     */
    public Rule findRule(Vector rules, Rule rule) {
    	logger.debug("Looking for rule " + rule);
        if (rules != null) {
            for (Enumeration e = rules.elements(); e.hasMoreElements();) {
                Rule curRule = (Rule) e.nextElement();
                if (curRule.equals(rule)) {
                    logger.debug("Found rule");
                    return curRule;
                }
            }
        }
        logger.debug("Could not find rule");
        return null;
    }
    
    /**
     * Removes every rule whose account and password both match the user, from the id index and the
     * flat list. It iterates over a copy of allRules, so removal does not disturb the enumeration.
     * The file is not rewritten.
     */
    public void clearRules(UserInfo user) {
    	//Would be nice to keep an index from user to rules to avoid this, could cause problems here and in addRule
      for (Enumeration e = new Vector(allRules).elements(); e.hasMoreElements();) {
        Rule curRule = (Rule) e.nextElement();
        if ((curRule.getAccount().equals(user.getAccount())) && (curRule.getPassword().equals(user.getPassword()))) {
          //Find it by resId
          ObjectId rid = curRule.ri.getResourceId();
          Vector applicableRules = (Vector)_ridToRule.get(rid);
          if (applicableRules == null) {
        	logger.debug("We should have had some rules on this rid");
          } else {
              if (applicableRules.remove(curRule)) {
        		logger.debug("Successfully deleted the rule");
                  _ridToRule.put(rid, applicableRules);
              } else {
                  logger.debug("Didn't find the rule to delete");
              }
          }
          allRules.remove(curRule);
          
          //TODO: clear from file   
        }
      }
    }
    
    /**
     * Adds the rule to the resource id index.
     * 
     * @param rule - the new Rule to add
     * @return - either true if this is a new rule or false if the rule existed in ht
     */
    private boolean addRuleToHT(Rule rule) {
        return addToRuleValues(rule.ri.getResourceId(), rule);
    }
    
    /**
     * Creates the rid's vector lazily and stores it only when a rule is added; an equal rule
     * already present leaves everything unchanged and returns false.
     */
    private boolean addToRuleValues(ObjectId rid, Rule rule) {
        Vector applicableRules = (Vector) _ridToRule.get(rid);
        if (applicableRules == null) {
            applicableRules = new Vector();
        }
        
        Rule existingRule = findRule(applicableRules, rule);
        if (existingRule == null) {
            applicableRules.add(rule);
            _ridToRule.put(rid, applicableRules);
            return true;
        }
        return false;
            
    }
    
    public void addRule(Rule rule) {
        // A duplicate is not appended to allRules, yet the file is still rewritten.
        if (addRuleToHT(rule)) {
            allRules.add(rule);
        }
        writeRules();
    }

    public Vector applicableRulesForCondition(String condition,
            RuleJustification justification) {
        // Scans all rules regardless of resource id, unlike getApplicableRules.
        Vector applicableRules = new Vector();
    	//TODO: for now loop through rules and evaluate condition
        //should instead keep an index by condition, not by rid
        for (Enumeration e = allRules.elements(); e.hasMoreElements(); ) {
          Rule curRule = (Rule) e.nextElement();
          if (curRule.applies(condition, justification)) {
            applicableRules.add(curRule);
          }
        }
    	return applicableRules;
    }
    
    /**
     * @param rid
     * @param condition
     * @param justification
     * @return A vector of applicable rules will never return null. If there are no
     * applicable rules, then an empty vector will be returned.
     */
    public Vector getApplicableRules(ObjectId rid, String condition, RuleJustification justification) {
        Vector result = new Vector();
        // Only rules indexed under this rid are tested.
        Vector applicableRules = (Vector) _ridToRule.get(rid);
        if (applicableRules != null) {
            for (Enumeration e = applicableRules.elements(); e.hasMoreElements(); ) {
                Rule rule = (Rule) e.nextElement();
                if (rule.applies(condition, justification)) {
                    result.add(rule);
                }
            }
        }
        return result;
    }
    
    public boolean applyRules(ObjectId rid, String condition, RuleJustification justification) {
        Vector applicableRules = getApplicableRules(rid, condition, justification);
        boolean somethingApplied = false;
        for (Enumeration e = applicableRules.elements(); e.hasMoreElements();) {
            Rule rule = (Rule) e.nextElement();
            // Queues a copy stamped with the time, justification and server name, so the stored
            // rule itself is never changed by firing.
            Rule newRule = new Rule(rule);
            newRule.setExecutionTime(new Date());
            newRule.setJustification(justification);
            newRule.setServerName(_serverName);
            logger.info("Adding " + newRule + " to pendingNotifications");
            _pendingNotifications.addElement(newRule);    
            somethingApplied = true;
        }
        return somethingApplied;
    }
    
    /**
     * Hands each pending notification that applies to the user's account and password back at most
     * once. Equal duplicates are merged into one entry but each is removed from the queue. It
     * iterates over a snapshot so removal is safe, and writes the file only when something was
     * pending.
     */
    public Vector getNotifications(UserInfo userInfo) {
        Vector tmp = new Vector();
        Vector vcopy = new Vector(_pendingNotifications);
        if (vcopy.size() > 0) {
            for (Enumeration e = vcopy.elements(); e.hasMoreElements();) {
                Rule rule = (Rule) e.nextElement();
                if (rule.applies(userInfo.getAccount(), userInfo.getPassword())) {
                    if (!tmp.contains(rule))
                        tmp.add(rule);
                    _pendingNotifications.remove(rule);
                }
            }
            writeRules();
        }
        return tmp;
    }
    
    public void removeRule(Rule rule) {
    	//rules are stored in two places so when we remove, we remove from both
        Vector applicableRules = (Vector) _ridToRule.get(rule.ri.getResourceId());
        // Looks up the stored instance that equals the argument; if none exists, r1 is null and
        // both removals find nothing, but the file is still rewritten.
        Rule r1 = findRule(applicableRules, rule);
        if (applicableRules != null && applicableRules.remove(r1)) {
        	System.out.println("Found the rule to delete");
            _ridToRule.put(rule.ri.getResourceId(), applicableRules);
        } else {
            System.out.println("could not find the rule to delete");
        }
        allRules.remove(r1);
        writeRules();
    }
    
    public String getServerName() {
        return _serverName;
    }
    
    public void setServerName(String serverName) {
        _serverName = serverName;
    }
    
    public void writeRules() {
        writeRules(_ruleStore);
    }
    
    /**
     * Serializes this whole object; an IOException is printed and the in-memory set remains the
     * only up-to-date copy.
     */
    public void writeRules(String file) {
        try {
            // Write it
            ObjectOutputStream dos = new ObjectOutputStream(new FileOutputStream(file));
            dos.writeObject(this);
            dos.close();
        } catch (java.io.IOException fe) {
            System.out.println("Could not write new rules to " + file);
            System.out.println(fe);
        }
    }
    
    public RuleSet readRules() {
      return readRules(_ruleStore);
    }
    
    /**
     * Returns null when the file is missing, unreadable or holds an unknown class; the input
     * stream is closed in every case.
     */
    public RuleSet readRules(String ruleFile) {
        RuleSet rs = null;
        FileInputStream fis = null;
        try {
            // Read back the rules
            fis = new FileInputStream(ruleFile);
            ObjectInputStream dos = new ObjectInputStream(fis);
            rs = (RuleSet) dos.readObject();
            dos.close();
            
        } catch (FileNotFoundException fe) {
            System.out.println("Rule file does not exist, so create it.");
        } catch (java.io.IOException ie) {
            System.out.println("Could not read ruleset from " + ruleFile);
            System.out.println(ie);
        } catch (ClassNotFoundException cnf) {
            System.out.println("Could not read ruleset from " + ruleFile);
            System.out.println("RuleSet class not found.");
            System.out.println(cnf);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ce) {
                }
            }
        }
        return rs;
    }
    
}
