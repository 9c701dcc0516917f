/*
 * Holds only public static final int and String constants in named groups, with no methods or
 * state. Many groups reuse the same small integers: the value 1 matches CODE1, DISCUSSION_TYPE,
 * PING_TYPE, FILE_TYPE, WINDOW_MAXIMIZED_TYPE and ROOM_CHAT_TYPE alike. So a value identifies
 * something only when compared against its own group.
 */
package dortavia.util;

public class DefinitionUtilities {

    /**
     * The numbering skips 5, so CODE4 is followed directly by CODE6, and no constant in this group
     * equals 5.
     */
    public static final int CODE1 = 1;
    public static final int CODE2 = 2;
    public static final int CODE3 = 3;
    public static final int CODE4 = 4;
    public static final int CODE6 = 6;

    /**
     * This group starts at 2 and runs without gaps up to HISTORY at 15, so no constant here equals
     * 1.
     */
    public static final int PRESENCE = 2;
    public static final int IDENTITY = 3;
    public static final int TABCHANGE = 4;
    public static final int COMPONENT = 5;
    public static final int CHATPANEL = 6;
    public static final int BROWSERPANEL = 7;
    public static final int SHAREPANEL = 8;
    public static final int PAINTPANEL = 9;
    public static final int SHERECOMPILER = 10;
    public static final int SAMPLE = 11;
    public static final int FILESEND = 12;
    public static final int SUBARUAVATAR = 13;
    public static final int MEDIAPLAYER = 14;
    public static final int HISTORY = 15;


    public static final int DISCUSSION_TYPE = 1;
    public static final int PRESENTATION_TYPE = 2;
    public static final int APPOINT_TYPE = 3;

    public static final int PING_TYPE = 1;
    public static final int PONG_TYPE = 2;
    public static final int PONG_DISCUSSION_TYPE = 3;
    public static final int PONG_P_OBSERVER_TYPE = 4;
    public static final int PONG_P_PRESENTER_TYPE = 5;
    public static final int PONG_P_CHAIR_TYPE = 6;
    public static final int LOG_ON_TYPE = 7;
    public static final int LOG_OUT_TYPE = 8;
    public static final int INSTANT_M_TYPE = 9;
    public static final int LOG_ON_RETURN_TYPE = 10;
    public static final int HISTORY_REQUEST_TYPE = 11;

    public static final int FILE_TYPE = 1;
    public static final int FILE_REQUEST = 2;
    public static final int FILE_RESPONSE = 3;

    public static final int WINDOW_MAXIMIZED_TYPE = 1;
    public static final int WINDOW_RESIZE_TYPE = 2;
    public static final int TABINDEX_TYPE = 3;

    /**
     * 99 sits well outside the small ranges used by the other groups, while ROOM_CHAT_TYPE shares
     * the value 1 with the first member of most other groups.
     */
    public static final int COMMUNITY_CHAT_TYPE = 99;
    public static final int ROOM_CHAT_TYPE = 1;

    /**
     * These values are one to three characters long, and MESSAGE_BODY_1 to MESSAGE_BODY_3 are the
     * strings "1" to "3", which never compare equal to the int constants with the same digits.
     */
    public static final String MODE_ID = "m";
    public static final String CODING_ID = "c";
    public static final String DATA_STATE = "ds";
    public static final String APPLICATION_ID = "a";
    public static final String OBJECT_ID = "o";
    public static final String SOURCE = "s";
    public static final String SOURCE_ID = "sid";
    public static final String DEST = "d";
    public static final String DEST_ID = "did";
    public static final String MESSAGE_BODY_1 = "1";
    public static final String MESSAGE_BODY_2 = "2";
    public static final String MESSAGE_BODY_3 = "3";
    public static final String MESSAGE_FILE = "f";

    public static final String DESCRIPTION = "DORTAVIA_DEMO_LAB_EXAMPLE_ORG";
    public static final String PIPE_NAME = "Dortavia";
    public static final String ALLPEERS = "all";

    public static final int TIME_TO_WAIT = 1000;

    /**
     * Modes 1 and 2, peer roles 3 to 6 and message kinds 7 and 8 form one unbroken run from 1 to
     * 8. Unlike the groups above, each value across these three groups maps to a single constant.
     */
    public static final int DISCUSSION_MODE = 1;
    public static final int PRESENTATION_MODE = 2;

    public static final int CHAIR_PEER = 3;
    public static final int OBSERVER_PEER = 4;
    public static final int PRESENTER_PEER = 5;
    public static final int DISCUSSION_PEER = 6;

    public static final int LIVE_MESSAGE = 7;
    public static final int HISTORY_MESSAGE = 8;

}
