/*
 * Turns the edit events of one CMapComponent into numbered actions for its readers, and plays
 * actions from its writers back onto that component as events. Recording starts when the first
 * reader is added: the tape registers its record method with the Core for nine edit events, and
 * removes that handler when the last reader leaves. One sequence counter, guarded by the tape's
 * monitor, numbers recorded edits and drops written ones that are not newer. Written edits are
 * played on the Swing event thread, and each event they post carries a PLAYED mark so that record
 * skips it.
 */
package nlk.cmapEventLog;

import core.base.Core;
import core.event.ModuleEvt;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.base.SerByteArray;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityModifiedAction;

/**
 * The edits of the map shown in a CMapComponent, as actions (EntityModifiedAction, its event
 * id the id of the graphical entity edited):
 * <UL>
 * <LI>"101" an entity added: a concept or linking phrase ("concept", "label", "x", "y", the
 * node's "entity.id") or a connection ("from" and "to" nodes, "entity.id");</LI>
 * <LI>"102" an entity deleted;</LI>
 * <LI>"103" a node's label changed ("text");</LI>
 * <LI>"104" a node moved ("x", "y" of its center, and "locationEvtSize", the action's size).</LI>
 * </UL>
 * While it has readers, the tape records the edits the user makes in the component, numbering
 * them, for its readers; its writers play edits onto the component, through the same events
 * (nlk.event.cmap), which the tapes then don't record.
 */
public class Tape
{
    /**
     * Action ids for the four kinds of edit; toAction sets them and play dispatches on them by
     * string equality.
     */
    public static final String ADDED = "101", DELETED = "102", TEXT = "103", LOCATION = "104";

    /**
     * Package-private: tapes are obtained from TapeManager, which keeps one per name and
     * component.
     */
    Tape(TapeInfo info)
    {
        _info = info;
    }

    public TapeInfo getTapeInfo()
    {
        return _info;
    }

    /**
     * The number of the last edit recorded or written.
     */
    public synchronized long getSequenceNumber()
    {
        return _sequenceNumber;
    }

    public static long getSequenceNumber(Action action)
    {
        // An action without the field yields -1; because the counter starts at 0, write then finds
        // -1 <= 0 and drops the action.
        Long n = (Long) action.getField(SEQUENCE_NUMBER);
        return n == null ? -1 : n.longValue();
    }

    public static void setSequenceNumber(Action action, long sequenceNumber)
    {
        // The number is stored as a field of the action itself, so it travels with the action to
        // readers and writers.
        action.setField(SEQUENCE_NUMBER, new Long(sequenceNumber));
    }

    /**
     * A reader of the edits recorded from now on.
     */
    public synchronized TapeReader addReader(String name)
    {
        // Only the first reader registers the handler, so later readers share it and each event is
        // recorded once per tape.
        if (_readers.isEmpty())
        {
            Core core = _info.getCMapComponent().getCore();
            ModuleEvt[] edits = { new CMapAddConceptEvt(), new CMapAddLinkingPhraseEvt(),
                new CMapAddConnectionEvt(), new CMapDeleteEntityEvt(), new CMapDeleteSelectedEntitiesEvt(),
                new CMapModifyConceptTextEvt(), new CMapModifyEntityTextEvt(),
                new CMapModifyEntityLocationEvt(), new CMapEntityLocationModifiedEvt() };
            try
            {
                for (int i = 0; i < edits.length; i++)
                    core.registerForModuleEvt(null, edits[i], this, "record", 0);
            }
            catch (Exception e)
            {
                // A failed registration is only printed; the reader is still added and returned.
                e.printStackTrace();
            }
        }
        TapeReader reader = new TapeReader(this);
        _readers.addElement(reader);
        return reader;
    }

    public synchronized TapeWriter addWriter()
    {
        TapeWriter writer = new TapeWriter(this);
        _writers.addElement(writer);
        return writer;
    }

    synchronized void removeReader(TapeReader reader)
    {
        _readers.removeElement(reader);
        // With no reader left, the handler is removed and recording stops; the next first reader
        // registers it again.
        if (_readers.isEmpty())
            _info.getCMapComponent().getCore().removeHandler(this);
        // This runs while holding the tape's monitor and then takes TapeManager's, so locks are
        // taken tape first, manager second.
        releaseIfUnused();
    }

    synchronized void removeWriter(TapeWriter writer)
    {
        _writers.removeElement(writer);
        releaseIfUnused();
    }

    private void releaseIfUnused()
    {
        // Once released, a later TapeManager lookup for the same name and component creates a new
        // tape whose counter starts again at 0.
        if (_readers.isEmpty() && _writers.isEmpty())
            TapeManager.getInstance().release(this);
    }

    /**
     * Records an edit made in the component; called by the Core before the edit is made.
     */
    public void record(CMapEvt evt)
    {
        // Skips events for other components and events posted by play (marked PLAYED by any tape),
        // so edits a writer plays are not handed to readers a second time through record.
        if (evt._cmapComp != _info.getCMapComponent() || evt.getTrans(PLAYED) != null)
            return;
        // Actions are built outside the monitor and numbered inside it, so the numbers are
        // consecutive and match the order readers hear them.
        Vector actions = new Vector();
        if (evt instanceof CMapDeleteSelectedEntitiesEvt)
        {
            // Node deletions are queued before connection deletions: a selection of connection c
            // and node n yields DELETED n, then DELETED c.
            Vector connections = new Vector();
            for (Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
            {
                GraphicalEntity ge = (GraphicalEntity) e.nextElement();
                if (ge instanceof GraphicalNode)
                    actions.addElement(new EntityModifiedAction(DELETED, ge.getId()));
                else
                    connections.addElement(new EntityModifiedAction(DELETED, ge.getId()));
            }
            actions.addAll(connections);
        }
        else if (evt._ge != null)
        {
            // toAction returns null for transient concept additions and for location events on
            // entities that are not nodes; those are not recorded.
            EntityModifiedAction action = toAction(evt);
            if (action != null)
                actions.addElement(action);
        }
        synchronized (this)
        {
            for (int i = 0; i < actions.size(); i++)
            {
                Action action = (Action) actions.elementAt(i);
                // Pre-increment: the first edit recorded by a new tape gets number 1.
                setSequenceNumber(action, ++_sequenceNumber);
                hear(action);
            }
        }
    }

    private static EntityModifiedAction toAction(CMapEvt evt)
    {
        GraphicalEntity ge = evt._ge;
        EntityModifiedAction action;
        if (evt instanceof CMapAddConceptEvt && ((CMapAddConceptEvt) evt)._bTransient)
            return null;
        if (evt instanceof CMapAddConceptEvt || evt instanceof CMapAddLinkingPhraseEvt)
        {
            GraphicalNode gn = (GraphicalNode) ge;
            action = new EntityModifiedAction(ADDED, ge.getId());
            // The "concept" flag lets play rebuild a GraphicalConcept or a GraphicalLinkingPhrase;
            // "entity.id" is the node's id, kept apart from the graphical id carried as the event
            // id.
            action.setField("concept", Boolean.valueOf(gn instanceof GraphicalConcept));
            action.setField("entity.id", gn.getNodeRef().getId());
            action.setField("label", gn.getNodeLabel());
            action.setField("x", new Integer(gn.getX()));
            action.setField("y", new Integer(gn.getY()));
        }
        else if (evt instanceof CMapAddConnectionEvt)
        {
            GraphicalConnection gc = (GraphicalConnection) ge;
            action = new EntityModifiedAction(ADDED, ge.getId());
            action.setField("entity.id", gc.getConnectionRef().getId());
            // The endpoints are stored as graphical node ids, which play looks up with find; play
            // skips the connection if either endpoint is not on the map.
            action.setField("from", gc.getFirstGraphicalNodeRef().getId());
            action.setField("to", gc.getSecondGraphicalNodeRef().getId());
        }
        else if (evt instanceof CMapDeleteEntityEvt)
            action = new EntityModifiedAction(DELETED, ge.getId());
        else if (evt instanceof CMapModifyConceptTextEvt || evt instanceof CMapModifyEntityTextEvt)
        {
            action = new EntityModifiedAction(TEXT, ge.getId());
            // Both text events become TEXT actions; play replays every TEXT action as a
            // CMapModifyConceptTextEvt.
            action.setField("text", evt instanceof CMapModifyConceptTextEvt
                            ? ((CMapModifyConceptTextEvt) evt)._text : ((CMapModifyEntityTextEvt) evt)._text);
        }
        else if (ge instanceof GraphicalNode)
        {
            // A CMapModifyEntityLocationEvt carries the requested coordinates; for
            // CMapEntityLocationModifiedEvt the node's current X and Y are read instead.
            boolean request = evt instanceof CMapModifyEntityLocationEvt;
            action = new EntityModifiedAction(LOCATION, ge.getId());
            action.setField("x", new Integer(request ? ((CMapModifyEntityLocationEvt) evt)._x : ((GraphicalNode) ge).getX()));
            action.setField("y", new Integer(request ? ((CMapModifyEntityLocationEvt) evt)._y : ((GraphicalNode) ge).getY()));
            try
            {
                // The size is that of the action serialized before this field is set; if
                // serialization throws, the field is simply left out.
                action.setField("locationEvtSize", String.valueOf(new SerByteArray(action).getSerializedObjectData().length));
            }
            catch (Exception e)
            {
            }
        }
        else
            return null;
        return action;
    }

    /**
     * Writes an edit: see TapeWriter.write.
     */
    boolean write(final Action action, boolean canExecute, boolean audible)
    {
        // The check and the update happen under one lock, so two writers cannot both be accepted
        // for the same number: with the counter at 5, action 7 is accepted and sets it to 7, and
        // action 6 is then dropped. Gaps in the numbers are allowed.
        synchronized (this)
        {
            long sequenceNumber = getSequenceNumber(action);
            if (sequenceNumber <= _sequenceNumber)
                return false;
            _sequenceNumber = sequenceNumber;
        }
        if (canExecute)
        {
            Runnable play = new Runnable() {
                public void run()
                {
                    play(action);
                }
            };
            try
            {
                // The edit must be made on the Swing event thread; invokeAndWait blocks the writer
                // until play has run, and a caller already on that thread runs it directly, since
                // invokeAndWait throws there.
                if (SwingUtilities.isEventDispatchThread())
                    play.run();
                else
                    SwingUtilities.invokeAndWait(play);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (audible)
            synchronized (this)
            {
                // Hearing under the monitor, as record does, keeps the order in which readers
                // receive actions the same as the order of their numbers.
                hear(action);
            }
        return true;
    }

    private void hear(Action action)
    {
        // Every reader is handed the same Action object.
        for (int i = 0; i < _readers.size(); i++)
            ((TapeReader) _readers.elementAt(i)).hear(action);
    }

    /**
     * Makes an edit on the component, through the event that asks for it.
     */
    private void play(Action action)
    {
        CMapComponent cmc = _info.getCMapComponent();
        ObjectId id = ((EntityModifiedAction) action).getEventId();
        GraphicalEntity ge = find(cmc, id);
        CMapEvt evt = null;
        try
        {
            // An ADDED action for an id already on the map matches none of the branches below and
            // is ignored.
            if (action.getActionId().equals(ADDED) && ge == null)
            {
                if (action.getField("from") != null)
                {
                    GraphicalNode from = (GraphicalNode) find(cmc, (ObjectId) action.getField("from"));
                    GraphicalNode to = (GraphicalNode) find(cmc, (ObjectId) action.getField("to"));
                    if (from == null || to == null)
                        return;
                    // The new connection takes its recorded connection id, so later actions that
                    // name it find the same entity.
                    ge = CMapComponent.connect(from, to);
                    ((GraphicalConnection) ge).getConnectionRef().setIdToNewId((ObjectId) action.getField("entity.id"));
                    evt = new CMapAddConnectionEvt();
                }
                else
                {
                    String label = (String) action.getField("label");
                    GraphicalNode gn = Boolean.TRUE.equals(action.getField("concept"))
                        ? (GraphicalNode) new GraphicalConcept(new Concept(label))
                        : new GraphicalLinkingPhrase(new LinkingPhrase(label));
                    gn.getNodeRef().setIdToNewId((ObjectId) action.getField("entity.id"));
                    gn.setX(((Integer) action.getField("x")).intValue());
                    gn.setY(((Integer) action.getField("y")).intValue());
                    ge = gn;
                    evt = gn instanceof GraphicalConcept ? (CMapEvt) new CMapAddConceptEvt() : new CMapAddLinkingPhraseEvt();
                }
                // The graphical id is set to the action's event id so that later DELETED, TEXT and
                // LOCATION actions for this entity find it through find.
                ge.setIdToNewId(id);
            }
            else if (ge == null)
                return;
            else if (action.getActionId().equals(DELETED))
                evt = new CMapDeleteEntityEvt();
            else if (action.getActionId().equals(TEXT))
            {
                evt = new CMapModifyConceptTextEvt();
                ((CMapModifyConceptTextEvt) evt)._text = (String) action.getField("text");
            }
            else if (action.getActionId().equals(LOCATION))
            {
                evt = new CMapModifyEntityLocationEvt();
                ((CMapModifyEntityLocationEvt) evt)._x = ((Integer) action.getField("x")).intValue();
                ((CMapModifyEntityLocationEvt) evt)._y = ((Integer) action.getField("y")).intValue();
            }
            else
                return;
            evt._cmapComp = cmc;
            evt._ge = ge;
            // The PLAYED mark makes record skip this event on every tape.
            evt.putTrans(PLAYED, this);
            // The Core makes the edit when it handles the posted event; play only builds the
            // request.
            cmc.getCore().postModuleEvt(evt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan of the component's entities; returns null when no entity has the id.
     */
    private static GraphicalEntity find(CMapComponent cmc, ObjectId id)
    {
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            GraphicalEntity ge = (GraphicalEntity) e.nextElement();
            if (ge.getId().equals(id))
                return ge;
        }
        return null;
    }

    /** The field of an action that holds its sequence number. */
    private static final String SEQUENCE_NUMBER = "tape.sequence";

    /** The trans key that marks the events a writer posts. */
    private static final String PLAYED = "nlk.cmapEventLog.Tape";

    private TapeInfo _info;
    /**
     * Shared by record and write: the number of the last edit recorded or accepted, read and
     * changed only under the tape's monitor.
     */
    private long _sequenceNumber = 0;
    /**
     * Readers in the order they were added, which is also the order hear serves them.
     */
    private Vector _readers = new Vector();
    private Vector _writers = new Vector();
}
