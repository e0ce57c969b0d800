package ilog.cplex;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Cursor over a LinkedList that starts on the sentinel, so the first next() returns the first
 * element.
 */
class ListIterator implements Iterator {
	LinkedList.Link init,link;
	ListIterator(LinkedList list) {
		link = init = list._link;
	}
	
	public final boolean hasNext() { return ((link != null) && (link._next._obj != null)); }
	public final Object  next() { 
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		link = link._next;
		return link._obj; 
	}
	public boolean moveNext() { link = link._next; return link._obj != null;  }
	public Object getCurrent() { return link._obj; }
	public void reset() { link = init; }
	public final void remove() {
		LinkedList.Link prev = link._prev;
		link._prev._next = link._next;
		link._next._prev = link._prev;
		// Steps back to the previous node so the following next() returns the element after the
		// removed one.
		link = prev;
	}
}
