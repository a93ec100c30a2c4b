/*
 * Tests Profile, which reads and writes named values grouped in sections of an ini file through
 * the native library. Each test starts from a new Profile on a file in a fresh temporary folder,
 * so the file exists only once a setter has written it.
 */
package com.ibm.eeq.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfileTest
{
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    private Profile m_profile;

    @BeforeClass
    public static void loadLibrary()
    {
        assertTrue(LibraryLoader.loadLibrary());
    }

    @Before
    public void makeProfile()
    {
        m_profile = new Profile(new File(m_temp.getRoot(), "test.ini").getPath());
    }

    @Test
    public void setStringIsReadBack()
    {
        assertTrue(m_profile.setString("settings", "name", "first value"));
        // Setting an existing key again replaces its value rather than adding a second entry.
        assertTrue(m_profile.setString("settings", "name", "second value"));
        assertEquals("second value", m_profile.getString("settings", "name"));
        // A missing key gives null from the two-argument getString. The three-argument form
        // returns its default even when the whole section is absent.
        assertNull(m_profile.getString("settings", "missing"));
        assertEquals("dflt", m_profile.getString("other", "name", "dflt"));
    }

    @Test
    public void getIntAndGetBooleanApplyTheirRules()
    {
        m_profile.setInt("settings", "count", 42);
        m_profile.setString("settings", "suffixed", "5x");
        assertEquals(42, m_profile.getInt("settings", "count", 7));
        // A number followed by a letter, such as 5x, is rejected as a whole and yields the default
        // 7 rather than 5.
        assertEquals(7, m_profile.getInt("settings", "suffixed", 7));
        assertEquals(7, m_profile.getInt("settings", "missing", 7));

        m_profile.setString("settings", "yes", "Yes");
        m_profile.setString("settings", "one", "1");
        m_profile.setString("settings", "no", "no");
        m_profile.setString("settings", "empty", "");
        // Yes and 1 read as true and no reads as false. An empty value and a missing key both fall
        // back to the default passed in.
        assertTrue(m_profile.getBoolean("settings", "yes", false));
        assertTrue(m_profile.getBoolean("settings", "one", false));
        assertFalse(m_profile.getBoolean("settings", "no", true));
        assertTrue(m_profile.getBoolean("settings", "empty", true));
        assertTrue(m_profile.getBoolean("settings", "missing", true));
    }

    @Test
    public void listsSectionsAndKeys()
    {
        m_profile.setString("first", "a", "1");
        m_profile.setString("first", "b", "2");
        m_profile.setString("second", "c", "3");
        // Sections and keys come back in the order they were written. An unknown section gives an
        // empty array, not null.
        assertArrayEquals(new String[] {"first", "second"}, m_profile.getSections());
        assertArrayEquals(new String[] {"a", "b"}, m_profile.getKeys("first"));
        assertArrayEquals(new String[0], m_profile.getKeys("third"));
    }

    @Test
    public void aMissingFileHasNoSectionsOrKeys()
    {
        // With no file on disk, both lists are empty arrays rather than null.
        assertArrayEquals(new String[0], m_profile.getSections());
        assertArrayEquals(new String[0], m_profile.getKeys("settings"));
    }
}
