/*
 * Buffer of two strings, both starting empty.
 */
package DorneRex;

public class TwoPartBuffer extends AbstractBuffer {
	private String first = "";
	private String second = "";

	public void setFirst(String value)
	{
		first = value;
	}
	
	public void setSecond(String value)
	{
		second = value;
	}

	public void clear() {
		first = "";
		second = "";
	}

	public boolean isEmpty() {
		// Empty only when ByteFormatter.isEmpty holds for both parts.
		return ByteFormatter.isEmpty(first) && ByteFormatter.isEmpty(second);
	}
}
