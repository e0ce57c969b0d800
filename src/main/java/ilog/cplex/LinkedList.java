/*
 * Circular doubly linked list of extractables built around a sentinel link whose object is null.
 * Iteration stops on reaching that sentinel again, so stored elements are expected to be non-null.
 */
package ilog.cplex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

class LinkedList implements Serializable {
	private static final long serialVersionUID = 2001_0000L;

	static class Link implements Serializable {
		private static final long serialVersionUID = 2001_0000L;

		Link _next,_prev;
		 CpxExtractable _obj;

		Link(final CpxExtractable o){
			_obj  = o; 
			_prev = _next = this; 
        }
		Link(final CpxExtractable o,final Link next,final Link prev){
			_obj  = o;
			_next = next;
			_prev = prev;
		}
	};

	transient Link	_link;
	transient int _num;
  
	LinkedList() {
		_link  = new Link(null);
		_num   = 0;
	}

	final boolean add(final CpxExtractable o)	{
		// Inserts just before the sentinel, which is the tail, then patches the neighbours'
		// pointers.
		final Link link = new Link(o,_link,_link._prev);
		link._next._prev = link;
		link._prev._next = link;
		++_num;
		return true;
    }

	final boolean remove(final CpxExtractable o)	{
		ListIterator iter = new ListIterator(this);
		while ( iter.hasNext() ) {
			if ( iter.next() == o ) {
				iter.remove();
				// The iterator only unlinks the node, so the count is kept here.
				--_num;
				return true;
			}
        }
		return false;
    }
	final int	  size() 			   	{ return _num; }
	final ListIterator listIterator() 	{ return new ListIterator(this); }
	final Iterator iterator()	{ return new ListIterator(this);}

	/**
	 * The link structure is transient; only the count and the elements in order are written.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.writeInt(size());

		ListIterator iter = listIterator();
		while( iter.hasNext() ) {
			out.writeObject(iter.next());
		}
    }

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		final int count = in.readInt();

		// Rebuilds an empty sentinel; _num starts at 0 because it is a transient field, and add
		// counts it back up.
		_link  = new Link(null);
		for(int i = 0; i<count; i++) {
			add((CpxExtractable)in.readObject());
		}
    }
}
