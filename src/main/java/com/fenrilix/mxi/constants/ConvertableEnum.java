package com.fenrilix.mxi.constants;

public interface ConvertableEnum<E extends ConvertableEnum<E>> {


    /**
     * @param value :Byte value to convert to corresponding enum
     * @return : a corresponding Enum constant.
     */
    abstract E parseByte(byte value);

    /**
     * @return : a mapped byte value for each enum constant.
     */
    byte byteValue();

}
