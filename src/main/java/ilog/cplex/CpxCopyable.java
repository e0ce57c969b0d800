package ilog.cplex;

import ilog.concert.IloCopyable;

/**
 * Marks the library's own objects that the copy manager can copy.
 */
interface CpxCopyable extends IloCopyable {
}
