/*
 * Defines the event codes passed up a pool hierarchy and the single callback that receives them.
 * The handlers in Connection and ConnectionPool switch only on the positive codes and still
 * forward any other value to their parent.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface EventListener {

    // each event has a negative counterpart of the same magnitude

    public static final int POSITIVE_999 = 999;
    public static final int NEGATIVE_999 = -POSITIVE_999;

    public static final int EVENT_RESET_TIME = 100;
    public static final int NEGATIVE_100 = -EVENT_RESET_TIME;

    public static final int EVENT_CLEAR_CHILDREN = 101;
    public static final int NEGATIVE_101 = -EVENT_CLEAR_CHILDREN;

    public static final int POSITIVE_102 = 102;
    public static final int NEGATIVE_102 = -POSITIVE_102;

    public static final int POSITIVE_103 = 103;
    public static final int NEGATIVE_103 = -POSITIVE_103;

    public static final int POSITIVE_104 = 104;
    public static final int NEGATIVE_104 = -POSITIVE_104;

    /**
     * Codes 200 and 201 are the membership events. Connection answers them by restamping its times
     * or clearing its channel list, and ConnectionPool by adding or removing the member.
     */
    public static final int EVENT_ADD_CHILD = 200;
    public static final int NEGATIVE_200 = -EVENT_ADD_CHILD;

    public static final int EVENT_REMOVE_CHILD = 201;
    public static final int NEGATIVE_201 = -EVENT_REMOVE_CHILD;

    public static final int POSITIVE_202 = 202;
    public static final int NEGATIVE_202 = -POSITIVE_202;

    public static final int POSITIVE_203 = 203;
    public static final int NEGATIVE_203 = -POSITIVE_203;

    /**
     * Codes 300 and 301 add or remove pm in a Connection's child list.
     */
    public static final int EVENT_ADD_ITEM = 300;

    public static final int NEGATIVE_300 = -EVENT_ADD_ITEM;

    public static final int EVENT_REMOVE_ITEM = 301;
    public static final int NEGATIVE_301 = -EVENT_REMOVE_ITEM;

    public void handleEvent(int event, PoolMember pm) throws SQLException;



}
