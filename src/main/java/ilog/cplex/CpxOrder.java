/*
 * Keeps a branching order: a list of columns, each with a priority and a direction, stored in
 * three parallel arrays of which only the first _num slots are live and which makeSpace grows.
 * Every edit sets _changed, and install sends the list to the solver through copyOrder only when
 * that flag is set, while read replaces the list with the solver's. The bulk getters and setters
 * temporarily overwrite each passed variable's index with a negative tag, so one pass over the
 * list can find them, and restore the indices in a finally block. Entries whose priority and
 * direction are both zero are dropped by setPriority, setDirection and delDefaults.
 */
package ilog.cplex;

import ilog.concert.IloException;

class CpxOrder
{
	final void markChanged()
	{
		_changed = true;
	}

	/**
	 * Linear search by reference identity, not by equals; returns -1 when the column has no entry.
	 */
	final int getIndex(CplexIndex aVar)
	{
		for (int ii = 0; ii < _num; ii++)
			if (_col[ii] == aVar)
				return ii;
		return -1;
	}

	final void install(CplexI cpx) throws IloException
	{
		// Column indices are read only here, so they reflect positions at install time rather than
		// when the entry was added.
		if (_changed)
		{
			_changed = false;
			int[] varIndex = new int[_num];
			for (int ii = 0; ii < _num; ii++)
				varIndex[ii] = _col[ii].getIndex();
			cpx.copyOrder(varIndex, _pri, _dir);
		}
	}

	final void read(CplexI cpx) throws IloException
	{
		int nb = cpx._getOrderNum();
		// Resetting _num first makes makeSpace size the arrays for nb entries alone and copy no
		// stale entries.
		_num = 0;
		makeSpace(nb);
		_num = nb;
		// _col is rebuilt from the column indices the order lists.
		int[] ind = new int[nb];
		// Priorities and directions are written straight into _pri and _dir, which makeSpace has
		// made at least nb long.
		cpx._getOrder(ind, _pri, _dir);
		for (int ii = 0; ii < _num; ii++)
		{
			_col[ii] = cpx.getVariable(ind[ii]).getVarIndex();
		}
		// The list now matches the solver, so the next install sends nothing.
		_changed = false;
	}

	CplexIndex[] _col;
	int[]  _pri;
	int[]  _dir;
	int _num      = 0;
	boolean _changed = false;

	final int getPriority(CplexIndex var)
	{
		int index = getIndex(var);
		if (index >= 0)
			return _pri[index];
		return 0;
	}

	final void getPriorities(CplexIndex[] vars, int[] pris, int start, int len)
	{
		for (int ii = 0; ii < len; ii++)
			pris[ii] = 0;
		// Example: with start 2 and len 3, vars[2..4] are tagged -3, -4 and -5; a listed column
		// tagged -4 gives -(-4)-1-2 = 1, so its priority lands in pris[1]. Here pris is indexed
		// from 0, while vars is indexed from start.
		int[] save = markCols(vars, start, len);
		try {
			for (int ii = 0, n = _num; ii < n; ii++)
			{
				int index = _col[ii].getIndex();
				// Only tagged variables have negative indices while marked; untagged columns keep
				// their own indices and are skipped.
				if (index < 0)
					pris[-index - 1 - start] = _pri[ii];
			}
		}
		finally {
			unmarkCols(vars, start, len, save);
		}
		return;
	}

	final int getDirection(CplexIndex var)
	{
		int index = getIndex(var);
		if (index >= 0)
			return _dir[index];
		return 0;
	}

	final void getDirections(CplexIndex[] vars, int[] dirs, int start, int len)
	{
		for (int ii = 0; ii < len; ii++)
			dirs[ii] = 0;
		int[] save = markCols(vars, start, len);
		try {
			for (int ii = 0, n = _num; ii < n; ii++)
			{
				int index = _col[ii].getIndex();
				if (index < 0)
					dirs[-index - 1 - start] = _dir[ii];
			}
		}
		finally {
			unmarkCols(vars, start, len, save);
		}
		return;
	}

	final void setPriority(CplexIndex var, int pri)
	{
		markChanged();
		int index = getIndex(var);
		if (index < 0)
		{
			addOrder(var, pri, 0);
		}
		else
		{
			// Dropping an entry that would become all zeros keeps the list free of default
			// entries.
			if (pri == 0 && _dir[index] == 0)
				deleteOrder(index);
			else
				_pri[index] = pri;
		}
		return;
	}

	final void setDirection(CplexIndex var, int dir)
	{
		markChanged();
		int index = getIndex(var);
		if (index < 0)
		{
			addOrder(var, 0, dir);
		}
		else
		{
			if (dir == 0 && _pri[index] == 0)
				deleteOrder(index);
			else
				_dir[index] = dir;
		}
		return;
	}

	/**
	 * Compacts the arrays in place, keeping order, and nulls the freed tail so dropped columns are
	 * not referenced.
	 */
	private final void delDefaults()
	{
		int out = 0;
		for (int in = 0, n = _num; in < n; in++)
		{
			if (_dir[in] != 0 || _pri[in] != 0)
			{
				if (in != out)
				{
					_col[out] = _col[in];
					_pri[out] = _pri[in];
					_dir[out] = _dir[in];
				}
				out++;
			}
		}
		for (int in = out; in < _num; in++)
		{
			_col[in] = null;
		}
		_num = out;
		return;
	}

	/**
	 * save is sized start+len and indexed by absolute position, so slots below start stay unused.
	 * The tag is -ii-1 so that position 0 gives -1, never 0.
	 */
	private final int[] markCols(CplexIndex[] vars, int start, int len)
	{
		int end = start + len;
		int[] save = new int[end];
		for (int ii = start; ii < end; ii++)
		{
			save[ii] = vars[ii].getIndex();
			vars[ii].setIndex(-ii - 1);
		}
		return save;
	}

	private final void unmarkCols(CplexIndex[] vars, int start, int len, int[] save)
	{
		int end = start + len;
		for (int ii = start; ii < end; ii++)
			vars[ii].setIndex(save[ii]);
		return;
	}

	final void setDirections(CplexIndex[] vars, int[] dirs, int start, int len)
	{
		markChanged();
		int end = start + len;
		int[] save = markCols(vars, start, len);
		try {
			for (int ii = 0, n = _num; ii < n; ii++)
			{
				int index = _col[ii].getIndex();
				if (index < 0)
				{
					// Unlike getDirections, dirs is indexed here by absolute position.
					index = -index - 1;
					// Restoring the index now leaves it untagged, so the second loop skips this
					// variable and adds only those still tagged.
					_col[ii].setIndex(save[index]);
					_dir[ii] = dirs[index];
				}
			}
			for (int ii = start; ii < end; ii++)
				if (vars[ii].getIndex() < 0)
				{
					// unmarkCols later restores the same saved value again, which is harmless.
					vars[ii].setIndex(save[ii]);
					addOrder(vars[ii], 0, dirs[ii]);
				}
		}
		finally {
			unmarkCols(vars, start, len, save);
		}
		// Removes entries left with direction 0 and priority 0, such as a listed column whose
		// direction was set to 0.
		delDefaults();
		return;
	}

	final void setPriorities(CplexIndex[] vars, int[] pris, int start, int len)
	{
		markChanged();
		int end = start + len;
		int[] save = markCols(vars, start, len);
		try {
			for (int ii = 0, n = _num; ii < n; ii++)
			{
				int index = _col[ii].getIndex();
				if (index < 0)
				{
					index = -index - 1;
					_col[ii].setIndex(save[index]);
					_pri[ii] = pris[index];
				}
			}
			for (int ii = start; ii < end; ii++)
				if (vars[ii].getIndex() < 0)
				{
					vars[ii].setIndex(save[ii]);
					addOrder(vars[ii], pris[ii], 0);
				}
		}
		finally {
			unmarkCols(vars, start, len, save);
		}
		delDefaults();
	}

	/**
	 * Appends without a duplicate check; callers first look the column up with getIndex or the
	 * tags.
	 */
	final void addOrder(CplexIndex var, int pri, int dir)
	{
		markChanged();
		makeSpace(1);
		_col[_num] = var;
		_pri[_num] = pri;
		_dir[_num] = dir;
		_num++;
	}

	/**
	 * Shifts later entries left by one, so the remaining entries keep their order.
	 */
	final void deleteOrder(int index)
	{
		markChanged();
		_num--;
		for (int ii = index; ii < _num; ii++)
		{
			_col[ii] = _col[ii + 1];
			_pri[ii] = _pri[ii + 1];
			_dir[ii] = _dir[ii + 1];
		}
        _col[_num] = null; // don't keep reference after delete
        return;
	}

	/**
	 * Matches by identity and removes only the first match.
	 */
	final void deleteColumn(CplexIndex var)
	{
		for (int ii = 0, n = _num; ii < n; ii++)
		{
			if (_col[ii] == var)
			{
				deleteOrder(ii);
				break;
			}
		}
		return;
	}

	/**
	 * map is indexed by each column's current index; entries whose map value is 0 are kept and
	 * compacted in order, and all others are removed.
	 */
	void deleteColumns(int[] map)
	{
		int ii, out = 0, n = _num;
		for (ii = 0; ii < _num; ii++)
		{
			int index = _col[ii].getIndex();
			if (map[index] == 0)
			{
				if (ii != out)
				{
					_col[out] = _col[ii];
					_pri[out] = _pri[ii];
					_dir[out] = _dir[ii];
				}
				out++;
			}
		}
		_num = out;
		// Free rest to make sure users do not keep references around
		for (ii = out; ii < n; ii++)
		{
		    _col[ii] = null;
		}
    }

    void clear() {
        for (int i=0; i<_num; ++i)
            _col[i] = null;
        _num = 0;
    }
    /**
     * Example: with a length of 8, _num 8 and nb 1, the arrays grow to 16; when the arrays are
     * null and nb is 20, the length goes 8, 16, 32. Only the first _num entries are copied across.
     */
    private final void makeSpace(int nb)
    {
        if (_col == null || (_num + nb) > _col.length)
        {
            int len = (_col == null ? 8 : _col.length);
            while (len < _num + nb)
                len *= 2;
            CplexIndex[] col = new CplexIndex[len];
            int[] pri = new int[len];
            int[] dir = new int[len];
            if (_col != null)
            {
                System.arraycopy(_col, 0, col, 0, _num);
                System.arraycopy(_pri, 0, pri, 0, _num);
                System.arraycopy(_dir, 0, dir, 0, _num);
            }
            _col = col;
            _pri = pri;
            _dir = dir;
        }
        return;
    }
}
