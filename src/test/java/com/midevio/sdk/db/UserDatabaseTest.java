/*
 * Checks UserDatabase's recency order: getLastUser is null on an empty database and returns the
 * latest save. Deleting and saving an earlier user again moves it back on top, with the new
 * password.
 */
package com.midevio.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    @Test
    public void lastLoginIsOnTop() {
        UserDatabase db = UserDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertNull(db.getLastUser());
        db.save("alice", "pw1");
        // bob is saved after alice, so he is the last user.
        db.save("bob", "pw2");
        assertEquals("bob", db.getLastUser().username);

        // a login as alice again, the way LoginActivity stores it: delete + save
        assertTrue(db.contains("alice"));
        db.delete("alice");
        db.save("alice", "pw3");
        assertEquals("alice", db.getLastUser().username);
        assertEquals("pw3", db.getLastUser().password);
    }
}
