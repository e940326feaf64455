package unnamed;

// Where a parser stands in its input, for DecodeException's message.
public interface Position {
	String getPosition();
}
