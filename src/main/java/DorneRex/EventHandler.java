/*
 * Declares, on top of ResponseListener, one callback for each kind of parsed response event, from
 * a response's start, through its headers, status, diagnostic messages, properties, definitions
 * and data blocks, to its end. Each callback receives that event's values as plain strings,
 * numbers and arrays.
 */
package DorneRex;

/**
 * Receives parsed response events.
 *
 */
public interface EventHandler
extends ResponseListener
{
	void onStart(String name, String value, String[] names, String[] values);

	void onHeaders(String[] names, String[] values);

	void onStatus(int code, String message);

	void onMessage(String name, int code, String message);

	void onWarning(int code, String message);

	void onCode(int code);

	void onError(int code, String message);

	void onProperty(String name, String value);

	void onFlags(String name, boolean[] flags);

	void onDefinition(String name, String type, String value, String label, String description, boolean enabled);

	void onNotice(String name, int code, String message);

	void onReply(int code, String name, String value);

	void onEnd(int code);

	void onData(int id, long offset, int length, byte[] data);
}
