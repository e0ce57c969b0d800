/*
 * Represents a logical AND or OR over a list of member constraints, kept in an ExternalLogical
 * index. When a CplexI is attached, each public add and remove first calls uninstallGC, then
 * changes the list, then calls installGC with that same CplexI, so the installed form follows the
 * new list. makeRange turns the members into one CpxRange over their sum, with a degree equal to
 * the member count for AND and one for OR. makeCopy, toString and removeVars all walk the list
 * through iterator().
 */
package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloConstraint;
import ilog.concert.IloCopyManager;
import ilog.concert.IloCopyable;
import ilog.concert.IloException;
import ilog.concert.IloModeler;

import java.util.Iterator;

public abstract class CpxLogical extends CpxGC {
    
    private static final long serialVersionUID = 20010000L;

    /**
     * Holds the member list; the add, remove, iterator and makeRange methods cast it to
     * ExternalLogical, so it must be one when they run, and the constructor creates one when no
     * CplexI is given.
     */
    CplexIndex _index;
    /**
     * Chooses AND (true) or OR (false); it sets the degree makeRange counts, the label toString
     * prints and whether makeCopy calls and() or or().
     */
    private final boolean _isAnd;
    
    /**
     * Index numbered -1 that only stores the members in the package's linked list and hands out
     * iterators over it; its synchronized methods keep concurrent adds and removes from
     * interleaving on the list.
     */
    static class ExternalLogical extends CplexIndex{
        private static final long serialVersionUID = 20010000L;
        private LinkedList _elements = new LinkedList();
        int size() {
            return _elements.size();
        }
        
        /**
         * Wraps the list's own iterator so that removing through it also uninstalls the removed
         * constraint and lowers the list's element count.
         */
        private class LogicalIterator implements Iterator {
            protected ListIterator _ite;
            protected Object _object;
            public LogicalIterator(ListIterator ite) {
                _ite = ite;
                _object = null;
            }
            public Object next() {
                _object = _ite.next();
                return _object;
            }
        
            public boolean hasNext() {
                return _ite.hasNext();
            }
        
            public Object getCurrent() {
                return _ite.getCurrent();
            }
        
            public boolean moveNext() {
                return _ite.moveNext();
            }
        
            public void reset() {
                _ite.reset();
            }
        
            /**
             * Uninstalls the element under the iterator while its link still reaches it, before
             * unlinking; a failed uninstall surfaces as IllegalStateException, because
             * Iterator.remove cannot throw IloException, and the element stays in the list.
             */
            public void remove() {
                try {
                    _ite.link._obj.uninstallCon();
                } catch (IloException e) {
                    throw new IllegalStateException();
                }
                _ite.remove();
                _elements._num--;
            }
        }

        ExternalLogical() {
            super(-1);
        }
        /**
         * The signature takes any IloAddable, but the element is cast to CpxExtractable, so other
         * kinds fail with ClassCastException.
         */
        public synchronized IloAddable add(IloAddable obj) throws IloException {
            _elements.add((CpxExtractable)obj);
            return obj;
        }
        public synchronized IloAddable[] add(IloAddable[] obj)
            throws IloException {
            for (int i=0; i<obj.length; i++) {
                add(obj[i]);
            }
            return obj;
        }
        public synchronized IloAddable remove(IloAddable obj) {
            _elements.remove((CpxExtractable)obj);
            return obj;
        }
        /**
         * Removes obj[start] through obj[start+count-1]; for example, start 2 and count 3 remove
         * indexes 2, 3 and 4, and a count of zero removes nothing.
         */
        public synchronized IloAddable[] remove(IloAddable[] obj,
                                                int start, int count){
            for (int i=start; i<start+count; i++) {
                remove(obj[i]);
            }
            return obj;
        }
        public Iterator iterator() {
            return new LogicalIterator(_elements.listIterator());
        }
    }

    /**
     * The CplexI is read once before uninstalling and reused for reinstalling; if none is
     * attached, only the list changes.
     */
    public synchronized IloConstraint add(IloConstraint c) throws IloException {
        CplexI cplexi = getCplexI();
        boolean wasExt = cplexi!=null;
        if ( wasExt )
            uninstallGC();
        
        ((ExternalLogical)_index).add(c);
        
        if ( wasExt )
            installGC(cplexi);
        
        return c;
    }
    
    /**
     * Whole-array form: one uninstall and one reinstall bracket every element added, rather than
     * one pair per element.
     */
    public synchronized IloConstraint[] add(IloConstraint[] cs)
        throws IloException {

        CplexI cplexi = getCplexI();
        boolean wasExt = cplexi!=null;
        if ( wasExt )
            uninstallGC();

        for (int i=0; i<cs.length; i++) {
            ((ExternalLogical)_index).add(cs[i]);
        }
        
        if ( wasExt )
            installGC(cplexi);
        
        return cs;
    }
    
    /**
     * Adds cs[start] through cs[start+count-1] while the constraint is uninstalled, so the batch
     * costs a single reinstall.
     */
    public synchronized IloConstraint[] add(IloConstraint[] cs,
                                            int start, int count)
        throws IloException {
        
        CplexI cplexi = getCplexI();
        boolean wasExt = cplexi!=null;
        if ( wasExt )
            uninstallGC();

        for (int j=start; j<start+count; j++) {
            ((ExternalLogical)_index).add(cs[j]);
        }

        if ( wasExt )
            installGC(cplexi);

        return cs;
    }
    
    /**
     * Mirrors add: the list is changed between uninstallGC and installGC, and only when a CplexI
     * is attached are those two calls made.
     */
    public synchronized IloConstraint remove(IloConstraint c)
        throws IloException {
        
        CplexI cplexi = getCplexI();
        boolean wasExt = cplexi!=null;
        if ( wasExt )
            uninstallGC();

        ((ExternalLogical)_index).remove(c);

        if ( wasExt )
            installGC(cplexi);

        return c;
    }
    
    public synchronized IloConstraint[] remove(IloConstraint[] cs)
        throws IloException {

        CplexI cplexi = getCplexI();
        boolean wasExt = cplexi!=null;
        if ( wasExt )
            uninstallGC();

        for (int i=0; i<cs.length; i++) {
            ((ExternalLogical)_index).remove(cs[i]);
        }

        if ( wasExt )
            installGC(cplexi);

        return cs;
    }
    
    public synchronized IloConstraint[] remove(IloConstraint[] cs,
                                               int start, int count)
        throws IloException {

        CplexI cplexi = getCplexI();
        boolean wasExt = cplexi!=null;
        if ( wasExt )
            uninstallGC();

        for (int j=start; j<start+count; j++) {
            ((ExternalLogical)_index).remove(cs[j]);
        }

        if ( wasExt )
            installGC(cplexi);

        return cs;
    }
    
    /**
     * Returns the ExternalLogical iterator, so calling remove on it uninstalls that member without
     * the uninstallGC and installGC bracket that the remove methods use.
     */
    public Iterator iterator() {
        return ((ExternalLogical)_index).iterator();
    }
    
    /**
     * With a CplexI, the object is attached through setCplexI and _index is not set here; without
     * one, an empty ExternalLogical is created.
     */
    public CpxLogical(CplexI cplexi, String name, boolean isAnd)
        throws IloException {
        super(name);
        _isAnd = isAnd;
        if (cplexi != null)
            setCplexI(cplexi);
        else
            _index = new ExternalLogical();
    }

    /**
     * Returns null for an empty list. The first member starts a CpxLinkedExpr and counts one;
     * later members join the sum and count only for AND. For example, three members give degree 3
     * for AND and 1 for OR, passed with the sum and Double.MAX_VALUE to CpxRange. Every member
     * must be a CpxSubVar, and the range takes this object's CplexI, name and _varIndex.
     */
    CpxRange makeRange(CplexI cplex) throws IloException {
        CpxSubExpr base = null;
        int degree = 0;
        Iterator i = ((ExternalLogical)_index).iterator();
        if ( i.hasNext() ) {
            CpxSubVar svi = (CpxSubVar) i.next();
            base = new CpxLinkedExpr(svi);
            degree++;
        }
        else
            return null;
        while ( i.hasNext() ) {
            CpxSubVar svi = (CpxSubVar) i.next();
            ((CpxLinkedExpr) base).add(svi);
            if ( _isAnd )
                degree++;
        }
        CpxRange toReturn =
            new CpxRange(null, degree,
                         base, Double.MAX_VALUE, getName());
        toReturn.setCplexI(getCplexI());
        toReturn._varIndex = _varIndex;

        return toReturn;
    }

    int getGCExtractedType() throws IloException {
        return 3;
    }

    /**
     * Passes index on to each member's removeVars, so every member must be a CpxRange here.
     */
    void removeVars(CplexIndex index) throws IloException {
        Iterator ite = iterator();
        while(ite.hasNext()) {
            CpxRange range = (CpxRange) ite.next();
            range.removeVars(index);
        }
    }

    /**
     * For example, an AND named c with members a and b prints "IloAnd c {", then a and b on their
     * own lines, a blank line and "}"; a null name leaves only the label and brace.
     */
    public String toString() {
        StringBuilder toReturn = new StringBuilder();
        String logicalOp = _isAnd ? "IloAnd" : "IloOr";
        toReturn.append(logicalOp+ " ");
        String theName = getName();
        if  ( theName != null )
            toReturn.append(theName);
        toReturn.append(" {\n");
        
        Iterator i = iterator();   
        while ( i.hasNext() ) {
            Object nextElem = i.next();
            toReturn.append(nextElem);
            toReturn.append('\n');
        }
        toReturn.append("\n}");
        return toReturn.toString();
    }

    /**
     * Sizes the array from the list's count and fills it in iteration order with the copy
     * manager's copies, then rebuilds the constraint with and() or or() on the copy's modeler;
     * every member must be an IloConstraint.
     */
    public IloCopyable makeCopy(IloCopyManager cm)
        throws IloException {
    
        IloModeler theCopyMod = cm.getModeler();
        IloConstraint[] elems = new IloConstraint[((ExternalLogical)_index).size()];

        int k = 0;
        Iterator ite = iterator();
        while( ite.hasNext() )
            elems[k++] = (IloConstraint) cm.getCopy((IloConstraint) ite.next());

        return _isAnd ? theCopyMod.and(elems) : theCopyMod.or(elems);
    }

    /**
     * Throws the given check on every call and never returns normally.
     */
    public void needCopy(IloCopyManager.Check check) throws IloCopyManager.Check {
        
        throw check;
        
    }    
}
