/*
 * Checks that the certified-addresses web screen loads its page with the intent's user id and
 * project type, reusing page from the add-address test.
 */
package com.talvifen.owner.ui.me;

import com.talvifen.AppTest;

import org.junit.Test;

import static com.talvifen.owner.ui.me.AddAuthRoadAccessActivityH5Test.page;
import static org.junit.Assert.assertEquals;

public class AuthRoadAccessActivityH5Test extends AppTest {
    @Test
    public void opensTheCertifiedAddressesPage() {
        // Unlike the add-address page, no source parameter is appended.
        assertEquals("http://owner.example/qpi/page/portal/ownerWeixin/center/auth/address.html?userId=u1&projectType=1",
                page(AuthRoadAccessActivityH5.class));
    }
}
