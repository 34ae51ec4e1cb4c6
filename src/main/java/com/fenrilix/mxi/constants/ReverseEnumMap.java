/*
 * Builds a reverse lookup from a byte to an enum constant, for any enum implementing
 * ConvertableEnum.
 */
package com.fenrilix.mxi.constants;

import java.util.HashMap;
import java.util.Map;

public class ReverseEnumMap<E extends Enum<E> & ConvertableEnum> {
    private Map<Byte, E> map = new HashMap<>();
    public ReverseEnumMap(Class<E> valueType){
        for (E e:valueType.getEnumConstants()) {
            // If two constants report the same byteValue, the later one in getEnumConstants order
            // replaces the earlier.
            map.put(e.byteValue(), e);
        }
    }
    public E get(byte num){
        return map.get(num);
    }
}
