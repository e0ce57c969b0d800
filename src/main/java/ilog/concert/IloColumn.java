package ilog.concert;

/**
 * The class <code>IloColumn</code> contains the data to be added to existing
 * constraints when a new variable is installed as a column.
 */
public abstract class IloColumn {
    /** Called by the implementation of addColumn */
    public abstract void install(IloNumVar var) throws IloException;

    /** Constructs a column addition together */
    public IloColumn and(IloColumn other) {
        // A non-Link operand is a single column. Two single columns become a two-entry list whose
        // head is other, so install runs other first, then this.
        if (!(other instanceof Link)) {
            if (!(this instanceof Link))
                return new Link(
                    new Link(null, this),
                    other);
            // Prepends other as a new head. The existing list of this is shared, not modified.
            return new Link((Link) this, other);
        } else if (!(this instanceof Link))
            return new Link((Link) other, this);
        else {
            Link head = (Link) this;
            Link entry = (Link) other;
            // Each entry of other is prepended onto a new head, so neither input list is changed.
            // Other's columns end up in reverse order, ahead of this's.
            while (entry != null) {
                head = new Link(head, entry._column);
                entry = entry._next;
            }
            return head;
        }
    }

    private static class Link extends IloColumn {
        Link _next;
        IloColumn _column;
        Link(Link next, IloColumn column) {
            _next = next;
            _column = column;
        }
        public void install(IloNumVar var) throws IloException {
            // Walks from the head to the tail, installing the newest column first. The terminating
            // entry (next == null) is always a real column, never a placeholder.
            for (Link link = this; link != null; link = link._next)
                link._column.install(var);
        }
    }
}
