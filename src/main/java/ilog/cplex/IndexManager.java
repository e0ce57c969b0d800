/*
 * Keeps two parallel arrays that pair each extractable with its index object, where a slot's
 * position equals that index object's _index value. Deletions compact both arrays and renumber the
 * surviving index objects so this stays true.
 */
package ilog.cplex;

class IndexManager {
	private CpxExtractable[]	_obj;
	private CplexIndex[]	_ind;
	private int			_num = 0;
	
	IndexManager() {
		_ind= new CplexIndex[128];
		_obj= new CpxExtractable[128];
	}
	
	final int getNum() { return _num; }
	final CplexIndex  addIndex(CplexIndex index,CpxExtractable o) {
		makeSpace(1);
		_obj[_num] = o;
		_ind[_num++] = index; 
		return index;
	}
	
	final CpxExtractable  getObject(int index) 	{
		if( index < 0 || index >= _num )
			return null;
		return _obj[index];
    }
	
	final CplexIndex  getIndex(int index) 		{ 
		if( index < 0 || index >= _num )
			return null;
		return _ind[index]; 
    }
	
	final CpxExtractable  getObject(CplexIndex index) {
		return getObject(index._index);
    }

	final void deleteNames() {
		for( int i=0;i < _num; i++)
			_obj[i].setExtractableName(null);
	}
	/**
	 * Removes slots low through high inclusive and shifts later slots down, renumbering them; with
	 * five entries, deleting 1..2 moves slots 3 and 4 to 1 and 2 and leaves three.
	 */
	public final void deleteIndices(int low,int high){
		int newIndex = low;
		for( int j=high+1; j<_num; j++) {
			_obj[low]= _obj[j];
			_ind[low]= _ind[j];
			_ind[low++]._index = newIndex++;
		}
		int oldnum = _num;
		_num = low;
		for( ; low < oldnum; low++ ) {
			_obj[low] = null;
			_ind[low] = null;				
		}
    }
	public final void deleteIndices(CplexIndex low, CplexIndex high) {
		deleteIndices(low._index,high._index);
    }
	
	/**
	 * Keeps only the slots whose remap entry is 0, so remap needs at least getNum() entries.
	 */
	public void deleteIndices(int[] remap) {
		int low = 0;
		for( int j=0; j<_num; j++ ){
			if (remap[j] == 0) {
				_obj[low] = _obj[j];
				_ind[low] = _ind[j];
				_ind[low]._index = low++;
			}
		}
		int oldnum = _num;
		_num = low;
		for( ; low < oldnum; low++ ) {
			_obj[low] = null;
			_ind[low] = null;
		}
    }
	void clear(){
		for (int i = 0; i < _num; i++) {
			_obj[i] = null;
			_ind[i] = null;
		}
		_num = 0;
	}
	private final  void makeSpace(int len) {
		if ( (_num+len) > _ind.length ) {
			// Grows to the first doubling of the current capacity that covers the current capacity
			// plus len; at 128 slots, adding one gives 256.
			int ns = (_ind.length > 0) ? _ind.length : 8; 
			while ( ns < (len+_ind.length) )
				ns *= 2;
			
			CplexIndex[] newInd = new CplexIndex[ns];
			System.arraycopy(_ind,0,newInd,0,_num);
			_ind = newInd;
			CpxExtractable[] newObj = new CpxExtractable[ns];
			System.arraycopy(_obj,0,newObj,0,_num);
			_obj = newObj;
		}		
	}
	
}
