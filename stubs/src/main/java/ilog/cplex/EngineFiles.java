// Part of the engine stand-in (not the real engine): the files it writes and reads.

package ilog.cplex;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/*
 * Part of the engine stand-in (not the real engine): the files the stand-in writes and reads.
 * Every file is plain UTF-8 text, one entry per line. Blank lines and lines starting with '#'
 * are skipped; the fields of a line are separated by blanks. Columns and rows are numbered
 * from 0. Numbers are decimal (Java syntax, e.g. 2, -1.5, 1e20); a bound of 1e20 or more (or
 * -1e20 or less) is infinite. A name is one field: '*' stands for no name, and "%XX" (two hex
 * digits) for a character that can not be written as it is ('%', blanks, a name "*").
 * {...} marks a group that repeats to the end of the line. A file that can not be opened gives
 * status 1422, a line that does not fit gives status 1435 (naming the file and the line).
 *
 * Model (CPXwriteprob, CPXreadcopyprob): reading replaces the whole problem, MIP starts and
 * filters included; the problem type follows from what is read. A column must be defined
 * before a line refers to it.
 *   PROBLEM <name>
 *   OBJECTIVE MIN|MAX <objective name> <offset>
 *   COL <name> <type C|I|B|S|N> <lower bound> <upper bound> <objective coefficient>
 *   ROW <name> <sense L|G|E|R> <rhs> <range> {<column> <coefficient>}
 *       (R: rhs <= a.x <= rhs + range, or rhs + range <= a.x <= rhs for a negative range)
 *   QOBJ <column i> <column j> <value>   (Q(i,j) = Q(j,i) = value; objective c.x + x'Qx/2 + offset)
 *   OBJ <name> <weight> <priority> <abstol> <reltol> <offset> {<column> <coefficient>}
 *       (one line per objective of a multi-objective problem; objective 0 keeps its
 *       coefficients in the COL lines and its offset in the OBJECTIVE line)
 *   QC <name> <sense L|G|E> <rhs> <number n of linear terms> {<column> <coefficient>} (n times)
 *      {<column i> <column j> <coefficient>}
 *   SOS <name> <type 1|2> {<column> <weight>}
 *   IND <name> <column> <active value 0|1> <directions 1|2|3> <sense L|G|E> <rhs>
 *       {<column> <coefficient>}   (1: the column at its active value forces the row; 2: the
 *       row forces the column to its active value; 3: both)
 *   ABS <name> <result column> <argument column>
 *   MAX|MIN <name> <result column> <constant> {<column>}
 *   PWL <name> <result column> <argument column> <slope before> <slope after> {<x> <y>}
 *   LAZY|CUT <name> <sense L|G|E> <rhs> {<column> <coefficient>}   (lazy constraint, user cut)
 *   ORDER <column> <priority> <direction -1|0|1>
 * Basis (CPXmbasewrite, CPXreadcopybase): "C <column> <status>" and "R <row> <status>", status
 *   0 at the lower bound, 1 basic, 2 at the upper bound, 3 free; a column not listed is at its
 *   lower bound, a row not listed is basic.
 * MIP starts (CPXwritemipstarts, CPXreadcopymipstarts; reading replaces all starts):
 *   MIPSTART <name> <effort 0..5> {<column> <value>}
 * Order (CPXordwrite, CPXreadcopyorder; reading replaces the order): ORDER lines as above.
 * Solutions (CPXsolwritesolnpool, CPXsolwritesolnpoolall): per solution
 *   SOLUTION <index, -1 the incumbent> <objective value>
 *   then "X <column> <value>" and "SLACK <row> <rhs - a.x>", and for a continuous solution
 *   also "PI <row> <dual>", "DJ <column> <reduced cost>", and with a basis "CSTAT <column>
 *   <status>", "RSTAT <row> <status>".
 * Start information (CPXreadcopystartinfo): the first SOLUTION of such a file; X, SLACK, PI,
 *   DJ become the start (entries not given are 0), and CSTAT with RSTAT lines the basis
 *   (defaults as in a basis file).
 * Solution pool filters (CPXfltwrite, CPXreadcopysolnpoolfilters; reading replaces all filters;
 *   see EnginePool): one filter a line
 *   DIVERSITY <name> <lb> <ub> {<column> <weight> <reference value>}
 *   RANGE <name> <lb> <ub> {<column> <coefficient>}
 */
final class EngineFiles {

   private EngineFiles() {
   }

   /** A line that does not fit the format. */
   static final class Bad extends Exception {
      Bad() {
         super(null, null, false, false);
      }
   }

   /** The fields of the current line, read one after another. */
   static final class In {
      String[] f;
      int k;

      String word() throws Bad {
         if (k >= f.length)
            throw new Bad();
         return f[k++];
      }

      double num() throws Bad {
         try {
            return Double.parseDouble(word());
         } catch (NumberFormatException e) {
            throw new Bad();
         }
      }

      int integer() throws Bad {
         try {
            return Integer.parseInt(word());
         } catch (NumberFormatException e) {
            throw new Bad();
         }
      }

      /** An index below n. */
      int index(int n) throws Bad {
         int j = integer();
         if (j < 0 || j >= n)
            throw new Bad();
         return j;
      }

      char oneOf(String chars) throws Bad {
         String w = word();
         if (w.length() != 1 || chars.indexOf(w.charAt(0)) < 0)
            throw new Bad();
         return w.charAt(0);
      }

      String name() throws Bad {
         return unname(word(), true);
      }

      boolean more() {
         return k < f.length;
      }

      void end() throws Bad {
         if (more())
            throw new Bad();
      }

      /** {<column> <coefficient>} to the end of the line. */
      void terms(TreeMap<Integer, Double> m, int ncols) throws Bad {
         while (more())
            m.merge(index(ncols), num(), Double::sum);
      }
   }

   interface LineReader {
      /** Reads one line; its first field (the keyword) is taken already. */
      void line(String key, In in) throws Bad;
   }

   /** Hands each line of file to r; returns 0 or the status of a file that is missing or bad. */
   static int read(Cplex.Env e, String file, LineReader r) {
      try {
         return read(e, file, new InputStreamReader(new FileInputStream(file),
                                                    StandardCharsets.UTF_8), r);
      } catch (IOException ex) {
         return Cplex.fail(e, Cplex.FILE_OPEN, "(" + file + ")");
      }
   }

   /** Hands each line of the text from src (called what in messages) to r. */
   static int read(Cplex.Env e, String what, Reader src, LineReader r) {
      int no = 0;
      try (BufferedReader b = new BufferedReader(src)) {
         In in = new In();
         String s;
         while ((s = b.readLine()) != null) {
            no++;
            s = s.trim();
            if (s.isEmpty() || s.startsWith("#"))
               continue;
            in.f = s.split("\\s+");
            in.k = 1;
            r.line(in.f[0], in);
         }
      } catch (IOException ex) {
         return Cplex.fail(e, Cplex.FILE_OPEN, "(" + what + ")");
      } catch (Bad ex) {
         return Cplex.fail(e, Cplex.FILE_FORMAT, "(" + what + ", line " + no + ")");
      }
      return 0;
   }

   static int write(Cplex.Env e, String file, String what, Consumer<PrintWriter> w) {
      try (PrintWriter o = new PrintWriter(
              new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
         o.println("# " + what + " written by the engine stand-in (format: see EngineFiles)");
         w.accept(o);
         if (o.checkError())
            return Cplex.fail(e, Cplex.FILE_OPEN, "(" + file + ")");
      } catch (IOException ex) {
         return Cplex.fail(e, Cplex.FILE_OPEN, "(" + file + ")");
      }
      return 0;
   }

   /**
    * The name that name(String) wrote as w; a '%' without two characters after it is a Bad
    * field when strict, else the character itself.
    */
   static String unname(String w, boolean strict) throws Bad {
      if (w.equals("*"))
         return null;
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < w.length(); i++) {
         char c = w.charAt(i);
         if (c == '%' && (strict || i + 2 < w.length())) {
            if (i + 2 >= w.length())
               throw new Bad();
            try {
               c = (char) Integer.parseInt(w.substring(i + 1, i + 3), 16);
            } catch (NumberFormatException e) {
               throw new Bad();
            }
            i += 2;
         }
         b.append(c);
      }
      return b.toString();
   }

   static String name(String s) {
      if (s == null || s.isEmpty())
         return "*";
      if (s.equals("*"))
         return "%2A";
      StringBuilder b = new StringBuilder();
      for (char c : s.toCharArray())
         b.append(c == '%' || c <= ' ' ? String.format("%%%02X", (int) c)
                  : String.valueOf(c));
      return b.length() == 0 ? "*" : b.toString();
   }

   private static String terms(TreeMap<Integer, Double> m) {
      StringBuilder b = new StringBuilder();
      for (Map.Entry<Integer, Double> en : m.entrySet())
         b.append(' ').append(en.getKey()).append(' ').append(en.getValue());
      return b.toString();
   }

   private static String row(EngineProblem.Row r) {
      return name(r.name) + " " + r.sense + " " + r.rhs + terms(r.coef);
   }

   // ------------------------------------------------------------------ model

   static int writeProb(Cplex.Prob pr, String file) {
      EngineProblem p = pr.p;
      return write(pr.env, file, "model", o -> {
         o.println("PROBLEM " + name(p.name));
         o.println("OBJECTIVE " + (p.objsen < 0 ? "MAX " : "MIN ") + name(pr.objName) + " "
                   + p.objoffset);
         for (EngineProblem.Col c : p.cols)
            o.println("COL " + name(c.name) + " " + c.type + " " + c.lb + " " + c.ub + " " + c.obj);
         for (EngineProblem.Row r : p.rows)
            o.println("ROW " + name(r.name) + " " + r.sense + " " + r.rhs + " " + r.rng
                      + terms(r.coef));
         for (Map.Entry<Integer, TreeMap<Integer, Double>> en : p.q.entrySet())
            for (Map.Entry<Integer, Double> f : en.getValue().tailMap(en.getKey()).entrySet())
               o.println("QOBJ " + en.getKey() + " " + f.getKey() + " " + f.getValue());
         for (EngineProblem.Objective j : p.objs)
            o.println("OBJ " + name(j.name) + " " + j.weight + " " + j.priority + " " + j.abstol
                      + " " + j.reltol + " " + j.offset + terms(j.coef));
         for (EngineProblem.QC q : p.qcs) {
            StringBuilder b = new StringBuilder("QC " + name(q.name) + " " + q.sense + " " + q.rhs
                                                + " " + q.lin.size() + terms(q.lin));
            for (int k = 0; k < q.quadVal.size(); k++)
               b.append(' ').append(q.quadIdx.get(k)[0]).append(' ').append(q.quadIdx.get(k)[1])
                  .append(' ').append(q.quadVal.get(k));
            o.println(b);
         }
         for (EngineProblem.SOS s : p.soss) {
            StringBuilder b = new StringBuilder("SOS " + name(s.name) + " " + s.type);
            for (int k = 0; k < s.idx.length; k++)
               b.append(' ').append(s.idx[k]).append(' ').append(s.wt[k]);
            o.println(b);
         }
         for (EngineProblem.Indicator i : p.inds)
            o.println("IND " + name(i.name) + " " + i.indvar + " " + (i.complemented ? 0 : 1) + " "
                      + i.dirs + " " + i.row.sense + " " + i.row.rhs + terms(i.row.coef));
         for (EngineProblem.GC g : p.gcs) {
            StringBuilder b = new StringBuilder(g.kind == 'A' ? "ABS" : g.kind == 'M' ? "MAX"
                                                : g.kind == 'm' ? "MIN" : "PWL");
            b.append(' ').append(name(g.name)).append(' ').append(g.resvar);
            if (g.kind == 'A' || g.kind == 'P')
               b.append(' ').append(g.vars[0]);
            if (g.kind == 'P') {
               b.append(' ').append(g.preslope).append(' ').append(g.postslope);
               for (int k = 0; k < g.bpx.length; k++)
                  b.append(' ').append(g.bpx[k]).append(' ').append(g.bpy[k]);
            } else if (g.kind != 'A') {
               b.append(' ').append(g.constant);
               for (int v : g.vars)
                  b.append(' ').append(v);
            }
            o.println(b);
         }
         for (EngineProblem.Row r : p.lazy)
            o.println("LAZY " + row(r));
         for (EngineProblem.Row r : p.userCuts)
            o.println("CUT " + row(r));
         orderLines(p, o);
      });
   }

   private static void orderLines(EngineProblem p, PrintWriter o) {
      if (p.priority != null)
         for (int j = 0; j < p.priority.length; j++)
            if (p.priority[j] != 0 || p.direction[j] != 0)
               o.println("ORDER " + j + " " + p.priority[j] + " " + p.direction[j]);
   }

   /** An ORDER line into the per-column arrays of p (made when missing). */
   private static void orderLine(EngineProblem p, In in) throws Bad {
      int n = p.cols.size();
      if (p.priority == null || p.priority.length != n) {
         p.priority = new int[n];
         p.direction = new int[n];
      }
      int j = in.index(n);
      p.priority[j] = in.integer();
      p.direction[j] = in.integer();
      in.end();
   }

   private static EngineProblem.Row readRow(In in, int n, boolean ranged) throws Bad {
      EngineProblem.Row r = new EngineProblem.Row();
      r.name = in.name();
      r.sense = in.oneOf(ranged ? "LGER" : "LGE");
      r.rhs = in.num();
      if (ranged)
         r.rng = in.num();
      in.terms(r.coef, n);
      return r;
   }

   static int readProb(Cplex.Prob pr, String file) {
      EngineProblem q = new EngineProblem();
      String[] objName = { null };
      int st = read(pr.env, file, (key, in) -> {
         int n = q.cols.size();
         switch (key) {
         case "PROBLEM":
            q.name = in.name();
            if (q.name == null)
               q.name = "";
            break;
         case "OBJECTIVE":
            String s = in.word();
            if (!s.equals("MIN") && !s.equals("MAX"))
               throw new Bad();
            q.objsen = s.equals("MAX") ? -1 : 1;
            objName[0] = in.name();
            q.objoffset = in.num();
            break;
         case "COL": {
            EngineProblem.Col c = new EngineProblem.Col();
            c.name = in.name();
            c.type = in.oneOf("CIBSN");
            c.lb = in.num();
            c.ub = in.num();
            c.obj = in.num();
            q.cols.add(c);
            if (q.priority != null) {
               q.priority = Arrays.copyOf(q.priority, n + 1);
               q.direction = Arrays.copyOf(q.direction, n + 1);
            }
            break;
         }
         case "ROW":
            q.rows.add(readRow(in, n, true));
            break;
         case "QOBJ": {
            int i = in.index(n), j = in.index(n);
            double v = in.num();
            q.q.computeIfAbsent(i, x -> new TreeMap<>()).put(j, v);
            q.q.computeIfAbsent(j, x -> new TreeMap<>()).put(i, v);
            break;
         }
         case "OBJ": {
            EngineProblem.Objective j = new EngineProblem.Objective();
            j.name = in.name();
            j.weight = in.num();
            j.priority = in.integer();
            j.abstol = in.num();
            j.reltol = in.num();
            j.offset = in.num();
            in.terms(j.coef, n);
            q.objs.add(j);
            break;
         }
         case "QC": {
            EngineProblem.QC c = new EngineProblem.QC();
            c.name = in.name();
            c.sense = in.oneOf("LGE");
            c.rhs = in.num();
            int nl = in.integer();
            for (int k = 0; k < nl; k++)
               c.lin.merge(in.index(n), in.num(), Double::sum);
            while (in.more()) {
               c.quadIdx.add(new int[] { in.index(n), in.index(n) });
               c.quadVal.add(in.num());
            }
            q.qcs.add(c);
            break;
         }
         case "SOS": {
            EngineProblem.SOS s2 = new EngineProblem.SOS();
            s2.name = in.name();
            s2.type = in.oneOf("12");
            ArrayList<double[]> m = new ArrayList<>();
            while (in.more())
               m.add(new double[] { in.index(n), in.num() });
            s2.idx = new int[m.size()];
            s2.wt = new double[m.size()];
            for (int k = 0; k < m.size(); k++) {
               s2.idx[k] = (int) m.get(k)[0];
               s2.wt[k] = m.get(k)[1];
            }
            q.soss.add(s2);
            break;
         }
         case "IND": {
            EngineProblem.Indicator i = new EngineProblem.Indicator();
            i.name = in.name();
            i.indvar = in.index(n);
            i.complemented = in.oneOf("01") == '0';
            i.dirs = in.oneOf("123") - '0';
            i.row.sense = in.oneOf("LGE");
            i.row.rhs = in.num();
            in.terms(i.row.coef, n);
            q.inds.add(i);
            break;
         }
         case "ABS": case "MAX": case "MIN": case "PWL": {
            EngineProblem.GC g = new EngineProblem.GC();
            g.kind = key.equals("ABS") ? 'A' : key.equals("MAX") ? 'M' : key.equals("MIN") ? 'm' : 'P';
            g.name = in.name();
            g.resvar = in.index(n);
            if (g.kind == 'M' || g.kind == 'm') {
               g.constant = in.num();
               ArrayList<Integer> v = new ArrayList<>();
               while (in.more())
                  v.add(in.index(n));
               g.vars = v.stream().mapToInt(Integer::intValue).toArray();
            } else
               g.vars = new int[] { in.index(n) };
            if (g.kind == 'P') {
               g.preslope = in.num();
               g.postslope = in.num();
               ArrayList<Double> xy = new ArrayList<>();
               while (in.more())
                  xy.add(in.num());
               if (xy.size() % 2 != 0)
                  throw new Bad();
               g.bpx = new double[xy.size() / 2];
               g.bpy = new double[xy.size() / 2];
               for (int k = 0; k < g.bpx.length; k++) {
                  g.bpx[k] = xy.get(2 * k);
                  g.bpy[k] = xy.get(2 * k + 1);
               }
            }
            in.end();
            q.gcs.add(g);
            break;
         }
         case "LAZY":
            q.lazy.add(readRow(in, n, false));
            break;
         case "CUT":
            q.userCuts.add(readRow(in, n, false));
            break;
         case "ORDER":
            orderLine(q, in);
            break;
         default:
            throw new Bad();
         }
      });
      if (st != 0)
         return st;
      EngineProblem p = pr.p;
      p.name = q.name;
      p.objsen = q.objsen;
      p.objoffset = q.objoffset;
      replace(p.cols, q.cols);
      replace(p.rows, q.rows);
      p.q.clear();
      p.q.putAll(q.q);
      replace(p.qcs, q.qcs);
      replace(p.soss, q.soss);
      replace(p.inds, q.inds);
      replace(p.gcs, q.gcs);
      replace(p.lazy, q.lazy);
      replace(p.userCuts, q.userCuts);
      replace(p.objs, q.objs);
      p.mipStarts.clear();
      p.priority = q.priority;
      p.direction = q.direction;
      pr.objName = objName[0];
      boolean mip = p.isMIP();
      pr.type = !p.qcs.isEmpty() ? (mip ? 11 : 10) : !p.q.isEmpty() ? (mip ? 7 : 5) : mip ? 1 : 0;
      pr.filters.clear();
      pr.protectedCols = new int[0];
      pr.fixedX = null;
      pr.ucstat = pr.urstat = null;
      pr.resized();
      return 0;
   }

   private static <T> void replace(ArrayList<T> to, ArrayList<T> from) {
      to.clear();
      to.addAll(from);
   }

   // ------------------------------------------------------------------ basis

   static int writeBasis(Cplex.Prob pr, String file) {
      int[] cstat = new int[pr.ncols()], rstat = new int[pr.nrows()];
      int st = Cplex.CPXgetbase(pr.env.id, pr.id, cstat, rstat);
      if (st != 0)
         return st;
      // CPLEX's CPXmbasewrite writes the basis in the MPS basis format (XU, XL, UL and LL lines).
      // This stub writes its own C and R lines, which only readBasis here can read back.
      return write(pr.env, file, "basis", o -> statusLines(o, "C ", cstat, "R ", rstat));
   }

   private static void statusLines(PrintWriter o, String c, int[] cstat, String r, int[] rstat) {
      for (int j = 0; j < cstat.length; j++)
         o.println(c + j + " " + cstat[j]);
      for (int i = 0; i < rstat.length; i++)
         o.println(r + i + " " + rstat[i]);
   }

   /** Column statuses default to 0 (at the lower bound), row statuses to 1 (basic). */
   private static int[][] noBasis(Cplex.Prob pr) {
      int[] rstat = new int[pr.nrows()];
      Arrays.fill(rstat, 1);
      return new int[][] { new int[pr.ncols()], rstat };
   }

   static int readBasis(Cplex.Prob pr, String file) {
      int[][] b = noBasis(pr);
      int st = read(pr.env, file, (key, in) -> {
         if (!key.equals("C") && !key.equals("R"))
            throw new Bad();
         int[] s = key.equals("C") ? b[0] : b[1];
         s[in.index(s.length)] = in.oneOf("0123") - '0';
         in.end();
      });
      return st != 0 ? st : Cplex.CPXcopybase(pr.env.id, pr.id, b[0], b[1]);
   }

   // ------------------------------------------------------------------ MIP starts and order

   static int writeMIPStarts(Cplex.Prob pr, String file, int begin, int end) {
      ArrayList<EngineProblem.MIPStart> l = pr.p.mipStarts;
      if (begin < 0 || end >= l.size() || begin > end + 1)
         return Cplex.fail(pr.env, Cplex.INDEX_RANGE, "(MIP starts " + begin + ".." + end + ")");
      // CPLEX writes MIP starts as an MST file, which is XML. This stub writes one MIPSTART line
      // per start instead.
      return write(pr.env, file, "MIP starts", o -> {
         for (int i = begin; i <= end; i++) {
            EngineProblem.MIPStart s = l.get(i);
            StringBuilder b = new StringBuilder("MIPSTART " + name(s.name) + " " + s.effort);
            for (int k = 0; k < s.idx.length; k++)
               b.append(' ').append(s.idx[k]).append(' ').append(s.val[k]);
            o.println(b);
         }
      });
   }

   static int readMIPStarts(Cplex.Prob pr, String file) {
      ArrayList<EngineProblem.MIPStart> l = new ArrayList<>();
      int n = pr.ncols();
      int st = read(pr.env, file, (key, in) -> {
         if (!key.equals("MIPSTART"))
            throw new Bad();
         EngineProblem.MIPStart s = new EngineProblem.MIPStart();
         s.name = in.name();
         s.effort = in.oneOf("012345") - '0';
         TreeMap<Integer, Double> m = new TreeMap<>();
         while (in.more())
            m.put(in.index(n), in.num());
         s.idx = m.keySet().stream().mapToInt(Integer::intValue).toArray();
         s.val = m.values().stream().mapToDouble(Double::doubleValue).toArray();
         l.add(s);
      });
      if (st == 0) {
         pr.p.mipStarts.clear();
         pr.p.mipStarts.addAll(l);
      }
      return st;
   }

   static int writeOrder(Cplex.Prob pr, String file) {
      int st = Cplex.CPXgetorder(pr.env.id, pr.id, new int[1], null, null, null, pr.ncols(), new int[1]);
      if (st == Cplex.NO_ORDER)
         return st;
      return write(pr.env, file, "order", o -> orderLines(pr.p, o));
   }

   static int readOrder(Cplex.Prob pr, String file) {
      EngineProblem q = new EngineProblem();
      for (int j = 0; j < pr.ncols(); j++)
         q.cols.add(null);
      int st = read(pr.env, file, (key, in) -> {
         if (!key.equals("ORDER"))
            throw new Bad();
         orderLine(q, in);
      });
      if (st != 0)
         return st;
      ArrayList<int[]> l = new ArrayList<>();
      if (q.priority != null)
         for (int j = 0; j < q.priority.length; j++)
            if (q.priority[j] != 0 || q.direction[j] != 0)
               l.add(new int[] { j, q.priority[j], q.direction[j] });
      int[] idx = new int[l.size()], pri = new int[l.size()], dir = new int[l.size()];
      for (int k = 0; k < l.size(); k++) {
         idx[k] = l.get(k)[0];
         pri[k] = l.get(k)[1];
         dir[k] = l.get(k)[2];
      }
      return Cplex.CPXcopyorder(pr.env.id, pr.id, l.size(), idx, pri, dir);
   }

   // ------------------------------------------------------------------ solutions and starts

   /** Solution soln (-1: the incumbent) or, with soln -2, every pool solution. */
   static int writeSolutions(Cplex.Prob pr, String file, int soln) {
      long env = pr.env.id, lp = pr.id;
      int n = pr.ncols(), m = pr.nrows();
      int first = soln == -2 ? 0 : soln;
      int last = soln == -2 ? Cplex.CPXgetsolnpoolnumsolns(env, lp) - 1 : soln;
      ArrayList<String> lines = new ArrayList<>();
      for (int s = first; s <= last; s++) {
         double[] obj = new double[1], x = new double[n], slack = new double[m];
         int st = Cplex.CPXgetsolnpoolobjval(env, lp, s, obj);
         if (st == 0)
            st = Cplex.CPXgetsolnpoolx(env, lp, s, x, 0, n - 1);
         if (st == 0)
            st = Cplex.CPXgetsolnpoolslack(env, lp, s, slack, 0, m - 1);
         if (st != 0)
            return st;
         lines.add("SOLUTION " + s + " " + obj[0]);
         values(lines, "X ", x);
         values(lines, "SLACK ", slack);
         EngineSolver.Result r = pr.sol.r;
         if (s == -1 && !pr.sol.mipType && r.pi != null && r.dj != null) {
            values(lines, "PI ", r.pi);
            values(lines, "DJ ", r.dj);
            if (r.cstat != null && r.rstat != null)
               for (int j = 0; j < n + m; j++)
                  lines.add(j < n ? "CSTAT " + j + " " + r.cstat[j]
                            : "RSTAT " + (j - n) + " " + r.rstat[j - n]);
         }
      }
      // CPLEX's solution-pool writers produce XML solution files. This stub writes the SOLUTION,
      // X, SLACK, PI, DJ, CSTAT and RSTAT lines described above instead.
      return write(pr.env, file, "solutions", o -> lines.forEach(o::println));
   }

   private static void values(ArrayList<String> lines, String key, double[] v) {
      for (int i = 0; i < v.length; i++)
         lines.add(key + i + " " + v[i]);
   }

   static int readStartInfo(Cplex.Prob pr, String file) {
      int n = pr.ncols(), m = pr.nrows();
      // x, slack, pi, dj, then the basis; an entry stays null until a line of its kind is read
      Object[] v = new Object[6];
      int[][] b = noBasis(pr);
      int[] solutions = { 0 };
      int st = read(pr.env, file, (key, in) -> {
         if (key.equals("SOLUTION")) {
            solutions[0]++;
            return;
         }
         if (solutions[0] == 0)
            throw new Bad();
         if (solutions[0] > 1)
            return;
         int kind = Arrays.asList("X", "SLACK", "PI", "DJ", "CSTAT", "RSTAT").indexOf(key);
         if (kind < 0)
            throw new Bad();
         int len = kind == 0 || kind == 3 || kind == 4 ? n : m;
         int i = in.index(len);
         if (kind >= 4) {
            b[kind - 4][i] = in.oneOf("0123") - '0';
            v[kind] = b[kind - 4];
         } else {
            if (v[kind] == null)
               v[kind] = new double[len];
            ((double[]) v[kind])[i] = in.num();
         }
         in.end();
      });
      if (st != 0)
         return st;
      boolean basis = v[4] != null && v[5] != null;
      return Cplex.CPXcopystart(pr.env.id, pr.id, basis ? b[0] : null, basis ? b[1] : null,
                                (double[]) v[0], (double[]) v[1], (double[]) v[3],
                                (double[]) v[2]);
   }
}
