package com.fenrilix.data;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the key into the table of versioned items.
 */
public class ScaleVersionMapKey implements Comparable<ScaleVersionMapKey>
{
    String scaleType;
    String scaleVersion;

    /**
     * Private copy constructor.
     * @param other
     */
    private ScaleVersionMapKey(ScaleVersionMapKey other)
    {
        scaleType = other.scaleType;
        scaleVersion = other.scaleVersion;
        mapKey = other.mapKey;
    }

    /**
     * Constructor. Trailing zeros are not removed from the version string.
     * 
     * @param scaleType
     *          The scale type.
     * @param scaleVersion
     *          The scale version, may contain a scale variant.
     */
    public ScaleVersionMapKey(String scaleType, String scaleVersion)
    {
    	this(scaleType, scaleVersion, false);
    }
    
    /**
     * Trailing zero groups are dropped from the key only when removeTrailingZerosFromVersion is
     * true. For example, "3.1.0" gives version digits "310" without it and "31" with it.
     */
    public ScaleVersionMapKey(String scaleType, String scaleVersion, boolean removeTrailingZerosFromVersion)
    {
    	this(scaleType, scaleVersion, removeTrailingZerosFromVersion, MAX_VERSION_NUMBER_GROUPS );
    }
    
    /**
     * maxGroups limits how many dot-separated version groups enter the key. The closest-match
     * search uses it to build shorter keys.
     */
    private ScaleVersionMapKey(String scaleType, String scaleVersion, boolean removeTrailingZerosFromVersion, int maxGroups)
    {
        if(null == scaleType || null == scaleVersion)
            throw new IllegalArgumentException("both type and verson expected in constructor scaleType=" + scaleType + "  scaleVersion=" + scaleVersion);
        this.scaleType = scaleType;
        this.scaleVersion = scaleVersion;
        mapKey = cleanseScaleType(scaleType) + "_" + cleanseScaleVersion(scaleVersion, maxGroups, removeTrailingZerosFromVersion);
    }

    public String getMapKey() { return mapKey; }

    /**
     * The scale version is parsed into groups. For example &quot;3.14.5.9&quot; contains 4 groups.
     */
    
    public static String cleanseScaleType(String scaleType)
    {
    	// Upper-casing first makes the removal of "SERIES" case-insensitive. The removal runs
    	// before whitespace is stripped, so "x series 2" becomes "X2".
    	String cleaned = scaleType.toUpperCase();
    	cleaned = cleaned.replace("SERIES", "");
    	cleaned = removeAllWhiteSpace(cleaned);
    	return cleaned;
    }
    
    public static String cleanseScaleVersion(String scaleVersion, final int maxGroups, boolean removeTrailingZerosFromVersion)
    {   	
    	// Every character other than a digit or a dot is dropped, so a variant letter does not
    	// reach the key: "3.1B" and "3.1" both give "31".
    	String digitsAndDots = removeAllNonDigitOrDot(scaleVersion);    	
        // Each group needs at least one non-dot character, so repeated, leading or trailing dots
        // yield no empty groups; "3..1." gives "3" and "1".
        Matcher groupMatcher = getNextGroup.matcher(digitsAndDots);
        String [] segments = new String[maxGroups];
        int numSegments = 0;
        // Groups beyond maxGroups are ignored, and maxGroups 0 gives an empty version part.
        for(numSegments = 0;numSegments < maxGroups; ++numSegments)
        {
        	if(false == groupMatcher.find()) break;
    		segments[numSegments] = groupMatcher.group(1);
        }

    	if(removeTrailingZerosFromVersion)
    	{
    		for(;numSegments > 0; --numSegments)
    		{
    			int val = Integer.valueOf(segments[numSegments - 1]);
    			if(val != 0) break; 
    		}
    	}
        //now join the groups back together without the dots
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < numSegments; ++i)
        {
        	sb.append(segments[i]);
        }
        return sb.toString();
    }
    
    private static Pattern getNextGroup = Pattern.compile("([^\\.]+)\\.?");
    /**
     * Largest number of version groups in any key, and the first group count the closest-match
     * search tries.
     */
    private static final int MAX_VERSION_NUMBER_GROUPS  = 4;
    
    private String mapKey;

    @Override
    public boolean equals(Object obj) 
    {
        if(this == obj) return true;
        if(!(obj instanceof ScaleVersionMapKey)) return false;
        return this.mapKey.equals(((ScaleVersionMapKey)obj).mapKey);
    }

    @Override
    public int hashCode()
    {
        return this.mapKey.hashCode();
    }

    @Override
    public int compareTo(ScaleVersionMapKey other)
    {
        return mapKey.compareTo(other.mapKey);
    }

    @Override
    public String toString()
    {
        return "ScaleType=" + scaleType + " ScaleVersion=" + scaleVersion;
    }

    private static Pattern allWhiteSpace = Pattern.compile("\\s");
    private static String removeAllWhiteSpace(String input)
    {
    	return allWhiteSpace.matcher(input).replaceAll("");
    }

    private static Pattern nonDigitOrDot = Pattern.compile("[^\\d.]");
    private static String removeAllNonDigitOrDot(String input)
    {
        return nonDigitOrDot.matcher(input).replaceAll("");
    }
    
    private static class ScaleVersionMapEntry<V> implements Map.Entry<ScaleVersionMapKey, V>
    {
        ScaleVersionMapKey key;
        V value;

        @Override
        public ScaleVersionMapKey getKey() { return key; }

        @Override
        public V getValue() { return value; }

        @Override
        public V setValue(V value) { throw  new UnsupportedOperationException("this entry does not support insert operations"); }
        
        @Override
        public boolean equals(Object o)
        {
          if (!(o instanceof Map.Entry))
            return false;
          Map.Entry other = (Map.Entry) o;
          return (getKey() == null ? other.getKey() == null : getKey().equals(other.getKey())) && (getValue() == null ? other.getValue() == null : getValue().equals(other.getValue()));
        }
        
        @Override
        public int hashCode()
        {
          return (getKey() == null ? 0 : getKey().hashCode()) ^ (getValue() == null ? 0 : getValue().hashCode());
        }
        
    }

    /**
     * Finds the closest matching scale version map key entry.
     * 	
     * The rules are that current version is used at first and then that is "round-robined" through the following list.
     * 	 - ignore the 4th group.
     * 	 - ignore the 3rd group.
     * 	 - ignore the 2nd group.        
     *   
     * @param map
     *          The map to search into
     * @param key
     *          The key to search on
     *
     * @return  The closest map Entry or null if none found.
     */
    public static <T> Map.Entry<ScaleVersionMapKey, T> findClosestScaleVersionNoThrow(Map<ScaleVersionMapKey, T> map, ScaleVersionMapKey key)
    {
    	T item = null;
    	String currentMapKey = key.mapKey;
    	int numGroups = MAX_VERSION_NUMBER_GROUPS;
    	do
    	{
    		item = map.get(key); //get the entry from the map based on the current key
    		// A key mapped to null counts as not found.
    		if(null != item) //If the value was found then try to find it's entry.
        	{
        		for(Map.Entry<ScaleVersionMapKey, T> entry : map.entrySet())// We are returning an entry, interface of map gives indirect access to it.
        		{
        			// Matches on the same value instance, so with one validator under several keys
        			// the first such entry in iteration order is returned. Its key may differ from
        			// the key just looked up.
        			if(entry.getValue() == item)
        			{
        				return entry;
        			}	
        		}
        		//Note that searching for the exact entry is done once its found, we do not do repeated searches if not found but instead "round robin" through the different keys.
        	}
    		
    		//prepare next key, do not leave loop unless we have a different map key so the loop terminates sometimes.
    		do
    		{
    			// Rebuilt from the original type and version text with a smaller group limit. Once
    			// numGroups reaches 0 the outer loop ends before that type-only key is looked up.
    			key = new ScaleVersionMapKey(key.scaleType, key.scaleVersion, false, --numGroups);
    		}while(currentMapKey.equals(key.mapKey) && numGroups > 0);
    		
    		currentMapKey = key.mapKey;
    	}
    	while(numGroups > 0);
    	
    	return null;//no items found
    }
    
    
    /**
     * Finds the closest matching scale version matching an entry, otherwise throws exception if not found.
     * 
     * @param map
     *          The map to search into
     * @param key
     *          The key to search on
     *          
     * @return  The closest map Entry.
     * @throws ValidationException if no entry is found.
     */
    public static <T> Map.Entry<ScaleVersionMapKey, T> findClosestScaleVersion(Map<ScaleVersionMapKey, T> map, ScaleVersionMapKey key) throws ValidationException
    {
    	// Either returns a non-null entry or throws NoValidatorException for the key as first
    	// requested.
    	Map.Entry<ScaleVersionMapKey, T> entry = findClosestScaleVersionNoThrow(map, key);
    	if(null == entry){throw new NoValidatorException(key); }
    	return entry;
    }
}
