/*
 * Checks X's static helpers with fixed inputs, each with a known answer: MD5 hex, ID-card
 * validity, a formatted duration, and two pattern matches.
 */
package com.renbetor.apps.xlibrary.misc;

import com.talvifen.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XTest extends AppTest {
    /** md5 as hex (MMConvert), ID-card check (province table in XSparseArray), durations, phone and file-URL patterns. */
    @Test
    public void helpers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", X.EncryptHelper.md5("abc"));
        assertTrue(X.IDCard.checkCardId("11010519491231002X"));
        // Only the leading two digits differ from the valid number above, so the failure comes
        // from that prefix.
        assertFalse(X.IDCard.checkCardId("99010519491231002X"));
        // 10:00:00 to 11:02:03 is 1 h 2 min 3 s. The start uses a "T" separator and the end a
        // space, and both parse.
        assertEquals("01:02:03", X.DateTimeHelper.getStrDuration("2020-01-01T10:00:00", "2020-01-01 11:02:03"));
        assertTrue(X.XRegx.regPhone("13812345678"));
        assertTrue(X.XRegx.isFileUrl("http://shop.example/a.pdf"));
    }
}
