/*
 * Parses one field line of an action into its number, type, length, default, key position, flags,
 * range, name and comment, and builds that field's checks. One regex splits the line. The default
 * and range are then repaired, a range is generated for some types lacking one, and a DrifaceRange
 * is built from the range text. getValidator pairs an existence check with a range or length
 * check, letting fields with a default be absent unless they are keys of a single-record action.
 * getTransformer returns a key transformer only for fields with a key position.
 */
package com.fenrilix.driface;

import com.fenrilix.data.BinaryLengthValidator;
import com.fenrilix.data.DataType;
import com.fenrilix.data.FieldExistsValidator;
import com.fenrilix.data.ITransformer;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.IfThenElseValidator;
import com.fenrilix.data.StringLengthValidator;
import com.fenrilix.data.ValidationException;
import com.fenrilix.data.ValidatorCollectionAllMustPass;
import com.fenrilix.data.ValidatorConstant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DrifaceField implements IValidatorCreator, ITransformerCreator {
    protected final static Logger mLogger = Logger.getLogger(DrifaceField.class.getName());

    enum DrifaceFieldTypes {
        Numeric,
        String,
        Flag,
        Percentage,
        Barcode,
        Text,
        NetWeight,
        UnitValue,
        StringNoTr,
        Weight,
        Value,
        DateTime,
        UOM,
        Font,
        Nstring,
        BLOB,
        FileName,
        CLOB,
        Year,
        Character,
        Colour,
        WeightHiRes,
        Pricebase,
        Price
    }

    /**
     * Null until a range is parsed; copied from the range state and consulted only for Flag fields
     * in getDataType.
     */
    Boolean bFlagIsString; //special case for a flag field used as an enum


    DrifaceAction parent;
    int fieldNumber;
    String name;
    DrifaceFieldTypes type;
    int length;
    Boolean bPrivate;
    Boolean bNoPartial;
    String comment;

    /**
     * Set from KEYPOS and left at 0 when it is absent; a value above 0 marks a key field in both
     * getValidator and getTransformer.
     */
    int keyIndex;
    String keyName;

    String defaultValue;
    DrifaceRange range = null;



    public DataType getDataType() {
        // Boolean.TRUE.equals is needed because bFlagIsString is null for fields without a range,
        // which then stay Numeric.
        if (DrifaceFieldTypes.Flag == type && Boolean.TRUE.equals(bFlagIsString)) {
            return DataType.String;
        }
        return getDataType(type);
    }

    /**
     * Maps a raw field type to its broad data type; the throw is reached only by a constant that
     * no case lists.
     */
    public static DataType getDataType(DrifaceFieldTypes drifaceFieldType) {
        switch (drifaceFieldType) {
            case Numeric:
            case Percentage:
            case NetWeight:
            case UnitValue:
            case Weight:
            case Value:
            case Year:
            case Flag:
            case UOM:
            case Barcode:
            case Colour:
            case WeightHiRes:
            case Pricebase:
            case Price:
                return DataType.Numeric;

            case String:
            case Text:
            case StringNoTr:
            case Nstring:
            case CLOB:
            case FileName:
            case Font:
            case Character:
                return DataType.String;

            case DateTime:
                return DataType.DateTime;
            case BLOB:
                return DataType.Binary;
        }
        mLogger.error("Data type not handled in switch statement value=" + drifaceFieldType);
        throw new IllegalArgumentException("Data type not handled in switch statement value=" + drifaceFieldType);
    }

    /*not every driface will have this line break down exactly the same way,
    notice that sometimes the range component comes very shortly after the default value AND it only SOMETIMES
    starts with a '#' character for example the command below
        4a setname close inFile table:comprange_list=com.average.ml:Price action=Update
    has the field below:
        number	type	+ length  default             KEY      KEYPOS  [NOPARTIAL] [#or ]range PRIVATE   idName               comment     name
        5	UnitValue	+   5 EMPTY                              NOPARTIAL 0,65535               name=""     //size       comment = "size"
    where the default and range components are clearly immediately next to each other (and the range is not preceded by a '#' character)
    */
    static Pattern regexPattern = Pattern.compile("(?<fieldNo>\\d+) +(?<type>\\S+) +\\+ +(?<length>\\d+) *(#?initvalue=\"(?<initValue>.*?)\")?(?<default>\\S+)? +(KEY = \"(?<keyName>.*?)\" +)?(KEYPOS = \"F(?<keyPos>.*?)\" +)?((?<noPartial>NOPARTIAL) +)?(?<range>\\S+)?( +(?<private>PRIVATE))? +name=\"(?<name>.*?)\" *[\\/]?[\\/]?(?<comment>.+)?");


    /**
     * Throws ParseException when the regex does not match, and IllegalArgumentException from
     * valueOf on an unknown type name.
     */
    DrifaceField(DrifaceAction parent, String line) throws ParseException {
        this.parent = parent;
        line = line.trim();

        Matcher matcher = regexPattern.matcher(line);
        if (!matcher.find()) {
            throw new ParseException("Failed to parse field line='" + line + "'");
        }

        // Everything from initvalue through PRIVATE is optional in the regex, so a line needs only
        // number, type, '+', length and name="..."; KEYPOS keeps only what follows F, so F2 gives
        // key position 2.
        String fieldNumberString = matcher.group("fieldNo");
        String typeString = matcher.group("type");
        String lengthString = matcher.group("length");
        String initValue = matcher.group("initValue");
        defaultValue = matcher.group("default");
        keyName = matcher.group("keyName");
        String keyIndexString = matcher.group("keyPos");
        String noPartialFlag = matcher.group("noPartial");
        String rangeString = matcher.group("range");
        String privateFlag = matcher.group("private");
        name = matcher.group("name");
        comment = matcher.group("comment");

        mLogger.trace("parsed command field" +
                          " number=" + fieldNumberString +
                          "  type=" + typeString +
                          "  length=" + lengthString +
                          (null == defaultValue ? "" : "  default=" + defaultValue) +
                          (null == initValue ? "" : "  initvalue='" + initValue + "'") +
                          (null == keyName ? "" : "  keyName=" + keyName) +
                          (null == keyIndexString ? "" : "  keyIndex=" + keyIndexString) +
                          (null == noPartialFlag ? "" : "  noPartial=" + noPartialFlag) +
                          (null == rangeString ? "" : "  range=" + rangeString) +
                          (null == privateFlag ? "" : "  private=" + privateFlag) +
                          "  name=" + name +
                          (null == comment ? "" : "  comment=" + comment)
        );

        //correcting the problem described in the comment above the regex statement
        if (null == rangeString && null != defaultValue && (defaultValue.contains("-") || defaultValue.contains(","))) {
            // With no range matched, a default containing '-' or ',' is taken as the range; for
            // example a default of 0,65535 with no range becomes range 0,65535 and no default.
            rangeString = defaultValue;
            defaultValue = null;
        }

        fieldNumber = Integer.valueOf(fieldNumberString);
        type = DrifaceFieldTypes.valueOf(typeString); //TODO: refactor to remove IllegalArgumentException
        length = Integer.valueOf(lengthString);
        if (null != keyIndexString) {
            keyIndex = Integer.valueOf(keyIndexString);
        }
        // Each flag is true only when its group captured that exact word, so an absent group gives
        // false.
        bPrivate = "PRIVATE".equals(privateFlag);
        bNoPartial = "NOPARTIAL".equals(noPartialFlag);

        if (null != initValue) {
            // An initvalue clause overrides any default token, and because the EMPTY check runs
            // afterwards an initvalue of EMPTY also becomes the empty string.
            defaultValue = initValue;
        }

        //EMPTY means an empty string
        if ("EMPTY".equals(defaultValue)) {
            defaultValue = "";
        }

        //if there is no range, and they are expecting one then i will make one up for them.
        if (null == rangeString && (DrifaceFieldTypes.Year == type || DrifaceFieldTypes.Weight == type || DrifaceFieldTypes.WeightHiRes == type)) {
            mLogger.info("generating range for year field '" + name + "' that does not have one.");
            // The generated range runs from 0 up to the largest number with length digits.
            rangeString = generateRange(length);
        }
        if (null != rangeString) {
            // The static type mapping is used because bFlagIsString is only known once the range
            // has been parsed.
            range = new DrifaceRange(getDataType(type), rangeString, name);
            bFlagIsString = range.state.bFlagIsString;
        }
    }

    /**
     * For length 3 this returns 0-999; a length of 0 gives 0- with no upper digits.
     */
    private static String generateRange(int length) {
        StringBuilder sb = new StringBuilder();
        sb.append("0-");
        for (int i = 0; i < length; i++) {
            sb.append("9");
        }
        return sb.toString();
    }

    @Override
    public IValidator getValidator() throws ValidationException {
        IValidator validator = null;

        // A field with a default may be missing unless it is a key, keyIndex above 0, of a ReadOne
        // or DeleteOne action; when present it must still pass the range check, and when missing
        // the else branch is a constant validator built with true.
        if (null != defaultValue && (keyIndex <= 0 || !parent.isAOneCommand())) {
            validator = new IfThenElseValidator(new FieldExistsValidator(name), getRangeValidator(), new ValidatorConstant(name, true, "you should never get this message."));
        } else {
            // Otherwise the field must exist and pass its range or length check.
            ValidatorCollectionAllMustPass validators = new ValidatorCollectionAllMustPass();
            validator = validators;
            validators.add(new FieldExistsValidator(name));
            validators.add(getRangeValidator());
        }

        return validator;
    }

    private IValidator getRangeValidator() throws ValidationException {
        IValidator validator = null;

        // A parsed range supplies its prebuilt validator; otherwise the broad data type decides,
        // and a Flag field with no range counts as Numeric and so throws.
        if (null != range) {
            validator = range.state.validator;
        } else {
            switch (getDataType()) {
                case Numeric:
                    //numeric fields are expected to have ranges
                    throw new ParseException("Numeric field " + name + " was expected to have a range but did not.");

                case String:
                    // Strings without a range accept any length from 0 up to the declared length.
                    validator = new StringLengthValidator(name, 0, length);
                    break;

                case DateTime:
                    // DateTime fields without a range are only checked for presence.
                    validator = new FieldExistsValidator(name);
                    break;

                case Binary:
                    validator = new BinaryLengthValidator(name, 0, length); //length is in binary size
                    break;

                default:
                    throw new IllegalArgumentException("Data type " + getDataType() + " not handled in switch statement.");
            }
        }

        return validator;
    }

    @Override
    public ITransformer getTransformer() throws ValidationException {
        // Only fields with a key position produce a transformer; DrifaceAction.getTransformer
        // skips the null returned for the others.
        if (keyIndex > 0) {
            return new KeyFieldTransformer(name, keyIndex, keyName);
        }

        return null;
    }
}
