/*
 * Checks two Toolbox helpers with small fixed inputs. The first is a round trip of a list through
 * serialized bytes, including what happens when the bytes are read as the wrong type or when the
 * object cannot be serialized. The second fills ${key} placeholders from a Properties object.
 */
package seeme.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The serialized copies that undo keeps and the <code>${key}</code> expansion of the print footer.
 */
public class ToolboxTest {

	@Test
	public void copiesThroughBytesAndRejectsWhatCannotBeCopied() throws IOException {
		List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		byte[] bytes = Toolbox.getBytes(list);
		// The copy is compared with equals, so only the elements and their order must survive the
		// round trip.
		assertEquals(list, Toolbox.getObject(bytes, List.class));
		// Reading the bytes back as a type they do not hold is expected to throw IOException.
		assertThrows(IOException.class, () -> Toolbox.getObject(bytes, String.class));
		// A plain Object is not serializable, and getBytes is expected to answer null for it
		// instead of throwing.
		assertNull(Toolbox.getBytes(new Object()));
	}

	@Test
	public void replacesKnownKeysAndKeepsUnknownOnes() {
		Properties properties = new Properties();
		// The value contains a dollar sign followed by a digit, and it must appear literally in
		// the result. The unknown key print.x and the {0, date} pattern pass through unchanged.
		properties.setProperty("print.name", "a$1.som");
		assertEquals("a$1.som - ${print.x} - {0, date}",
				Toolbox.replaceProperties("${print.name} - ${print.x} - {0, date}", properties));
	}
}
