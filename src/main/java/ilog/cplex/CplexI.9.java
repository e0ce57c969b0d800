package ilog.cplex;
import java.util.Arrays;

import ilog.concert.IloException;

public class CplexI extends Cplex {
   // Pointers to CPLEX subroutine arguments:
   long _env, _lp;
   
   // Is the Cplex instance in a remote environment?
   private boolean isRemoteEnv = false;

   boolean _fixBasis;    // Should pivots be used to fix the basis?

   /**
    * Treats any bound at or beyond 1E20 in magnitude as infinite. The upper bound is tested first,
    * so a row with both bounds infinite becomes 'G' with rhs = lb. On false, senses[i] and rhs[i]
    * are left for the caller to fill.
    */
   private boolean inferSenseAndRhs(int i, double[] lb, double[] ub, 
                                    byte[] senses, double[] rhs) {
      if (ub[i] >= 1E20) {
         senses[i] = 'G';
         rhs[i] = lb[i];
      } else if (lb[i] <= -1E20) {
         senses[i] = 'L';
         rhs[i] = ub[i];
      } else if (lb[i] == ub[i]) {
         senses[i] = 'E';
         rhs[i] = ub[i];
      } else
         return false; // Neither senses[i] nor rhs[i] are assigned!
      return true;
   }

   // Called to actually add rows to the LP:
   final void _addRows(int n, double[] lb, double[] ub,
                       int[] lindFull, int[] dscFull, double[] ldsFull,
                       String[] rngnam) throws IloException {
      // m counts the ranged rows; rngval and rngind hold only those m entries, packed from index
      // 0.
      int m = 0;
      
      byte[] senses = new byte[n];
      double[] rhs = new double[n];
      double[] rngval = new double[n];
      int[] rngind = new int[n];      

      // Read before CPXaddrows, because new rows are appended after the existing ones and rngind
      // needs their final indices.
      int nrows = CPXgetnumrows(_env, _lp); // Number of rows before the add
      for(int i=0; i<n; i++) {
	 if (!inferSenseAndRhs(i, lb, ub, senses, rhs)) {
	    // Ranged row we have to handle separately:
	    senses[i] = 'R';
	    // A ranged row stores its lower bound as rhs and the width as range: lb=2, ub=5 gives 'R',
	    // rhs 2, range 3.
	    rhs[i] = lb[i];
	    rngval[m] = ub[i] - lb[i];
	    rngind[m] = i + nrows;
	    m++;
	 }
      }

      origProbType();
      invalidate();

      // lindFull is a begin array with n+1 entries; its closing entry lindFull[n] is the total
      // non-zero count. Ranges are passed as null here and set afterwards.
      CALL(CPXaddrows(_env, _lp, 0, n, lindFull[n], 
		      rhs, senses, lindFull, dscFull, ldsFull,
		      null, rngnam));
	  
      if (m > 0) {
	 // Setting the range values of the ranged rows:
	 CALL(CPXchgrngval(_env, _lp, m, rngind, rngval));
      }
   }

   final void _delQCs(int start, int end) throws IloException {
      origProbType();

      invalidate();
      if (start > end)
         return;

      CALL(CPXdelqconstrs(_env, _lp, start, end));
      checkStillMIP();
   }

   /**
    * start and end are inclusive; start > end deletes nothing.
    */
   final void _delRows(int start, int end) throws IloException {
      origProbType();
      invalidate();

      if (start > end)
         return;

      // With _fixBasis set and a basis present, the rows to be deleted are pivoted in first.
      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         // Rows 3..5 give num 3 and irows {3,4,5}.
         int num = end - start + 1;
         int[] irows = new int[num];

         for(int i=0; i< num; i++)
            irows[i] = start + i;

         CALL(CPXpivotin(_env, _lp, irows, num));
      }

      CALL(CPXdelrows(_env, _lp, start, end));
      checkStillMIP();
   }

   /**
    * which is a marker array with one entry per current row; non-zero marks a row for deletion. It
    * must hold at least as many entries as there are rows.
    */
   final void _delRows(int[] which) throws IloException {
      origProbType();

      invalidate();

      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         int nrow = CPXgetnumrows(_env, _lp);
         // Now remove those rows from basis:
         int num = 0;
         int[] irows = new int[nrow];
         for(int i=0; i<nrow; i++) {
            if (which[i] != 0)
               irows[num++] = i;
         }
         CALL(CPXpivotin(_env, _lp, irows, num));
      }

      CALL(CPXdelsetrows(_env, _lp, which));
      checkStillMIP();
   }

   final void _newColumns(int n, double[] lb, double[] ub,
                          byte[] types, String[] colName) throws IloException {
      origProbType();

      invalidate();
      // A type array is passed only if some column is not 'C'. Otherwise null is passed, and the
      // problem type is left unchanged.
      boolean hasIntVar = false;
      for(int i=0; i<n; i++)
         if (types[i] != 'C') {
            hasIntVar = true;
            break;
         }

      if (hasIntVar) {
         int probType = CPXgetprobtype(_env, _lp);
         // Switch to the mixed integer variant unless already there:
         if (probType != 1 && probType != 7 && probType != 11) {
            if (probType == 5)
               CALL(CPXchgprobtype(_env, _lp, 7));
            else if (probType == 10)
               CALL(CPXchgprobtype(_env, _lp, 11));
            else if (probType != 1)
               CALL(CPXchgprobtype(_env, _lp, 1));
         }
         CALL(CPXnewcols(_env, _lp, n, null, lb, ub, types, colName));
      } else {
         CALL(CPXnewcols(_env, _lp, n, null, lb, ub, null, colName));
      }
   }

   final void _delColumns(int start, int end) throws IloException {
      origProbType();
      invalidate();

      if (start > end)
         return;

      // Both bounds of each column are set to 0 ('B' with the zero-filled lows) before the columns
      // are pivoted out of the basis.
      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         int num = end - start + 1;
         int[] which = new int[num];
         double[] lows = new double[num];
         byte[] ctype = new byte[num];

         for(int i=0; i<num; i++) {
            which[i] = start + i;
            ctype[i] = 'B';
         }
         CALL(CPXchgbds(_env, _lp, num, which, ctype, lows));
         CALL(CPXpivotout(_env, _lp, which, num));
      }

      CALL(CPXdelcols(_env, _lp, start, end));
      checkStillMIP();
   }

   final void _delColumns(int[] which) throws IloException {
      origProbType(); flushNames();

      invalidate();

      if (_fixBasis && CPXEcangetbase(_env, _lp) != 0) {
         // Despite its name, nrow holds the column count, and which is indexed per column.
         int nrow = CPXgetnumcols(_env, _lp);
         double[] lows = new double[nrow]; // All zero!

         int num = 0;
         // Build list from bitmap:
         int[] irows = new int[nrow];
         byte[] ctype = new byte[nrow];

         for(int i=0; i<nrow; i++)
            if (which[i] != 0) {
               ctype[num] = 'B';
               irows[num++] = i;
            }

         CALL(CPXchgbds(_env, _lp, num, irows, ctype, lows));
         CALL(CPXpivotout(_env, _lp, irows, num));
      }

      CALL(CPXdelsetcols(_env, _lp, which));
      checkStillMIP();
   }

   final void _addSOSs(int nn, byte[] type, int[] indicesFull, int[] indbeg,
                       double[] weight, String[] name) throws IloException {
      origProbType();
      invalidate();
      // indicesFull[nn] is the closing entry of the begin array, that is, the total member count.
      CALL(CPXaddsos(_env, _lp, nn, indicesFull[nn], type, indicesFull,
		     indbeg, weight, name));
   }

   final void _delSOSs(int[] which) throws IloException {
      origProbType();

      invalidate();
      CALL(CPXdelsetsos(_env, _lp, which));
      checkStillMIP();
   }

   final int _getSOSNZnum(int start, int end) throws IloException {
      int ncnt[] = new int[1];

      // A query with zero-size arrays, made only to learn the needed size.
      int status = CPXgetsos(_env, _lp, null, null, null, null, null, 0,
			     ncnt, start, end);

      // 1207: the arrays were too small, which is expected here
      if (status != 0 && status != 1207)
         CALL(status);
      
      // The value returned is negative of the actually required size of
      // the array:
      clearErrorMessage();
      return - ncnt[0];
   }

   final void _getSOSs(int start, int end, byte[] type, int[] lindFull,
		       int[] tmpsos, double[] dscFull) throws IloException {
      int[] sact = new int[1];
      int[] dummy = new int[1];
      CALL(CPXgetsos(_env, _lp, sact, type, lindFull, tmpsos, dscFull,
		     tmpsos.length, dummy, start, end));
      // Closing entry of the begin array:
      lindFull[end - start  + 1] = sact[0];
   }

   final void _addNZs(int n, int[] rowIdx, int[] colIdx, double[] val) 
	throws IloException {
      origProbType();

      invalidate();

      // Only a local environment with the data check parameter off
      // uses the cached non-zero path; otherwise the coefficients are
      // changed directly.
      int[] performCheck = new int[1];      
      CPXgetintparam(_env, IloCplex.Param.Read.DataCheck.getValue(), performCheck);
      if(isRemoteEnv || performCheck[0] != 0) {
	 CALL(CPXchgcoeflist(_env, _lp, n, rowIdx, colIdx, val));
      }
      else {
	 CALL(CPXEcacheNewNZsByNZ(_env, _lp, n, rowIdx, colIdx, val));
      }
   }

   /**
    * Bounds are converted as for rows. matbeg needs n+1 entries, with matbeg[n] the total non-zero
    * count.
    */
   final void _addCuts(int n, double[] lb, double[] ub, int[] matbeg,
		       int[] matind, double[] matval, String[] name, int lazy)
	throws IloException {

      byte[] sense      = new byte[n];
      double[] rhs      = new double[n];

      invalidate();
      int probType = CPXgetprobtype(_env, _lp);
      if (probType != 5 && probType != 7) 
	CALL(CPXchgprobtype(_env, _lp, 1));
      else
	CALL(CPXchgprobtype(_env, _lp, 7));

      for ( int i = 0; i < n; i++) {
	 if ( !inferSenseAndRhs(i,lb,ub,sense,rhs) ){
	    // A two-sided cut is added as its 'G' part with the others
	    // below and as its 'L' part here by a separate API call:

	    sense[i] = 'G';
	    // A two-sided cut lb=1, ub=4 goes into the batch as 'G' 1 and is added separately as 'L'
	    // 4. The separate part is added before the batch.
	    rhs[i] = lb[i];

            double[] cutrhs = new double[1];
            byte[] cutsense = new byte[1];
            // A single cut starts at offset 0 of cutind and cutval, so the zero-filled begin entry
            // is correct.
            int[] mbeg = new int[1];

            cutrhs[0] = ub[i];
            cutsense[0] = 'L';

            // Non-zeros and name of cut i only:
            int[] cutind = Arrays.copyOfRange(matind, matbeg[i], matbeg[i+1]);
            double[] cutval = Arrays.copyOfRange(matval, matbeg[i], matbeg[i+1]);
            String[] cutname = name == null ? null : new String[] {name[i]};
	    
            if (lazy != 0) {
               CALL(CPXaddlazyconstraints(_env, _lp, 1, 
                    matbeg[i+1]-matbeg[i], cutrhs, cutsense, 
                    mbeg, cutind, cutval, cutname));
            }
            else {
               CALL(CPXaddusercuts(_env, _lp, 1, 
                    matbeg[i+1]-matbeg[i], cutrhs, cutsense, 
                    mbeg, cutind, cutval, cutname));
            }
        }
      }
      
      if (lazy != 0) {
         CALL(CPXaddlazyconstraints(_env, _lp, n, 
                matbeg[n], rhs, sense, matbeg, matind, matval, name));

         CALL(Cplex.CPXsetintparam(_env, 1057, 1));	 
      }
      else {
         CALL(CPXaddusercuts(_env, _lp, n, 
                matbeg[n], rhs, sense, matbeg, matind, matval, name));

	 // Clear the lowest bit of parameter 1167:
         int[] temp = new int[1];
         CALL(CPXgetintparam(_env, 1167, temp));
	 // Keeps all other bits: a value of 7 becomes 6.
	 int mask = ~(1);
         int bitset = temp[0] & mask;
	 CALL(CPXsetintparam(_env, 1167, bitset));
      }      
   }

   final void _delCuts(int lazy) throws IloException {
      if ( lazy != 0) {
         invalidate();
         CALL(CPXfreelazyconstraints(_env, _lp));
      }
      else {
	 invalidate();
         CALL(CPXfreeusercuts(_env, _lp));
      }
      checkStillMIP();
   }

   final void _setObjective(double[] c, double setofs) throws IloException {
      // c covers columns 0 to c.length-1 in order; the offset is set separately.
      int n = c.length;
      int[] indx = new int[n];
      for(int i=0; i<n; i++)
	 indx[i] = i;
      origProbType();
      invalidate();
      CALL(CPXchgobj(_env, _lp, n, indx, c));
      CALL(CPXchgobjoffset(_env, _lp, setofs));
   }

   // Sort quadratic matrix entries as required by Cplex before
   // calling CPXcopyquad() and eliminate duplicates by summation.
   //
   // Return the new size of the cleaned-up list:
   //
   // Note that sorting is performed in-place, i.e. in arrays passed
   // as arguments. Likewise, duplicates are redirected to position at
   // the start of the respective arrays... Thus caveat: Do not use
   // original input after sort since changed!
   
   static int sortQ(int n, double[] Qval, int[] Qrow, int[] Qcol) {
      // Also covers n == 0, where the merge below would otherwise return 1.
      if (n < 2)
	 return n;

      double temp_val;
      int temp_row, temp_col;
         
      // The array has length > 1 and we wish to sort ascending, 
      // so shellsort works well

      int inc = n / 2;

      // Gaps run n/2, n/4, ..., 1. The final pass with inc == 1 is a plain insertion sort, which
      // leaves the arrays fully sorted by (row, col).
      while (inc > 0) {
	 // At this point the part of the array lying to the
	 // left of array[i] (i.e. lower index) is sorted. The idea
	 // of shell sort is to move array[i] back within this part 
	 // until it fits into sorted order. Now move to position i 
	 // a stride of inc to the right.   
	 
         for ( int i = 0; i < n-inc; i++) {
	    // Now move the above array[i] into the lower, sorted 
	    // part of the array by walking backwards in steps of 
	    // inc:
	    
            for ( int k = i, j = k+inc; 
                     k >= 0 && (Qrow[k] > Qrow[j] ||
                                ((Qrow[k] == Qrow[j]) && (Qcol[k] > Qcol[j])));
                     k -= inc, j -= inc ) {
                temp_val = Qval[k];
                Qval[k] = Qval[j];
                Qval[j] = temp_val;
                temp_row = Qrow[k];
                Qrow[k] = Qrow[j];
                Qrow[j] = temp_row;
                temp_col = Qcol[k];
                Qcol[k] = Qcol[j];
                Qcol[j] = temp_col;
	    }
	 } 
         // Calculate stride of next pass: 
         inc = inc / 2;
      }

      // Find duplicate coeffs. in Q if they exist.
      // Example, after sort  Qrow = {1,1,2} and  Qcol={2,2,2} then
      // we have to add Qval[0] and Qval[1].
	
      int last = 0;

      // Duplicates are adjacent after the sort, so one pass suffices; last is the index of the
      // last kept entry. The order among equal keys does not matter because they are summed.
      for ( int i = 1; i < n; i++) {
         if (Qcol[i] == Qcol[last] && Qrow[i] == Qrow[last])
	    Qval[last] += Qval[i];
	 else {
	    last+=1;
	    Qval[last] = Qval[i];
	    Qrow[last] = Qrow[i];
	    Qcol[last] = Qcol[i];
         }
      }

      // Number of distinct (row, col) pairs. Qrow={2,1,1}, Qcol={2,2,2} gives 2. Entries from this
      // index on are stale.
      return last+1;
   }

   final void _setQ(int nq, double[] Qval, int[] Qrow, int[] Qcol) 
        throws IloException {
      int  i;

      // From here nq is the merged count, and the arrays hold the sorted, merged entries. Every
      // index must lie in [0, nc).
      nq = sortQ(nq, Qval, Qrow, Qcol);

      int nc = CPXgetnumcols(_env, _lp);
      
      // Every off-diagonal entry (r,c) is stored twice, as (r,c) and
      // as its mirror (c,r), so at most 2*nq non-zeros are needed:
      
      double[] varb = new double[2*nq];
      int[] varind = new int[2*nq];
      // cnt[c] is the number of entries of column c: one per diagonal entry, two per off-diagonal
      // entry (itself and its mirror). The total is therefore at most 2*nq.
      int[] cnt = new int[nc];
      int[] mbeg = new int[nc];    

      // Count number of non-zeros in each column:
      for (i = 0; i < nq; i++) {
         int temp = Qrow[i];
	 cnt[temp] += 1;

	 temp = Qcol[i];
	 if ( Qrow[i] != Qcol[i] ) cnt[temp] += 1;
      }

      // Set column start:
      mbeg[0] = 0;
      // Prefix sums give column starts: cnt={2,1,1} gives mbeg={0,2,3}.
      for (i = 1; i < nc; i++) {
	 mbeg[i] = mbeg[i-1] + cnt[i-1];
      }
      
      // Note, we counted all non-zeros in lower AND UPPER triangle.
      // To be precise, we added one count for diagonal entries and
      // two counts (entry and mirror) for non-diagonal entries.

      // Set nonzero values and row indices:
      for (i = 0; i < nq; i++) {
         int temp1 = Qrow[i];
         int temp2 = Qcol[i];
         if (temp1 == temp2) {
            // We double diagonal vals because we are assuming CPLEX 
            // function call uses 1/2 x'Qx:   
	    
            varb[mbeg[temp1]] = 2.0*Qval[i];
            varind[mbeg[temp1]] = temp1;
            mbeg[temp1] += 1;
         }
         else {
            // Both halves get the same value, so the matrix handed over is symmetric.
            varb[mbeg[temp1]] = Qval[i];
            varind[mbeg[temp1]] = temp2;
            mbeg[temp1] += 1;

            varb[mbeg[temp2]] = Qval[i];
            varind[mbeg[temp2]] = temp1;
            mbeg[temp2] += 1;
         }
      }

      // Turns the cursors back into starts: with cnt={2,1,1}, the cursors {2,3,4} become {0,2,3}.
      for (i = 0; i < nc; i++)
         mbeg[i] = mbeg[i] - cnt[i];

      origProbType();
      invalidate();

      CALL(CPXcopyquad(_env, _lp, mbeg, cnt, varind, varb));
   }

   final void _setLb(int index, double lb) throws IloException {
      origProbType();

      invalidate();
      int[] beg  = new int[1];
      beg[0] = index;
      byte[] lu   = new byte[1];
      lu[0]  = 'L';
      double[] nb   = new double[1];
      nb[0]  = lb;
      CALL(CPXchgbds(_env, _lp, 1, beg, lu, nb));
   }

   final void _setLbs(int[] structIndices, double[] lb) 
        throws IloException {
      // lb must have structIndices.length entries.
      byte[] lu = new byte[structIndices.length];
      for(int i=0; i<structIndices.length; i++)
	 lu[i] = 'L';
      origProbType();
      invalidate();
      CALL(CPXchgbds(_env, _lp, structIndices.length, structIndices,
		     lu, lb));
   }

   final void _setUb(int index, double ub) throws IloException {
      origProbType();
      invalidate();
      int[] beg  = new int[1];
      beg[0] = index;
      byte[] lu  = new byte[1];
      lu[0]  = 'U';
      double[] nb   = new double[1];
      nb[0]  = ub;
      CALL(CPXchgbds(_env, _lp, 1, beg, lu, nb));
   }

   final void _setUbs(int[] structIndices, double[] ub) 
        throws IloException {
      byte[] lu = new byte[structIndices.length];
      for(int i=0; i<structIndices.length; i++)
	 lu[i] = 'U';
      origProbType();
      invalidate();
      CALL(CPXchgbds(_env, _lp, structIndices.length,
		     structIndices, lu, ub));
   }

   final void _setType(int index, byte xctype) throws IloException {
      origProbType();
      invalidate();
      int[] beg = new int[1];
      beg[0] = index;
      byte[] nb  = new byte[1];
      nb[0] = xctype;

      CALL(CPXchgctype(_env, _lp, 1, beg, nb));
      // Runs after every type change, since the change may affect whether the problem still has
      // integer columns.
      checkStillMIP();
   }
   
   final void _setTypes(int[] structIndices, byte[] xctype) 
        throws IloException {
      origProbType();
      invalidate();

      CALL(CPXchgctype(_env, _lp, structIndices.length,
		       structIndices, xctype));
      checkStillMIP();
   }
   
   final void _setLHS(int index, double lhs) throws IloException {
      byte[] sense = new byte[1];
      int[] indicies = new int[1];
      double[] rhs = new double[1];

      indicies[0] = index;
      rhs[0]      = lhs;
      origProbType();
      invalidate();

      CALL(CPXgetsense(_env, _lp, sense, index, index));

      // Covers the cases 'G', 'L', 'E', and any other sense, which is handled as ranged.
      if (sense[0] == 'G') {
         // For a G-row the LHS is its rhs value:
         CALL(CPXchgrhs(_env, _lp, 1, indicies, rhs));
      }
      else if (sense[0] == 'L') {
         // Adapt original range accordingly.
	 if (lhs <=  -1E20) { 
         }
         else {
            // An 'L' row with rhs 10 and new lhs 4 becomes 'R' with rhs 4 and range 6. If the lhs
            // equals the rhs, the row becomes 'E'.
            double[] uhs  = new double[1];
            CALL(CPXgetrhs(_env, _lp, uhs, index, index));
	    if (lhs == uhs[0]) {
	       sense[0] = 'E';
	       CALL(CPXchgsense(_env, _lp, 1, indicies, sense));   
	    }
	    else {
	       sense[0] = 'R';
	       // Change current sense to Ranged:
	       CALL(CPXchgsense(_env, _lp, 1, indicies, sense)); 
               CALL(CPXchgrhs(_env, _lp, 1, indicies, rhs));
               double[] range = new double[1];
               range[0] = uhs[0] - lhs;
               CALL(CPXchgrngval(_env, _lp, 1, indicies, range));
	    }
	 }
      }
      else if (sense[0] == 'E') {
	 // An infinite lhs turns 'E' into 'L'; the stored value stays as the upper bound.
	 if (lhs <=  -1E20) { 
            sense[0] = 'L';
            CALL(CPXchgsense(_env, _lp, 1, indicies, sense));
         }
         else {
            double[] uhs = new double[1];
            CALL(CPXgetrhs(_env, _lp, uhs, index, index));
            if (uhs[0] != lhs) {
               sense[0] = 'R';
               // Change current sense to Ranged:
               CALL(CPXchgsense(_env, _lp, 1, indicies, sense));
               CALL(CPXchgrhs(_env, _lp, 1, indicies, rhs));
               double[] range = new double[1];
               range[0] = uhs[0] - lhs;
               CALL(CPXchgrngval(_env, _lp, 1, indicies, range));
            }
         }	 
      } 
      else { 
	 // Ranged row:
         double[] uhs = new double[1];
         double[] current_range = new double[1];
         CALL(CPXgetrhs(_env, _lp, uhs, index, index));
         CALL(CPXgetrngval(_env, _lp, current_range, index, index));

         // The upper bound is rhs + range: rhs 2 and range 3 become 'L' 5.
         if (lhs <= -1E20) {
            // Ranged constraint with a too low lhs we have to change:
            sense[0] = 'L';
            CALL(CPXchgsense(_env, _lp, 1, indicies, sense));
            uhs[0] = uhs[0] + current_range[0];
            CALL(CPXchgrhs(_env, _lp, 1, indicies, uhs));
         } 
	 else if (uhs[0] != lhs) {
            double upper = uhs[0] + current_range[0]; // The current upper bound
	    if (lhs == upper) {
	       sense[0] = 'E'; // Change to Equality
	       CALL(CPXchgsense(_env, _lp, 1, indicies, sense));
	       CALL(CPXchgrhs(_env, _lp, 1, indicies, rhs));
	    }
	    else {
               // rhs 2 and range 3 with new lhs 4 give rhs 4 and range 1.
               current_range[0] = upper - lhs;
               // Change RHS to current lhs value:
               CALL(CPXchgrhs(_env, _lp, 1, indicies, rhs));
               // Change Range value to:
               CALL(CPXchgrngval(_env, _lp, 1, indicies, current_range));
            }
         }
      }
   }

   final void _setRHS(int index, double rhs) throws IloException {
      byte[] sense = new byte[1];
      int[] indices = new int[1];
      double[] retArr = new double[1];

      indices[0] = index;
      origProbType();
      invalidate();
      CALL(CPXgetsense(_env, _lp, sense, index, index));

      if (sense[0] == 'L') {
	 // For an L-row the RHS is its rhs value:
	 retArr[0] = rhs; 
	 CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
      }
      else if (sense[0] == 'G') {
	 // Nothing to be done if the new rhs is infinity:
	 if (rhs >= 1E20)
	    ; // Nothing to be done
	 else {
	    // For a 'G' row the stored rhs is the lower bound. 'G' 3 with new rhs 8 becomes 'R' with
	    // rhs 3 and range 5.
	    CALL(CPXgetrhs(_env, _lp, retArr, index, index));
	    if (retArr[0] == rhs) {
	       sense[0] = 'E'; // It's an equality constraint now:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	    }
	    else if (retArr[0] <= -1E20) { // lhs is invalid
	       sense[0] = 'L'; // It's a less or equal constraint now:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	       // Set the new rhs:
	       retArr[0] = rhs; 
	       CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
	    }
	    else { // Standard Range constraint:
	       sense[0] = 'R';
	       // Change current sense to Ranged:
	       CALL(CPXchgsense(_env, _lp, 1, indices, sense)); 
	       // Change RHS to current lhs value:
	       CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
	       // Change Range value to:
	       double[] newRngVal = new double[1];  
	       newRngVal[0] = rhs - retArr[0];
	       CALL(CPXchgrngval(_env, _lp, 1, indices, newRngVal));
	    }
	 }
      }
      else if (sense[0] == 'E') {
	 // Change to G-type if possible:
	 if (rhs >= 1E20) {
	    sense[0] = 'G';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 else {
	    CALL(CPXgetrhs(_env, _lp, retArr, index, index));
	    // An unchanged value returns with no call.
	    if (retArr[0] == rhs) {
	       // Requested rhs chg is equal to current rhs. do nothing:
	       return;
	    }
	    // Change to a Range constraint:
	    // Change current sense to Ranged:
	    sense[0] = 'R';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense)); 
	    // The current value becomes the lhs:
	    CALL(CPXchgrhs(_env, _lp, 1, indices, retArr));
	    // Change Range value to:
	    double[] newRngVal = new double[1];  
	    newRngVal[0] = rhs - retArr[0];
	    CALL(CPXchgrngval(_env, _lp, 1, indices, newRngVal));
	 }	 
      }
      else { // So this is a ranged constraint:
	 if (rhs >= 1E20) {
	    // Can we go to G type?:
	    sense[0] = 'G';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 else {
            CALL(CPXgetrhs(_env, _lp, retArr, index, index));
            double[] newRngVal = new double[1];
            // The lower bound is kept. A new rhs equal to it gives a zero range, and the row
            // becomes 'E' instead.
            newRngVal[0] = rhs - retArr[0];
            if (newRngVal[0] == 0.0) {
               sense[0] = 'E';
               CALL(CPXchgsense(_env, _lp, 1, indices, sense));
            }
            else
               CALL(CPXchgrngval(_env, _lp, 1, indices, newRngVal)); 
	 }
      }
   }

   final void _setLRHS(int index, double lhs, double rhs) 
        throws IloException {
      byte[] sense = new byte[1];
      int[] indices = new int[1];
      double[] lhsArr = new double[1];
      double[] rhsArr = new double[1];

      lhsArr[0] = lhs;
      rhsArr[0] = rhs;

      origProbType();
      invalidate();
      indices[0] = index;

      CALL(CPXgetsense(_env, _lp, sense, index, index));
      
      // Equality is tested first. With both sides infinite, the 1E20 test on rhs wins, and the row
      // becomes 'G' with rhs = lhs.
      if (lhs == rhs) {
         if (sense[0] != 'E') {
            sense[0] = 'E';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, lhsArr));
      }
      else if (rhs >= 1E20) {
	 if (sense[0] != 'G') {
	    sense[0] = 'G';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, lhsArr));
      }
      else if (lhs <= -1E20) {
	 if (sense[0] != 'L') {
	    sense[0] = 'L';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, rhsArr));
      }
      else {
	 // The sense is changed only when it differs; rhs and range are always rewritten.
	 if (sense[0] != 'R') {
	    sense[0] = 'R';
	    CALL(CPXchgsense(_env, _lp, 1, indices, sense));
	 }
	 CALL(CPXchgrhs(_env, _lp, 1, indices, lhsArr));
	 double[] rngvalArr = new double[1];
	 rngvalArr[0] = rhs - lhs;
	 CALL(CPXchgrngval(_env, _lp, 1, indices, rngvalArr));
      }
   }

   final void _setObjCoef(int ind, double val) throws IloException {
      origProbType();

      invalidate();
      int[] lindFull = new int[1];
      lindFull[0] = ind;
      double[] dsc = new double[1];
      dsc[0] = val;
      CALL(CPXchgobj(_env, _lp, 1, lindFull, dsc));
   }

   final void _setObjCoefs(int nnz, int[] ind, 
                           double[] val) throws IloException {
      origProbType();

      invalidate();
      CALL(CPXchgobj(_env, _lp, nnz, ind, val));
   }
};
