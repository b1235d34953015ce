/*
 * Holds the chat player table name as a shared static value.
 */
package live.alice.red.utils;

public class QTableName {
	public static String CHAT_PLAYER_TABLE_NAME = "table_chat_player";
}
