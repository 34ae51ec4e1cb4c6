/*
 * Abstract map of names to Value objects that forwards the Map operations to an inner HashMap and
 * bridges that map to XML as the element vm holding a list of e entries. JAXB reads and writes the
 * entries through getList and setList, which call marshal and unmarshal to convert between the
 * HashMap and a ValueMapEntry array. On top of the map, set stores plain strings as ValueString,
 * getValueString reads the text of simple values, and getAsStringMap flattens every entry to a
 * string under an optional total size limit.
 */
package com.fenrilix.mxi.ws.router;

import com.fenrilix.mxi.utils.DataAccessHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;

@XmlRootElement(name = "vm",
                namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "ValueMap",
                  namespace = "http://ws.mxi.fenrilix.com/")
public abstract class ValueMap extends Value implements Map<String, Value>
{

    /**
     * Shared by all instances; reports duplicate keys found during unmarshalling.
     */
    protected static final Logger mLogger = Logger.getLogger(ValueMap.class.getName());

    protected ValueMap()
    {
        map = new HashMap<String, Value>();
    }

    protected ValueMap(int initialCapacity)
    {
        map = new HashMap<String, Value>(initialCapacity);
    }

    /**
     * Copies the entries of m into a new HashMap, so later changes to m are not seen here; the
     * Value objects themselves are shared.
     */
    protected ValueMap(Map<? extends String, ? extends Value> m)
    {
        map = new HashMap<String, Value>(m);
    }

    /**
     * The null initializer runs before each constructor body, so the HashMap assigned in the
     * constructor is what remains; excluded from XML, which goes through getList instead.
     */
    @XmlTransient
    Map<String, Value> map = null;

    private static final long serialVersionUID = -6503156919235636211L;

    public int size()
    {
        return map.size();
    }

    public boolean isEmpty()
    {
        return map.isEmpty();
    }

    public boolean containsKey( Object key)
    {
        return map.containsKey(key);
    }

    public boolean containsValue( Object value)
    {
        return map.containsValue(value);
    }

    public Value get( Object key)
    {
        return map.get(key);
    }

    public Value put( String key, Value value)
    {
        return map.put(key, value);
    }

    public void putVoid( String key, Value value)
    {
        this.put(key, value);
    }

    public Value remove( Object key)
    {
        return map.remove(key);
    }

    public void putAll( Map<? extends String, ? extends Value> m)
    {
        map.putAll(m);
    }

    public void clear()
    {
        map.clear();
    }

    /**
     * keySet, values and entrySet return the HashMap's live views, so removing through them
     * changes this map.
     */
    public Set<String> keySet()
    {
        return map.keySet();
    }

    public Collection<Value> values()
    {
        return map.values();
    }

    public Set<Entry<String, Value>> entrySet()
    {
        return map.entrySet();
    }

    /**
     * Compares the inner HashMap with o under the Map contract, so a ValueMap equals any Map,
     * including a plain HashMap, with the same entries.
     */
    public boolean equals( Object o)
    {
        return map.equals(o);
    }

    public int hashCode()
    {
        return map.hashCode();
    }

    // get/set required for JAXB compliance

    @XmlElementRef
    protected ValueMapEntry[] getList()
    {
        // Builds a fresh entry array on every call; element order follows HashMap iteration and is
        // not fixed.
        return marshal(this.map);
    }

    protected void setList( ValueMapEntry[] list)
    {
        // Adds the entries to the existing map without clearing it first; a key already present
        // makes unmarshal throw.
        ValueMap.unmarshal(this.map, list);
    }

    public Value set( String name, String value)
    {

        // A null name or value stores nothing and returns null, the same result as a put that had
        // no previous value.
        if( value != null && name != null )
        {
            return this.put(name, new ValueString(value));
        }
        else
        {
            return null;
        }
    }

    public void setVoid( String name, String value)
    {
        this.set(name, value);
    }

    public String getValueString( String name)
    {
        Value value = this.get(name);

        if( null == value )
        {
            return null;
        }
        else if( value instanceof ValueSimpleTypeBase )
        {
            // Values that are not simple types fall through and yield null, as do missing names.
            return ((ValueSimpleTypeBase) value).getValueString();
        }

        return null;
    }

    public Map<String, String> getAsStringMap( boolean htmlFriendly)
    {
        // -1 disables the size limit, since only positive limits are checked.
        return getAsStringMap(htmlFriendly, -1);
    }

    public Map<String, String> getAsStringMap( boolean htmlFriendly, int sizeLimit)
    {
        // Running total of key lengths plus value string lengths, in characters.
        long length = 0;
        final Map<String, String> map = new HashMap<String, String>();

        for( Entry<String, Value> item : this.entrySet() )
        {
            length += item.getKey().length();

            if( item.getValue() instanceof ValueSimpleTypeBase )
            {
                //primitive
                ValueSimpleTypeBase recordValue = (ValueSimpleTypeBase) item.getValue();
                String strValue = recordValue.getValueString();

                if( htmlFriendly )
                {
                    // The escaped text is both stored and counted, so escaping can push the total
                    // over the limit.
                    strValue = DataAccessHelper.stringToHTMLString(strValue);
                }

                map.put(item.getKey(), strValue);

                if( null != strValue )
                {
                    length += strValue.length();
                }
            }
            else
            {
                //complex whatever we get
                String strValue = item.getValue().toString();

                if( htmlFriendly )
                {
                    strValue = DataAccessHelper.stringToHTMLString(strValue);
                }

                // Non-simple values use their toString form, escaped and counted the same way as
                // simple ones.
                map.put(item.getKey(), strValue);

                if( null != strValue )
                {
                    length += strValue.length();
                }
            }

            // Checked after each entry: with sizeLimit 10, a key "ab" and value "123456789" bring
            // the total to 11, and the whole call returns null rather than a partial map.
            if( sizeLimit > 0 && length > sizeLimit )
            {
                return null;
            }
        }

        return map;
    }

    /**
     * One key/value pair as the XML element e; the key goes in the required attribute k and the
     * value as one of the child elements listed below.
     */
    @XmlRootElement(name = "e",
                    namespace = "http://ws.mxi.fenrilix.com/")
    @XmlType(name = "ValueMapEntry",
                      namespace = "http://ws.mxi.fenrilix.com/")
    public static class ValueMapEntry
    {

        public ValueMapEntry()
        {
        }

        public ValueMapEntry( String key, Value value)
        {
            this.key = key;
            this.value = value;
        }

        @XmlAttribute(name = "k",
                      required = true)
        public String key;
        /**
         * Each listed type is matched by its own root element name, such as s for ValueString or l
         * for ValueLong.
         */
        @XmlElementRefs(value =
        {@XmlElementRef(type = Instruction.class), @XmlElementRef(type = Response.class),
                        @XmlElementRef(type = ValueBinary.class),
                        @XmlElementRef(type = ValueAnySimpleType.class),
                        @XmlElementRef(type = ValueString.class),
                        @XmlElementRef(type = ValueBoolean.class),
                        @XmlElementRef(type = ValueTime.class),
                        @XmlElementRef(type = ValueDate.class),
                        @XmlElementRef(type = ValueDateTime.class),
                        @XmlElementRef(type = ValueDuration.class),
                        @XmlElementRef(type = ValueDecimal.class),
                        @XmlElementRef(type = ValueLong.class),
                        @XmlElementRef(type = ValueDouble.class),
                        @XmlElementRef(type = ValueLanguage.class),
                        @XmlElementRef(type = ValueName.class),
                        @XmlElementRef(type = ValueRepositoryReference.class),
                        @XmlElementRef(type = ValueUrl.class),
                        @XmlElementRef(type = ValueXml.class),
                        @XmlElementRef(type = UnroutedBatch.class),
                        @XmlElementRef(type = RoutedBatch.class),
                        @XmlElementRef(type = ResponseBatch.class),
                        @XmlElementRef(type = Metadata.class),
                        @XmlElementRef(type = Payload.class)})
        // note: this is not marked nillable, change if we need null values
        public Value value;
    }

    static void unmarshal( Map<String, Value> map, ValueMapEntry[] list)
    {
        if( null != list )
        {
            for( ValueMapEntry item : list )
            {
                // put runs before the check, so when a duplicate key throws, the later value has
                // already replaced the earlier one in the map.
                Value oldValue = map.put(item.key, item.value);

                if( null != oldValue )
                {
                    String msg = "duplicate item in map name=" + item.key;
                    mLogger.error(msg);

                    throw new IllegalArgumentException(msg);
                }
            }
        }
    }

    static ValueMapEntry[] marshal( Map<String, Value> map)
    {
        if( null == map )
        {
            return null;
        }
        else
        {
            // The array is sized from map.size() and filled in iteration order, so each slot is
            // written exactly once.
            ValueMapEntry[] array = new ValueMapEntry[map.size()];

            int index = 0;
            for( Entry<String, Value> entry : map.entrySet() )
            {
                array[index++] = new ValueMapEntry(entry.getKey(), entry.getValue());
            }

            return array;
        }
    }

}
