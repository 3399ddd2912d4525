package app.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RegionFlagTest {
    @Test
    public void twoLettersGiveTheFlagAnythingElseNull() {
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", RegionFlag.INSTANCE.toFlagEmoji("us"));
        assertNull(RegionFlag.INSTANCE.toFlagEmoji("u1"));
        assertNull(RegionFlag.INSTANCE.toFlagEmoji("usa"));
    }
}
