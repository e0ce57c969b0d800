package ilog.cplex;

import ilog.concert.IloAddable;
import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumExpr;
import ilog.concert.IloNumVarType;
import ilog.concert.IloQuadNumExpr;
import java.util.ArrayList;

public class CplexI extends Cplex {

   private IloCplexModeler _modeler = null;
   long _env;
   long _lp;
   private IndexManager[] _gcs;
   private IndexManager _rows;
   private IndexManager _qcs;
   private IndexManager _soss;
   private IndexManager _cols;
   private CpxOrder _ord;

   /**
    * Immutable lower and upper bound pair, as returned by inferBounds.
    */
   static class CpxBounds {
      final double lb;
      final double ub;

      public CpxBounds(double lb, double ub) {
         this.lb = lb;
         this.ub = ub;
      }
   }

   /**
    * Replaces the model in cpl with the one read from file name. Rows, columns, indicators, PWLs,
    * objective, quadratic constraints, names, SOSs and priority orders are mirrored as Concert
    * objects registered against the solver indices.
    */
   static void importModel(String name, IloCplex cpl) throws IloException {
      int ncols, nrows;

      // The model is cleared before the matrix is created, so the indices registered below start
      // at 0.
      cpl.clearModel();
      CpxLPMatrix matrix = (CpxLPMatrix)cpl.addLPMatrix(name);
      CplexI cpl_i = matrix.getCplexI();
      cpl_i._readModel(name);

      nrows = cpl_i._getNrows();
      CpxRange[] ranges = new CpxRange[nrows];
      // Each row is registered under its solver index i, so the ranges array follows the solver
      // row order.
      for (int i = 0; i < nrows; i++) {
         CplexIndex index = new CplexIndex(i);
         ranges[i] = new CpxRange(index, null);
         cpl_i._rows.addIndex(index, ranges[i]);
         ranges[i].setCplexI(cpl_i);
      }
      matrix.addRows(ranges, nrows);

      ncols = cpl_i._getNcols();
      double[] obj = new double[ncols];
      double[] lb = new double[ncols];
      double[] ub = new double[ncols];
      byte[] type = new byte[ncols];
      cpl_i._getVariables(ncols, obj, lb, ub, type);

      int[] pwl_nb = new int[ncols];
      int npwl = CPXgetnumpwl(cpl_i._env, cpl_i._lp);
      if (npwl > 0) {
         int[] pwlvar = new int[1];
         int[] linvar = new int[1];
         double[] slope = new double[1];
         double[] intsect = new double[1];
         int[] nseg = new int[1];
         int[] status = new int[1];
         for (int j = 0; j < npwl; j++) {
            pwlvar[0] = -1;
            int rc = CPXgetpwl(cpl_i._env, cpl_i._lp, j, pwlvar, linvar,
                               slope, intsect, nseg, null, null, 0, status);
            // Return code 1207 from this size-only query is not treated as an error.
            if (rc == 1207)
               rc = 0;
            cpl_i.CALL(rc);
            pwl_nb[pwlvar[0]]++;
         }

         for (int i = 0; i < ncols; i++)
            pwl_nb[i] = 2;
      }

      CpxNumVar[] vars = new CpxNumVar[ncols];
      for (int i = 0; i < ncols; i++) {
         if (type[i] == 'C') {
            // A column counted as the output of exactly one PWL becomes a CpxPWLVar, whose
            // function is set after the columns are registered. Any other count gives an ordinary
            // variable.
            if (pwl_nb[i] == 1)
               vars[i] = new CpxPWLVar(lb[i], ub[i],
                                       IloNumVarType.Float, null);
            else
               vars[i] = (CpxNumVar)
                  cpl.numVar(lb[i], ub[i]);
         }
         else if (type[i] == 'B') {
            if (pwl_nb[i] == 1)
               vars[i] = new CpxPWLVar(lb[i], ub[i],
                                       IloNumVarType.Bool, null);
            else
               vars[i] = (CpxNumVar)
                  cpl.numVar(lb[i], ub[i], IloNumVarType.Bool, null);
         }
         else if (type[i] == 'I') {
            if (pwl_nb[i] == 1)
               vars[i] = new CpxPWLVar(lb[i], ub[i],
                                       IloNumVarType.Int, null);
            else
               vars[i] = (CpxNumVar)
                  cpl.numVar(lb[i], ub[i], IloNumVarType.Int, null);
         }
         else if (type[i] == 'S') {
            // MAX_VALUE keeps semi-continuous columns away from the count-of-one test used for PWL
            // outputs.
            pwl_nb[i] = Integer.MAX_VALUE;
            vars[i] = (CpxNumVar)
               cpl.semiContVar(lb[i], ub[i], IloNumVarType.Float);
         }
         else if (type[i] == 'N') {
            pwl_nb[i] = Integer.MAX_VALUE;
            vars[i] = (CpxNumVar)
               cpl.semiContVar(lb[i], ub[i], IloNumVarType.Int);
         }
         else
            throw
               new CpxException(-1,
                                "CPLEX error in importModel(): unsupported variable type");
      }

      ArrayList additional = new ArrayList();
      int nind = cpl_i._getNinds();
      if (nind > 0) {
         int[] gc_ref = { -1 };
         int[] gc_type = { -1 };
         double[] rhs = { 0 };
         byte[] sense = { 'E' };
         int[] st = { -1 };
         int[] ind = { -1 };
         int[] ctlc = { -1 };
         boolean[] ifeqr = new boolean[nind];

         // This first pass runs before any deletion. When the referenced column has gc_type 0 and
         // ctlc 3 (both bits 0x1 and 0x2, so both implication directions), the column is replaced
         // by a range. That happens only once per column, so a second such indicator on the same
         // column leaves ifeqr false.
         for (int i = 0; i < nind; i++) {
            ifeqr[i] = false;
            int rc = CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                          ctlc, gc_ref, gc_type, st,
                                          rhs, sense,
                                          null, null, null, 0,
                                          ind, i, i);
            if (rc != 0 && rc != 1207)
               cpl_i.CALL(rc);
            int ntmt = ind[0];
            // The call with no workspace leaves the negative of the needed term space in ind[0]. A
            // non-positive value marks an entry whose terms are then read with ws_sz = -ntmt.
            if (ntmt <= 0) {
               if (gc_ref[0] >= 0 && gc_type[0] == 0 && ctlc[0] == 3) {
                  CpxBounds bounds = inferBounds(sense[0], rhs[0]);
                  String gc_name = getIndConstrName(cpl_i, i);
                  if (!(vars[gc_ref[0]] instanceof CpxRange)) {
                     CpxRange rc_r =
                        (CpxRange)cpl.range(bounds.lb, bounds.ub, gc_name);
                     // The new range takes one reference per nonzero of the replaced column, plus
                     // one.
                     rc_r.incrementRefCnt(cpl_i._getColumnNZnum(gc_ref[0],
                                                                gc_ref[0]) + 1);
                     vars[gc_ref[0]] = rc_r;
                     ifeqr[i] = true;
                  }
               }
            }
         }

         // Walk the indicators from last to first, because CPXdelindconstrs removes entry i and
         // shifts every later index down by one. Going backwards keeps the indices not yet visited
         // valid.
         for (int i = nind - 1; i >= 0; i--) {
            int rc = CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                          ctlc, gc_ref, gc_type, st,
                                          rhs, sense,
                                          null, null, null, 0,
                                          ind, i, i);
            if (rc != 0 && rc != 1207)
               cpl_i.CALL(rc);
            int ntmt = ind[0];
            if (ntmt <= 0) {
               int ws_sz = -ntmt;
               int[] c = new int[ws_sz];
               int[] x = new int[ws_sz];
               double[] d = new double[ws_sz];
               cpl_i.CALL(CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                               ctlc, gc_ref, gc_type, st, rhs, sense, c, x, d, ws_sz, ind, i, i));
               CpxLinearNumExpr ind_ct = (CpxLinearNumExpr)cpl.linearNumExpr();
               for (int j = 0; j < st[0]; j++)
                  ind_ct.addTerm(d[j], vars[x[j]]);
               // When the first pass turned the referenced column into a range, only the
               // expression is attached and the indicator stays in the solver. Every other
               // indicator is rebuilt as a Concert constraint and deleted.
               if (gc_type[0] == 0 && gc_ref[0] >= 0 && ifeqr[i] &&
                   ctlc[0] == 3)
                  ((CpxRange)vars[gc_ref[0]]).setExpr(ind_ct);
               else
                  {
                     CpxBounds bounds = inferBounds(sense[0], rhs[0]);
                     String gc_name = getIndConstrName(cpl_i, i);
                     CpxRange rc_r =
                        (CpxRange)cpl.range(bounds.lb, ind_ct, bounds.ub, gc_name);
                     if (gc_ref[0] < 0) {
                        // With no referenced column, the range is added as is when bit 0x1 is set
                        // and gc_type is nonzero, or when neither holds. Otherwise its negation is
                        // added.
                        if ((ctlc[0] & 0x1) != 0)
                           if (gc_type[0] != 0)
                              additional.add(rc_r);
                           else
                              additional.add(cpl.not(rc_r));
                        else
                           if (gc_type[0] != 0)
                              additional.add(cpl.not(rc_r));
                           else
                              additional.add(rc_r);
                     }
                     else {

                        // gc_type 0 means the referenced column must equal 1; any other type means
                        // it must equal 0.
                        double v = (gc_type[0] == 0) ? 1 : 0;
                        CpxRange ref_r;
                        CpxNumVar t_gc_var = vars[gc_ref[0]];
                        if (t_gc_var instanceof CpxRange)
                           ref_r = (CpxRange)t_gc_var;
                        else {
                           ref_r = (CpxRange)cpl.eq(t_gc_var, v);
                        }
                        // Bit 0x1 adds "reference implies range" and bit 0x2 adds "range implies
                        // reference"; with ctlc 3 both are added.
                        if ( (ctlc[0] & 0x1) != 0) {
                           additional.add(cpl.ifThen(ref_r, rc_r));
                        }
                        if ( (ctlc[0] & 0x2) != 0) {
                           additional.add(cpl.ifThen(rc_r, ref_r));
                        }
                     }
                     cpl_i.CALL(CPXdelindconstrs(cpl_i._env, cpl_i._lp, i, i));
                  }
            }
         }

         // Only the indicators kept at the step above remain, renumbered from 0 after the
         // deletions. Each one's referenced column already holds a CpxRange.
         nind = cpl_i._getNinds();
         for (int i = 0; i < nind; i++) {
            int rc = CPXgetindconstraints(cpl_i._env, cpl_i._lp,
                                          ctlc, gc_ref, gc_type, st,
                                          rhs, sense,
                                          null, null, null, 0,
                                          ind, i, i);
            if (rc != 0 && rc != 1207)
               cpl_i.CALL(rc);
            CpxRange t_gc_f = (CpxRange)vars[gc_ref[0]];
            t_gc_f._data = new CpxRange.RangeData();
            t_gc_f._data._gcindex = new CplexIndex(i);
            // slot 6 holds the indicator (global) constraints
            cpl_i._gcs[6].addIndex(t_gc_f._data._gcindex, t_gc_f);
         }
      }

      // Columns are registered only after indicator handling, because that step may swap a
      // column's entry for a CpxRange.
      for (int i = 0; i < ncols; i++) {
         CplexIndex index = new CplexIndex(i);
         cpl_i._cols.addIndex(index , vars[i]);
         vars[i].setIndex(index, cpl_i);
         cpl._model._var.add(vars[i]);
      }
      matrix.addVars(vars, ncols);

      // adding pwl constraints
      if (npwl > 0) {
         ArrayList pwlcstr = new ArrayList();
         int[] delpwl = new int[npwl];
         int[] pwlvar = new int[1];
         int[] linvar = new int[1];
         double[] slope = new double[1];
         double[] intsect = new double[1];
         int[] nseg = new int[1];
         double[] xp = null;
         double[] fp = null;
         int nseg_sz = 0;
         int[] status = new int[1];
         int[] da_sizet = new int[1];
         boolean took_dar = true;

         for (int j = 0; j < npwl; j++) {
            int rc = CPXgetpwl(cpl_i._env, cpl_i._lp, j, pwlvar, linvar,
                               slope, intsect, nseg, null, null, 0, da_sizet);
            // The arrayless call reports the negative breakpoint count in da_sizet. xp and fp only
            // grow, so they are reused across constraints; sizes 4 then 3 keep both arrays at
            // length 4.
            if (rc == 1207) {
               int sz = -da_sizet[0];
               if (sz > nseg_sz) {
                  xp = new double[sz];
                  fp = new double[sz];
                  nseg_sz = sz;
               }
               rc = 0;
            }
            cpl_i.CALL(rc);

            cpl_i.CALL(CPXgetpwl(cpl_i._env, cpl_i._lp, j, pwlvar, linvar,
                                 slope, intsect, nseg, xp, fp, nseg_sz, da_sizet));
            String pwl_name;
            // After status 1219 no further names are requested and all later PWLs are unnamed.
            // Status 1210 leaves only this one unnamed.
            if (took_dar) {
               pwl_name = CPXgetpwlname(cpl_i._env, cpl_i._lp, j, status);
               if (status[0] == 1219) {
                  took_dar = false;
                  pwl_name = null;
                  status[0] = 0;
               } else if (status[0] == 1210) {
                  pwl_name = null;
                  status[0] = 0;
               }
            }
            else
               pwl_name = null;
            cpl_i.CALL(status[0]);

            // A single-PWL output column gets its function directly. Otherwise a new PWL variable
            // and an equality with the column are created; a PWL named "f" yields "_fPWLX" and
            // "_fPWLC".
            if (pwl_nb[pwlvar[0]] == 1) {
               IloCplexModeler.PWLBreaks2Slopes p2s =
                  new IloCplexModeler.PWLBreaks2Slopes(slope[0], xp, 0,
                                                       nseg[0], fp, 0, intsect[0]);
               ((CpxPWLVar)vars[pwlvar[0]]).setPWL(vars[linvar[0]],
                                                   xp, 0, nseg[0],
                                                   p2s.slope, 0,
                                                   p2s.a, p2s.fa,
                                                   pwl_name);
            }
            else {
               String pwlc_name;
               CpxPWLVar pwl = (CpxPWLVar)
                  cpl.piecewiseLinear(vars[linvar[0]],
                                      slope[0], xp, 0, nseg[0], fp, 0,
                                      intsect[0]);
               if (pwl_name != null) {
                  pwl.setName("_"+pwl_name+"PWLX");
                  pwlc_name = "_"+pwl_name+"PWLC";
               }
               else
                  pwlc_name = null;
               pwlcstr.add(pwl);
               pwlcstr.add(cpl.eq(pwl, vars[pwlvar[0]], pwlc_name));
            }

            // Entries are only flagged here and deleted together after the loop, so index j stays
            // valid while reading.
            delpwl[j] = 1;
         }
         cpl_i.CALL(CPXdelsetpwl(cpl_i._env, cpl_i._lp, delpwl));
         additional.addAll(pwlcstr);
      }

      // Handling objective
      IloNumExpr expr;
      CpxAbstractObjective obj_cstr = null;
      if (!cpl_i.isMultiObj()) {
         expr = cpl.scalProd(vars, obj);

         double obj_off = cpl_i._getObjOffset();
         if (obj_off != 0.0)
            expr = cpl.sum(expr, obj_off);

         int nqp = cpl_i._getQPNZnum();
         if (nqp > 0) {
            int qpcols = cpl_i._getNcols();
            double[] val = new double[nqp];
            int[]    idx = new int[nqp];
            int[]    cfm = new int[qpcols+1];
            cpl_i._getQP(cfm, idx, val);
            IloQuadNumExpr qp = cpl.quadNumExpr();
            for (int i = 0; i < qpcols; i++)
               for (int j = cfm[i]; j < cfm[i+1]; j++) {
                  // The solver's quadratic objective carries a factor of one half, so each stored
                  // coefficient is halved. Column i's entries run from cfm[i] to cfm[i+1]-1; cfm
                  // {0,2,3} gives entries 0 and 1 to column 0, and entry 2 to column 1.
                  qp.addTerm(0.5*val[j], vars[idx[j]], vars[i]);
                  if (vars[i] instanceof CpxSubVar)
                     ((CpxSubVar)vars[i]).incrementRefCnt();
                  if (vars[idx[j]] instanceof CpxSubVar)
                     ((CpxSubVar)vars[idx[j]]).incrementRefCnt();
               }
            expr = cpl.sum(expr, qp);
         }

         // Sense 1 maps to minimize, and any other value maps to maximize.
         if (cpl_i._getSense() == 1)
            obj_cstr = (CpxObjective)cpl.minimize(expr);
         else
            obj_cstr = (CpxObjective)cpl.maximize(expr);
      }
      else {
         int nobj = CPXgetnumobjs(cpl_i._env, cpl_i._lp);
         IloNumExpr[] pri = new IloNumExpr[nobj];
         double[] w = new double[nobj];
         int[] p = new int[nobj];
         double[] a = new double[nobj];
         double[] r = new double[nobj];
         for (int o = 0; o < nobj; o++) {
            // Coefficients are read for all columns, 0 through ncols-1. Zero coefficients are
            // skipped and the offset becomes the constant.
            double[] objcoeff = new double[ncols];
            double[] offset = new double[1];
            double[] weight = new double[1];
            int[] priority = new int[1];
            double[] absTol = new double[1];
            double[] relTol = new double[1];
            cpl_i.CALL(
                  CPXmultiobjgetobj(cpl_i._env, cpl_i._lp,
                                    o, objcoeff, 0, ncols-1,
                                    offset, weight, priority, absTol, relTol));
            IloLinearNumExpr iobj_o = cpl.linearNumExpr();
            for (int i = 0; i < ncols; i++)
               if (objcoeff[i] != 0.0)
                  iobj_o.addTerm(objcoeff[i], vars[i]);
            iobj_o.setConstant(offset[0]);
            pri[o] = iobj_o;
            w[o] = weight[0];
            p[o] = priority[0];
            a[o] = absTol[0];
            r[o] = relTol[0];
         }
         IloCplexMultiCriterionExpr multRegx =
            cpl.staticLex(pri, w, p, a, r, null);
         if (cpl_i._getSense() == 1)
            obj_cstr = (CpxMultiObjective)cpl.minimize(multRegx);
         else
            obj_cstr = (CpxMultiObjective)cpl.maximize(multRegx);
      }
      // The objective must be added before its name is set further down.
      cpl.add(obj_cstr);

      if (cpl.isQC()) {
         // Bring QC constraints
         int nqcs = cpl_i._getNQCs();
         for (int i = 0; i < nqcs; i++) {
            CplexIndex index = new CplexIndex(i);
            CpxRange qc = new CpxRange(index, cpl_i._getDelQCname(i));
            cpl_i._qcs.addIndex(index, qc);
            qc.setCplexI(cpl_i);
            cpl._model._range.add(qc);
         }
      }
      cpl.setName(cpl_i._getProbName()); // LP Name
      obj_cstr.setName(cpl_i._getObjName()); // Obj Name

      String[] colName = new String[ncols];
      cpl_i._getColNames (colName, 0, ncols -1);
      for (int i = 0; i < ncols; i++)
         vars[i]._name = colName[i];

      String[] rowName = new String[nrows];
      cpl_i._getRowNames (rowName, 0, nrows -1);
      for (int i = 0; i < nrows; i++)
         ranges[i]._name = rowName[i];

      if (cpl.isMIP()) {
         int nsos = cpl_i._getNSOSs();
         if (nsos > 0) {
            // t_ind and t_wgt hold every SOS member. beg_s has nsos+1 entries to mark where each
            // set starts.
            int nnons = cpl_i._getSOSNZnum(0, nsos-1);
            byte[] sos_type = new byte[nsos];
            int[] beg_s = new int[nsos+1];
            int[] t_ind = new int[nnons];
            double[] t_wgt = new double[nnons];
            String[] sos_name = new String[nsos];
            cpl_i._getSOSs(0, nsos-1, sos_type, beg_s, t_ind, t_wgt);
            cpl_i._getSOSNames(sos_name, 0, nsos-1);

            for (int i = 0; i < nsos; i++) {
               CplexIndex index = new CplexIndex(i);
               CpxSOS sos;
               // Type '1' gives SOS1; every other type gives SOS2.
               if (sos_type[i] == '1') {
                  sos = new CpxSOS1(cpl_i, index, sos_name[i]);
                  cpl._model._sos1.add(sos);
               }
               else {
                  sos = new CpxSOS2(cpl_i, index, sos_name[i]);
                  cpl._model._sos2.add(sos);
               }
               cpl_i._soss.addIndex(index, sos);
            }
         }

         int nord = cpl_i._getOrderNum();
         if (nord > 0) {
            int[] ord_i = new int[nord];
            int[] ord_a = new int[nord];
            int[] ord_b = new int[nord];
            cpl_i._getOrder(ord_i, ord_a, ord_b);
            for (int i = 0; i < nord; i++)
               cpl_i._ord.addOrder(vars[ord_i[i]].getVarIndex(),
                                   ord_a[i], ord_b[i]);
         }
      }

      // Undoes the installation of sub-variables only when indicators were present.
      if (nind > 0)
         cpl_i.unUseVars(vars,0,vars.length);

      // Indicator and PWL constraints are added last, after variables, objective and names are in
      // place.
      for (int i = 0; i < additional.size(); i++)
         cpl.add((IloAddable)additional.get(i));
   }

   /**
    * Gives solver columns to the variables in vars[index..index+len) that have no index yet. A
    * variable listed twice is added once, because its index is set on first sight. With ncols 10
    * and three new variables, they get 10, 11 and 12.
    */
   final void useVars(CpxNumVar[] vars, int index, int len,
                      boolean cleanup) throws IloException {
      CpxNumVar[] toadd = null;
      int nb_add = 0;
      int end = index + len;
      int ncols = getNcols();
      for (int i = index; i < end; i++) {
         checkCplexI(vars[i]);
         if (vars[i]._varIndex == null) {
            CplexIndex newVind = new CplexIndex(ncols + nb_add);
            vars[i].setIndex(this._cols.addIndex(newVind , vars[i]), this);
            if (nb_add == 0)
               toadd = new CpxNumVar[len];
            toadd[nb_add++] = vars[i];
         }
      }
      if (nb_add > 0) {
         double[] lb = new double[nb_add];
         double[] ub = new double[nb_add];
         byte[] type = new byte[nb_add];
         String[] names = new String[nb_add];
         for (int i = 0; i < nb_add; i++) {
            lb[i] = toadd[i].getCpxLB();
            // Bounds beyond ±1E20 are clamped to that value, so an infinite bound is passed as
            // ±1E20.
            if (lb[i] < -1E20)
               lb[i] = -1E20;
            ub[i] = toadd[i].getCpxUB();
            if (ub[i] > 1E20)
               ub[i] = 1E20;
            type[i] = toadd[i].getCpxType();
            names[i] = toadd[i].getName();
         }
         _newColumns(nb_add, lb, ub, type, names);
      }
      // With cleanup, sub-variables in the whole range are installed, whether new or not.
      if (cleanup) {
         for (int i = index; i < end; i++)
            if (vars[i] instanceof CpxSubVar)
               ((CpxSubVar)vars[i]).userInstall(_modeler);
      }
   }

   final void unUseVars(CpxNumVar[] vars, int index, int len)
      throws IloException {
      int end = index + len;
      for (int i = index; i < end; i++)
         if (vars[i] instanceof CpxSubVar)
            ((CpxSubVar)vars[i]).userUninstall(_modeler);
   }

   final void unUseVar(CpxNumVar v) throws IloException {
      if (v instanceof CpxSubVar)
         ((CpxSubVar)v).userUninstall(_modeler);
   }

   /**
    * Creates a solver column for v if it has none. With tmp, a sub-variable is also installed.
    */
   final void useVar(CpxNumVar v, boolean tmp) throws IloException {
      if (v._varIndex == null) {
         double[] lb = { v.getCpxLB() };
         double[] ub = { v.getCpxUB() };
         byte[] type = { v.getCpxType() };
         String[] name = { v.getName() };
         if (lb[0] < -1E20)
            lb[0] = -1E20;
         if (ub[0] > 1E20)
            ub[0] = 1E20;
         _newColumns(1, lb, ub, type, name);
         CplexIndex newVind = new CplexIndex(getNcols());
         v.setIndex(this._cols.addIndex(newVind , v), this);
      }
      if (tmp)
         if (v instanceof CpxSubVar)
            ((CpxSubVar)v).userInstall(_modeler);
   }
}
