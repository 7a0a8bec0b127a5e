/*
 * Server-side handlers for remote administration calls. authorizeRemoteCall checks a DES-encrypted
 * challenge against the admin key and, if it passes, returns the server's handle rows encrypted
 * with the same key. dispatchRemoteCall reads one serialized argument from the stream for each
 * command id. It then either reports the differences between the ids the client knows and the
 * server's current ids, or forwards a registration, statement start or removal to
 * AdminState.logHandler. Both methods read AdminState, which must already hold the server, and for
 * authorization the key, when a call arrives.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.security.DES;
import com.valsalia.security.DesKey;
import com.valsalia.sql.common.ConnectionEntry;
import com.valsalia.sql.common.NamedElement;
import com.valsalia.sql.common.ProtocolUtil;
import com.valsalia.sql.common.SessionBase;
import com.valsalia.sql.server.ServerHandlePool;

import java.sql.SQLException;

/**
 *A class provides the remote control on server.
 */
public class RemoteControl {
  //对远程管理客户端验证帐号(与服务器端密码一致)
  public static byte[] authorizeRemoteCall(int comId, ExpandableByteStream ebs) throws SQLException {
    // This is the client's challenge; only an 8-byte value is checked, and null or any other
    // length fails authorization.
    byte[] code = (byte[])ProtocolUtil.readValueFrom(ebs);
    byte[] key = AdminState.key;
    // The substitute key only lets the DES object be built; the check below still requires
    // AdminState.key to be set, so without it every call is refused.
    if (key == null)
      key = Constants.HXTT_TAG_BYTES;
    DES des = new DES(new DesKey(key, 0, key.length, false));
    boolean result = false;
    if (code != null && code.length == 8 && AdminState.key != null) {
      // The decrypted block holds two 4-byte ints, and it passes when the first minus 19720829
      // equals the second, e.g. a first int of 19720839 and a second of 10.
      byte[] chal = des.decrypt(code, 0, code.length);
      result = ByteUtil.readInt(chal, 0, 4) - 19720829 == ByteUtil.readInt(chal, 4,
          4);
    }

    // The reply is serialized and then encrypted with the same key that checked the challenge.
    if (result) {
      Object[][] rows = AdminState.server.getHandleRows();
      ExpandableByteStream ebs2 = new ExpandableByteStream();
      ProtocolUtil.serialize(ebs2, rows);
      byte[] returned = ebs2.toByteArray();
      return des.encrypt(returned, 0, returned.length);
    } else
      throw SQLState.SQLException("No right to use remote control", 270338);
  }

  /**
   * Each case reads its own argument from ebs. Cases that break fall through to returning ret,
   * which stays null, so the caller gets null when a command has nothing to report.
   */
  public static Object dispatchRemoteCall(int comId, ExpandableByteStream ebs) throws SQLException {
    Object ret = null;
    switch (comId) {
                        // The client sends the connection ids it already shows, and the reply is
                        // {ids the server no longer has, saved handles for ids the client lacks},
                        // or null when both sides match. For client {1,2,3} and server {2,3,4},
                        // the reply is {[1], [handle of 4]}.
                        case 268435458: { //刷新，返回所有 Connection .
                            int[] status = (int[]) ProtocolUtil.readValueFrom(ebs);
                            IntList no_list = null;
                            int[] list = AdminState.server.getHandleIds();
                            for (int i = 0; i < status.length; i++) {
                                if (ArrayUtil.indexOf(list, status[i]) < 0) {
                                    if (no_list == null) no_list = new IntList(10);
                                    no_list.add(status[i]);
                                }
                            }
                            ObjectList rows = null;
                            for (int i = 0; i < list.length; i++) {
                                if (ArrayUtil.indexOf(status, list[i]) < 0) {//多出的
                                    if (rows == null) rows = new ObjectList(10);
                                    ConnectionEntry con = AdminState.server.findById(list[i]);
                                    // A new id whose lookup yields null adds nothing, so the
                                    // second array can be empty rather than null.
                                    if (con != null)
                                        rows.add((Object) ServerHandlePool.saveHandle(con));
                                }
                            }
                            if (no_list == null && rows == null) return null;
                            return new Object[]{
                                no_list == null ? null : no_list.toArray(),
                                rows == null ? null : rows.toArray()
                            };
                        }
                        // The argument is int[][]: [0][0] is the connection id and [1] holds the
                        // statement ids the client has. The reply pairs the lost ids with entries
                        // {int[]{connection status, statement status, timeout}, scheme} for each
                        // statement the client lacks.
                        case 268435459: { //刷新， 返回所有 Statement .
                            Object data = ProtocolUtil.readValueFrom(ebs);
                            int id = ((int[][]) data)[0][0];
                            ConnectionEntry con = AdminState.server.
                                findById(id);
                            if (con != null) {
                                int[] status = ( (int[][]) data)[1];
                                int[] list = con.getStatementIds();
                                IntList lost_list = null;
                                for (int i = 0; i < status.length; i++) {
                                    if (ArrayUtil.indexOf(list, status[i]) < 0) {
                                        if (lost_list == null)
                                            lost_list = new IntList(10);
                                        lost_list.add(status[i]);
                                    }
                                }
                                ObjectList statements = null;
                                for (int i = 0; i < list.length; i++) {
                                    if (ArrayUtil.indexOf(status, list[i]) < 0) {//多出的
                                        if (statements == null)
                                            statements = new ObjectList(10);
                                        SessionBase stmt = con.findStatement(list[i]);
                                        if (stmt != null) {
                                            statements.add((Object) new Object[] {
                                                new int[] {
                                                con.getStatus(),
                                                stmt.getStatus(),
                                                stmt.getTimeout()
                                            }, stmt.getScheme()});
                                        }
                                    }
                                }
                                if (lost_list == null && statements == null)
                                    break;
                                return new Object[] {
                                    lost_list == null ? null : lost_list.toArray(),
                                    statements == null ? null : statements.toArray()
                                };
                            } else {
                                // An unknown connection id yields null, the same as when there is
                                // no difference.
                                break;
                            }
                        }

            // Looks up the connection for the given URL and registers it with the log handler;
            // nothing is returned.
            case 268435473: { //成功刷新,追加一个 Connection
        String url = (String) ProtocolUtil.readValueFrom(ebs);
        NamedElement con = AdminState.server.getConnectionByUrl(url);
        AdminState.logHandler.register(con);
        break;
      }

                        case 268435474: { //启用一个SQL - Statement
              // The argument is a two-element array: a lookup key for the log handler and the SQL
              // text to start on the entry it finds.
              Object[] statusAndSQL = (Object[]) ProtocolUtil.readValueFrom(ebs);
              String status = (String) statusAndSQL[0];
                Object stmt = AdminState.logHandler.lookup(status);
                AdminState.logHandler.startStatement(stmt, (String) statusAndSQL[1]);
                break;
           }

        // Looks up an entry by its key and unregisters it from the log handler.
        case 268435475: { //删除 log 中的 Connection
            String st = (String) ProtocolUtil.readValueFrom(ebs);
            Object stmt = AdminState.logHandler.lookup(st);
            AdminState.logHandler.unregister(stmt);
            break;
        }

      default:
        return SQLState.SQLException(
            "Inner Error for call function " + comId,
            393216);
    }
    return ret;
  }
}
