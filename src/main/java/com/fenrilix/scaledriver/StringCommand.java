/*
 * Describes one command for a text-based scale, mapped to XML with JAXB. write fills the input
 * pattern's named-group placeholders from a Record to build outgoing text. read runs the compiled
 * output pattern over a response and turns each match into a Record. The setters derive the field
 * lists and the compiled regex, so patterns must be changed through them. metadataFieldList
 * decides whether each named field goes to a record's metadata or its payload.
 */
package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Record;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.apache.log4j.Logger;

/**
 * Defines a command to be sent to a string based scale to ask it to send data to us or tell us data.
 * For reading data we will use a regex pattern to parse data from the scale's response.
 * For writing data we use fields in the input record to format the output.
 */
@XmlRootElement(name="stringCommand")
@XmlType(name = "StringCommand", namespace = "http://scaledriver.fenrilix.com/")
public class StringCommand
{
   protected static final Logger mLogger = Logger.getLogger(StringCommand.class.getName());

    public enum DIRECTION { unknown, Read, Write };

    /**
     * Group 1 captures the name in "(?<name>...)", and the match ends at the first closing
     * parenthesis; for "W(?<weight>\d+)kg" it finds "weight".
     */
    static Pattern regexPatternFindGroupNames = Pattern.compile("\\(\\?<(.*?)>.*?\\)");

    /**
     * Metadata key that holds the full matched text of each parsed record; it is appended to every
     * non-null output field list.
     */
    public static final String FIELD_NAME_RAW = "RAW";

    @XmlAttribute(name="name")
    String name;

    String inputPattern;

    @XmlTransient
    private String[] inputFieldList;

    String outputPattern;
    /**
     * When true, read skips matches that are empty or consist only of a line break.
     */
    boolean discardEmptyLines;

    @XmlTransient
    private String[] outputFieldList;

    private StringCommand(){}

    public StringCommand(String name, String inputPattern, String outputPattern)
    {
        this(name, inputPattern, outputPattern, null, false);
    }

    public StringCommand(String name, String inputPattern, String outputPattern, Set<String> metadataFieldList)
    {
        this(name, inputPattern, outputPattern,metadataFieldList, false);
    }

    public StringCommand(String name, String inputPattern, String outputPattern, Set<String> metadataFieldList, boolean outputSpansMultipleLines)
    {
        this(name, inputPattern, outputPattern, metadataFieldList, outputSpansMultipleLines, false);
    }

    /**
     * The setters are called rather than assigning fields so that the field lists and the compiled
     * output regex are derived here too.
     */
    public StringCommand(String name, String inputPattern, String outputPattern, Set<String> metadataFieldList, boolean outputSpansMultipleLines, boolean discardEmptyLines)
    {
        this.name = name;
        this.metadataFieldList = metadataFieldList;
        setInputPattern(inputPattern);
        setOutputPattern(outputPattern, outputSpansMultipleLines, discardEmptyLines);
    }

    @XmlElement(name="inputPattern")
    public String getInputPattern(){
        return inputPattern;
    }

    public final void setInputPattern(String inputPattern){
        this.inputPattern = inputPattern;
        // The input list never gets RAW added, because write only needs the placeholders that
        // actually appear.
        this.inputFieldList = parsePatternForGroupNames(inputPattern, false);
    }

    @XmlTransient
    public String[] getInputFieldList(){
        return inputFieldList;
    }

    @XmlElement(name="outputPattern")
    public String getOutputPattern(){
        return outputPattern;
    }

    public final void setOutputPattern(String outputPattern){
        setOutputPattern(outputPattern, false);
    }

    public final void setOutputPattern(String outputPattern, boolean outputSpansMultipleLines){
        setOutputPattern(outputPattern, outputSpansMultipleLines, false);
    }

    public final void setOutputPattern(String outputPattern, boolean outputSpansMultipleLines, boolean discardEmptyLines){
        this.outputPattern = outputPattern;
        this.discardEmptyLines = discardEmptyLines;
        // RAW is added here, so the field loop in read has to skip it explicitly.
        this.outputFieldList = parsePatternForGroupNames(outputPattern, true);

        int flags = 0;
        // DOTALL lets "." match line terminators, so a single match can cover a multi-line
        // response.
        if( outputSpansMultipleLines ){
            flags |= Pattern.DOTALL;
        }
        if( null != outputPattern ){
            this.regexOutputPattern = Pattern.compile(outputPattern, flags);
        }
    }

    @XmlTransient
    public String[] getOutputFieldList(){
        return outputFieldList;
    }

    /**
     * A null pattern gives an empty array, and RAW is not added in that case; a duplicated group
     * name appears twice.
     */
    private static String[] parsePatternForGroupNames(String pattern, boolean addRawToList){
        if( null == pattern ){
            return new String[0];
        }

        Matcher matcher = StringCommand.regexPatternFindGroupNames.matcher(pattern);
        List<String> fieldNames = new ArrayList<>();

        while (matcher.find()) {
            fieldNames.add(matcher.group(1));
        }

        if( addRawToList && !fieldNames.contains(StringCommand.FIELD_NAME_RAW)){
            fieldNames.add(StringCommand.FIELD_NAME_RAW);
        }
        
        return fieldNames.toArray(new String[fieldNames.size()]);
    }

    @XmlRootElement(name="Commands")
    public static class CommandList
    {
        List<StringCommand> commands;
    }

    @XmlTransient
    private Set<String> metadataFieldList = null;

    /**
     * Uses inputPattern as a template: each "(?<name>...)" span is replaced by that field's value,
     * for example "S(?<unit>\w)" with unit="K" gives "SK".
     */
    public String write( Record record) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        Matcher matcher = regexPatternFindGroupNames.matcher(inputPattern);

        while (matcher.find()) {
            String fieldName = matcher.group(1);
            String value = null;
            // Names listed in metadataFieldList are read from the record's metadata; every other
            // name is read from the payload.
            if( null != metadataFieldList && metadataFieldList.contains(fieldName )){
                value = record.getMetadata().getValueString(fieldName);
            }else{
                value = record.getPayload().getValueString(fieldName);
            }
            // A missing field aborts the whole write, so no partly filled command is ever
            // returned.
            if( null == value ){
                throw new IOException("Required field '" + fieldName + "' is not present in input.");
            }
            // quoteReplacement keeps "$" and "\" in values literal instead of treating them as
            // group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * The passed array is used only for its component type, and the result is a new array of that
     * type sized to the parsed records.
     */
    public <T extends Record> T[] read( String commandOutput, T[] array) throws IOException{
        Class ofArray = array.getClass().getComponentType();
        List<T> records = new ArrayList<>();
        read( commandOutput, records, ofArray);
        return records.toArray((T[])Array.newInstance(ofArray, records.size()));
    }

    @XmlTransient
    private Pattern regexOutputPattern = null;


    /**
     * Parses the command output into records, one per match of the output pattern.
     * @param <Tlist> specifies the base class of the returned Record.
     * @param <TInstance> specifies the extended class of the returned Record.
     */
    public <Tlist extends Record,TInstance extends Tlist> void read(String commandOutput, List<Tlist> records, Class<TInstance> clazz) throws IOException
    {
         try {
             boolean matched = false;
             if( null != regexOutputPattern ){
                 Matcher matcher = regexOutputPattern.matcher(commandOutput);
                 String[] outputFieldNames = getOutputFieldList();
                 String value;

                 while (matcher.find()) {
                     matched = true;
                     String raw = matcher.group();
                     // A skipped empty match still sets matched, so the raw fallback record below
                     // is not added.
                     if (discardEmptyLines && ((0 == raw.length()) || "\r".equals(raw) || "\n".equals(raw) || "\r\n".equals(raw))) {
                         continue;
                     }
                     // Needs an accessible no-arg constructor on clazz; reflection failures are
                     // rethrown below as IOException.
                     TInstance record = clazz.newInstance();
                     record.setMetadata(StringCommand.FIELD_NAME_RAW, raw);
                     for (String fieldName : outputFieldNames ){
                         if( !StringCommand.FIELD_NAME_RAW.equals(fieldName)) {
                             value = null;
                             try {
                                 // group(name) throws when the compiled pattern has no such group,
                                 // and returns null when an optional group did not take part in
                                 // the match; in both cases the field is left unset.
                                 value = matcher.group(fieldName);
                             } catch (IllegalArgumentException ex) {
                                 mLogger.trace("Field name=" + fieldName + " cannot be parsed from response");
                             }
                             if (null != value) {
                                 if (null != metadataFieldList && metadataFieldList.contains(fieldName)) {
                                     record.setMetadata(fieldName, value);
                                     mLogger.trace("meta-" + fieldName + "='" + value +"'");
                                 } else {
                                     record.setPayload(fieldName, value);
                                     mLogger.trace("payload-" + fieldName + "='" + value +"'");
                                 }
                             }
                         }
                     }
                     records.add( record);
                 }
             }
             // With no compiled pattern or no match, exactly one record is produced, with the
             // whole response stored under RAW.
             if( !matched ){
                 TInstance record = clazz.newInstance();
                 record.setMetadata(FIELD_NAME_RAW, commandOutput);
                 records.add( record);
             }
         } catch (InstantiationException ex) {
            throw new IOException( "cannot create instance of class=" + clazz.getCanonicalName(), ex);
         } catch (IllegalAccessException ex) {
            throw new IOException( "cannot create instance of class=" + clazz.getCanonicalName(), ex);
         }
     }
}
