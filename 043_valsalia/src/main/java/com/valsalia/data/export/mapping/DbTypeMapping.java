/*
 * Builds the type mapping from Paradox to DB2 as a lazily created singleton. The constructor makes
 * 23 addMapping calls. Each call pairs one DbTypeKeys constant with an ordered array of one to
 * four DbColumnTypes candidates. Calls go to the parent class, so the mapping is complete once the
 * constructor returns.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.model.types.DbColumnTypes;
import com.valsalia.data.export.model.types.DbTypeDescriptor;
import com.valsalia.data.export.model.types.DbTypeKeys;

/**
 * Paradox到DB2的类型映射
 */
public class DbTypeMapping extends DbTypeMappingBase {

  /**
   * Stays null until the first getInstance call.
   */
  private static DbTypeMappingBase instance = null;

  /**
   * Runs once for each instance created; getInstance normally keeps just one.
   */
  private DbTypeMapping() {

    // Same four candidates, in the same order, as the s key below.
    addMapping(DbTypeKeys.r,
        new DbTypeDescriptor[] {
            DbColumnTypes.ap, DbColumnTypes.av, DbColumnTypes.ar, DbColumnTypes.ao });

    addMapping(DbTypeKeys.F,
        new DbTypeDescriptor[] {DbColumnTypes.at });

    addMapping(DbTypeKeys.y,
        new DbTypeDescriptor[] {DbColumnTypes.ao });

    addMapping(DbTypeKeys.z,
        new DbTypeDescriptor[] {
            DbColumnTypes.at, DbColumnTypes.aj });

    addMapping(DbTypeKeys.t,
        new DbTypeDescriptor[] {
            DbColumnTypes.aj, DbColumnTypes.ai });

    addMapping(DbTypeKeys.A,
        new DbTypeDescriptor[] {DbColumnTypes.aq });

    addMapping(DbTypeKeys.w,
        new DbTypeDescriptor[] {DbColumnTypes.am });

    addMapping(DbTypeKeys.u,
        new DbTypeDescriptor[] {DbColumnTypes.al });

    // Same two candidates as the C key that follows.
    addMapping(DbTypeKeys.N,
        new DbTypeDescriptor[] {
            DbColumnTypes.aF, DbColumnTypes.as });

    addMapping(DbTypeKeys.C,
        new DbTypeDescriptor[] {
            DbColumnTypes.aF, DbColumnTypes.as });

    // Three candidates, ending with al, which is also the sole candidate for u and M.
    addMapping(DbTypeKeys.K,
        new DbTypeDescriptor[] {
            DbColumnTypes.ax, DbColumnTypes.ak, DbColumnTypes.al });

    addMapping(DbTypeKeys.x,
        new DbTypeDescriptor[] {DbColumnTypes.ao });

    // The r list without its first element.
    addMapping(DbTypeKeys.E,
        new DbTypeDescriptor[] {
            DbColumnTypes.av, DbColumnTypes.ar, DbColumnTypes.ao });

    addMapping(DbTypeKeys.I,
        new DbTypeDescriptor[] {
            DbColumnTypes.aA, DbColumnTypes.aB });

    addMapping(DbTypeKeys.M,
        new DbTypeDescriptor[] {DbColumnTypes.al });

    // Reuses al and aF, which also appear on their own or in other lists.
    addMapping(DbTypeKeys.v,
        new DbTypeDescriptor[] {
            DbColumnTypes.al, DbColumnTypes.aF });

    // Same three candidates as the D key.
    addMapping(DbTypeKeys.J,
        new DbTypeDescriptor[] {
            DbColumnTypes.ap, DbColumnTypes.av, DbColumnTypes.ar });

    addMapping(DbTypeKeys.s,

        new DbTypeDescriptor[] {
            DbColumnTypes.ap, DbColumnTypes.av, DbColumnTypes.ar, DbColumnTypes.ao });

    addMapping(DbTypeKeys.G,
        new DbTypeDescriptor[] {
            DbColumnTypes.at, DbColumnTypes.ax, DbColumnTypes.ak });

    addMapping(DbTypeKeys.H,
        new DbTypeDescriptor[] {DbColumnTypes.au });

    addMapping(DbTypeKeys.L,
        new DbTypeDescriptor[] {DbColumnTypes.ay });

    addMapping(DbTypeKeys.D,
        new DbTypeDescriptor[] {
            DbColumnTypes.ap, DbColumnTypes.av, DbColumnTypes.ar });

    // Both of its last two candidates are also the whole list for I.
    addMapping(DbTypeKeys.B,
        new DbTypeDescriptor[] {
            DbColumnTypes.aC, DbColumnTypes.aD, DbColumnTypes.aA, DbColumnTypes.aB });

  }

  /**
   * Protected, so ConverterFactory in the same package can call it; the first call builds the
   * mapping and later calls return that same object.
   */
  protected static DbTypeMappingBase getInstance() {
    if (instance == null) {
      instance = new DbTypeMapping();
    }
    return instance;
  }
}
