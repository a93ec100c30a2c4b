package com.ibm.eeq.util;

/**
 * Thin wrapper over native profile file access. Every read and write goes to the named file, and
 * nothing is cached in this object.
 */
public class Profile
{
	private String m_filename;

	/**
	 * Constructs a new Profile object for given file.
	 * 
	 * @param filename
	 *            name of a profile file, or null
	 */
	public Profile(String filename)
	{
		m_filename = filename;
	}

	/**
	 * Low level read profile string method. Must not be used directly.
	 * 
	 * @param filename
	 * @param section
	 * @param key
	 * @returns profile string or null if filename, section, or key are not found
	 */
	private static native String readProfileString(String filename, String section, String key);

	/**
	 * Reads specified string from a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @param defaultVal
	 *            that is returned if filename, section, or key are not found, default value
	 * @returns profile string
	 */
	public String getString(String section, String key, String defaultVal)
	{
		String value = readProfileString(m_filename, section, key);
		
		if( value == null )
		{
			value = defaultVal;
		}
		
		return value;
	}
	
	/**
	 * Reads specified string from a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @returns profile string or null if filename, section, or key are not found
	 */
	public String getString(String section, String key)
	{
		return getString(section, key, null);
	}
	

	/**
	 * Reads specified int value from a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @param defaultVal
	 *            is returned if filename, section, or key are not found, or Integer.parseInt fails
	 * @returns integer value or default value
	 */
	public int getInt(String section, String key, int defaultVal)
	{
		int value = defaultVal;
		// The default is passed in its string form, so a missing key parses back to defaultVal.
		String valueString = getString(section, key, String.valueOf(defaultVal));
		
		if( valueString != null )
		{
			try
			{
				// Integer.parseInt does not trim, so " 5", "5x" or a value beyond int range keeps
				// defaultVal.
				value = Integer.parseInt(valueString);
			}
			catch( NumberFormatException e )
			{
				// ignore system error
				// value already holds default value
			}
		}
		
		return value;
	}
	
	/**
	 * Reads specified boolean value from a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @param defaultVal
	 *            is returned if filename, section, or key are not found
	 * @returns boolean value or default value
	 */
	public boolean getBoolean(String section, String key, boolean defaultVal)
	{
		boolean value = defaultVal;
		// A missing key yields "true" or "false" from the default, which the switch maps back to
		// the same value.
		String valueString = getString(section, key, String.valueOf(defaultVal));
		
		// An empty stored value returns defaultVal rather than false.
		if( valueString != null && valueString.length() != 0 )
		{
			// Only the first character counts, case-insensitively: "yes", "True" and "1" are true;
			// "no", "0", "false" and anything else are false.
			switch( valueString.toUpperCase().charAt(0) )
			{
				case '1':
				case 'Y':
				case 'T':
					value = true;
					break;
					
				default:
					value = false;
					break;
			}
		}
		
		return value;
	}

	private static native boolean writeProfileString(String filename, String section, String key, String value);
	
	/**
	 * Writes specified string into a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @param value
	 *            string
	 * @returns true if successful; false otherwise
	 */
	public boolean setString(String section, String key, String value)
	{
		return writeProfileString(m_filename, section, key, value);
	}
	
	/**
	 * Writes specified int value into a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @param value
	 *            integer
	 * @returns true if successful; false otherwise
	 */
	public boolean setInt(String section, String key, int value)
	{
		return setString(section, key, String.valueOf(value));
	}
	
	/**
	 * Writes specified boolean value into a given profile file
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @param key
	 *            name, for example, "Option"
	 * @param value
	 *            true or false
	 * @returns true if successful; false otherwise
	 */
	public boolean setBoolean(String section, String key, boolean value)
	{
		// Stored as "true" or "false", which getBoolean reads back by its first letter.
		return setString(section, key, String.valueOf(value));
	}
	
	/**
	 * Obtains all section names in the given profile
	 * 
	 * @return array of section names or empty array if any of the parameters are not found
	 */
	public String[] getSections()
	{
		String[] sections = readProfileSections(m_filename);
		// A null from the native call becomes an empty array, so callers can iterate without a
		// null check.
		if( sections == null )
		{
			sections = new String[0];
		}
		return sections;
	}

	private static native String[] readProfileSections(String filename);
	
	
	/**
	 * Obtains all keys in the given profile section
	 * 
	 * @param section
	 *            name, for example, "Settings"
	 * @return array of key names or empty array if any of the parameters are not found
	 */
	public String[] getKeys(String section)
	{
		String[] keys = readProfileKeys(m_filename, section);
		if( keys == null )
		{
			keys = new String[0];
		}
		return keys;
	}

	private static native String[] readProfileKeys(String filename, String section);
}
